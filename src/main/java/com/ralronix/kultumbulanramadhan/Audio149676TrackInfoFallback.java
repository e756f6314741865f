package com.ralronix.kultumbulanramadhan;

/**
 * Displays basic track info from the AudioItem without detailed metadata.
 */
final class Audio149676TrackInfoFallback implements Runnable {

    final Audio149676 audio;
    final AudioItem item;

    Audio149676TrackInfoFallback(Audio149676 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Only title and description come from the item; every other field is left empty.
        audio.removeDialog(Audio149676.DIALOG_GET_TRACKINFO_PROGRESS);
        audio.infoTask = null;
        audio.pendingTrackItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        // Set before showDialog; the dialog's cancel and close listeners set it back to false.
        audio.showingTrackInfo = true;
        audio.showDialog(Audio149676.DIALOG_TRACKINFO);
    }
}
