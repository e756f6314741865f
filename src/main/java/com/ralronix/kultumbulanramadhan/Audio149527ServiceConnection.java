/*
 * On connect it stores the service, sets serviceBound, refreshes the controls and restarts the
 * time updater when paused. It then merges the playlists and finally redraws the shuffle and
 * repeat icons from the service's modes. The merge runs only when the activity has a playlist.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio149527 to the playback service and reconciles the activity's playlist with the one
 * the service holds.
 */
final class Audio149527ServiceConnection implements ServiceConnection {
	final Audio149527 activity;
	Audio149527ServiceConnection(Audio149527 activity) {
		this.activity = activity;
	}
	@Override
	public void onServiceConnected(ComponentName className, IBinder iservice) {
		// Assumes the binder is a ServiceBinder wrapping an AudioService; any other binder throws
		// ClassCastException.
		activity.audioService = (AudioService) ((ServiceBinder) iservice).getService();
		activity.serviceBound = true;
		activity.updateControls();
		// Only the Paused state restarts the updater, and only when the activity has built one.
		if (activity.audioService.getState() == PlayerState.Paused && activity.timeUpdater != null) {
			activity.timeUpdater.start();
		}
		if (activity.playlist!= null && activity.audioService != null) {
			Playlist pl = activity.audioService.getPlaylist();
			// An empty or missing service playlist is seeded from the activity; when the service
			// holds this same playlist, its copy replaces the activity's.
			if (pl == null || pl.size() == 0) {
				// setCurrentIndex follows setPlaylist, carrying the activity's current index over
				// to the service.
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.saveState();
				activity.audioService.setCurrentIndex(activity.playlist.getCurrentIndex());
			} else if (activity.playlist.isSamePlaylist(pl)) {
				activity.playlist = pl;
				activity.audioService.saveState();
				activity.audioService.setCurrentIndex(activity.playlist.getCurrentIndex());
				// The cast expects a PlaylistAdapter; pointing it at the service's instance keeps
				// the rows on the same object the service now holds.
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(pl);
				}
			}
			// A service holding a different playlist matches neither branch, so both keep their
			// own; in every case the list is rebuilt only while firstStart is set.
			if (activity.firstStart) {
				activity.updateList(activity.getListView());
			}
		}
		activity.updateShuffleIcon(activity.getPlaylistMode());
		activity.updateRepeatIcon(activity.getRepeatMode());
	}
	@Override
	public void onServiceDisconnected(ComponentName className) {
		// Only the flag is cleared; audioService still holds the old reference.
		activity.serviceBound = false;
	}
}
