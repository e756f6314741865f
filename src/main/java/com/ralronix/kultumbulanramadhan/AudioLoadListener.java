/*
 * Callback for loading a stream: one result on success, or the URL and a numeric error code.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * Gets the result of a stream's metadata fetch, or its error code for the stream's URI.
 */
interface AudioLoadListener {

	void onResult(LoadResult result);

	void onError(String url, int code);
}
