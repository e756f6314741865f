/*
 * A single listener serves as both the click listener and the cancel listener for the track info
 * dialog, so every way of closing the dialog resets the same flag.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.DialogInterface;

/**
 * OK and cancel on Audio149644's track info dialog both clear showingTrackInfo.
 */
final class Audio149644InfoDialogListener
        implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    Audio149644InfoDialogListener(Audio149644 audioActivity149644) {
        audio = audioActivity149644;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so any button clears the flag.
        audio.showingTrackInfo = false;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }

    private final Audio149644 audio;
}
