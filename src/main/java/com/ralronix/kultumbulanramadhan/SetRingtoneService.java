/*
 * Each request runs on the IntentService worker thread, one at a time. onHandleIntent reads the
 * item, folder and type extras, and describe builds the new MediaStore row. The insert yields that
 * row's URI, copyAudio fills it with the audio, and only then is the URI made the type's default.
 */
package com.ralronix.kultumbulanramadhan;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes a track the default ringtone, notification or alarm sound: adds an entry flagged for that
 * type to MediaStore's external storage, copies the audio into it and sets it as the type's
 * default.
 * Broadcasts RINGTONE_SET, or ERROR when any step fails.
 */
public class SetRingtoneService extends IntentService {

	static final String EXTRA_AUDIO_ITEM = "com.ralronix.kultumbulanramadhan.SetRingtoneService.AUDIO_ITEM";
	static final String EXTRA_AUDIO_FOLDER = "com.ralronix.kultumbulanramadhan.SetRingtoneService.AUDIO_FOLDER";
	static final String EXTRA_RINGTONE_TYPE = "com.ralronix.kultumbulanramadhan.SetRingtoneService.RINGTONE_TYPE";
	static final String BROADCAST_RINGTONE_SET = "com.ralronix.kultumbulanramadhan.SetRingtoneService.RINGTONE_SET";
	static final String BROADCAST_ERROR = "com.ralronix.kultumbulanramadhan.SetRingtoneService.ERROR";

	public SetRingtoneService() {
		super(SetRingtoneService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		// With no type extra, the entry becomes a ringtone.
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		// Starts as ERROR, so every path that does not reach the end of the try reports failure: a
		// null item or URI, a live stream, a null insert or an exception.
		String result = BROADCAST_ERROR;
		try {
			if (item != null && item.getUri() != null && !item.getTrackType().isLiveStream()) {
				Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, describe(item, type));
				if (uri != null) {
					// Copying before setting the default means a failed copy leaves the type's
					// current default unchanged.
					copyAudio(item, folder, uri);
					RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
					result = BROADCAST_RINGTONE_SET;
				}
			}
		} catch (IOException | RuntimeException e) {
			// IO and runtime failures are only logged; the ERROR broadcast below is the caller's
			// only signal.
			e.printStackTrace();
		}
		Intent broadcast = new Intent(result);
		// Every category on a broadcast must appear in a receiver's filter, so receivers must list
		// the default category to get this.
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcast);
	}

	/** Copies the item's audio into the MediaStore entry made for it. */
	private void copyAudio(AudioItem item, String folder, Uri target) throws IOException {
		String uri = item.getUri();
		// An asset's URI is a file name under the playlist folder: folder
		// Audio149527/playlist_615184_611519_149527 with uri track_1.wav opens that asset path.
		// Any other item is read from its URL.
		InputStream in = item.isAsset() ? getAssets().open(folder + "/" + uri) : new URL(uri).openStream();
		OutputStream out = getContentResolver().openOutputStream(target);
		try {
			// Copies in 8 KB chunks until read returns -1, writing only the count actually read
			// each time.
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			// Both streams are closed even when the copy throws.
			in.close();
			out.close();
		}
	}

	/** An entry in the external storage's folder for the type, flagged for that type. */
	private ContentValues describe(AudioItem item, int type) {
		String uri = item.getUri();
		// The name is the text after the last slash, so a/b.mp3 gives b.mp3. With no slash,
		// lastIndexOf is -1 and the whole URI is kept.
		String name = uri.substring(uri.lastIndexOf('/') + 1);
		// Guessed from the name's extension; an unknown extension gives null, which falls back to
		// audio/mpeg below.
		String mimeType = URLConnection.guessContentTypeFromName(name);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		// The title falls back to the file name when the item has none.
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle() != null ? item.getTitle() : name);
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
		// Alarm and notification types go to their standard folders; every other type, ringtone
		// included, goes to the ringtones folder.
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
				: type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
				: Environment.DIRECTORY_RINGTONES);
		// For the three RingtoneManager types exactly one of these flags is true, matching the
		// folder above. IS_MUSIC false keeps the entry out of music listings.
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
		return values;
	}
}
