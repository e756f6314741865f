/*
 * On dialog cancel, stops any running track-info loader, allowing interruption, and removes the
 * DIALOG_GETTING_TRACK_INFO dialog.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
	final Audio149527 activity;
	CancelTaskListener(Audio149527 activity) {
		this.activity = activity;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		if (activity.infoLoader != null) {
			activity.infoLoader.cancel(true);
			// Clearing both fields marks that no load is in progress; with no loader set, nothing
			// happens.
			activity.infoLoader = null;
			activity.gettingTrackInfo = null;
			activity.removeDialog(Audio149527.DIALOG_GETTING_TRACK_INFO);
		}
	}
}
