/*
 * AudioCacheMap calls this from setStatus, and only when the new status differs from the stored
 * one.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * Told when the status of a cache entry changes.
 */
interface AudioCacheListener {

	void onStatusChanged(String fromURI, String filePath, CacheStatus status);
}
