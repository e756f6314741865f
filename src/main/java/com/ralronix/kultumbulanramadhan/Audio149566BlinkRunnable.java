/*
 * Each run shows or hides Audio149566's time label according to showTimeOnNextBlink, then inverts
 * that flag. With the flag true, one run shows the label and the next hides it.
 */
package com.ralronix.kultumbulanramadhan;

import android.view.View;

/**
 * Each run flips Audio149566's time label, so posting it repeatedly makes the label blink.
 */
final class Audio149566BlinkRunnable implements Runnable {

    Audio149566BlinkRunnable(Audio149566 audioActivity149566) {
        audio = audioActivity149566;
    }

    @Override
    public final void run() {
        // With no label view, the flag stays as it is.
        if (audio.currentTimeView != null) {
            audio.currentTimeView.setVisibility(audio.showTimeOnNextBlink ? View.VISIBLE : View.INVISIBLE);
            audio.showTimeOnNextBlink = !audio.showTimeOnNextBlink;
        }
    }

    private final Audio149566 audio;
}
