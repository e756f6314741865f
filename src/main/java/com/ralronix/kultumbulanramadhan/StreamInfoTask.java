/*
 * doInBackground opens the URL in a MediaMetadataRetriever off the main thread, and read turns its
 * artist, album and year keys into a TrackInfo. onPostExecute passes that TrackInfo, or null on
 * failure, to the callback on the main thread.
 */
package com.ralronix.kultumbulanramadhan;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote track from its URL.
 */
class StreamInfoTask extends TrackInfoTask<String> {

	private final TrackInfoCallback callback;

	StreamInfoTask(TrackInfoCallback callback) {
		this.callback = callback;
	}

	/**
	 * extractMetadata gives null for a missing key, so each TrackInfo field may be null.
	 */
	static TrackInfo read(MediaMetadataRetriever retriever) {
		return new TrackInfo(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
				retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
				retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
	}

	/**
	 * release itself can throw. The retriever is discarded either way, so the failure is ignored.
	 */
	static void release(MediaMetadataRetriever retriever) {
		try {
			retriever.release();
		} catch (IOException | RuntimeException e) {
			// already unusable
		}
	}

	@Override
	protected Object doInBackground(String... urls) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The header map is empty; this overload is the one that takes remote URLs.
			retriever.setDataSource(urls[0], new HashMap<String, String>());
			return read(retriever);
		} catch (RuntimeException e) {
			return null;
		} finally {
			release(retriever);
		}
	}

	@Override
	protected void onPostExecute(Object info) {
		this.callback.onTrackInfo((TrackInfo) info);
	}
}
