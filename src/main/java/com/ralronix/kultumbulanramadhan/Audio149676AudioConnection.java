/*
 * Connection callbacks for Audio149676's AudioService, with the same steps as Audio149644's
 * connection but through the activity's instance methods. It stores the service, refreshes the
 * controls, blinks the time label if paused, reconciles the playlists and refreshes the mode
 * indicators. On disconnect it only clears isServiceBound.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio149676 to the AudioService: syncs the playback state and hands the playlist to the
 * service, or adopts the service's copy of the same playlist.
 */
final class Audio149676AudioConnection implements ServiceConnection {

    /**
     * The activity whose audioService, isServiceBound and playlist fields this connection writes.
     */
    final Audio149676 audio;

    Audio149676AudioConnection(Audio149676 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        // The binder has to be a ServiceBinder whose service is an AudioService, or the casts
        // fail.
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.isServiceBound = true;
        audio.refreshControls();
        if(audio.audioService.getState() == PlayerState.Paused) audio.blinkCurrentTime();
        // Example: if the service holds an empty list, the activity's list is pushed to it and
        // saved. If it holds the same playlist, the activity adopts the service's object. If it
        // holds a different one, neither side changes.
        if(audio.playlist != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if(servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.saveState();
            } else if(audio.playlist.isSamePlaylist(servicePlaylist)) {
                audio.playlist = servicePlaylist;
                audio.audioService.saveState();
                // The adapter is switched to the service's object, so list redraws read the
                // adopted copy.
                PlaylistAdapter listAdapter = (PlaylistAdapter) audio.getListAdapter();
                if(listAdapter != null) {
                    listAdapter.setPlaylist(servicePlaylist);
                }
            }
            // The auto-play on a fresh start waits for both the playlist and the service.
            if(audio.isFirstLoad) {
                audio.updateListAdapter(audio.getListView());
            }
        }
        // Runs even when the activity has no playlist yet.
        audio.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        audio.isServiceBound = false;
    }
}
