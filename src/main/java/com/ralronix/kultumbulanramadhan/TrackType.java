package com.ralronix.kultumbulanramadhan;

/**
 * The kind of a track, as named in a screen's AudioNNNNNN_track_types array.
 */
enum TrackType {
	/** A file inside the APK's assets, relative to the playlist folder. */
	ASSET,
	/** A remote file that can be downloaded to the audio cache. */
	FILE,
	/** A live stream. */
	STREAM,
	/** A remote M3U playlist that stands for the tracks it lists; expanded by PlaylistBuilder. */
	PLAYLIST;

	/**
	 * Only STREAM counts; PLAYLIST entries are not live streams.
	 */
	boolean isLiveStream() {
		return this == STREAM;
	}

	/** Reads a track_types entry ("asset", "file", "stream" or "playlist"). */
	static TrackType fromString(String type) {
		// Trims and upper-cases with Locale.US, so case and spacing don't matter and a Turkish
		// default locale cannot turn file into an unknown name. An unknown word throws
		// IllegalArgumentException.
		return valueOf(type.trim().toUpperCase(java.util.Locale.US));
	}
}
