package com.ralronix.kultumbulanramadhan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio149530 to the playback service and reconciles the activity's playlist with the one
 * the service holds.
 */
final class AudioServiceConnection2 implements ServiceConnection {
	final Audio149530 activity;
	AudioServiceConnection2(Audio149530 activity) {
		this.activity = activity;
	}
	@Override
	public void onServiceConnected(ComponentName className, IBinder iservice) {
		// Assumes the binder is a ServiceBinder wrapping an AudioService; any other binder throws
		// ClassCastException.
		activity.audioService = (AudioService) ((ServiceBinder) iservice).getService();
		activity.serviceConnected = true;
		activity.updatePlaybackUi();
		Audio149530.access$4000();
		if (activity.audioService.getPlayerState() == PlayerState.Paused) {
			Audio149530.access$6800(activity);
		}
		if (activity.playlist!= null && activity.audioService != null) {
			Playlist pl = activity.audioService.getPlaylist();
			// An empty or missing service playlist is seeded from the activity; a differing one
			// replaces the activity's copy instead.
			if (pl == null || pl.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setCurrentIndex(Audio149530.access$4800());
			} else if (activity.playlist.isDifferentFrom(pl)) {
				activity.playlist = pl;
				activity.audioService.refresh();
				activity.audioService.setCurrentIndex(Audio149530.access$4800());
				Audio149530.access$4800();
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(pl);
				}
			}
			Audio149530.access$4800();
			if (activity.needsInitialScroll) {
				Audio149530.access$7600(activity);
				Audio149530.access$7700(activity);
			}
		}
		Audio149530.access$7100(activity);
	}
	@Override
	public void onServiceDisconnected(ComponentName className) {
		// Only the flag is cleared; audioService still holds the old reference.
		activity.serviceConnected = false;
	}
}
