package com.ralronix.kultumbulanramadhan;

import android.content.DialogInterface;

/**
 * Cancel listener for the progress dialog shown during track info retrieval.
 * Cancels the background task, resets task state, and dismisses the progress dialog.
 */
final class Audio149676TaskCancelListener implements DialogInterface.OnCancelListener {

    final Audio149676 audio;

    Audio149676TaskCancelListener(Audio149676 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task, nothing is reset and dialog 3 stays; cancel(true) allows a running worker
        // thread to be interrupted.
        if(audio.infoTask != null) {
            audio.infoTask.cancel(true);
            audio.pendingTrackItem = null;
            audio.infoTask = null;
            audio.removeDialog(Audio149676.DIALOG_GET_TRACKINFO_PROGRESS);
        }
    }
}
