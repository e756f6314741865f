package com.ralronix.kultumbulanramadhan;

import java.util.Locale;

/**
 * Formats a playback time for the seek bar labels.
 */
final class TimeFormatter {

	private TimeFormatter() {
	}

	/** Milliseconds as minutes and seconds, "M:SS"; 61000 gives "1:01". */
	static String format(int millis) {
		// Negative input is clamped to 0, so -1 gives 0:00. Minutes never roll into hours: 3600000
		// gives 60:00.
		int seconds = Math.max(millis, 0) / 1000;
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}
}
