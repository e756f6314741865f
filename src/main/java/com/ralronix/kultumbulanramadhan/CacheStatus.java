/*
 * Lists the states a cache entry can have. Because the name is what gets sent, renaming a constant
 * changes what receivers match.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * The state of one entry of the audio cache, sent by name. PLAYING, STREAMING, PAUSED and STOPPED
 * tell what the player does with the entry.
 */
enum CacheStatus {
	NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
