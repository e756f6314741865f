/*
 * Read by PodcastPreferences, which parses the stored name with valueOf.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * How the player gets its audio; the only mode is streaming (or playing the local copy).
 */
enum PlaybackMode {
	STREAM
}
