/*
 * Built with the stream item and its LoadResult and posted as a Runnable. applyTrackMetadata fills
 * the activity's fields before the info dialog opens, with the scroll offset reset to the top.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * Replaces Audio149527's "getting track info" dialog with the track info dialog once a stream's
 * metadata has arrived.
 */
final class TrackInfoPoster implements Runnable {
	final Audio149527 activity;
	final AudioItem item;
	final LoadResult result;
	TrackInfoPoster(Audio149527 activity, AudioItem item, LoadResult result) {
		this.activity = activity;
		this.item = item;
		this.result = result;
	}
	@Override
	public void run() {
		activity.removeDialog(Audio149527.DIALOG_GETTING_TRACK_INFO);
		activity.applyTrackMetadata(this.item, this.result);
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(Audio149527.DIALOG_SHOW_TRACK_INFO);
	}
}
