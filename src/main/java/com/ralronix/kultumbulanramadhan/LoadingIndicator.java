/*
 * Blinks through a self-reposting runnable on a Handler bound to the constructing thread's looper,
 * so blink runs on that thread.
 */
package com.ralronix.kultumbulanramadhan;

import android.os.Handler;

/**
 * Runs a runnable every half second between start and stop; the screens use it to blink the
 * elapsed time while paused.
 */
class LoadingIndicator {

	private static final long INTERVAL_MILLIS = 500L;

	private final Handler handler = new Handler();
	private final Runnable blink;
	private final Runnable repeater = new Runnable() {
		@Override
		public void run() {
			LoadingIndicator.this.blink.run();
			LoadingIndicator.this.handler.postDelayed(this, INTERVAL_MILLIS);
		}
	};

	LoadingIndicator(Runnable blink) {
		this.blink = blink;
	}

	void start() {
		// Removing first keeps repeated start calls from running two chains; the first blink comes
		// after 500 ms, not at once.
		this.handler.removeCallbacks(this.repeater);
		this.handler.postDelayed(this.repeater, INTERVAL_MILLIS);
	}

	void stop() {
		this.handler.removeCallbacks(this.repeater);
	}
}
