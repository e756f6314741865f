/*
 * Clears showingTrackInfo on any button click because `which` is ignored; the cancel listener
 * covers dismissals that happen without a click.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.DialogInterface;

final class Audio149530DialogDismissListener implements DialogInterface.OnClickListener {

    Audio149530DialogDismissListener(Audio149530 audioActivity149530) {
        audio = audioActivity149530;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }

    private final Audio149530 audio;
}
