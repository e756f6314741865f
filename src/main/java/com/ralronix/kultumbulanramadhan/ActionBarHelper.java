/*
 * Static helpers the screens call to set up their action bar and handle its shared menu items.
 * getActionBar fetches the Sherlock support bar, configure turns the home button on or off, and
 * handleMenuItem turns the home and About items into finishing the activity or showing dialog 0.
 * The theme calls take index 0 and change nothing, so getAppName returns the app_name string for
 * every index.
 */
package com.ralronix.kultumbulanramadhan;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar parts the screens share: one theme, the home button, the app name and the
 * options every screen has (home, About).
 */
final class ActionBarHelper {

	private ActionBarHelper() {
	}

	/** The app has one theme, index 0. */
	static int getThemeIndex(Context context) {
		return 0;
	}

	/** The second argument is false at every call and changes nothing. */
	static void configure(ActionBar actionBar, boolean unused, boolean homeAsUp) {
		// The up arrow and the clickable home icon both follow homeAsUp, so passing false leaves
		// the home icon inert.
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
		actionBar.setHomeButtonEnabled(homeAsUp);
	}

	/** The manifest's theme styles the bar for the one theme, so there is nothing to change. */
	static void applyTheme(Activity activity, ActionBar actionBar, int themeIndex) {
	}

	/** As applyTheme, when the screen starts again. */
	static void updateTheme(ActionBar actionBar, int themeIndex) {
	}

	static String getAppName(Context context, int themeIndex) {
		return context.getString(R.string.app_name);
	}

	/** Home closes the screen; About opens dialog 0, which every screen builds as the About dialog. */
	static boolean handleMenuItem(Activity activity, MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			activity.finish();
			return true;
		}
		if (item.getItemId() == R.id.about) {
			activity.showDialog(0);
			return true;
		}
		return false;
	}

	static ActionBar getActionBar(Activity activity) {
		// Any activity that is not a SherlockListActivity gets null, so callers must check the
		// result before configuring the bar.
		return activity instanceof SherlockListActivity ? ((SherlockListActivity) activity).getSupportActionBar() : null;
	}
}
