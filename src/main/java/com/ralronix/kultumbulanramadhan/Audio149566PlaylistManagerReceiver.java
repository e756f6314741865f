/*
 * Applies Audio149566_PlaylistManager results to Audio149566. On LOADED or EXPANDED it first
 * decides, against the old playlist, whether the service should follow. It then swaps in the
 * manager's current playlist with the activity's repeat mode and play order, syncs and redraws,
 * and updates the service if it qualified. LOADED also saves the playlist, refreshes the seek bar
 * and blinks the time label when paused. EXPANDED always hides the refresh spinner, NOT_LOADED
 * asks for an expansion and SAVED is ignored.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles manager results. A loaded or expanded playlist replaces the activity's playlist,
 * NOT_LOADED starts an expansion, and an expansion error stops the spinner.
 */
public class Audio149566PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity whose playlist, service and views this receiver changes; set once.
     */
    final Audio149566 activity;

    public Audio149566PlaylistManagerReceiver(Audio149566 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Computed before the swap, against the old playlist. A service with no playlist counts as
        // the same, and a null service gives false, which also keeps the later service call from
        // running on null.
        boolean sameService = true;
        String action = intent.getAction();

        if ("com.ralronix.kultumbulanramadhan.Audio149566.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            if (this.activity.audioService == null) {
                sameService = false;
            } else {
                // For example, a service playing a different playlist makes this false, so the
                // service keeps its list while the activity's view switches.
                sameService = (this.activity.audioService.getPlaylist() == null) || (this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
            }
            // The saved modes override whatever the loaded file carries.
            RepeatMode repeat = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getPlaylistMode();
            // The modes are taken before this lookup and the swap below, so the values the
            // activity reports for its old playlist are the ones applied.
            Playlist currentPlaylist = Audio149566_PlaylistManager.getCurrentPlaylist();
            // With no current playlist in the manager nothing changes, not even the seek bar.
            if (currentPlaylist != null) {
                this.activity.playlist = currentPlaylist;
                this.activity.playlist.setRepeatMode(repeat);
                this.activity.playlist.setPlayOrder(playOrder);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updatePlaylistView(this.activity.getListView());
                this.activity.updateModeIndicators();
                // The loaded playlist is written back at once. The expanded path relies on
                // SAVE_AFTER_EXPANDING instead.
                this.activity.savePlaylist();
                // sameService can be true only when audioService was non-null at the check above.
                if (sameService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.saveState();
                }
                this.activity.updateSeekBar();
                // A paused player needs no position polling.
                if ((this.activity.audioService != null) && (this.activity.isPlayingPlaylist()) && (this.activity.audioService.getState() == PlayerState.Paused)) {
                    // Runs only if the service exists, plays this activity's playlist and is
                    // paused, so the time label blinks as it does on a Paused state broadcast.
                    this.activity.blinkCurrentTime();
                }
            }
        } else if ("com.ralronix.kultumbulanramadhan.Audio149566.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // The activity is asked to expand the playlist; nothing else changes on this
            // broadcast.
            this.activity.expandPlaylist();
        } else if ("com.ralronix.kultumbulanramadhan.Audio149566.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (this.activity.audioService == null) {
                sameService = false;
            } else {
                sameService = (this.activity.audioService.getPlaylist() == null) || (this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
            }
            RepeatMode repeat = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getPlaylistMode();
            Playlist currentPlaylist = Audio149566_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                this.activity.playlist = currentPlaylist;
                this.activity.playlist.setRepeatMode(repeat);
                this.activity.playlist.setPlayOrder(playOrder);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updatePlaylistView(this.activity.getListView());
                this.activity.updateModeIndicators();
                // Unlike the LOADED branch, this one has no savePlaylist or updateSeekBar call.
                if (sameService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.saveState();
                }
            }
            // The spinner is hidden even when no playlist came back.
            this.activity.hideRefreshProgress();
        }
        else if (!"com.ralronix.kultumbulanramadhan.Audio149566.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Reached for any action other than SAVED. Only ERROR is handled, and anything else
            // falls through silently.
            if ("com.ralronix.kultumbulanramadhan.Audio149566.PlaylistManager.broadcast.ERROR".equals(action)) {
                String playlistStatusText = intent.getStringExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.STATUS");
                // A missing STATUS extra skips the error entirely.
                if (playlistStatusText != null) {
                    // valueOf throws on a status that is not a PlaylistStatus constant. Only
                    // ERROR_EXPANDING changes the screen.
                    PlaylistStatus status = PlaylistStatus.valueOf(playlistStatusText);
                    switch (status) {
                        case ERROR_EXPANDING:
                            this.activity.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }

        }

    }
}
