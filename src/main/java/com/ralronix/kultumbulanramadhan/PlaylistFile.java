/*
 * Saves and loads one Playlist as a JSON object in the app's private files, with state tracking
 * progress so another thread can cancel a load. Loading is split in two: load reads the text and
 * the timestamp, and getPlaylist later builds the Playlist from it and caches it, so the timestamp
 * is known before any track is parsed.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist saved as JSON in the app's files, with the time it was written.
 */
class PlaylistFile {

	/** Written from the main thread to cancel a load; read between steps. */
	volatile CancelState state = CancelState.PENDING;
	/** When the file was written, in ms since the epoch. */
	long timestamp;
	private Playlist playlist;
	private JSONObject json;

	/** For loading. */
	PlaylistFile() {
	}

	/** For saving. */
	PlaylistFile(Playlist playlist) {
		this.playlist = playlist;
	}

	boolean isPending() {
		return this.state == CancelState.PENDING;
	}

	boolean isRunning() {
		return this.state == CancelState.RUNNING;
	}

	boolean isCancelled() {
		return this.state == CancelState.CANCELLED;
	}

	boolean isFailed() {
		return this.state == CancelState.FAILED;
	}

	/**
	 * Reads the file. Throws FileNotFoundException when it is missing and IOException when it
	 * cannot be read; content that is not a saved playlist leaves the file failed.
	 */
	void load(Context context, String filename) throws IOException {
		if (isCancelled()) {
			return;
		}
		this.state = CancelState.RUNNING;
		// A missing file throws FileNotFoundException here, before the stream exists, so there is
		// nothing to close.
		InputStream in = context.openFileInput(filename);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				// A cancel mid-read returns before parsing and leaves json null, so getPlaylist
				// gives null.
				if (isCancelled()) {
					return;
				}
				bytes.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
		try {
			this.json = new JSONObject(bytes.toString("UTF-8"));
			// The timestamp is required; without it getLong throws and the load fails, even if the
			// tracks are fine.
			this.timestamp = this.json.getLong("timestamp");
		} catch (JSONException e) {
			e.printStackTrace();
			this.state = CancelState.FAILED;
			return;
		}
		// A cancel that arrived during parsing stays CANCELLED instead of being overwritten.
		if (!isCancelled()) {
			this.state = CancelState.FINISHED;
		}
	}

	/** The playlist read by load, or null when none was read. */
	Playlist getPlaylist(Context context) {
		if (this.playlist == null && this.json != null) {
			try {
				JSONArray array = this.json.getJSONArray("tracks");
				List<AudioItem> tracks = new ArrayList<AudioItem>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject track = array.getJSONObject(i);
					// save leaves out null fields, since JSONObject.put removes a key given null,
					// so optString with a null fallback brings them back as null.
					tracks.add(new AudioItem(track.optString("uri", null), track.optString("title", null),
							track.optString("description", null), TrackType.valueOf(track.getString("type")),
							track.optString("artist", null), track.optString("album", null), track.optString("year", null)));
				}
				Playlist loaded = new Playlist(this.json.optString("id", null), this.json.optString("title", null), tracks);
				// A file without currentIndex gives -1, no current track; repeatMode and playOrder
				// are required.
				loaded.setCurrentIndex(this.json.optInt("currentIndex", -1));
				loaded.setRepeatMode(RepeatMode.valueOf(this.json.getString("repeatMode")));
				loaded.setPlayOrder(PlayOrder.valueOf(this.json.getString("playOrder")));
				this.playlist = loaded;
			} catch (JSONException e) {
				e.printStackTrace();
				// The cached playlist stays null, so a later call parses the JSON again.
				this.state = CancelState.FAILED;
			}
		}
		return this.playlist;
	}

	/** Writes the playlist, stamped with the current time. */
	void save(Context context, String filename) throws IOException {
		this.state = CancelState.RUNNING;
		String text;
		try {
			JSONObject out = new JSONObject();
			// The stamp is taken at save time and kept in the field, so the saving instance knows
			// the file's age without reading it.
			this.timestamp = System.currentTimeMillis();
			out.put("timestamp", this.timestamp);
			out.put("id", this.playlist.getId());
			out.put("title", this.playlist.getTitle());
			out.put("currentIndex", this.playlist.getCurrentIndex());
			out.put("repeatMode", this.playlist.getRepeatMode().name());
			out.put("playOrder", this.playlist.getPlayOrder().name());
			JSONArray tracks = new JSONArray();
			for (AudioItem item : this.playlist.getTracks()) {
				JSONObject track = new JSONObject();
				track.put("uri", item.getUri());
				track.put("title", item.getTitle());
				track.put("description", item.getDescription());
				track.put("type", item.getTrackType().name());
				track.put("artist", item.getArtist());
				track.put("album", item.getAlbum());
				track.put("year", item.getYear());
				tracks.put(track);
			}
			out.put("tracks", tracks);
			text = out.toString();
		} catch (JSONException e) {
			this.state = CancelState.FAILED;
			throw new IOException(e);
		}
		// MODE_PRIVATE replaces any earlier file, and the text is written in one call.
		OutputStream os = context.openFileOutput(filename, Context.MODE_PRIVATE);
		try {
			os.write(text.getBytes("UTF-8"));
		} finally {
			os.close();
		}
		// FINISHED is set only after the stream closes without error.
		this.state = CancelState.FINISHED;
	}
}
