/*
 * Carries one item and its load result to the UI thread. When run, it removes the progress dialog,
 * stores the result on Audio149676, resets the info scroll and sets showingTrackInfo, all before
 * showDialog is called.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * Replaces Audio149676's "getting track info" dialog with the track info dialog once a stream's
 * metadata has arrived.
 */
final class Audio149676TrackInfoPoster implements Runnable {

    final Audio149676 audio;
    final AudioItem item;
    final LoadResult result;

    Audio149676TrackInfoPoster(Audio149676 audio, AudioItem item, LoadResult result) {
        this.audio = audio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        audio.removeDialog(Audio149676.DIALOG_GET_TRACKINFO_PROGRESS);
        audio.setTrackInfo(item, result);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(Audio149676.DIALOG_TRACKINFO);
    }
}
