/*
 * Runs a file deletion in the background and hands the result to its FileCheckCallback on the main
 * thread.
 */
package com.ralronix.kultumbulanramadhan;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file off the main thread, then tells its callback.
 */
final class FileCheckTask extends AsyncTask<String, Void, Boolean> {

	private final FileCheckCallback callback;

	FileCheckTask(FileCheckCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... files) {
		File file = new File(files[0]);
		// Success means the file is gone afterwards. A path that never existed also gives true,
		// because delete fails but exists is false.
		return file.delete() || !file.exists();
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		this.callback.onChecked(deleted);
	}
}
