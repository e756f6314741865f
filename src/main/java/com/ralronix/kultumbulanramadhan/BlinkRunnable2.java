package com.ralronix.kultumbulanramadhan;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
	final Audio149530 activity;
	BlinkRunnable2(Audio149530 activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		if (activity.timeCurrentView != null) {
			if (activity.pausedForCall) {
				activity.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				activity.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			activity.pausedForCall = !activity.pausedForCall;
		}
	}
}
