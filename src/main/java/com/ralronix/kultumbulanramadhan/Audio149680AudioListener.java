package com.ralronix.kultumbulanramadhan;

/**
 * Audio loading listener that forwards load results for an item and remembers the key of a failed load.
 */
final class Audio149680AudioListener implements AudioLoadListener {

    final Audio149680 audio;
    final AudioItem item;

    Audio149680AudioListener(Audio149680 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult loadResult) {
        // The result is forwarded together with the item this listener was made for.
        audio.postTrackInfo(item, loadResult);
    }

    @Override
    public final void onError(String url, int error) {
        // Only codes -3 and -1 record the URL as the failed key; every other code is ignored.
        switch (error) {
            case MetadataFetchTask.ERROR_NOT_A_STATUS_PAGE:
            case MetadataFetchTask.ERROR_UNREACHABLE:
                audio.lastBad7Html = url;
                break;
            default:
                break;
        }
    }
}
