/*
 * What follows a track's end or a next at the playlist's end. AudioServiceTest shows ALL_TRACKS
 * wrapping to the first track and ONE_TRACK replaying the current one.
 */
package com.ralronix.kultumbulanramadhan;

enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
