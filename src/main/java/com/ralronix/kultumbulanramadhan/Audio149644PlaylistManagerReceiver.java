/*
 * Applies playlist-manager broadcasts to Audio149644. A loaded or expanded list is taken from
 * Audio149644_PlaylistManager's static getter, not from the intent. It gets the activity's repeat
 * mode and play order, is shown in the list view, and is handed to the audio service only when the
 * service was already on the same list. NOT_LOADED only starts expandPlaylist. Only the expand
 * path and an expand error hide the progress spinner, and saved results are ignored.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles load, expand, save and error results from the playlist manager, which hands the list
 * over through its static slot.
 */
public class Audio149644PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio149644 activity;

    public Audio149644PlaylistManagerReceiver(Audio149644 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Computed before the activity's playlist is replaced. It stays true only when a service
        // exists and either has no list or has one matching the current playlist, so the
        // audioService calls below are reached only with a service.
        boolean sameList = true;
        String action = intent.getAction();
        if ("com.ralronix.kultumbulanramadhan.Audio149644.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                // Example: a service holding a different, non-empty list sets sameList to false.
                // The new list is then shown here, but the service keeps its own list.
                sameList = false;
            }
            // Modes are read from preferences first and applied to the incoming list, replacing
            // whatever modes the loaded file carried.
            RepeatMode rm = activity.getRepeatMode();
            PlayOrder po = activity.getPlayOrder();
            // When the static slot is null, none of the updates below run.
            Playlist list = Audio149644_PlaylistManager.getCurrentPlaylist();
            if (list != null) {
                activity.playlist = list;
                activity.playlist.setRepeatMode(rm);
                activity.playlist.setPlayOrder(po);
                // The activity's copy is synced first, then drawn in the list view, and then its
                // mode indicators are refreshed.
                Audio149644.syncPlaylist(activity, activity.playlist);
                Audio149644.showPlaylist(activity, activity.getListView());
                Audio149644.updateIndicators(activity);
                // Only the load path saves. The expand path below never calls savePlaylist.
                activity.savePlaylist();
                // The flag was computed against the old list. A service that held the previous
                // version of this list is therefore moved onto the new object, and its state is
                // saved.
                if (sameList) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.saveState();
                }
                Audio149644.logPlayingEnabled();
                activity.updateSeekBar();
                Audio149644.logProgressEnabled();
                // The blink restarts only when this list is the one playing and the service is
                // paused, which matches the Paused branch of the service receiver.
                if (activity.audioService != null && activity.isPlayingCurrentPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    Audio149644.blinkCurrentTime(activity);
                }
                Audio149644.logCacheEnabled();
            }
        } else if ("com.ralronix.kultumbulanramadhan.Audio149644.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved playlist could be loaded, so it is expanded from the resources instead.
            activity.expandPlaylist();
        } else if ("com.ralronix.kultumbulanramadhan.Audio149644.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same test as for a load, again made before the playlist field is replaced.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                sameList = false;
            }
            RepeatMode rm = activity.getRepeatMode();
            PlayOrder po = activity.getPlayOrder();
            Playlist list = Audio149644_PlaylistManager.getCurrentPlaylist();
            if (list != null) {
                activity.playlist = list;
                activity.playlist.setRepeatMode(rm);
                activity.playlist.setPlayOrder(po);
                Audio149644.syncPlaylist(activity, activity.playlist);
                Audio149644.showPlaylist(activity, activity.getListView());
                Audio149644.updateIndicators(activity);
                // Unlike the load path, this path neither saves the list nor refreshes the seek
                // bar or the blink.
                if (sameList) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.saveState();
                }
                Audio149644.logCacheEnabled();
            }
            // The spinner is hidden even when no playlist was handed over.
            activity.hideProgress();
        } else if ("com.ralronix.kultumbulanramadhan.Audio149644.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.ralronix.kultumbulanramadhan.Audio149644.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A missing status extra is ignored. A status that is present has to name a
            // PlaylistStatus constant for valueOf.
            String statusString = intent.getStringExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                // Only an expand error hides the spinner. Every other status changes nothing.
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
