/*
 * Opens a MediaMetadataRetriever on the byte range of the first AssetFileDescriptor and reads the
 * tags through StreamInfoTask.read. The result goes to the callback on the main thread, or null
 * after a RuntimeException.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

/**
 * Reads the tags of an asset track.
 */
class AssetInfoTask extends TrackInfoTask<AssetFileDescriptor> {

	private final TrackInfoCallback callback;

	AssetInfoTask(TrackInfoCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(AssetFileDescriptor... files) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(files[0].getFileDescriptor(), files[0].getStartOffset(), files[0].getLength());
			return StreamInfoTask.read(retriever);
		} catch (RuntimeException e) {
			return null;
		} finally {
			// Runs on every path, including failure, so the retriever is never left open.
			StreamInfoTask.release(retriever);
		}
	}

	@Override
	protected void onPostExecute(Object info) {
		this.callback.onTrackInfo((TrackInfo) info);
	}
}
