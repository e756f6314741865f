/*
 * For Audio149530, closes the getting-info dialog and lets the activity fill the track info from
 * the item and load result. It then resets the scroll to the top and opens the track-info dialog.
 */
package com.ralronix.kultumbulanramadhan;

final class TrackReadyRunnable implements Runnable {
	final Audio149530 activity;
	final AudioItem item;
	final LoadResult result;
	TrackReadyRunnable(Audio149530 activity, AudioItem item, LoadResult result) {
		this.activity = activity;
		this.item = item;
		this.result = result;
	}
	@Override
	public void run() {
		activity.removeDialog(Audio149530.GETTING_TRACK_INFO_DIALOG_ID);
		this.activity.setTrackInfo(this.item, this.result);
		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;							
		this.activity.showDialog(Audio149530.TRACK_INFO_DIALOG_ID);
	}
}
