package com.ralronix.kultumbulanramadhan;

/**
 * Shows dialog 2 with only the title and URL. Every other field is blanked so nothing from a
 * previous track shows.
 */
final class ShowTrackInfoRunnable implements Runnable {
    final PlayerActivity player;
    final AudioItem item;

    ShowTrackInfoRunnable(PlayerActivity playerActivity, AudioItem audioItem) {
        this.player = playerActivity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        PlayerActivity.access$5000(this.player);
        PlayerActivity.access$5300(this.player);
        this.player.infoTitle = this.item.getTitle();
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoYear = "";
        this.player.infoShoutcast = "";
        this.player.infoUrl = this.item.getUrl();
        PlayerActivity.access$4600(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
