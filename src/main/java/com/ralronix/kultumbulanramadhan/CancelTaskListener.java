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
			Audio149527.access$5300(activity);
			Audio149527.access$5000(activity);
			activity.removeDialog(3);
		}
	}
}
