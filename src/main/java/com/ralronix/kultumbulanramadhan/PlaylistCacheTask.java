/*
 * Reconciles the cache service's record for each track of the activity's active playlist with
 * network state and with the audio service's playback, on a background thread. Stale downloaded
 * flags are cleared, queued tracks start downloading on Wi-Fi, leftover playing or streaming marks
 * are reset, and the service's current track gets its live state. The Boolean result says whether
 * anything changed, and only then does onPostExecute ask the activity's list adapter to redraw.
 */
package com.ralronix.kultumbulanramadhan;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheTask extends AsyncTask {
    /**
     * Assigned by whoever starts the task, before execute; it must not be null when doInBackground
     * runs.
     */
    Audio149680 activity;

    PlaylistCacheTask() {
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        boolean changed;
        // A missing active playlist or cache service makes the run a no-op that returns false.
        if (this.activity.activePlaylist != null && this.activity.audioCacheService != null) {
            // Both network checks happen once per run, not once per track.
            boolean online = ConnectivityChecker.isOnline();
            boolean wifi = ConnectivityChecker.isWifi();
            if (this.activity.audioService != null) {
                boolean samePlaylist = this.activity.activePlaylist.isSamePlaylist(this.activity.audioService.getPlaylist());
                // When the service is playing another playlist, the empty item makes isSameItem
                // match no entry here.
                AudioItem currItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int n = this.activity.activePlaylist.size();
                changed = false;
                // The loop stops at the first item reached after cancellation; flags already
                // changed stay changed.
                for (int i = 0; i < n && !isCancelled(); i++) {
                    AudioItem item = this.activity.activePlaylist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isCurrItem = item.isSameItem(currItem);
                        if (this.activity.audioCacheService.contains(key)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(key);
                            // A downloaded flag survives only while online and the key's file is
                            // cached; offline, every flag is cleared.
                            if (cacheItem.isDownloaded() && !(online && this.activity.isCached(key))) {
                                this.activity.audioCacheService.setDownloaded(key, false);
                                changed = true;
                            }
                            CacheStatus status = cacheItem.getStatus();
                            // Off Wi-Fi, a queued item falls through to the check below, which
                            // leaves it alone because it is neither playing nor streaming;
                            // starting a download is not counted as a change.
                            if (wifi && status == CacheStatus.QUEUED) {
                                if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                                    this.activity.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) && (!samePlaylist || !isCurrItem)) {
                                // Reached for a playing or streaming mark on any track other than
                                // the service's current one.
                                this.activity.audioCacheService.setStatus(key, CacheStatus.STOPPED);
                                changed = true;
                            }
                        }
                        // Applied even to keys that contains did not match, and after the reset
                        // above, so the current track's mark ends as STREAMING or PLAYING while
                        // playing, PAUSED while paused, and is untouched otherwise.
                        if (samePlaylist && isCurrItem) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(key, CacheStatus.STREAMING);
                                } else {
                                    this.activity.audioCacheService.setStatus(key, CacheStatus.PLAYING);
                                }
                                changed = true;
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(key, CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // No audio service: only the downloaded flags are reconciled and statuses are left
                // alone.
                int n = this.activity.activePlaylist.size();
                changed = false;
                for (int i = 0; i < n && !isCancelled(); i++) {
                    AudioItem item = this.activity.activePlaylist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (this.activity.audioCacheService.contains(key) && this.activity.audioCacheService.getItem(key).isDownloaded()
                                && !(online && this.activity.isCached(key))) {
                            this.activity.audioCacheService.setDownloaded(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }
        return changed;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Unboxes the flag from doInBackground, which returns a value on every path.
        Boolean changed = (Boolean) result;
        // Cancelled tasks and runs with no changes do not refresh the list.
        if (!isCancelled() && changed) {
            BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
