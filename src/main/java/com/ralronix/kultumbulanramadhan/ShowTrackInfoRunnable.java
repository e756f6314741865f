/*
 * Shows the track-info dialog from the item's own title and description alone, blanking artist,
 * album, year and the shoutcast field; it first removes the preparing dialog and drops the pending
 * fetch task and item, then resets the scroll to 0 and sets showingTrackInfo.
 */
package com.ralronix.kultumbulanramadhan;

final class ShowTrackInfoRunnable implements Runnable {
    final Audio149689 player;
    final AudioItem item;

    ShowTrackInfoRunnable(Audio149689 playerActivity, AudioItem audioItem) {
        this.player = playerActivity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.player.removeDialog(Audio149689.PREPARING_DIALOG);
        this.player.trackInfoItem = null;
        this.player.infoTask = null;
        this.player.infoTitle = this.item.getTitle();
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoYear = "";
        this.player.infoShoutcast = "";
        this.player.infoDescription = this.item.getDescription();
        this.player.infoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.showDialog(Audio149689.TRACK_INFO_DIALOG);
    }
}
