/*
 * Clears the player's showingTrackInfo flag on any click in its dialog, whichever button was
 * pressed.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Audio149689 player;

    DialogClickListener(Audio149689 playerActivity) {
        this.player = playerActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.player.showingTrackInfo = false;
    }
}
