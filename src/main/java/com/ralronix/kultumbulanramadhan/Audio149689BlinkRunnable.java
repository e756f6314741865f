package com.ralronix.kultumbulanramadhan;

/**
 * Each run flips the time label, so posting it repeatedly makes the label blink.
 */
final class Audio149689BlinkRunnable implements Runnable {
    final Audio149689 player;

    Audio149689BlinkRunnable(Audio149689 playerActivity) {
        this.player = playerActivity;
    }

    @Override
    public final void run() {
        if (this.player.currentTimeView != null) {
            if (this.player.playbackStarted) {
                // 0 is VISIBLE; 4 is INVISIBLE, which hides the label but keeps its layout space.
                this.player.currentTimeView.setVisibility(0);
            } else {
                this.player.currentTimeView.setVisibility(4);
            }
            this.player.playbackStarted = !this.player.playbackStarted;
        }
    }
}
