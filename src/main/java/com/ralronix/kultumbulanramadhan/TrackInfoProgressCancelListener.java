/*
 * Acts only while a lookup is running, so a cancel after the result has arrived does nothing.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.DialogInterface;

/**
 * Cancelling Audio149694's "getting track info" dialog stops the running lookup.
 */
final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {

    TrackInfoProgressCancelListener(Audio149694 audioActivity149694) {
        audio = audioActivity149694;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.trackInfoLoader != null) {
            // cancel(true) also asks for the worker thread to be interrupted. Clearing item and
            // loader afterwards records that no lookup is pending.
            audio.trackInfoLoader.cancel(true);
            audio.trackInfoItem = null;
            audio.trackInfoLoader = null;
            audio.removeDialog(Audio149694.GET_TRACK_INFO_PROGRESS_DIALOG_ID);
        }
    }

    private final Audio149694 audio;
}
