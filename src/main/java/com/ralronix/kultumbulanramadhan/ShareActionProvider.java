/*
 * setShareIntent gives the intent to the ResolveHistory named by the current file name.
 * onPrepareSubMenu lists that history's activities as items whose ids are their indexes, and
 * onMenuItemClick hands an id back to chooseActivity for the intent to start.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * The share item's sub-menu: the activities that take the share intent, in the order of the
 * chooser history kept in a ResolveHistory file. Picking one records the choice and starts it.
 */
public class ShareActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {

	private final Context context;
	private String historyFileName = "share_history.xml";

	public ShareActionProvider(Context context) {
		super(context);
		this.context = context;
	}

	/** Names the history file. */
	void setShareHistoryFileName(String historyFileName) {
		this.historyFileName = historyFileName;
	}

	/** Sets the intent to share. */
	void setShareIntent(Intent intent) {
		// history() looks the instance up by the current file name on every call, so set the name
		// before the intent.
		history().setIntent(intent);
	}

	private ResolveHistory history() {
		return ResolveHistory.getInstance(this.context, this.historyFileName);
	}

	/**
	 * Returning null here while hasSubMenu is true makes the menu item open the sub-menu instead
	 * of showing a view.
	 */
	@Override
	public View onCreateActionView() {
		return null;
	}

	@Override
	public boolean hasSubMenu() {
		return true;
	}

	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		// Cleared first because this runs each time the sub-menu is prepared; without it the
		// entries would repeat.
		subMenu.clear();
		ResolveHistory history = history();
		PackageManager packageManager = this.context.getPackageManager();
		for (int i = 0; i < history.getActivityCount(); i++) {
			ResolveInfo activity = history.getActivity(i);
			// Id and order are both the history index i, which onMenuItemClick relies on to pick
			// the same activity.
			subMenu.add(0, i, i, activity.loadLabel(packageManager)).setOnMenuItemClickListener(this);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Intent intent = history().chooseActivity(item.getItemId());
		// A null intent starts nothing, but the click is still reported as handled.
		if (intent != null) {
			// Marks the started activity to be cleared from this task when the task is reset, for
			// example on a relaunch from the home screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			this.context.startActivity(intent);
		}
		return true;
	}
}
