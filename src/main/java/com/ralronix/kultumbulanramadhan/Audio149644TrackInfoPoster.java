/*
 * Runnable holding an item and its stream load result. Running it closes dialog 3, copies the
 * result into the activity through applyTrackInfo, resets the saved scroll offset and opens dialog
 * 2.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * Replaces Audio149644's "getting track info" dialog with the track info dialog once a stream's
 * metadata has arrived.
 */
final class Audio149644TrackInfoPoster implements Runnable {

    Audio149644TrackInfoPoster(Audio149644 audioActivity149644, AudioItem audioItem, LoadResult loadResult) {
        audio = audioActivity149644;
        item = audioItem;
        result = loadResult;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio149644.applyTrackInfo(audio, item, result);
        Audio149644.resetScrollY(audio);
        // Set before showDialog, as in Audio149644InfoCallback, so both ways of filling the dialog
        // leave the same flag state.
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    private final Audio149644 audio;
    private final AudioItem item;
    private final LoadResult result;
}
