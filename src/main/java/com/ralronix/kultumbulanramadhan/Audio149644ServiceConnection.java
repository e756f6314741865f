/*
 * Connection callbacks for Audio149644's AudioService. On connect it stores the service, refreshes
 * the seek bar, restarts the time blink if the service is paused, reconciles the two playlists and
 * refreshes the mode indicators. On disconnect it only clears serviceBound.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio149644 to the AudioService: syncs the playback state and hands the playlist to the
 * service, or adopts the service's copy of the same playlist.
 */
final class Audio149644ServiceConnection implements ServiceConnection {

    Audio149644ServiceConnection(Audio149644 audioActivity149644) {
        audio = audioActivity149644;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder localbinder) {
        audio.audioService = (AudioService) ((ServiceBinder) localbinder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        if (audio.audioService.getState() == PlayerState.Paused) {
            Audio149644.blinkCurrentTime(audio);
        }
        // With no activity playlist yet, nothing is reconciled. The playlist receiver hands the
        // list to the service once the list arrives.
        if (audio.playlist != null) {
            Playlist svcpl = audio.audioService.getPlaylist();
            // An empty or missing service list takes the activity's list. A matching list replaces
            // the activity's copy, so both sides share one object. A different non-empty list is
            // left as it is, and the activity keeps its own.
            if (svcpl == null || svcpl.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.saveState();
            } else if (audio.playlist.isSamePlaylist(svcpl)) {
                audio.playlist = svcpl;
                audio.audioService.saveState();
                // The adapter is pointed at the service's object as well, so the rows read the
                // list that was adopted.
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(svcpl);
                }
            }
            // The auto-play on a fresh start waits for both the playlist and the service.
            if (audio.needsListUpdate) {
                Audio149644.showPlaylist(audio, audio.getListView());
            }
        }
        // Runs whether or not a playlist was present.
        Audio149644.updateIndicators(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        audio.serviceBound = false;
    }

    private final Audio149644 audio;
}
