/*
 * One step of a blink: each run shows or hides player.currentTimeView according to
 * showTimeOnNextBlink and then inverts that flag, so consecutive runs alternate between visible
 * and invisible.
 */
package com.ralronix.kultumbulanramadhan;

import android.view.View;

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
        // With no time view the flag stays as it is, so the next run starts from the same phase.
        if (this.player.currentTimeView != null) {
            if (this.player.showTimeOnNextBlink) {
                this.player.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.player.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.player.showTimeOnNextBlink = !this.player.showTimeOnNextBlink;
        }
    }
}
