/*
 * Swaps dialog 3 for dialog 2 after loading the item and its load result into Audio149566's track
 * info.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * Replaces Audio149566's "getting track info" dialog with the track info dialog once a stream's
 * metadata has arrived.
 */
final class Audio149566ShowTrackInfoRunnable implements Runnable {

    Audio149566ShowTrackInfoRunnable(Audio149566 audioActivity149566, AudioItem audioItem, LoadResult loadResult) {
        audio = audioActivity149566;
        item = audioItem;
        result = loadResult;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.setTrackInfo(item, result);
        // Zeroing the offset makes the dialog start at the top instead of at a previously saved
        // scroll position.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    private final Audio149566 audio;
    private final AudioItem item;
    private final LoadResult result;
}
