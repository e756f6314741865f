/*
 * Runs on the failure path of a track-info lookup. Unlike the success paths, it leaves
 * trackInfoLoader, pendingTrack and showingTrackInfo unchanged and uses the activity as the
 * toast's context.
 */
package com.ralronix.kultumbulanramadhan;

import android.widget.Toast;

final class Audio149530UnableToGetInfoRunnable implements Runnable {

    Audio149530UnableToGetInfoRunnable(Audio149530 audioActivity149530) {
        audio = audioActivity149530;
    }

    @Override
    public final void run() {
        audio.removeDialog(Audio149530.GETTING_TRACK_INFO_DIALOG_ID);
        // Closes dialog 3 and shows a long toast reporting the failure.
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final Audio149530 audio;
}
