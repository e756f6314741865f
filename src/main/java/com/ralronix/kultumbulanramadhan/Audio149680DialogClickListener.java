package com.ralronix.kultumbulanramadhan;

import android.content.DialogInterface;

/**
 * Click listener for the track info dialog's close button.
 */
final class Audio149680DialogClickListener implements DialogInterface.OnClickListener {

    final Audio149680 audio;

    Audio149680DialogClickListener(Audio149680 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button clears the flag, since which is not checked.
        audio.showingTrackInfo = false;
    }
}
