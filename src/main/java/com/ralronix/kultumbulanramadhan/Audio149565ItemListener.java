/*
 * Connects an AudioLoadListener for one AudioItem to the activity: a successful load goes to
 * postPlayTrack with that item, and the two named error kinds store the failing URL in
 * lastBadHtml.
 */
package com.ralronix.kultumbulanramadhan;

final class Audio149565ItemListener implements AudioLoadListener {

    Audio149565ItemListener(Audio149565 audioActivity149565, AudioItem item) {
        this.audio = audioActivity149565;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult result) {
        audio.postPlayTrack(item, result);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Only codes -3 and -1 keep the failing URL in lastBadHtml; every other code is
        // ignored.
        switch (errorCode) {
            case MetadataFetchTask.ERROR_NOT_A_STATUS_PAGE:
            case MetadataFetchTask.ERROR_UNREACHABLE: {
                // Any earlier value is overwritten, so only the most recent failing URL is kept.
                audio.lastBadHtml = url;
                break;
            }

            default: {
                break;
            }

        }
    }

    private final Audio149565 audio;
    private final AudioItem item;
}
