/*
 * Static helper that sets a drawable resource on an ImageView, loading it through the given
 * Resources on the calling thread.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Puts a screen's background image into its view.
 */
final class ImageHelper {

	private ImageHelper() {
	}

	static void loadImage(ImageView view, Resources resources, int drawableId) {
		view.setImageDrawable(resources.getDrawable(drawableId));
	}
}
