package com.ralronix.kultumbulanramadhan;

import android.view.View;

final class BlinkRunnable implements Runnable {
	final Audio149527 activity;
	BlinkRunnable(Audio149527 activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		if (activity.currentTimeView != null) {
			if (activity.isLoading) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			activity.isLoading = !activity.isLoading;
		}
	}
}
