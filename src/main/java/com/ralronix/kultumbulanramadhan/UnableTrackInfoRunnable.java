/*
 * Removes the preparing dialog and shows a long toast saying the track info could not be obtained.
 */
package com.ralronix.kultumbulanramadhan;

import android.widget.Toast;

final class UnableTrackInfoRunnable implements Runnable {
    final Audio149689 player;

    UnableTrackInfoRunnable(Audio149689 playerActivity) {
        this.player = playerActivity;
    }

    @Override
    public final void run() {
        this.player.removeDialog(Audio149689.PREPARING_DIALOG);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
