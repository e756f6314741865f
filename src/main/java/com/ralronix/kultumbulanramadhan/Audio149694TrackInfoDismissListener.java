/*
 * One object serves as both the click listener and the cancel listener of the track info dialog.
 * Since which is not checked, any button press or a cancel clears the flag.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.DialogInterface;

/**
 * OK and cancel on Audio149694's track info dialog both clear showingTrackInfo.
 */
final class Audio149694TrackInfoDismissListener
        implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    Audio149694TrackInfoDismissListener(Audio149694 audioActivity149694) {
        audio = audioActivity149694;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }

    private final Audio149694 audio;
}
