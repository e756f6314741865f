/*
 * On connect it stores AudioService, sets serviceBound, refreshes the seek bar and shows the
 * loading indicator when the service is paused. With a playlist present, it then gives the
 * playlist to an empty service, or takes the service's instance when both hold the same playlist,
 * and ends by refreshing the indicators. On disconnect only serviceBound is cleared.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio149694 to the AudioService: syncs the playback state and hands the playlist to the
 * service, or adopts the service's copy of the same playlist.
 */
final class Audio149694PlayerServiceConnection implements ServiceConnection {

    Audio149694PlayerServiceConnection(Audio149694 audioActivity149694) {
        audio = audioActivity149694;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.showLoadingIndicator();
        }
        if (audio.playlist != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.saveState();
                audio.audioService.setAutoPlay(false);
            } else if (audio.playlist.isSamePlaylist(servicePlaylist)) {
                audio.playlist = servicePlaylist;
                audio.audioService.saveState();
                audio.audioService.setAutoPlay(false);
                // From here both sides act on one Playlist object, and the adapter is switched to
                // it as well.
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // The auto-play on a fresh start waits for both the playlist and the service.
            if (audio.initialLoad) {
                audio.updateListAdapter(audio.getListView());
            }
        }
        audio.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        audio.serviceBound = false;
    }

    private final Audio149694 audio;
}
