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
	protected Object doInBackground(Object[] params) {
		boolean stateChanged = false;
		// With no playlist or cache service the task does nothing and reports no change.
		if (activity.playlist != null && activity.cacheService != null) {
			boolean isOnline = ConnectivityChecker.isOnline();
			boolean isWifi = ConnectivityChecker.isWifi();
			
			if (activity.audioService != null) {
				// check whether this playlist is the one currently playing
				boolean modified;
				// present is true only when this playlist is the one loaded in the service;
				// otherwise the current item is AudioItem.empty().
				boolean present = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				AudioItem currentItem = present ? activity.audioService.getCurrentItem() : AudioItem.empty();
				// prune items from local cache
				int plSize = activity.playlist.size();
				for (int i = 0; i < plSize && !isCancelled(); i++) {
					modified = false;
					AudioItem playlistAudioItem = activity.playlist.getItem(i);
					if (playlistAudioItem != null) {
						String playlistItemId = playlistAudioItem.getUri();
						boolean match = playlistAudioItem.isSameItem(currentItem);
						if (activity.cacheService.contains(playlistItemId)) {
							CacheItem cacheItem = activity.cacheService.getItem(playlistItemId);
							// purge if offline local file
							if (cacheItem.isDownloaded()) {
								// A local flag survives only while online and isCached accepts
								// the id.
								boolean local = isOnline && activity.isCached(playlistItemId);
								if (!local) {
									activity.cacheService.setDownloaded(playlistItemId,false);
									modified = true;
								}
							}
							// start queued downloads only on wifi
							CacheStatus itemCacheState = cacheItem.getStatus();
							// On wifi, queued items download if downloadable and not a live stream;
							// otherwise PLAYING or STREAMING items reset to STOPPED unless
							// they are the playing one.
							if (!(isWifi && itemCacheState == CacheStatus.QUEUED)) {
								if ((itemCacheState == CacheStatus.PLAYING || itemCacheState==CacheStatus.STREAMING)) {
									// only change matching if not playing item 
									if (!present || !match) {
										activity.cacheService.setStatus(playlistItemId,CacheStatus.STOPPED);
										modified = true;
									}
								}
							} else if (playlistAudioItem.isDownloadable() && !playlistAudioItem.getTrackType().isLiveStream()) {
								activity.cacheService.download(playlistAudioItem.getUri(), false, false);
							}
						}
						// The playing item's state is set last, so it overrides anything set for
						// it earlier in this pass.
						if (present && match) {
							// set state of matching item
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.cacheService.setStatus(playlistItemId,CacheStatus.STREAMING);
									modified = true;
								} else {
									activity.cacheService.setStatus(playlistItemId,CacheStatus.PLAYING);
									modified = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setStatus(playlistItemId,CacheStatus.PAUSED);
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
					AudioItem playlistItem = activity.playlist.getItem(i);
					if (playlistItem != null) {
						String itemId = playlistItem.getUri();
						if (activity.cacheService.contains(itemId)) {
							CacheItem cacheItem = activity.cacheService.getItem(itemId);
							if (cacheItem.isDownloaded() && !(isOnline && activity.isCached(itemId))) {
								activity.cacheService.setDownloaded(itemId,false);
								stateChanged = true;
							}
						}
					}
				}
			}
		}
		return stateChanged;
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
