/*
 * Opens Audio149566's track info dialog filled from the item alone. The title and description come
 * from the item and the tag fields are blanked.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * When an asset cannot be opened for its tags, Audio149566's track info dialog shows the title
 * and description alone.
 */
final class Audio149566TrackInfoFallback implements Runnable {

    Audio149566TrackInfoFallback(Audio149566 audioActivity149566, AudioItem audioItem) {
        audio = audioActivity149566;
        item = audioItem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        // Unlike the normal track info path, this one also clears the loader and the pending item.
        audio.trackInfoLoader = null;
        audio.pendingTrackItem = null;
        audio.trackInfoTitle = item.getTitle();
        // The missing tags are set to empty strings rather than null.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    private final Audio149566 audio;
    private final AudioItem item;
}
