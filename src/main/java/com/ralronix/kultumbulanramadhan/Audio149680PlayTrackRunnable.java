package com.ralronix.kultumbulanramadhan;

/**
 * Runnable that applies a load result for an item, shows the track info dialog
 * and loads the cache entry for the item.
 */
final class Audio149680PlayTrackRunnable implements Runnable {

    final Audio149680 audio;
    final AudioItem item;
    final LoadResult result;

    Audio149680PlayTrackRunnable(Audio149680 audio, AudioItem item, LoadResult result) {
        this.audio = audio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        // Progress dialog 3 is removed before the result is applied and dialog 2 shown; the cache
        // entry for the key is loaded last.
        audio.removeDialog(Audio149680.DIALOG_LOADING);
        audio.applyTrackInfoText(item, result);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(Audio149680.DIALOG_TRACKINFO);
    }
}
