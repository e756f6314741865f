/*
 * Walks the activity's playlist in doInBackground and brings each item's cache record in line with
 * the current state. Entries marked downloaded are unmarked when the device is offline or isCached
 * fails, queued entries are started on Wi-Fi, and PLAYING, STREAMING and PAUSED status moves to
 * the item the audio service is currently on. doInBackground returns whether any record changed,
 * and onPostExecute then refreshes the list adapter. The audio field must be set before execute(),
 * because the task reads playlist, cacheService and audioService from it without a null check.
 */
package com.ralronix.kultumbulanramadhan;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Background task that updates the cache state of all playlist items.
 */
final class CacheStateUpdateTask extends AsyncTask {

    /**
     * Returns false when the playlist or cache service is missing. Both loops stop as soon as
     * isCancelled() turns true, leaving the remaining items unchecked.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        if (audio.playlist != null && audio.cacheService != null) {
            // Connectivity is sampled once per run, so every item is judged against the same state
            // even if it changes mid-loop.
            boolean checkedOnline = ConnectivityChecker.isOnline();
            boolean wifiAvailable = ConnectivityChecker.isWifi();

            if (audio.audioService != null) {
                // Whether the service is playing this activity's playlist
                boolean currentActivity = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                // For another playlist, AudioItem.empty() is used; the later checks also require
                // currentActivity, so no item of this playlist counts as current in that case.
                AudioItem currentItem = currentActivity ? audio.audioService.getCurrentItem() : AudioItem.empty();
                
                int size = audio.playlist.size();
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean current = item.isSameItem(currentItem);
                        if (audio.cacheService.contains(key)) {
                            CacheItem cacheItem = audio.cacheService.getItem(key);
                            if (cacheItem.isDownloaded()) {
                                // Example: while offline, an item marked downloaded is unmarked
                                // even if its data is present; when online, it is unmarked only if
                                // isCached(key) returns false.
                                if (!checkedOnline || !audio.isCached(key)) {
                                    audio.cacheService.setDownloaded(key, false);
                                    changed = true;
                                }
                            }
                            CacheStatus status = cacheItem.getStatus();
                            // Queued entries start downloading only on Wi-Fi, and only for
                            // downloadable items that are not live streams.
                            if (wifiAvailable && status == CacheStatus.QUEUED) {
                                if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                                    audio.cacheService.download(item.getUri(), false, false);
                                }
                            } else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING)
                                    && (!currentActivity || !current)) {
                                audio.cacheService.setStatus(key, CacheStatus.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs whether or not the cache holds the key. While the service is
                        // playing or paused, every run writes a status and sets changed, so the
                        // list refreshes each time.
                        if (currentActivity && current) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.cacheService.setStatus(key, CacheStatus.STREAMING);
                                    changed = true;
                                } else {
                                    audio.cacheService.setStatus(key, CacheStatus.PLAYING);
                                    changed = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.cacheService.setStatus(key, CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }

            } else {
                // Without an audio service, only the downloaded flag is reconciled; statuses and
                // queued downloads are left untouched.
                int size = audio.playlist.size();
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (audio.cacheService.contains(key)) {
                            CacheItem cacheItem = audio.cacheService.getItem(key);
                            if (cacheItem.isDownloaded() && (!checkedOnline || !audio.isCached(key))) {
                                    audio.cacheService.setDownloaded(key, false);
                                    changed = true;
                            }
                        }
                    }
                }
            }
        }

        return changed;
    }

    /**
     * Nothing to clean up; for a cancelled task this callback runs in place of onPostExecute.
     */
    @Override
    protected final void onCancelled() {
        // Silent
    }

    @Override
    protected final void onPostExecute(Object presult) {
        // The cast is sound because doInBackground always returns a boxed boolean.
        Boolean result = (Boolean) presult;
        if (!isCancelled() && result.booleanValue()) {
            ListAdapter la = audio.getListAdapter();
            if (la != null) {
                ((BaseAdapter) la).notifyDataSetChanged();
            }
        }
    }

    /**
     * Set by the creator before execute and then read from the background thread.
     */
    Audio149530 audio;
}
