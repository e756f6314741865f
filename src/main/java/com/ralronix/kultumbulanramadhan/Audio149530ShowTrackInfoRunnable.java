package com.ralronix.kultumbulanramadhan;

final class Audio149530ShowTrackInfoRunnable implements Runnable {

    Audio149530ShowTrackInfoRunnable(Audio149530 audioActivity149530, AudioItem audioItem) {
        audio = audioActivity149530;
        item = audioItem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio149530.clearTrackInfoFields(audio);
        Audio149530.updateTrackInfoDisplay(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDetail = item.getDetail();
        Audio149530.prepareTrackInfoView(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    private final Audio149530 audio;
    private final AudioItem item;
}
