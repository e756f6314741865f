/*
 * The callback of a file tag lookup for one item. It marks the lookup finished by clearing
 * trackInfoLoader and trackInfoItem, the same fields the cancel listener clears. It then copies
 * title and description from the item and tags from the result, and opens the info dialog.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * Replaces Audio149694's "getting track info" dialog with the track info dialog once a file's
 * tags are read; a null result blanks artist, album and year.
 */
final class TrackInfoLoadedListener implements TrackInfoCallback {

    TrackInfoLoadedListener(Audio149694 audioActivity149694, AudioItem audioItem) {
        audio = audioActivity149694;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        audio.removeDialog(Audio149694.GET_TRACK_INFO_PROGRESS_DIALOG_ID);
        audio.trackInfoLoader = null;
        audio.trackInfoTitle = item.getTitle();
        // Only a null result gives empty strings; a tag missing from a non-null result stays null.
        audio.trackInfoArtist = info != null ? info.getArtist() : "";
        audio.trackInfoAlbum = info != null ? info.getAlbum() : "";
        audio.trackInfoYear = info != null ? info.getYear() : "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // TrackInfoScrollRestorer reads this value, so the new info opens at the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoItem = null;
        audio.showDialog(Audio149694.TRACK_INFO_DIALOG_ID);
    }

    private final Audio149694 audio;
    private final AudioItem item;
}
