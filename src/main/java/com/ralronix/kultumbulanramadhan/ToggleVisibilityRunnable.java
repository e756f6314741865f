package com.ralronix.kultumbulanramadhan;

import android.view.View;

/**
 * Toggles the visibility of the current time view between visible and
 * hidden.
 */
final class ToggleVisibilityRunnable
        implements Runnable {

    ToggleVisibilityRunnable(Audio149565 audioActivity149565) {
        audio = audioActivity149565;
    }

    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            // Each run flips showTimeOnNextBlink: the label is shown when the flag was true and
            // hidden when false, so repeated runs make it blink.
            if (audio.showTimeOnNextBlink) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.showTimeOnNextBlink = !audio.showTimeOnNextBlink;
        }
    }

    private final Audio149565 audio;
}
