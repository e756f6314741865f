package com.ralronix.kultumbulanramadhan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio149527 to the playback service and reconciles the activity's playlist with the one
 * the service holds.
 */
final class AudioServiceConnection implements ServiceConnection {
	final Audio149527 activity;
	AudioServiceConnection(Audio149527 activity) {
		this.activity = activity;
	}
	@Override
	public void onServiceConnected(ComponentName className, IBinder iservice) {
		// Assumes the binder is a ServiceBinder wrapping an AudioService; any other binder throws
		// ClassCastException.
		activity.audioService = (AudioService) ((ServiceBinder) iservice).getService();
		activity.serviceBound = true;
		activity.updateControls();
		Audio149527.access$4000();
		if (activity.audioService.getPlayerState() == PlayerState.Paused) {
			Audio149527.access$6800(activity);
		}
		if (activity.playlist!= null && activity.audioService != null) {
			Playlist pl = activity.audioService.getPlaylist();
			// An empty or missing service playlist is seeded from the activity; a differing one
			// replaces the activity's copy instead.
			if (pl == null || pl.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setCurrentIndex(Audio149527.access$4800());
			} else if (activity.playlist.isDifferentFrom(pl)) {
				activity.playlist = pl;
				activity.audioService.refresh();
				activity.audioService.setCurrentIndex(Audio149527.access$4800());
				Audio149527.access$4800();
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(pl);
				}
			}
			Audio149527.access$4800();
			if (activity.firstStart) {
				Audio149527.access$7600(activity);
				Audio149527.access$7700(activity);
			}
		}
		Audio149527.access$7100(activity);
	}
	@Override
	public void onServiceDisconnected(ComponentName className) {
		// Only the flag is cleared; audioService still holds the old reference.
		activity.serviceBound = false;
	}
}
