package com.ralronix.kultumbulanramadhan;

/**
 * Runs the loaded-track steps, then opens track info dialog 2 after progress dialog 3 is gone.
 */
final class PlayTrackRunnable implements Runnable {
    final PlayerActivity player;
    final LoadResult result;
    final AudioItem item;

    PlayTrackRunnable(PlayerActivity playerActivity, AudioItem item, LoadResult loadResult) {
        this.player = playerActivity;
        this.item = item;
        this.result = loadResult;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        PlayerActivity.access$3200(this.player, this.item, this.result);
        PlayerActivity.access$4600(this.player);
        // The flag is set before the dialog shows; the dialog's cancel and click listeners clear
        // it.
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
        PlayerActivity.access$4100(this.player, this.item.getKey());
    }
}
