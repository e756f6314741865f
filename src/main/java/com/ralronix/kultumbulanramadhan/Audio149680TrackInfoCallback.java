/*
 * Receives loaded metadata for one item and closes the loading dialog. It then fills the
 * activity's track info fields from the item and the result and opens the track info dialog.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * Callback for when track info has been loaded.
 * Updates UI fields, dismisses progress dialog, and shows the track info dialog.
 */
final class Audio149680TrackInfoCallback implements TrackInfoCallback {

    final Audio149680 audio;
    final AudioItem item;

    Audio149680TrackInfoCallback(Audio149680 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        audio.removeDialog(Audio149680.DIALOG_LOADING);
        audio.trackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year empty.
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
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // The task reference is cleared before the dialog opens, which marks the lookup as done.
        audio.trackInfoTask = null;
        audio.showDialog(Audio149680.DIALOG_TRACKINFO);
    }
}
