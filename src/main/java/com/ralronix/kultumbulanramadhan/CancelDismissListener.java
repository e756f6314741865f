/*
 * When a dialog using this listener is cancelled, clears the activity's showingTrackInfo flag.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnCancelListener {
	final Audio149527 activity;
	CancelDismissListener(Audio149527 activity) {
		this.activity = activity;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
