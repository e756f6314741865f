/*
 * Reacts to the playlist manager's broadcasts for Audio149694. Both success branches follow the
 * same order: test whether this playlist is the service's, read the current repeat mode and play
 * order, then swap in the manager's static result so those settings carry over. The service, list
 * and indicators are refreshed afterwards. A failed load turns into an expand request, and errors
 * only matter while expanding.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity. LOADED and EXPANDED replace the playlist with
 * getLoadedPlaylist and reapply the stored repeat mode and order. NOT_LOADED falls back to
 * expanding.
 */
public class Audio149694PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio149694 activity;
    
    public Audio149694PlaylistManagerReceiver(Audio149694 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.ralronix.kultumbulanramadhan.Audio149694.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // Computed before the playlist is replaced, because it compares the service's playlist
            // with the old one. It is false with no service, and true when the service has no
            // playlist or holds the old one.
            final boolean playlistIsPlaying = 
                !(activity.audioService == null
                    || (activity.audioService.getPlaylist() != null
                        && !activity.audioService.getPlaylist()
                            .isSamePlaylist(activity.playlist)));
            
            // Repeat mode and play order are read before the swap, so the new list takes the
            // activity's current settings rather than its own.
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlayOrder playOrder = activity.getPlaylistMode();
            final Playlist loadedPlaylist = 
                Audio149694_PlaylistManager.getLoadedPlaylist();
            // A null result changes nothing: the old playlist, list view and service all stay as
            // they were.
            if (loadedPlaylist != null) {
                // From here activity.playlist is the manager's instance, so the setters below
                // change the same object that is handed to the list and the service.
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateIndicators();
                // Only a loaded playlist is saved again here; the expand request already asks the
                // manager to save after expanding.
                activity.savePlaylist();

                // The service gets the new list only when the earlier test held, so a service
                // playing another playlist keeps that one.
                if (playlistIsPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.saveState();
                }

                activity.updateSeekBar();
                
                // If the audio player service is currently paused, 
                // show "loading…":
                if (activity.audioService != null 
                    && activity.isPlaylistPlaying()
                    && (activity.audioService.getState() == PlayerState.Paused)) {
                    activity.showLoadingIndicator();
                }
            }
        } else 
        if ("com.ralronix.kultumbulanramadhan.Audio149694.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // expandPlaylist is the fallback; of all the branches here, only EXPANDED and
            // ERROR_EXPANDING hide the refresh progress.
            activity.expandPlaylist();
        } else
        if ("com.ralronix.kultumbulanramadhan.Audio149694.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // The same playing test as in the LOADED branch, again taken before the playlist is
            // swapped.
            final boolean playlistIsPlaying = 
                !(activity.audioService == null
                    || (activity.audioService.getPlaylist() != null
                        && !activity.audioService.getPlaylist()
                            .isSamePlaylist(activity.playlist)));
            
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlayOrder playOrder = activity.getPlaylistMode();
            final Playlist loadedPlaylist = 
                Audio149694_PlaylistManager.getLoadedPlaylist();
            // Unlike LOADED, this branch neither refreshes the seek bar nor checks for the paused
            // state.
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateIndicators();

                if (playlistIsPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.saveState();
                }
            }
            
            // The spinner is hidden even when no playlist came back.
            activity.hideRefreshProgress();
            
        } else
        if ("com.ralronix.kultumbulanramadhan.Audio149694.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            // A missing STATUS extra makes the error broadcast do nothing.
            final String errorCode = intent.getStringExtra(
                    "com.ralronix.kultumbulanramadhan.PlaylistManager.extra.STATUS");
            if (errorCode != null) {
                // valueOf throws on an unknown status. Only ERROR_EXPANDING changes anything, by
                // hiding the spinner.
                final PlaylistStatus playlistStatus = 
                    PlaylistStatus.valueOf(errorCode);
                switch (playlistStatus) {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                
                default:
                    break;
                }
            }
        }
    }
}
