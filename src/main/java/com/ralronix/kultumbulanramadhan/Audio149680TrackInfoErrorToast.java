package com.ralronix.kultumbulanramadhan;

import android.widget.Toast;

/**
 * Runnable that shows a Toast when track info cannot be retrieved.
 */
final class Audio149680TrackInfoErrorToast implements Runnable {

    final Audio149680 audio;

    Audio149680TrackInfoErrorToast(Audio149680 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before the toast, so it does not stay open after the failure.
        audio.removeDialog(Audio149680.DIALOG_LOADING);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
