/*
 * Opens one screen for viewing rather than testing: the screen named by the screen system
 * property, defaulting to Audio149527, is built through its lifecycle with the two services bound
 * as in ScreenTest. Its view tree is then laid out at a fixed size, its visible texts are printed,
 * and it is drawn into a PNG under target. NATIVE graphics mode is needed for the drawing to
 * produce real pixels.
 */
package com.ralronix.kultumbulanramadhan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start here: opens the screen named by -Dscreen (Audio149527 by default) through its
 * real lifecycle, with AudioService and AudioCacheService bound to it, prints the texts it shows
 * and writes a picture of it to target/SCREEN.png. Run by name (README); not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

	@Test
	public void start() throws Exception {
		String name = System.getProperty("screen", "Audio149527");
		Application app = RuntimeEnvironment.getApplication();
		AudioService audio = Robolectric.buildService(AudioService.class).create().get();
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.onBind(null));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), cache.onBind(null));
		Activity activity = Robolectric.buildActivity(Class.forName("com.ralronix.kultumbulanramadhan." + name)
				.asSubclass(Activity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		// Measuring and laying out at exactly 480 by 800 gives the views the same size as the
		// bitmap they are drawn into.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println("Screen " + name + " shows:");
		printTexts(root);
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// The path is relative to the working directory, and FileOutputStream fails if target does
		// not exist.
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/" + name + ".png");
	}

	/**
	 * Walks the tree depth first. An INVISIBLE or GONE view is skipped along with all its
	 * children, and any TextView subclass with non-empty text is printed, indented.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
