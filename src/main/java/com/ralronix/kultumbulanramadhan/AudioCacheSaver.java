/*
 * Saves one audio cache per request on the IntentService worker thread. It reads the file name and
 * the parcelled AudioCacheMap from the intent, turns the map into JSON and writes it as UTF-8 to a
 * private app file. It always ends with a broadcast of SAVED or ERROR that carries the same file
 * name.
 */
package com.ralronix.kultumbulanramadhan;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the audio cache it is handed to the app's files as JSON; broadcasts SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService {

	static final String BROADCAST_PREFIX = "com.ralronix.kultumbulanramadhan.AudioCacheSaver.broadcast.";

	public AudioCacheSaver() {
		super(AudioCacheSaver.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		AudioCacheMap map = intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
		// Starts as ERROR and becomes SAVED only once the write and the close have both finished
		// without an exception. A missing map throws a NullPointerException, which is caught here,
		// so ERROR is still broadcast.
		String result = "ERROR";
		try {
			String text = map.toJson();
			OutputStream out = openFileOutput(filename, MODE_PRIVATE);
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				// Closing in finally releases the file even when the write throws. A failing close
				// also skips the SAVED assignment.
				out.close();
			}
			result = "SAVED";
		} catch (IOException | JSONException | RuntimeException e) {
			e.printStackTrace();
		}
		Intent broadcast = new Intent(BROADCAST_PREFIX + result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
		sendBroadcast(broadcast);
	}
}
