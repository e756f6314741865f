/*
 * When run, removes dialog 3 from the given Audio149644 and shows a long toast with the
 * unable_to_get_track_info text. It keeps that activity, which serves both as the dialog owner and
 * as the toast's context.
 */
package com.ralronix.kultumbulanramadhan;

import android.widget.Toast;

/**
 * Closes Audio149644's "getting track info" dialog and says the info could not be had.
 */
final class InfoEmptyCallback implements Runnable {

    InfoEmptyCallback(Audio149644 audioActivity149644) {
        audio = audioActivity149644;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final Audio149644 audio;
}
