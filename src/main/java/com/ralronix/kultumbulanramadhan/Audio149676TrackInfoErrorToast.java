package com.ralronix.kultumbulanramadhan;

import android.widget.Toast;

/**
 * Runnable that shows a Toast when track info cannot be retrieved.
 */
final class Audio149676TrackInfoErrorToast implements Runnable {

    final Audio149676 audio;

    Audio149676TrackInfoErrorToast(Audio149676 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before the toast, so it does not stay open after the failure.
        audio.removeDialog(Audio149676.DIALOG_GET_TRACKINFO_PROGRESS);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
