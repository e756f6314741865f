/*
 * Immutable once built. StreamInfoTask builds it from a retriever, and the track info listeners
 * copy each field, blanking all three when the whole object is null.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * The tags read from a track: artist, album and year, each null when absent.
 */
class TrackInfo {

	private final String artist;
	private final String album;
	private final String year;

	TrackInfo(String artist, String album, String year) {
		this.artist = artist;
		this.album = album;
		this.year = year;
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
}
