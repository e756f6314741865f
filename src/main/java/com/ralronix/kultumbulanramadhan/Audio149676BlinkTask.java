/*
 * Flips the current time label between visible and invisible on each run, reading and then
 * inverting a flag shared with the activity.
 */
package com.ralronix.kultumbulanramadhan;

import android.view.View;

/**
 * Toggles the visibility of the current time view on each run.
 */
final class Audio149676BlinkTask implements Runnable {

    final Audio149676 audio;

    Audio149676BlinkTask(Audio149676 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.timeCurrentView != null) {
            if(audio.showTimeOnNextBlink) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // The flag is inverted only when the label exists, so a null label leaves the next
            // state unchanged.
            audio.showTimeOnNextBlink = !audio.showTimeOnNextBlink;
        }
    }
}
