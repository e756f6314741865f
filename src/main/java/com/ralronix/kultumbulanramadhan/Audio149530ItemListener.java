/*
 * Connects an AudioLoadListener for one AudioItem to the activity: a successful load goes to
 * postTrackReady together with that item, and the two named error kinds record the failing URL.
 */
package com.ralronix.kultumbulanramadhan;

final class Audio149530ItemListener implements AudioLoadListener {

    Audio149530ItemListener(Audio149530 audioActivity149530, AudioItem item) {
        this.audio = audioActivity149530;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult result) {
        audio.postTrackReady(item, result);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Only codes -3 and -1 keep the failing URL in lastBadHtml; every other code is
        // ignored.
        switch (errorCode) {
            case MetadataFetchTask.ERROR_NOT_A_STATUS_PAGE:
            case MetadataFetchTask.ERROR_UNREACHABLE: {
                // Each qualifying error overwrites the previous value, so only the latest failing
                // URL is kept.
                audio.lastBad7Html = url;
            }
            break;

            default: {}
            break;

        }
    }

    private final Audio149530 audio;
    private final AudioItem item;
}
