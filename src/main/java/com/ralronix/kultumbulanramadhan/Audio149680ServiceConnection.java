/*
 * Runs when the player service binds. It stores the service, refreshes the seek bar and controls,
 * and reconciles the activity's playlist with the service's before updating the play order and
 * repeat indicators. An empty service playlist receives the activity's list. A matching one
 * replaces the activity's copy, so both use one object. Auto-play is turned off in both cases.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection to the AudioService.
 * Syncs the activity's playlist with the service once connected.
 */
final class Audio149680ServiceConnection implements ServiceConnection {

    final Audio149680 audio;

    Audio149680ServiceConnection(Audio149680 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.serviceConnected = true;
        audio.updateSeekBarAndControls();
        // A paused service gets the blinking time label of the paused state.
        if(audio.audioService.getState() == PlayerState.Paused) audio.blinkCurrentTime();
        if(audio.activePlaylist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // A null or empty service playlist counts as none, so the activity's list is installed
            // and saved.
            if(servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.activePlaylist);
                audio.audioService.saveState();
                audio.audioService.setAutoPlay(false);
            } else if(audio.activePlaylist.isSamePlaylist(servicePlaylist)) {
                audio.activePlaylist = servicePlaylist;
                audio.audioService.saveState();
                audio.audioService.setAutoPlay(false);
                PlaylistAdapter listAdapter = (PlaylistAdapter) audio.getListAdapter();
                if(listAdapter != null) {
                    listAdapter.setPlaylist(servicePlaylist);
                }
            }
            // The auto-play on a fresh start waits for both the playlist and the service.
            if(audio.firstLoad) {
                audio.updateListAdapter(audio.getListView());
            }
        }
        audio.setPlayOrderIndicator(audio.getPlayOrder());
        audio.setRepeatIndicator(audio.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the connected flag changes here; the service reference stays set.
        audio.serviceConnected = false;
    }
}
