/*
 * Each run flips Audio149527's current time view between visible and invisible and inverts
 * showTimeOnNextBlink, so repeated runs make the time blink; with no time view it does nothing and
 * does not reschedule itself.
 */
package com.ralronix.kultumbulanramadhan;

import android.view.View;

final class Audio149527BlinkRunnable implements Runnable {
	final Audio149527 activity;
	Audio149527BlinkRunnable(Audio149527 activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		if (activity.currentTimeView != null) {
			if (activity.showTimeOnNextBlink) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			activity.showTimeOnNextBlink = !activity.showTimeOnNextBlink;
		}
	}
}
