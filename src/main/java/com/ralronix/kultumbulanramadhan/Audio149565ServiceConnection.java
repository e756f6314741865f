/*
 * Hooks Audio149565 to the bound AudioService. On connect it stores the service, marks it
 * connected and refreshes the seek bar, then settles which playlist each side uses. An empty
 * service receives the activity's list, and a matching list is adopted by the activity and its
 * adapter. A different non-empty list leaves each side with its own. Mode indicators are refreshed
 * last in every case.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to the AudioService, syncs the playback state and hands the
 * current playlist to the service or adopts the service's playlist.
 */
final class Audio149565ServiceConnection
        implements ServiceConnection {

    Audio149565ServiceConnection(Audio149565 audioActivity149565) {
        audio = audioActivity149565;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder localbinder) {
        // The binder must be a ServiceBinder wrapping an AudioService, or these casts throw
        // ClassCastException.
        audio.audioService = (AudioService) ((ServiceBinder) localbinder).getService();
        audio.serviceConnected = true;
        audio.updateSeekBar();
        // A paused service gets the paused playback UI restored.
        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.startLoadingIndicator();
        }
        // When the activity has no playlist yet, no exchange happens and the service keeps
        // whatever it holds.
        if (audio.playlist != null && audio.audioService != null) {
            Playlist svcpl = audio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by this activity's playlist, which
            // is then prepared and positioned.
            if (svcpl == null || svcpl.size() == 0) {
                // Service has no playlist so send the current playlist
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.saveState();
                audio.audioService.setCurrentIndex(audio.playlist.getCurrentIndex());
            } else if (audio.playlist.isSamePlaylist(svcpl)) {
                // Adopt the service's playlist
                audio.playlist = svcpl;
                // From here audio.playlist is the object the service returned, so the index sent
                // back is the service list's own current index.
                audio.audioService.saveState();
                audio.audioService.setCurrentIndex(audio.playlist.getCurrentIndex());
                // The cast requires the list adapter to be a PlaylistAdapter. Pointing it at svcpl
                // keeps the rows on the same object as audio.playlist.
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(svcpl);
                }
            }
            // Scroll positions are restored only when a restore is pending.
            if (audio.restoreScrollPending) {
                audio.updateListAdapter(audio.getListView());
            }
        }

        // Runs whether or not any playlist was exchanged.
        audio.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService keeps its last reference.
        audio.serviceConnected = false;
    }

    private final Audio149565 audio;
}
