package com.ralronix.kultumbulanramadhan;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass bringing cached item states and local flags in line with the playlist and
 * player; returns whether anything changed.
 */
final class CacheUpdateTask extends AsyncTask {
	Audio149527 activity;
	@Override
	protected void onCancelled() {
	}
	@Override
	protected Object doInBackground(Object[] parms) {
		boolean stateChanged = false;
		// With no playlist or cache service the task does nothing and reports no change.
		if (activity.playlist != null && activity.cacheService != null) {
			boolean isOnline = ConnectivityUtil.isOnline();
			boolean isWifi = ConnectivityUtil.isWifiConnected();
			
			if (activity.audioService != null) {
				// check whether this playlist is the one currently playing
				boolean modified;
				// present is true only when this playlist is the one loaded in the service;
				// otherwise the current item is AudioItem.none().
				boolean present = activity.playlist.matches(activity.audioService.getPlaylist());
				AudioItem currentItem = present ? activity.audioService.getCurrentItem() : AudioItem.none();
				// prune items from local cache
				int plSize = activity.playlist.size();
				for (int i = 0; i < plSize && !isCancelled(); i++) {
					modified = false;
					AudioItem playlistAudioItem = activity.playlist.get(i);
					if (playlistAudioItem != null) {
						String playlistItemId = playlistAudioItem.getId();
						boolean match = playlistAudioItem.matches(currentItem);
						if (activity.cacheService.contains(playlistItemId)) {
							CacheItem cacheItem = activity.cacheService.getItem(playlistItemId);
							// purge if offline local file
							if (cacheItem.isLocal()) {
								// A local flag survives only while online and access$3400 accepts
								// the id.
								boolean local = isOnline && Audio149527.access$3400(activity,playlistItemId);
								if (!local) {
									activity.cacheService.setLocal(playlistItemId,false);
									modified = true;
								}
							}
							// start queued downloads only on wifi
							CacheState itemCacheState = cacheItem.getState();
							// On wifi, queued items download if downloadable with no local file
							// yet; otherwise PLAYING or STREAMING items reset to STOPPED unless
							// they are the playing one.
							if (!(isWifi && itemCacheState == CacheState.QUEUED)) {
								if ((itemCacheState == CacheState.PLAYING || itemCacheState==CacheState.STREAMING)) {
									// only change matching if not playing item 
									if (!present || !match) {
										activity.cacheService.setState(playlistItemId,CacheState.STOPPED);
										modified = true;
									}
								}
							} else if (playlistAudioItem.isDownloadable() && !playlistAudioItem.getLocalFile().exists()) {
								activity.cacheService.startDownload(playlistAudioItem.getId(), false, false);
							}
						}
						// The playing item's state is set last, so it overrides anything set for
						// it earlier in this pass.
						if (present && match) {
							// set state of matching item
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.cacheService.setState(playlistItemId,CacheState.STREAMING);
									modified = true;
								} else {
									activity.cacheService.setState(playlistItemId,CacheState.PLAYING);
									modified = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setState(playlistItemId,CacheState.PAUSED);
								modified = true;
							}
						}
						if (modified) {
							stateChanged = true;
						}
					}
				}
			} else {
				// purge if offline local file
				int plSize = activity.playlist.size();
				for (int i = 0; i < plSize && !isCancelled(); i++) {
					AudioItem playlistItem = activity.playlist.get(i);
					if (playlistItem != null) {
						String itemId = playlistItem.getId();
						if (activity.cacheService.contains(itemId)) {
							CacheItem cacheItem = activity.cacheService.getItem(itemId);
							if (cacheItem.isLocal() && !(isOnline && Audio149527.access$3400(activity,itemId))) {
								activity.cacheService.setLocal(itemId,false);
								stateChanged = true;
							}
						}
					}
				}
			}
		}
		return new Boolean(stateChanged);
	}
	@Override
	protected void onPostExecute(Object value) {
		Boolean result = (Boolean) value;
		// A cancelled task leaves the list alone; otherwise it is redrawn only when some state
		// changed.
		if (isCancelled()) {
			return;
		}
		if (result.booleanValue()) {
			BaseAdapter adapter = ((BaseAdapter) activity.getListAdapter());
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
