/*
 * Receives loaded metadata for one item and closes the progress dialog. It then copies the title,
 * artist, album, year and description into the activity's track info fields and opens the track
 * info dialog.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * Callback for when track info has been loaded.
 * Updates UI fields, dismisses progress dialog, and shows the track info dialog.
 */
final class Audio149676TrackInfoCallback implements TrackInfoCallback {

    final Audio149676 audio;
    final AudioItem item;

    Audio149676TrackInfoCallback(Audio149676 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        audio.removeDialog(Audio149676.DIALOG_GET_TRACKINFO_PROGRESS);
        audio.infoTask = null;
        audio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year left empty.
        if(trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // The dialog opens scrolled to the top, and the scroll runnable later restores this
        // offset.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.pendingTrackItem = null;
        audio.showDialog(Audio149676.DIALOG_TRACKINFO);
    }
}
