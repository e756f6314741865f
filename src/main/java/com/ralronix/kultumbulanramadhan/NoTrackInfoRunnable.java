/*
 * Ends a failed track info lookup on Audio149566: dialog 3, the progress dialog, is removed, then
 * a long toast reports the failure.
 */
package com.ralronix.kultumbulanramadhan;

import android.widget.Toast;

/**
 * Closes Audio149566's "getting track info" dialog and says the info could not be had.
 */
final class NoTrackInfoRunnable implements Runnable {

    NoTrackInfoRunnable(Audio149566 audioActivity149566) {
        audio = audioActivity149566;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final Audio149566 audio;
}
