/*
 * Any button click on the dialog clears the activity's showingTrackInfo flag, whatever button
 * index arrives in which.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.DialogInterface;

final class ClickDismissListener implements DialogInterface.OnClickListener {
	final Audio149527 activity;
	ClickDismissListener(Audio149527 activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
