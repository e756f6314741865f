/*
 * Clears the activity's flag that marks the track info dialog as showing when that dialog is
 * cancelled rather than closed by its button.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.DialogInterface;

/**
 * Cancel listener for the track info dialog.
 */
final class Audio149676DialogCancelListener implements DialogInterface.OnCancelListener {

    final Audio149676 audio;

    Audio149676DialogCancelListener(Audio149676 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
