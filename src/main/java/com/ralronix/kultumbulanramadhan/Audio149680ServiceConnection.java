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
        // The binder must be a ServiceBinder, or this cast throws ClassCastException.
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.isServiceBound = true;
        audio.refreshControls();
        Audio149680.resetProgressDisplay();
        // A paused service resumes as soon as the activity connects.
        if(audio.audioService.getState() == PlayerState.Paused) audio.resumePlayback();
        if(audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // A missing or empty service playlist takes the activity's playlist.
            if(servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.preparePlaylist();
                audio.audioService.setPlaylistId(Audio149680.getPlaylistId());
            } else if(audio.playlist.matches(servicePlaylist)) {
                audio.playlist = servicePlaylist;
                audio.audioService.preparePlaylist();
                audio.audioService.setPlaylistId(Audio149680.getPlaylistId());
                Audio149680.getPlaylistId();
                PlaylistAdapter listAdapter = (PlaylistAdapter) audio.getListAdapter();
                if(listAdapter != null) {
                    listAdapter.setPlaylist(servicePlaylist);
                }
            }
            Audio149680.getPlaylistId();
            // Start and finish run back to back, and only when a playlist is present.
            if(audio.isFirstLoad) {
                audio.onFirstLoadStart();
                audio.onFirstLoadFinish();
            }
        }
        // Runs whether or not a playlist is present.
        audio.applyServiceState();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        audio.isServiceBound = false;
    }
}
