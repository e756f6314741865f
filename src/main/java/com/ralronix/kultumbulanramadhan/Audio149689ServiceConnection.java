/*
 * Completes Audio149689's binding to AudioService. It stores the service, refreshes the seek bar
 * and starts the time blink when the service is paused. It then reconciles playlists so the
 * service and the activity hold the same one, and finally refreshes the mode icons. A service
 * holding a different non-empty playlist keeps it, and the activity keeps its own.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio service. On connect it syncs the playlist between the activity and the
 * service.
 */
final class Audio149689ServiceConnection implements ServiceConnection {
    final Audio149689 player;

    Audio149689ServiceConnection(Audio149689 playerActivity) {
        this.player = playerActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.player.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.player.serviceBound = true;
        // updateSeekBar is called only after audioService and serviceBound are set, so it runs
        // against the newly bound service.
        this.player.updateSeekBar();
        if (this.player.audioService.getState() == PlayerState.Paused) {
            // Only Paused starts the blink; every other state leaves the label as it is.
            this.player.blinkCurrentTime();
        }
        // audioService was assigned just above, so in practice only a null playlist skips this
        // block.
        if (!(this.player.playlist == null || this.player.audioService == null)) {
            Playlist serviceList = this.player.audioService.getPlaylist();
            // An empty service takes this activity's playlist; a service holding this same
            // playlist gives its copy to the activity. Auto-advance stays off either way.
            if (serviceList == null || serviceList.size() == 0) {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.saveState();
                this.player.audioService.setAutoPlay(false);
            } else if (this.player.playlist.isSamePlaylist(serviceList)) {
                // After adoption the activity and the service share one Playlist object.
                this.player.playlist = serviceList;
                this.player.audioService.saveState();
                this.player.audioService.setAutoPlay(false);
                // The cast requires the list adapter to be a PlaylistAdapter; a null adapter is
                // skipped, and the list then keeps no adapter.
                PlaylistAdapter adapter = (PlaylistAdapter) this.player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            // On a fresh start the list is refreshed, which may auto-play; the final call below
            // runs on every connect, with or without a playlist.
            if (this.player.freshStart) {
                this.player.refreshList(this.player.getListView());
            }
        }
        this.player.updateModeIcons();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        this.player.serviceBound = false;
    }
}
