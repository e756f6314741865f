/*
 * When dialog 3 is cancelled, this cancels the in-flight track-info task, clears trackInfoTask and
 * pendingTrackInfoItem, and removes dialog 3.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.DialogInterface;

/**
 * Cancel task, update display on cancel, remove dialog
 */
final class Audio149565CancelTaskOnCancel implements DialogInterface.OnCancelListener {

    Audio149565CancelTaskOnCancel(Audio149565 audioActivity149565) {
        audio = audioActivity149565;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // If no task is pending, for example after a callback has already cleared it, nothing
        // happens.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            audio.trackInfoTask = null;
            audio.pendingTrackInfoItem = null;
            audio.removeDialog(3);
        }
    }

    private final Audio149565 audio;
}
