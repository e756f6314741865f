/*
 * Handles cancellation of the loading dialog: it stops the in-flight track-info loader, clears the
 * pending track and removes that dialog.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.DialogInterface;

/**
 * Cancel task, update display on cancel, remove dialog
 */
final class Audio149530CancelTaskOnCancel implements DialogInterface.OnCancelListener {

    Audio149530CancelTaskOnCancel(Audio149530 audioActivity149530) {
        audio = audioActivity149530;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // This only runs while a load is in flight; once a callback has nulled the loader,
        // cancelling does nothing.
        if (audio.trackInfoLoader != null) {
            audio.trackInfoLoader.cancel(true);
            audio.trackInfoLoader = null;
            audio.pendingTrack = null;
            audio.removeDialog(Audio149530.GETTING_TRACK_INFO_DIALOG_ID);
        }
    }

    private final Audio149530 audio;
}
