/*
 * Static hooks that the screens call at each point of their lifecycle, from onCreate with their
 * content layout through onDestroy and back presses; every body is empty, so calling them in any
 * order changes nothing.
 */
package com.ralronix.kultumbulanramadhan;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the screens' lifecycle hook (analytics and the content layout it was handed).
 * Analytics is not rebuilt here: every call does nothing.
 */
final class ActivityLifecycleHelper {

	private ActivityLifecycleHelper() {
	}

	static void onCreate(Activity activity, LinearLayout contentLayout) {
	}

	static void onStart(Activity activity) {
	}

	static void onResume(Activity activity) {
	}

	static void onPause(Activity activity) {
	}

	static void onStop(Activity activity) {
	}

	static void onRestart() {
	}

	static void onDestroy(Activity activity) {
	}

	static void onBackPressed(Activity activity) {
	}
}
