/*
 * Toggles the visibility of Audio149644's current-time view on each run, using the activity's
 * showTimeOnNextBlink flag as the shared phase.
 */
package com.ralronix.kultumbulanramadhan;

import android.view.View;

/**
 * Each run flips Audio149644's time label, so posting it repeatedly makes the label blink.
 */
final class Audio149644BlinkRunnable implements Runnable {

    Audio149644BlinkRunnable(Audio149644 audioActivity149644) {
        audio = audioActivity149644;
    }

    @Override
    public final void run() {
        if (audio.timeCurrentView != null) {
            audio.timeCurrentView.setVisibility(audio.showTimeOnNextBlink ? View.VISIBLE : View.INVISIBLE);
            // Flipped after it is used, so successive runs go visible, invisible, visible. Without
            // a view the phase does not advance.
            audio.showTimeOnNextBlink = !audio.showTimeOnNextBlink;
        }
    }

    private final Audio149644 audio;
}
