/*
 * Collects a screen's resource entries and any existing tracks, then build turns them into a
 * Playlist, fetching M3U files for remote entries. The state field is volatile, so a cancel from
 * one thread is seen by build and expand on the worker, which check it between entries and between
 * lines. A cancelled builder never starts, and a failed fetch discards everything built so far.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from a screen's four string arrays. An entry of type "playlist" is an M3U file
 * at a URL and is expanded into the tracks it lists; that fetch runs on the playlist manager's
 * worker thread and can be cancelled from another thread.
 */
class PlaylistBuilder {

	private String id;
	private String title;
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	/**
	 * Each entry holds file, title, description and type, in that order, as build and expand read
	 * them.
	 */
	private final List<String[]> entries = new ArrayList<String[]>();
	private int currentIndex = -1;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private volatile CancelState state = CancelState.PENDING;

	/** Builder of a screen's playlist; the folder set next is its id. */
	PlaylistBuilder(Context context) {
	}

	/** Builder of an expansion, for the manager's worker thread. */
	PlaylistBuilder(String id, String title) {
		this.id = id;
		this.title = title;
	}

	PlaylistBuilder setFolder(String folder) {
		this.id = folder;
		return this;
	}

	PlaylistBuilder addTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
		Resources resources = context.getResources();
		return addTracks(resources.getStringArray(filesRes), resources.getStringArray(titlesRes),
				resources.getStringArray(descriptionsRes), resources.getStringArray(typesRes));
	}

	/** Adds one entry per index; the arrays go together, so the shortest one bounds them. */
	PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		// With 10 files, 9 titles, 10 descriptions and 10 types, only 9 entries are added.
		int count = Math.min(Math.min(files.length, titles.length), Math.min(descriptions.length, types.length));
		for (int i = 0; i < count; i++) {
			this.entries.add(new String[] { files[i], titles[i], descriptions[i], types[i] });
		}
		return this;
	}

	/** Keeps the tracks a playlist already has, ahead of the added entries. */
	PlaylistBuilder withTracks(List<AudioItem> tracks) {
		this.tracks.addAll(tracks);
		return this;
	}

	PlaylistBuilder withCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
		return this;
	}

	/** The only policy is AUTOMATIC, which build follows; nothing else reads it. */
	PlaylistBuilder setExpandPolicy(PlaylistExpandPolicy policy) {
		return this;
	}

	PlaylistBuilder setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
		return this;
	}

	PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	/** The screens name themselves as the owner; nothing reads it back. */
	PlaylistBuilder setActivityClassName(String className) {
		return this;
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

	void cancel() {
		this.state = CancelState.CANCELLED;
	}

	/**
	 * Makes the playlist, fetching each remote playlist entry. Returns null when cancelled or when
	 * a remote playlist cannot be read.
	 */
	Playlist build() {
		if (isCancelled()) {
			return null;
		}
		this.state = CancelState.RUNNING;
		// Tracks from withTracks come first, copied so a failed build leaves the builder's list
		// untouched.
		List<AudioItem> items = new ArrayList<AudioItem>(this.tracks);
		try {
			for (String[] entry : this.entries) {
				TrackType type = TrackType.fromString(entry[3]);
				if (type == TrackType.PLAYLIST) {
					// A remote playlist entry adds the tracks it lists, each with the entry's
					// description; the entry's own title is not used.
					expand(entry[0], entry[2], items);
				} else {
					// Local and stream entries keep the entry's title and description and have no
					// artist, album or year.
					items.add(new AudioItem(entry[0], entry[1], entry[2], type, null, null, null));
				}
				// A cancel during expand stops its loop early; this check then drops the partial
				// list.
				if (isCancelled()) {
					return null;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// An unreachable playlist, a non-200 response or a malformed track URL all end here.
			this.state = CancelState.FAILED;
			return null;
		}
		this.state = CancelState.FINISHED;
		// The id is the folder set by setFolder, or the id given to the expansion constructor.
		Playlist playlist = new Playlist(this.id, this.title, items);
		playlist.setCurrentIndex(this.currentIndex);
		playlist.setRepeatMode(this.repeatMode);
		playlist.setPlayOrder(this.playOrder);
		return playlist;
	}

	/**
	 * Reads an M3U playlist: each line that is not a comment is a track URL, relative to the
	 * playlist's own; an #EXTINF line before it gives its title.
	 */
	private void expand(String url, String description, List<AudioItem> items) throws IOException {
		URL base = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) base.openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String title = null;
			String line;
			while ((line = reader.readLine()) != null && !isCancelled()) {
				line = line.trim();
				if (line.startsWith("#EXTINF:")) {
					int comma = line.indexOf(',');
					// "#EXTINF:123,Talk One" gives the title "Talk One"; with no comma the title
					// is null.
					title = comma >= 0 ? line.substring(comma + 1).trim() : null;
				} else if (line.length() > 0 && !line.startsWith("#")) {
					items.add(new AudioItem(new URL(base, line).toString(), title, description, TrackType.FILE, null, null, null));
					// Clearing the title keeps it from applying to a later track with no #EXTINF
					// of its own.
					title = null;
				}
			}
			reader.close();
		} finally {
			connection.disconnect();
		}
	}
}
