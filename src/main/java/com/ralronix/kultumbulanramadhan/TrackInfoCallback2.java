package com.ralronix.kultumbulanramadhan;

/**
 * Gets a track's tags, or null when they could not be read.
 */
interface TrackInfoCallback2 {

	void onTrackInfo(TrackInfo info);
}
