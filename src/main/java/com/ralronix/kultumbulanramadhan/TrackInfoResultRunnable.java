/*
 * Posted with the stream item and its LoadResult once they arrive. setTrackInfo fills the
 * activity's fields from both, then the scroll offset is reset and showingTrackInfo set before the
 * info dialog opens.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * Replaces Audio149694's "getting track info" dialog with the track info dialog once a stream's
 * metadata has arrived.
 */
final class TrackInfoResultRunnable implements Runnable {

    TrackInfoResultRunnable(Audio149694 audioActivity149694, AudioItem audioItem, LoadResult loadResult) {
        audio = audioActivity149694;
        item = audioItem;
        result = loadResult;
    }

    @Override
    public final void run() {
        audio.removeDialog(Audio149694.GET_TRACK_INFO_PROGRESS_DIALOG_ID);
        audio.setTrackInfo(item, result);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(Audio149694.TRACK_INFO_DIALOG_ID);
    }

    private final Audio149694 audio;
    private final AudioItem item;
    private final LoadResult result;
}
