/*
 * A static-only helper whose init takes the activity, does nothing with it and returns.
 */
package com.ralronix.kultumbulanramadhan;

import android.app.Activity;

/**
 * Stand-in for the screen-view analytics hook each screen calls at the end of onCreate. Analytics
 * is not rebuilt here: it does nothing.
 */
final class ScreenHelper {

	private ScreenHelper() {
	}

	static void init(Activity activity) {
	}
}
