/*
 * Closes the loading dialog and clears the lookup's item and task. It then opens the track info
 * dialog filled only from the item's title and description, with the other fields empty.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * Displays basic track info from the AudioItem without detailed metadata.
 */
final class Audio149680TrackInfoFallback implements Runnable {

    final Audio149680 audio;
    final AudioItem item;

    Audio149680TrackInfoFallback(Audio149680 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(Audio149680.DIALOG_LOADING);
        audio.trackInfoItem = null;
        audio.trackInfoTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // Reset to 0 so the dialog opens at the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(Audio149680.DIALOG_TRACKINFO);
    }
}
