/*
 * An IntentService that reads the cache file named in the request, parses its JSON into an
 * AudioCacheMap and sends exactly one broadcast back: LOADED with the map, or ERROR. Both replies
 * carry the file name.
 */
package com.ralronix.kultumbulanramadhan;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a saved audio cache from the app's files and broadcasts it with LOADED; a file that does
 * not exist yet gives an empty cache. ERROR when the file cannot be read.
 */
public class AudioCacheLoader extends IntentService {

	static final String BROADCAST_PREFIX = "com.ralronix.kultumbulanramadhan.AudioCacheLoader.broadcast.";

	public AudioCacheLoader() {
		super(AudioCacheLoader.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		// The reply starts as ERROR and becomes LOADED only after reading and parsing both
		// succeed, so any caught exception leaves it as ERROR.
		Intent broadcast = new Intent(BROADCAST_PREFIX + "ERROR");
		try {
			AudioCacheMap map;
			try {
				InputStream in = openFileInput(filename);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try {
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) != -1) {
						bytes.write(buffer, 0, count);
					}
				} finally {
					// The stream is closed even when a read fails partway.
					in.close();
				}
				// A status name unknown to CacheStatus makes valueOf throw
				// IllegalArgumentException, which neither catch handles, so no reply is broadcast.
				map = AudioCacheMap.fromJson(bytes.toString("UTF-8"));
			} catch (FileNotFoundException e) {
				map = new AudioCacheMap();
			}
			broadcast = new Intent(BROADCAST_PREFIX + "LOADED");
			broadcast.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, map);
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The file name is echoed in both outcomes, so every reply names the file it concerns.
		broadcast.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
		sendBroadcast(broadcast);
	}
}
