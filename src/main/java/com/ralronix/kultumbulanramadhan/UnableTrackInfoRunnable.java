package com.ralronix.kultumbulanramadhan;

import android.widget.Toast;

final class UnableTrackInfoRunnable implements Runnable {
    final Audio149689 player;

    UnableTrackInfoRunnable(Audio149689 playerActivity) {
        this.player = playerActivity;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG; progress dialog 3 is removed first.
        Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
    }
}
