/*
 * Closes the getting-track-info dialog, then shows a long toast saying the track info could not be
 * retrieved.
 */
package com.ralronix.kultumbulanramadhan;

import android.widget.Toast;

final class TrackInfoErrorRunnable	implements Runnable {
	final Audio149527 activity;
    TrackInfoErrorRunnable(Audio149527 activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.removeDialog(Audio149527.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
