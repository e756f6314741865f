package com.ralronix.kultumbulanramadhan;

/**
 * Callback for when track info has been loaded.
 * Updates UI fields, dismisses progress dialog, and shows the track info dialog.
 */
final class Audio149680TrackInfoCallback implements TrackInfoCallback2 {

    final Audio149680 audio;
    final AudioItem item;

    Audio149680TrackInfoCallback(Audio149680 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onInfoReceived(TrackInfo trackInfo) {
        // Progress dialog 3 is removed first, so it is gone before dialog 2 opens.
        audio.removeDialog(3);
        Audio149680.clearTaskState(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null track info still opens the dialog, with empty artist, album and year.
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
        audio.trackInfoDuration = item.getDuration();
        audio.updateTrackInfoFields();
        // Set before showDialog so it reads true while dialog 2 is up; cancel and close clear it.
        audio.showingTrackInfo = true;
        audio.resetTrackInfo();
        audio.showDialog(2);
    }
}
