/*
 * On cancel, stops a pending track-info fetch with interruption allowed, forgets the task and the
 * item, and removes the preparing dialog; with no fetch pending it does nothing.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.DialogInterface;

final class PlayerCancelListener implements DialogInterface.OnCancelListener {
    final Audio149689 player;

    PlayerCancelListener(Audio149689 playerActivity) {
        this.player = playerActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.player.infoTask != null) {
            this.player.infoTask.cancel(true);
            this.player.infoTask = null;
            this.player.trackInfoItem = null;
            this.player.removeDialog(Audio149689.PREPARING_DIALOG);
        }
    }
}
