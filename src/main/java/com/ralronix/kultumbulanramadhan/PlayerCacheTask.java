/*
 * Brings the cache service's per-track flags in line with connectivity and with what the audio
 * service is playing, on a background thread. doInBackground walks the player's playlist, clears
 * stale downloaded flags, starts downloads for queued tracks on Wi-Fi, resets leftover playing or
 * streaming marks and stamps the current track with its playback state, returning whether any flag
 * changed. onPostExecute then refreshes the player's list adapter so the rows redraw.
 */
package com.ralronix.kultumbulanramadhan;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlayerCacheTask extends AsyncTask {
    /**
     * Set by the caller before execute; doInBackground reads it without a null check.
     */
    Audio149689 player;

    PlayerCacheTask() {
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        boolean changed;
        // Without a playlist or a cache service nothing is touched and the result is false, so no
        // refresh follows.
        if (this.player.playlist != null && this.player.cacheService != null) {
            // Connectivity is read once, so every item in this run is judged against the same
            // snapshot.
            boolean online = ConnectivityChecker.isOnline();
            boolean wifi = ConnectivityChecker.isWifi();
            if (this.player.audioService != null) {
                boolean samePlaylist = this.player.playlist.isSamePlaylist(this.player.audioService.getPlaylist());
                // When the service is playing a different playlist, the empty item makes isSameItem
                // match no entry.
                AudioItem currItem = samePlaylist ? this.player.audioService.getCurrentItem() : AudioItem.empty();
                int n = this.player.playlist.size();
                changed = false;
                // Cancellation is checked before each item, so a cancelled run stops part way and
                // keeps the changes already made.
                for (int i = 0; i < n && !isCancelled(); i++) {
                    AudioItem item = this.player.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isCurrItem = item.isSameItem(currItem);
                        if (this.player.cacheService.contains(key)) {
                            CacheItem cacheItem = this.player.cacheService.getItem(key);
                            // A downloaded flag is kept only while online and the key's file is cached
                            // for the key.
                            if (cacheItem.isDownloaded() && !(online && this.player.isCached(key))) {
                                this.player.cacheService.setDownloaded(key, false);
                                changed = true;
                            }
                            CacheStatus status = cacheItem.getStatus();
                            // On Wi-Fi, a queued track that is downloadable and not a live stream
                            // gets a download started; this alone does not set changed.
                            if (wifi && status == CacheStatus.QUEUED) {
                                if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                                    this.player.cacheService.download(item.getUri(), false, false);
                                }
                            } else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) && (!samePlaylist || !isCurrItem)) {
                                // Reached for a playing or streaming mark left on any track other
                                // than the service's current one.
                                this.player.cacheService.setStatus(key, CacheStatus.STOPPED);
                                changed = true;
                            }
                        }
                        // Runs whether or not the key was found above, and after the reset, so the
                        // current track ends with the service's state: STREAMING or PLAYING while
                        // playing, PAUSED while paused, untouched otherwise.
                        if (samePlaylist && isCurrItem) {
                            if (this.player.audioService.isPlaying()) {
                                if (this.player.audioService.isStreaming()) {
                                    this.player.cacheService.setStatus(key, CacheStatus.STREAMING);
                                } else {
                                    this.player.cacheService.setStatus(key, CacheStatus.PLAYING);
                                }
                                changed = true;
                            } else if (this.player.audioService.isPaused()) {
                                this.player.cacheService.setStatus(key, CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service, only the downloaded flags are checked; playback statuses
                // stay as they are.
                int n = this.player.playlist.size();
                changed = false;
                for (int i = 0; i < n && !isCancelled(); i++) {
                    AudioItem item = this.player.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (this.player.cacheService.contains(key) && this.player.cacheService.getItem(key).isDownloaded()
                                && !(online && this.player.isCached(key))) {
                            this.player.cacheService.setDownloaded(key, false);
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
        Boolean changed = (Boolean) result;
        // A cancelled task or an unchanged run skips the refresh; the cast expects the list
        // adapter to be a BaseAdapter.
        if (!isCancelled() && changed) {
            BaseAdapter baseAdapter = (BaseAdapter) this.player.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
