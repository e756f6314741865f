/*
 * Receives the result of a track-info lookup and shows it. It resets state the same way the
 * show-info runnable does, but takes artist, album and year from the TrackInfo when one is
 * delivered.
 */
package com.ralronix.kultumbulanramadhan;

final class Audio149530TrackInfoCallback implements TrackInfoCallback {

    Audio149530TrackInfoCallback(Audio149530 audioActivity149530, AudioItem item) {
        audio = audioActivity149530;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        audio.removeDialog(Audio149530.GETTING_TRACK_INFO_DIALOG_ID);
        audio.trackInfoLoader = null;
        audio.pendingTrack = null;
        audio.trackInfoTitle = item.getTitle();
        // When info is null, these three fields become empty strings rather than null, and the
        // dialog still opens with the title and description.
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // Scroll is reset to the top and the flag set before opening, so the dialog starts at
        // position zero.
        audio.showDialog(Audio149530.TRACK_INFO_DIALOG_ID);
    }

    private final Audio149530 audio;
    private final AudioItem item;
}
