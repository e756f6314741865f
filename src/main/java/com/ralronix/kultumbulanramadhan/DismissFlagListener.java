/*
 * Clears the player's showingTrackInfo flag when its dialog is cancelled, the cancel counterpart
 * of the click handler that does the same.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.DialogInterface;

final class DismissFlagListener implements DialogInterface.OnCancelListener {
    final Audio149689 player;

    DismissFlagListener(Audio149689 playerActivity) {
        this.player = playerActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.player.showingTrackInfo = false;
    }
}
