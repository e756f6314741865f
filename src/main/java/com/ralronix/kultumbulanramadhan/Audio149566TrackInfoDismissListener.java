/*
 * One instance serves as both click and cancel listener, so any button or a cancel clears
 * showingTrackInfo; the button index is ignored.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.DialogInterface;

/**
 * OK and cancel on Audio149566's track info dialog both clear showingTrackInfo.
 */
final class Audio149566TrackInfoDismissListener
        implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    Audio149566TrackInfoDismissListener(Audio149566 audioActivity149566) {
        audio = audioActivity149566;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }

    private final Audio149566 audio;
}
