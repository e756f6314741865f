/*
 * Removes dialog 3, clears the pending task and item, and opens dialog 2 with only the item's
 * title and description. Artist, album, year and shoutcast are set to empty strings so values from
 * an earlier track do not remain.
 */
package com.ralronix.kultumbulanramadhan;

final class Audio149565ShowTrackInfoRunnable implements Runnable {

    Audio149565ShowTrackInfoRunnable(Audio149565 audioActivity149565, AudioItem audioItem) {
        audio = audioActivity149565;
        item = audioItem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.trackInfoTask = null;
        audio.pendingTrackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    private final Audio149565 audio;
    private final AudioItem item;
}
