/*
 * As a Runnable, it closes Audio149694's track info progress dialog and drops the pending loader
 * and item. It then fills the track info fields with the AudioItem's title and description, blanks
 * artist, album, year and Shoutcast, and shows the track info dialog.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * When an asset cannot be opened for its tags, Audio149694's track info dialog shows the title
 * and description alone.
 */
final class AssetInfoErrorNotifier implements Runnable {

    AssetInfoErrorNotifier(Audio149694 audioActivity149694, AudioItem audioItem) {
        audio = audioActivity149694;
        item = audioItem;
    }

    @Override
    public final void run() {
        audio.removeDialog(Audio149694.GET_TRACK_INFO_PROGRESS_DIALOG_ID);
        audio.trackInfoLoader = null;
        audio.trackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // The dialog opens unscrolled.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(Audio149694.TRACK_INFO_DIALOG_ID);
    }

    private final Audio149694 audio;
    private final AudioItem item;
}
