/*
 * Play order kept by each Playlist and saved by name in PlaylistFile.
 */
package com.ralronix.kultumbulanramadhan;

enum PlayOrder {
	SEQUENTIAL, SHUFFLE
}
