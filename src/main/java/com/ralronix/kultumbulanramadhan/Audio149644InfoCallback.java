/*
 * Callback for a tag read started from Audio149644. It closes dialog 3, clears the running task,
 * fills the activity's track fields from the item and the result, resets the scroll offset and
 * opens dialog 2.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * Replaces Audio149644's "getting track info" dialog with the track info dialog once a file's
 * tags are read; a null result blanks artist, album and year.
 */
final class Audio149644InfoCallback implements TrackInfoCallback {

    Audio149644InfoCallback(Audio149644 audioActivity149644, AudioItem audioItem) {
        audio = audioActivity149644;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);
        Audio149644.clearTrackInfoTask(audio);
        audio.trackTitle = item.getTitle();
        // Each tag falls back to an empty string only when the whole result is null. A non-null
        // result passes its own values through as they are.
        audio.trackArtist = info != null ? info.getArtist() : "";
        audio.trackAlbum = info != null ? info.getAlbum() : "";
        audio.trackYear = info != null ? info.getYear() : "";
        // Shoutcast text is always blanked on this path.
        audio.trackShoutcast = "";
        audio.trackDescription = item.getDescription();
        Audio149644.resetScrollY(audio);
        // Set before showDialog, so the flag is already true while dialog 2 is being built.
        audio.showingTrackInfo = true;
        Audio149644.clearTrackInfoItem(audio);
        audio.showDialog(2);
    }

    private final Audio149644 audio;
    private final AudioItem item;
}
