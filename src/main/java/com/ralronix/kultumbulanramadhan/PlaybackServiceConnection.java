/*
 * On connection, stores the AudioService from the binder, refreshes the seek bar and mode
 * indicators, and reconciles the screen's playlist with the service's. The service takes the
 * screen's playlist when it has none. When both have the same id, the screen adopts the service's
 * object, so both share one playlist with the service's current track and state.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio149566 to the AudioService: syncs the playback state and hands the playlist to the
 * service, or adopts the service's copy of the same playlist.
 */
final class PlaybackServiceConnection implements ServiceConnection {

    PlaybackServiceConnection(Audio149566 audioActivity149566) {
        audio = audioActivity149566;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder localbinder) {
        // The cast needs the service to return a ServiceBinder; any other binder throws
        // ClassCastException.
        audio.audioService = (AudioService) ((ServiceBinder) localbinder).getService();
        audio.serviceConnected = true;
        audio.updateSeekBar();
        // A paused service gets the paused playback UI restored.
        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.blinkCurrentTime();
        }
        if (audio.playlist != null) {
            Playlist svcpl = audio.audioService.getPlaylist();
            // When the service holds a non-empty playlist with a different id, neither playlist
            // changes.
            if (svcpl == null || svcpl.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.saveState();
            } else if (audio.playlist.isSamePlaylist(svcpl)) {
                audio.playlist = svcpl;
                audio.audioService.saveState();
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(svcpl);
                }
            }
            // The auto-play on a fresh start waits for both the playlist and the service.
            if (audio.firstLoad) {
                audio.updatePlaylistView(audio.getListView());
            }
        }
        audio.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService still refers to the old service.
        audio.serviceConnected = false;
    }

    private final Audio149566 audio;
}
