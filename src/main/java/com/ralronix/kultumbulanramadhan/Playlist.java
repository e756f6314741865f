/*
 * Holds one screen's tracks with the playback position and modes that PlaylistFile saves and
 * PlaybackServiceConnection shares with the service. currentIndex -1 means no current track. Every
 * lookup by index goes through isValidIndex, so an out-of-range index gives null instead of
 * throwing. The track list is the one passed in, not a copy, so shuffle reorders it for every
 * holder.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.Context;
import android.content.res.Resources;

import java.util.Collections;
import java.util.List;

/**
 * The tracks of one screen, with the current index, repeat mode, play order and player state.
 * The id is the screen's playlist folder under the assets.
 */
class Playlist {

	private final String id;
	private final String title;
	private final List<AudioItem> tracks;
	private int currentIndex = -1;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private PlayerState playerState = PlayerState.Stopped;

	Playlist(String id, String title, List<AudioItem> tracks) {
		this.id = id;
		this.title = title;
		this.tracks = tracks;
	}

	/**
	 * True when an entry of the types array is a remote playlist, so the list has to be expanded
	 * (or loaded from its saved copy) instead of being built from the arrays at once.
	 */
	static boolean isExpandable(Context context, int typesRes, int filesRes) {
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(typesRes);
		String[] files = resources.getStringArray(filesRes);
		// Only pairs present in both arrays are checked, so a type without a matching file never
		// makes the list expandable.
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (TrackType.fromString(types[i]) == TrackType.PLAYLIST) {
				return true;
			}
		}
		return false;
	}

	/** Called before playlists are compared; the comparisons keep no state, so there is nothing to reset. */
	static void resetComparison() {
	}

	String getId() {
		return this.id;
	}

	String getFolder() {
		return this.id;
	}

	String getTitle() {
		return this.title;
	}

	/**
	 * The live list, not a copy; PlaylistFile.save iterates it directly.
	 */
	List<AudioItem> getTracks() {
		return this.tracks;
	}

	int size() {
		return this.tracks.size();
	}

	AudioItem getItem(int index) {
		return isValidIndex(index) ? this.tracks.get(index) : null;
	}

	String getItemUri(int index) {
		AudioItem item = getItem(index);
		return item != null ? item.getUri() : null;
	}

	boolean isValidIndex(int index) {
		return index >= 0 && index < this.tracks.size();
	}

	int getCurrentIndex() {
		return this.currentIndex;
	}

	/**
	 * There is no range check, so any index may be stored; getCurrentItem still yields null when
	 * the index is out of range.
	 */
	void setCurrentIndex(int index) {
		this.currentIndex = index;
	}

	boolean isCurrentIndex(int index) {
		return index == this.currentIndex;
	}

	AudioItem getCurrentItem() {
		return getItem(this.currentIndex);
	}

	int indexOf(AudioItem item) {
		return this.tracks.indexOf(item);
	}

	int indexOfUri(String uri) {
		for (int i = 0; i < this.tracks.size(); i++) {
			// A null uri matches nothing and gives -1.
			if (uri != null && uri.equals(this.tracks.get(i).getUri())) {
				return i;
			}
		}
		return -1;
	}

	/** Moves to the previous track, from the first to the last. */
	void previous() {
		if (!this.tracks.isEmpty()) {
			// With 5 tracks, index 3 goes to 2, while index 0 or the unset -1 goes to 4.
			this.currentIndex = this.currentIndex <= 0 ? this.tracks.size() - 1 : this.currentIndex - 1;
		}
	}

	/**
	 * Moves to the next track and tells whether there is one to play. A manual move wraps from the
	 * last track to the first. For the player, ONE_TRACK stays on the track, ALL_TRACKS wraps and
	 * OFF ends at the last track, which stays current.
	 */
	boolean next(AdvanceReason reason) {
		if (this.tracks.isEmpty()) {
			return false;
		}
		// ONE_TRACK repeats only a valid current track; with index -1 it falls through and starts
		// at 0.
		if (reason == AdvanceReason.PLAYER && this.repeatMode == RepeatMode.ONE_TRACK && isValidIndex(this.currentIndex)) {
			return true;
		}
		if (this.currentIndex + 1 < this.tracks.size()) {
			this.currentIndex++;
			return true;
		}
		// With 3 tracks at index 2, OFF ends here and keeps index 2, while ALL_TRACKS or a
		// non-player reason goes to 0.
		if (reason == AdvanceReason.PLAYER && this.repeatMode == RepeatMode.OFF) {
			return false;
		}
		this.currentIndex = 0;
		return true;
	}

	/** Shuffles the tracks in place; the current track stays current. */
	void shuffle() {
		AudioItem current = getCurrentItem();
		Collections.shuffle(this.tracks);
		if (current != null) {
			// The current track is looked up again after shuffling, since its index changes.
			this.currentIndex = this.tracks.indexOf(current);
		}
	}

	RepeatMode getRepeatMode() {
		return this.repeatMode;
	}

	void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	PlayOrder getPlayOrder() {
		return this.playOrder;
	}

	void setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
	}

	PlayerState getPlayerState() {
		return this.playerState;
	}

	void setPlayerState(PlayerState playerState) {
		this.playerState = playerState;
	}

	/** The same playlist: the same id, whatever object holds it. */
	boolean isSamePlaylist(Playlist other) {
		// A null id is never the same, even against itself.
		return other != null && this.id != null && this.id.equals(other.id);
	}

	/** The same object, or the same tracks in the same order. */
	boolean hasSameOrder(Playlist other) {
		if (other == this) {
			return true;
		}
		// Items are compared pairwise with isSameItem, so the same tracks in a different order
		// differ.
		if (other == null || other.tracks.size() != this.tracks.size()) {
			return false;
		}
		for (int i = 0; i < this.tracks.size(); i++) {
			if (!this.tracks.get(i).isSameItem(other.tracks.get(i))) {
				return false;
			}
		}
		return true;
	}

}
