/*
 * Its only value is accepted by PlaylistBuilder.setExpandPolicy, which ignores it.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * When a screen's expandable playlist is expanded: AUTOMATIC expands it as soon as no saved copy
 * is found.
 */
enum PlaylistExpandPolicy {
	AUTOMATIC
}
