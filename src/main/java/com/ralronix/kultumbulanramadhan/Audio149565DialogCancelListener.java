/*
 * Clears showingTrackInfo when the attached dialog is cancelled, covering the cases the
 * button-click listener does not see.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.DialogInterface;

/**
 * Dialog listener
 */
final class Audio149565DialogCancelListener implements DialogInterface.OnCancelListener {

    Audio149565DialogCancelListener(Audio149565 audioActivity149565) {
        audio = audioActivity149565;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }

    private final Audio149565 audio;
}
