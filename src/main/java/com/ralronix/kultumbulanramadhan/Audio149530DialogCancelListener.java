/*
 * Clears showingTrackInfo when the attached dialog is cancelled, so the flag stops claiming the
 * info dialog is on screen.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.DialogInterface;

/**
 * Dialog listener
 */
final class Audio149530DialogCancelListener implements DialogInterface.OnCancelListener {

    Audio149530DialogCancelListener(Audio149530 audioActivity149530) {
        audio = audioActivity149530;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }

    private final Audio149530 audio;
}
