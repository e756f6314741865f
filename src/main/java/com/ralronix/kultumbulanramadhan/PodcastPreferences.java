/*
 * Static access to the player's shared preferences file, from which only the playback mode is
 * read.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.Context;

/**
 * The player preferences the screens read when they start.
 */
final class PodcastPreferences {

	static final String SHARED_PREFERENCES_FILE = "com.ralronix.kultumbulanramadhan.PodcastPreferences";
	static final String PLAYBACK_MODE_KEY = "PLAYBACK_MODE";

	private PodcastPreferences() {
	}

	/** The stored playback mode, STREAM when none is stored. */
	static PlaybackMode getPlaybackMode(Context context) {
		// A stored name that is no PlaybackMode constant makes valueOf throw
		// IllegalArgumentException.
		return PlaybackMode.valueOf(context.getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE)
				.getString(PLAYBACK_MODE_KEY, PlaybackMode.STREAM.name()));
	}
}
