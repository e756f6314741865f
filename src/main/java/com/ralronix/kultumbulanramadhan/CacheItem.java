/*
 * Holds the mutable state of one cache entry in package-visible fields. It starts with an empty
 * path, status NONE, progress 0 and not downloaded.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * One entry of the audio cache: where its file goes, its status, download progress and whether it
 * has been downloaded.
 */
class CacheItem {

	/**
	 * Shared by every lookup miss, so writing to its fields would change the result of all later
	 * misses.
	 */
	private static final CacheItem EMPTY = new CacheItem();

	String filePath = "";
	CacheStatus status = CacheStatus.NONE;
	int progress;
	boolean downloaded;

	/** A shared entry for URIs the cache does not hold; never written. */
	static CacheItem empty() {
		return EMPTY;
	}

	boolean isDownloaded() {
		return this.downloaded;
	}

	CacheStatus getStatus() {
		return this.status;
	}
}
