/*
 * One blink step for Audio149694: each run shows or hides audio.timeCurrent according to
 * showTimeOnNextBlink and then inverts the flag. With no label, neither the label nor the flag
 * changes.
 */
package com.ralronix.kultumbulanramadhan;

import android.view.View;

/**
 * Each run flips Audio149694's time label, so posting it repeatedly makes the label blink.
 */
final class Audio149694BlinkRunnable implements Runnable {

    Audio149694BlinkRunnable(Audio149694 audioActivity149694) {
        audio = audioActivity149694;
    }

    @Override
    public final void run() {
        if (audio.timeCurrent != null) {
            audio.timeCurrent.setVisibility(audio.showTimeOnNextBlink ? View.VISIBLE : View.INVISIBLE);
            audio.showTimeOnNextBlink = !audio.showTimeOnNextBlink;
        }
    }

    private final Audio149694 audio;
}
