package com.ralronix.kultumbulanramadhan;

import android.widget.Toast;

final class Audio149565UnableToGetInfoRunnable implements Runnable {

    Audio149565UnableToGetInfoRunnable(Audio149565 audioActivity149565) {
        audio = audioActivity149565;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        // Closes dialog 3 and shows a long toast reporting the failure.
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final Audio149565 audio;
}
