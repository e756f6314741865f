/*
 * Declares the audio cache's operations, each keyed by a remote URI. Through them callers read or
 * update that URI's local path, status, progress and downloaded flag, and a listener can be set to
 * hear of changes.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * The audio cache: for each remote URI, the local file it is downloaded to and its state.
 */
interface AudioCacheStore {

	CacheItem getItem(String fromURI);

	String getCacheFolder();

	void setListener(AudioCacheListener listener);

	void setProgress(String fromURI, int pctLoaded);

	void setProgressStatus(String fromURI, int pctLoaded, CacheStatus status);

	void setStatus(String fromURI, CacheStatus status);

	void setFilePath(String fromURI, String filePath);

	void setDownloaded(String fromURI, boolean isDownloaded);

	boolean contains(String fromURI);

	boolean isCached(String fromURI);

	String getFilePath(String fromURI);

	String getFileName(String fromURI);

	CacheStatus getStatus(String fromURI);

	String createFilePath(String fromURI);
}
