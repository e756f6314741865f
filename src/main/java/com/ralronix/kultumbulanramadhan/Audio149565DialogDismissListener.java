/*
 * Sets showingTrackInfo to false on any button click because `which` is ignored; the show
 * runnables and callback set it back to true.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.DialogInterface;

final class Audio149565DialogDismissListener implements DialogInterface.OnClickListener {

    Audio149565DialogDismissListener(Audio149565 audioActivity149565) {
        audio = audioActivity149565;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }

    private final Audio149565 audio;
}
