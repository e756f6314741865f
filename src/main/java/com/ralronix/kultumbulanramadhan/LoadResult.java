/*
 * Immutable holder for one parse of a stream's status page, built by MetadataFetchTask from its
 * seven comma-separated values in page order.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * What a stream's status page tells: status (non-zero is online), listener counts, bitrate and
 * the song playing.
 */
class LoadResult {

	/**
	 * Status 0 and an empty title, so it reads as an offline stream with no song.
	 */
	private static final LoadResult EMPTY = new LoadResult(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	/**
	 * Parameter order follows the page: for "12,1,40,100,30,128,Song" currentListeners is 12,
	 * status 1, peak 40, max 100, unique 30 and bitrate 128.
	 */
	LoadResult(int currentListeners, int status, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	/** The one shared instance that means "no metadata". */
	static LoadResult empty() {
		return EMPTY;
	}

	String getSongTitle() {
		return this.songTitle;
	}

	int getStatus() {
		return this.status;
	}

	int getCurrentListeners() {
		return this.currentListeners;
	}

	int getUniqueListeners() {
		return this.uniqueListeners;
	}

	int getPeakListeners() {
		return this.peakListeners;
	}

	int getMaxListeners() {
		return this.maxListeners;
	}

	int getBitrate() {
		return this.bitrate;
	}
}
