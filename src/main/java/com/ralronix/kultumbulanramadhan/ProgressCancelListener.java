/*
 * Reacts to the progress dialog's cancel on Audio149644 by cancelling the running task and
 * clearing its item and task through Audio149644's static helpers.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.DialogInterface;

/**
 * Cancelling Audio149644's "getting track info" dialog stops the running lookup.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {

    ProgressCancelListener(Audio149644 audioActivity149644) {
        audio = audioActivity149644;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task running, the cancel does nothing, not even removing dialog 3.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            Audio149644.clearTrackInfoItem(audio);
            Audio149644.clearTrackInfoTask(audio);
            audio.removeDialog(3);
        }
    }

    private final Audio149644 audio;
}
