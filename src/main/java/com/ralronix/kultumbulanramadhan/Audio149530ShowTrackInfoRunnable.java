/*
 * Opens the track-info dialog with only the item's title and description. It first removes the
 * loading dialog and clears the loader and pending track, then blanks artist, album, year and
 * shoutcast so no earlier track's values remain. All fields are written before showDialog so the
 * dialog reads the new values.
 */
package com.ralronix.kultumbulanramadhan;

final class Audio149530ShowTrackInfoRunnable implements Runnable {

    Audio149530ShowTrackInfoRunnable(Audio149530 audioActivity149530, AudioItem audioItem) {
        audio = audioActivity149530;
        item = audioItem;
    }

    @Override
    public final void run() {
        audio.removeDialog(Audio149530.GETTING_TRACK_INFO_DIALOG_ID);
        audio.trackInfoLoader = null;
        audio.pendingTrack = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(Audio149530.TRACK_INFO_DIALOG_ID);
    }

    private final Audio149530 audio;
    private final AudioItem item;
}
