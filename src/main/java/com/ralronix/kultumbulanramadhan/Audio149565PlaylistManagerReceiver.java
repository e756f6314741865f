/*
 * Reacts to playlist manager broadcasts for Audio149565. PLAYLIST_LOADED and PLAYLIST_EXPANDED
 * swap in Audio149565_PlaylistManager's current playlist, keep the activity's repeat mode and play
 * order, and refresh the list and mode indicators. They also hand the new list to the audio
 * service when the service holds no playlist or the old one. PLAYLIST_NOT_LOADED calls
 * expandPlaylist instead and PLAYLIST_SAVED is ignored. ERROR with ERROR_EXPANDING hides the
 * progress indicator, and so does every EXPANDED broadcast.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This BroadCast receiver receives messages about the playlist manager service. 
 */
public class Audio149565PlaylistManagerReceiver extends
		BroadcastReceiver {
	/**
	 * The owning activity; every broadcast reads and changes its playlist, audioService and views.
	 */
	final Audio149565 activity;

	public Audio149565PlaylistManagerReceiver(Audio149565 audio) {
		super();
		activity = audio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.ralronix.kultumbulanramadhan.Audio149565.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			/*/
			 * The service playlist is refreshed afterwards only when it
			 * has none or when it matches the playlist shown here.
			 */
			boolean updatePlayer = (activity.audioService != null)
				&& ((activity.audioService.getPlaylist() == null)
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// updatePlayer was computed before activity.playlist is replaced, so it compares the
			// service list with the old playlist. The stored modes are then copied onto the new
			// list.
			RepeatMode repeatMode = activity.getRepeatMode();	// remember
			// Both modes are read from the activity before the swap so the new playlist can be set
			// to them. A null built playlist leaves the old playlist and its modes untouched.
			PlayOrder playlistMode = activity.getPlaylistMode();	// remember
			Playlist builtPlaylist = Audio149565_PlaylistManager.getCurrentPlaylist();
			// With no current playlist in the manager, the broadcast changes nothing: nothing is
			// swapped, saved or sent to the service.
			if (builtPlaylist != null) {
				// Restore these to the new playlist
				activity.playlist = builtPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.updateServicePlaylist(activity.playlist);
		        activity.updateListAdapter(activity.getListView());
	        	activity.updateModeIndicators();
				/*/
		         * Save the loaded playlist.
		         */
				activity.savePlaylist();
				// The null check on audioService is folded into updatePlayer, so this call runs
				// only if the service was non-null when onReceive began.
				if (updatePlayer) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.saveState();
				}
				activity.updateSeekBar();
				// A paused service restarts the paused-state indicator after a reload.
				if ((activity.audioService != null) &&
					(activity.isPlayingCurrentPlaylist()) &&
					(activity.audioService.getState() == PlayerState.Paused)) {
					activity.startLoadingIndicator();
				}
			}
		}
		else if ("com.ralronix.kultumbulanramadhan.Audio149565.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			/*/
			 * No saved playlist; generate it.
			 */
            activity.expandPlaylist();
		}
		else if ("com.ralronix.kultumbulanramadhan.Audio149565.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// This uses the same rule as the loaded branch: a service must be present and hold
			// either no playlist or one that matches the old activity playlist.
			boolean updatePlayer = (activity.audioService != null)
				&& ((activity.audioService.getPlaylist() == null)
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();	// remember
			PlayOrder playlistMode = activity.getPlaylistMode();	// remember
			Playlist builtPlaylist = Audio149565_PlaylistManager.getCurrentPlaylist();
			if (builtPlaylist != null) {
				// Restore these to the new playlist
				activity.playlist = builtPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.updateServicePlaylist(activity.playlist);
	        	activity.updateListAdapter(activity.getListView());
	        	activity.updateModeIndicators();
				// Unlike PLAYLIST_LOADED, this branch neither saves the playlist nor updates the
				// seek bar or the paused indicator.
				if (updatePlayer) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.saveState();
				}
			}
        	// The progress indicator is hidden even when no playlist was built.
        	activity.hideProgressIndicator();
		}
		else if ("com.ralronix.kultumbulanramadhan.Audio149565.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do in this case
		}
		else if ("com.ralronix.kultumbulanramadhan.Audio149565.PlaylistManager.broadcast.ERROR".equals(action)) {
			// A missing STATUS extra gives null, and the error is then ignored.
			String maybeName = 
				intent.getStringExtra(
					"com.ralronix.kultumbulanramadhan.PlaylistManager.extra.STATUS");
			// Only ERROR_EXPANDING hides the progress indicator. A status name that is not a
			// PlaylistStatus constant makes valueOf throw.
			if (maybeName != null) {
				PlaylistStatus reason = 
					PlaylistStatus.valueOf(maybeName);
				switch (reason) {
				case ERROR_EXPANDING:
    				activity.hideProgressIndicator();
					break;
					
				default:
					break;
				}
			}
		}
	}
}
