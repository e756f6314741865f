/*
 * Each run flips Audio149530's current time view between visible and invisible and inverts
 * showTimeOnNextBlink, so repeated runs make the time blink; with no time view it does nothing and
 * does not reschedule itself.
 */
package com.ralronix.kultumbulanramadhan;

import android.view.View;

final class Audio149530BlinkRunnable implements Runnable {
	final Audio149530 activity;
	Audio149530BlinkRunnable(Audio149530 activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		if (activity.timeCurrentView != null) {
			if (activity.showTimeOnNextBlink) {
				activity.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				activity.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			activity.showTimeOnNextBlink = !activity.showTimeOnNextBlink;
		}
	}
}
