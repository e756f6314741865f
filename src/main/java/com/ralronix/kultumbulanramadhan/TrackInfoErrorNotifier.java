/*
 * A Runnable so it can be posted to the activity's thread. The activity serves as the toast's
 * context, and the dialog id must match the one the progress dialog was shown with.
 */
package com.ralronix.kultumbulanramadhan;

import android.widget.Toast;

/**
 * Closes Audio149694's "getting track info" dialog and says the info could not be had.
 */
final class TrackInfoErrorNotifier implements Runnable {

    TrackInfoErrorNotifier(Audio149694 audioActivity149694) {
        audio = audioActivity149694;
    }

    @Override
    public final void run() {
        audio.removeDialog(Audio149694.GET_TRACK_INFO_PROGRESS_DIALOG_ID);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final Audio149694 audio;
}
