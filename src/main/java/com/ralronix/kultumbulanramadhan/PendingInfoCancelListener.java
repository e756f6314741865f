/*
 * Reacts to the progress dialog's cancel on Audio149566 by cancelling the running loader, then
 * clearing the loader and its pending item.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.DialogInterface;

/**
 * Cancelling Audio149566's "getting track info" dialog stops the running lookup.
 */
final class PendingInfoCancelListener implements DialogInterface.OnCancelListener {

    PendingInfoCancelListener(Audio149566 audioActivity149566) {
        audio = audioActivity149566;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no loader running, the cancel does nothing, not even removing the dialog.
        if (audio.trackInfoLoader != null) {
            audio.trackInfoLoader.cancel(true);
            audio.pendingTrackItem = null;
            audio.trackInfoLoader = null;
            audio.removeDialog(3);
        }
    }

    private final Audio149566 audio;
}
