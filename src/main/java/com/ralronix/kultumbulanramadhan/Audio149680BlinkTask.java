/*
 * Toggles the current time label between visible and invisible each time it runs, using a flag on
 * the activity to choose the next state.
 */
package com.ralronix.kultumbulanramadhan;

import android.view.View;

/**
 * Toggles the visibility of the current time view on each run.
 */
final class Audio149680BlinkTask implements Runnable {

    final Audio149680 audio;

    Audio149680BlinkTask(Audio149680 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            if(audio.showTimeOnNextBlink) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag is flipped only while the label exists, so a null label leaves the next
            // state unchanged.
            audio.showTimeOnNextBlink = !audio.showTimeOnNextBlink;
        }
    }
}
