/*
 * Holds one playlist track as an immutable value and lets it travel between components as a
 * Parcelable. Identity rests on the URI alone, so two items with different titles but the same URI
 * count as the same track. The shared EMPTY item stands for "no track" and never matches anything,
 * not even itself.
 */
package com.ralronix.kultumbulanramadhan;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its file name or URL (the URI), texts and track type. Artist, album
 * and year are only known when a saved playlist or an expanded M3U entry gives them.
 */
class AudioItem implements Parcelable {

	/**
	 * Built with TrackType.ASSET rather than null, so writeToParcel can still call name() on it.
	 */
	private static final AudioItem EMPTY = new AudioItem(null, null, null, TrackType.ASSET, null, null, null);

	private final String uri;
	private final String title;
	private final String description;
	private final TrackType trackType;
	private final String artist;
	private final String album;
	private final String year;

	AudioItem(String uri, String title, String description, TrackType trackType,
			String artist, String album, String year) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.trackType = trackType;
		this.artist = artist;
		this.album = album;
		this.year = year;
	}

	/** A shared item that never matches a real track. */
	static AudioItem empty() {
		return EMPTY;
	}

	/** Two items are the same track when both exist and their URIs are equal. */
	static boolean isSameItem(AudioItem a, AudioItem b) {
		// Null-safe on both sides: a null first argument gives false without calling the instance
		// method.
		return a != null && a.isSameItem(b);
	}

	boolean isSameItem(AudioItem other) {
		// Excluding EMPTY and a null URI means placeholders never count as the current track. For
		// example, two fresh items with URI "a.mp3" match, but EMPTY compared with EMPTY gives
		// false.
		return other != null && this != EMPTY && other != EMPTY
				&& this.uri != null && this.uri.equals(other.uri);
	}

	String getUri() {
		return this.uri;
	}

	String getTitle() {
		return this.title;
	}

	String getDescription() {
		return this.description;
	}

	String getArtist() {
		return this.artist;
	}

	String getAlbum() {
		return this.album;
	}

	String getYear() {
		return this.year;
	}

	TrackType getTrackType() {
		return this.trackType;
	}

	boolean isAsset() {
		return this.trackType == TrackType.ASSET;
	}

	boolean isDownloadable() {
		return this.trackType == TrackType.FILE;
	}

	/** Remote URIs mean something to others; an asset's name does not. */
	boolean hasShareableUri() {
		return !isAsset();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here must match the constructor arguments read in createFromParcel. The
		// track type travels as its enum name and is turned back with valueOf.
		dest.writeString(this.uri);
		dest.writeString(this.title);
		dest.writeString(this.description);
		dest.writeString(this.trackType.name());
		dest.writeString(this.artist);
		dest.writeString(this.album);
		dest.writeString(this.year);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem(in.readString(), in.readString(), in.readString(),
					TrackType.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
