/*
 * Shows the track info dialog with only a track's title and description after its tag lookup
 * failed, first closing the progress dialog and clearing the lookup's task and item.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * When an asset cannot be opened for its tags, Audio149644's track info dialog shows the title
 * and description alone.
 */
final class InfoErrorCallback implements Runnable {

    InfoErrorCallback(Audio149644 audioActivity149644, AudioItem audioItem) {
        audio = audioActivity149644;
        item = audioItem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio149644.clearTrackInfoTask(audio);
        Audio149644.clearTrackInfoItem(audio);
        audio.trackTitle = item.getTitle();
        // The tag fields are blanked so the dialog shows none of the previous track's values.
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackYear = "";
        audio.trackShoutcast = "";
        audio.trackDescription = item.getDescription();
        Audio149644.resetScrollY(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    private final Audio149644 audio;
    private final AudioItem item;
}
