package com.ralronix.kultumbulanramadhan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio service. On connect it syncs the playlist between the activity and the
 * service.
 */
final class AudioServiceConnection4 implements ServiceConnection {
    final PlayerActivity player;

    AudioServiceConnection4(PlayerActivity playerActivity) {
        this.player = playerActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.player.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.player.serviceBound = true;
        this.player.updateSeekBar();
        PlayerActivity.access$4000();
        if (this.player.audioService.getState() == PlayerState.Paused) {
            PlayerActivity.access$6800(this.player);
        }
        // audioService was assigned just above, so in practice only a null playlist skips this
        // block.
        if (!(this.player.playlist == null || this.player.audioService == null)) {
            Playlist serviceList = this.player.audioService.getPlaylist();
            // An empty service takes this activity's playlist and starts the item given by
            // access$4800.
            if (serviceList == null || serviceList.size() == 0) {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.refresh();
                this.player.audioService.playItemById(PlayerActivity.access$4800());
            } else if (this.player.playlist.updateFrom(serviceList)) {
                this.player.playlist = serviceList;
                this.player.audioService.refresh();
                this.player.audioService.playItemById(PlayerActivity.access$4800());
                PlayerActivity.access$4800();
                PlaylistAdapter adapter = (PlaylistAdapter) this.player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            PlayerActivity.access$4800();
            // freshStart only adds extra steps; the final call below runs on every connect, with
            // or without a playlist.
            if (this.player.freshStart) {
                PlayerActivity.access$7600(this.player);
                PlayerActivity.access$7700(this.player);
            }
        }
        PlayerActivity.access$7100(this.player);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        this.player.serviceBound = false;
    }
}
