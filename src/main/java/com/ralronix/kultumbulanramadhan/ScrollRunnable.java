/*
 * Moves the given scroll view to the vertical position saved in the activity's trackInfoScrollY,
 * always with x at 0.
 */
package com.ralronix.kultumbulanramadhan;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
	final Audio149527 activity;
	final ScrollView scrollView;
	ScrollRunnable(Audio149527 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}
	@Override
	public void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
