/*
 * Reconciles each playlist item's cache entry with connectivity and with the player's current
 * track on a background thread, then refreshes the list if anything changed. The caller assigns
 * the audio field, which is read with no null check. With the player service bound, stale PLAYING
 * or STREAMING marks are stopped, queued items start downloading on Wi-Fi, and the current track
 * takes the player's status. Without the service, only downloaded flags are checked. The Boolean
 * result tells onPostExecute whether to redraw.
 */
package com.ralronix.kultumbulanramadhan;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask to reconcile cache state with the playlist on a background thread.
 * Returns whether anything changed; the list adapter is refreshed in that case.
 */
final class Audio149676CacheRefreshTask extends AsyncTask {

    Audio149676 audio;

    @Override
    protected final Object doInBackground(Object[] args) {
        // Without a playlist or a bound cache service there is nothing to reconcile, so it reports
        // no change.
        if(audio.playlist == null || audio.audioCacheService == null) {
            return false;
        }
        boolean changed = false;
        // Connectivity is read once per run, so every item is judged against the same state.
        boolean onWifi = ConnectivityChecker.isWifi();
        boolean onOnline = ConnectivityChecker.isOnline();
        if(audio.audioService != null) {
            boolean isCurrentPlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
            // When the service holds another playlist, an empty item is used, so no item here
            // counts as current.
            AudioItem currentTrack = isCurrentPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
            int size = audio.playlist.size();
            for(int i = 0; i < size; i++) {
                // A cancelled task stops between items and keeps the changes it has already made.
                if(isCancelled()) break;
                AudioItem item = audio.playlist.getItem(i);
                if(item != null) {
                    String trackKey = item.getUri();
                    boolean isCurrentTrack = item.isSameItem(currentTrack);
                    if(audio.audioCacheService.contains(trackKey)) {
                        CacheItem cacheItem = audio.audioCacheService.getItem(trackKey);
                        if(cacheItem.isDownloaded()) {
                            // A cached copy is kept only while online and while its file is there;
                            // otherwise its cached flag is cleared.
                            boolean permitted = onOnline && audio.isCached(trackKey);
                            if(!permitted) {
                                audio.audioCacheService.setDownloaded(trackKey, false);
                                changed = true;
                            }
                        }
                        CacheStatus state = cacheItem.getStatus();
                        // Queued items download only on Wi-Fi, downloadable and not a live
                        // stream.
                        if(onWifi && state == CacheStatus.QUEUED) {
                            if(item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                                audio.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if((state == CacheStatus.PLAYING || state == CacheStatus.STREAMING) && !(isCurrentPlaylist && isCurrentTrack)) {
                            audio.audioCacheService.setStatus(trackKey, CacheStatus.STOPPED);
                            changed = true;
                        }
                    }
                    // The current track's status follows the player: STREAMING or PLAYING by
                    // isStreaming, or PAUSED when paused; any other player state leaves it as is.
                    if(isCurrentPlaylist && isCurrentTrack) {
                        if(audio.audioService.isPlaying()) {
                            if(audio.audioService.isStreaming()) {
                                audio.audioCacheService.setStatus(trackKey, CacheStatus.STREAMING);
                                changed = true;
                            } else {
                                audio.audioCacheService.setStatus(trackKey, CacheStatus.PLAYING);
                                changed = true;
                            }
                        } else if(audio.audioService.isPaused()) {
                            audio.audioCacheService.setStatus(trackKey, CacheStatus.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // Without the player service, only the downloaded flags are checked; statuses and
            // queued downloads wait for a run with the service bound.
            int size = audio.playlist.size();
            for(int i = 0; i < size; i++) {
                if(isCancelled()) break;
                AudioItem item = audio.playlist.getItem(i);
                if(item != null) {
                    String trackKey = item.getUri();
                    if(!audio.audioCacheService.contains(trackKey)) continue;
                    CacheItem cacheItem = audio.audioCacheService.getItem(trackKey);
                    if(cacheItem.isDownloaded()) {
                        boolean permitted = onOnline && audio.isCached(trackKey);
                        if(!permitted) {
                            audio.audioCacheService.setDownloaded(trackKey, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return changed;
    }

    @Override
    protected final void onCancelled() {
        return;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        // The adapter is told to redraw only for a true result; a cancelled task leaves the list
        // as it is.
        if(!isCancelled() && changed.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter)audio.getListAdapter();
            if(listAdapter != null) listAdapter.notifyDataSetChanged();
        }
    }
}
