/*
 * Replaces the preparing dialog with the track-info dialog: the player gets the item and its load
 * result through setTrackInfo, its info scroll offset goes back to 0, and showingTrackInfo is set
 * before the dialog is shown.
 */
package com.ralronix.kultumbulanramadhan;

final class PlayTrackRunnable implements Runnable {
    final Audio149689 player;
    final LoadResult result;
    final AudioItem item;

    PlayTrackRunnable(Audio149689 playerActivity, AudioItem item, LoadResult loadResult) {
        this.player = playerActivity;
        this.item = item;
        this.result = loadResult;
    }

    @Override
    public final void run() {
        this.player.removeDialog(Audio149689.PREPARING_DIALOG);
        this.player.setTrackInfo(this.item, this.result);
        this.player.infoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.showDialog(Audio149689.TRACK_INFO_DIALOG);
    }
}
