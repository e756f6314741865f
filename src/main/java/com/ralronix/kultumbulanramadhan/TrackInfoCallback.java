package com.ralronix.kultumbulanramadhan;

/**
 * Gets a track's tags, or null when they could not be read.
 */
interface TrackInfoCallback {

	void onTrackInfo(TrackInfo info);
}
