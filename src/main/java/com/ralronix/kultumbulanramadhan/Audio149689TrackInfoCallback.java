/*
 * Delivers a finished track info lookup to Audio149689. It drops the preparing dialog and clears
 * trackInfoItem and infoTask to mark the lookup as done. It then copies the title, tags and
 * description into the info fields, resets the scroll and opens the track info dialog.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * Fills the track info fields for one item and shows dialog 2 once loading ends.
 */
final class Audio149689TrackInfoCallback implements TrackInfoCallback {
    final Audio149689 player;
    final AudioItem item;

    Audio149689TrackInfoCallback(Audio149689 playerActivity, AudioItem audioItem) {
        this.player = playerActivity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.player.removeDialog(Audio149689.PREPARING_DIALOG);
        this.player.trackInfoItem = null;
        // Title and description always come from the stored AudioItem, not from trackInfo, so they
        // appear even when no tags were found.
        this.player.infoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year blanked so no values
        // from an earlier track remain.
        if (trackInfo != null) {
            this.player.infoArtist = trackInfo.getArtist();
            this.player.infoAlbum = trackInfo.getAlbum();
            this.player.infoYear = trackInfo.getYear();
        } else {
            this.player.infoArtist = "";
            this.player.infoAlbum = "";
            this.player.infoYear = "";
        }
        // The Shoutcast text is always cleared here; only the title and URL come from the item.
        this.player.infoShoutcast = "";
        this.player.infoDescription = this.item.getDescription();
        this.player.infoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.infoTask = null;
        this.player.showDialog(Audio149689.TRACK_INFO_DIALOG);
    }
}
