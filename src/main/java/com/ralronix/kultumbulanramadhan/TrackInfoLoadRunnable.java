/*
 * Shows track info built only from the item's own title and description: it closes the loading
 * dialog, clears the loader state, and blanks artist, album, year and shoutcast before opening the
 * dialog.
 */
package com.ralronix.kultumbulanramadhan;

final class TrackInfoLoadRunnable implements Runnable {
	final Audio149527 activity;
	final AudioItem item;
	TrackInfoLoadRunnable(Audio149527 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public void run() {
		activity.removeDialog(Audio149527.DIALOG_GETTING_TRACK_INFO);
		activity.infoLoader = null;
		activity.gettingTrackInfo = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		// Scroll position restarts at the top for each newly shown item.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(Audio149527.DIALOG_SHOW_TRACK_INFO);
	}
}
