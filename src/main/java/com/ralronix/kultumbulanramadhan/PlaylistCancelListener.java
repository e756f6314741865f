package com.ralronix.kultumbulanramadhan;

import android.content.DialogInterface;

/**
 * Cancel handler for the playlist's progress dialog 3; it stops the running track-info fetch.
 */
final class PlaylistCancelListener implements DialogInterface.OnCancelListener {
    final Audio149680 playlistActivity;

    PlaylistCancelListener(Audio149680 playlistActivity) {
        this.playlistActivity = playlistActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no fetch running there is nothing to stop, and the dialog is left alone.
        if (this.playlistActivity.trackInfoTask != null) {
            this.playlistActivity.trackInfoTask.cancel(true);
            this.playlistActivity.trackInfoTask = null;
            this.playlistActivity.trackInfoItem = null;
            this.playlistActivity.removeDialog(Audio149680.DIALOG_LOADING);
        }
    }
}
