/*
 * Each download runs on the IntentService worker in queue order. A cancel request is handled on
 * the main thread through a volatile field that the worker checks after each chunk it reads. Every
 * report echoes the URI, target path and autoplay flag of the request.
 */
package com.ralronix.kultumbulanramadhan;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads one remote file per request into the cache. The data goes to a ".part" file that is
 * renamed only when complete, so a failed or cancelled download leaves no file behind. Reports
 * DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR.
 */
public class FileDownloader extends IntentService {

	static final String ACTION_CANCEL = "com.ralronix.kultumbulanramadhan.FileDownloader.action.CANCEL";
	static final String BROADCAST_PREFIX = "com.ralronix.kultumbulanramadhan.FileDownloader.broadcast.";
	static final String EXTRA_ACCEPT_HEADER = "com.ralronix.kultumbulanramadhan.extra.ACCEPT_HEADER";
	static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.ralronix.kultumbulanramadhan.extra.UNACCEPTABLE_MIME_TYPES";

	/** The URI whose download is to stop; set on the main thread, read by the worker. */
	private volatile String cancelledURI;

	public FileDownloader() {
		super(FileDownloader.class.getSimpleName());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs before the intent is queued, so a cancel takes effect during the download already
		// running instead of waiting behind it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			this.cancelledURI = intent.getStringExtra(AudioCacheService.FROM_URI);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void report(String what, String fromURI, String toPath, Intent request, String message) {
		Intent broadcast = new Intent(BROADCAST_PREFIX + what);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(AudioCacheService.FROM_URI, fromURI);
		broadcast.putExtra(AudioCacheService.TO_PATH, toPath);
		broadcast.putExtra(AudioCacheService.EXTRA_AUTOPLAY, request.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false));
		if (message != null) {
			broadcast.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, message);
		}
		sendBroadcast(broadcast);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Cancel intents are still queued after onStartCommand and reach the worker, which does
		// nothing with them.
		if (intent == null || ACTION_CANCEL.equals(intent.getAction())) {
			return;
		}
		String fromURI = intent.getStringExtra(AudioCacheService.FROM_URI);
		String toPath = intent.getStringExtra(AudioCacheService.TO_PATH);
		if (fromURI == null || toPath == null) {
			return;
		}
		File target = new File(toPath);
		File part = new File(toPath + ".part");
		// DOWNLOADING goes out before the connection is opened, so it is sent even when connecting
		// fails.
		report("DOWNLOADING", fromURI, toPath, intent, null);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(fromURI).openConnection();
			String accept = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
			if (accept != null) {
				connection.setRequestProperty("Accept", accept);
			}
			try {
				int code = connection.getResponseCode();
				// Only 200 counts as success; a 206 or 304, for example, is reported as ERROR with
				// the message "HTTP 206".
				if (code != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + code);
				}
				String type = connection.getContentType();
				ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
				// Compares only the media type, without its parameters: "text/html; charset=UTF-8"
				// is checked as "text/html".
				if (type != null && unacceptable != null && unacceptable.contains(type.split(";")[0].trim())) {
					throw new IOException("Unacceptable content type " + type);
				}
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(part);
				try {
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) != -1) {
						// A cancel is noticed only after the next read returns, so up to one
						// buffer more is read first.
						if (fromURI.equals(this.cancelledURI)) {
							break;
						}
						out.write(buffer, 0, count);
					}
				} finally {
					in.close();
					out.close();
				}
			} finally {
				connection.disconnect();
			}
			// Clearing the field lets a later request for the same URI download normally.
			if (fromURI.equals(this.cancelledURI)) {
				this.cancelledURI = null;
				part.delete();
				report("CANCELLED", fromURI, toPath, intent, null);
			} else if (part.renameTo(target)) {
				report("DOWNLOADED", fromURI, toPath, intent, null);
			} else {
				// Thrown inside the try, so the catch below deletes the partial file and reports
				// ERROR.
				throw new IOException("Cannot write " + toPath);
			}
		} catch (IOException e) {
			part.delete();
			// The exception message, which may be null, becomes the error extra; report skips the
			// extra when it is null.
			report("ERROR", fromURI, toPath, intent, e.getMessage());
		}
	}
}
