/*
 * Passes a live stream's status-page result to Audio149694 for display and, on failure, records
 * the stream URI for the two errors the fetch task reports.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * Gets a live stream's metadata for Audio149694. Errors -1 and -3 keep the stream's URI in
 * lastBadHtml, so it is not fetched again.
 */
final class LiveStreamInfoListener implements AudioLoadListener {

    LiveStreamInfoListener(Audio149694 audioActivity149694, AudioItem audioItem) {
        audio = audioActivity149694;
        item = audioItem;
    }

    @Override
    public final void onResult(LoadResult result) {
        audio.showTrackInfo(item, result);
    }

    @Override
    public final void onError(String url, int code) {
        // Other codes leave lastBadHtml unchanged, so only these two mark the URI.
        if (code == MetadataFetchTask.ERROR_UNREACHABLE || code == MetadataFetchTask.ERROR_NOT_A_STATUS_PAGE) {
            audio.lastBadHtml = url;
        }
    }

    private final Audio149694 audio;
    private final AudioItem item;
}
