/*
 * Shows dialog 2 for a loaded track: it removes dialog 3, lets setTrackInfo fill the fields from
 * the item and the LoadResult, resets scroll to the top, and sets showingTrackInfo before opening
 * the dialog.
 */
package com.ralronix.kultumbulanramadhan;

final class Audio149565PlayTrackRunnable implements Runnable {

    Audio149565PlayTrackRunnable(Audio149565 audioActivity149565, AudioItem audioItem, LoadResult loadresult) {
        audio = audioActivity149565;
        item = audioItem;
        track = loadresult;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.setTrackInfo(item, track);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    private final Audio149565 audio;
    private final AudioItem item;
    private final LoadResult track;
}
