/*
 * Static wrapper around Color.parseColor, so every colour string is parsed in one place. The
 * private constructor prevents instances.
 */
package com.ralronix.kultumbulanramadhan;

import android.graphics.Color;

/**
 * Reads a colour such as "#rrggbb"; throws IllegalArgumentException for anything else.
 */
final class ColorParser {

	private ColorParser() {
	}

	static int parse(String color) {
		return Color.parseColor(color);
	}
}
