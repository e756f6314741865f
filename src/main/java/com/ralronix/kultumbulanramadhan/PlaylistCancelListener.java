package com.ralronix.kultumbulanramadhan;

import android.content.DialogInterface;

/**
 * Cancel handler for the playlist's progress dialog 3; it stops the running cache pass.
 */
final class PlaylistCancelListener implements DialogInterface.OnCancelListener {
    final PlaylistActivity playlistActivity;

    PlaylistCancelListener(PlaylistActivity playlistActivity) {
        this.playlistActivity = playlistActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no cache task there is nothing to stop, and the dialog is left alone.
        if (this.playlistActivity.cacheTask != null) {
            // Interrupting is allowed because the task's item loop checks isCancelled on each
            // item.
            this.playlistActivity.cacheTask.cancel(true);
            PlaylistActivity.access$5300(this.playlistActivity);
            PlaylistActivity.access$5000(this.playlistActivity);
            this.playlistActivity.removeDialog(3);
        }
    }
}
