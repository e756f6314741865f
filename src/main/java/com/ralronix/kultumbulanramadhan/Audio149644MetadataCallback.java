/*
 * Listener for a stream metadata load started from Audio149644. A result is passed to
 * postTrackInfo along with the item, and an error only records the URL, and only for two codes.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * Gets a live stream's metadata for Audio149644. Errors -1 and -3 keep the stream's URI in
 * lastBadHtml, so it is not fetched again.
 */
final class Audio149644MetadataCallback implements AudioLoadListener {

    Audio149644MetadataCallback(Audio149644 audioActivity149644, AudioItem audioItem) {
        audio = audioActivity149644;
        item = audioItem;
    }

    @Override
    public final void onResult(LoadResult result) {
        Audio149644.postTrackInfo(audio, item, result);
    }

    @Override
    public final void onError(String url, int code) {
        // Any other error code leaves lastBadHtml as it was and changes nothing else on the
        // activity.
        if (code == MetadataFetchTask.ERROR_UNREACHABLE || code == MetadataFetchTask.ERROR_NOT_A_STATUS_PAGE) {
            audio.lastBadHtml = url;
        }
    }

    private final Audio149644 audio;
    private final AudioItem item;
}
