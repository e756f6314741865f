/*
 * Receives a track-info lookup for one item, removes the loading dialog and clears the loader
 * state, fills the activity's trackInfo fields, and then opens the track-info dialog.
 */
package com.ralronix.kultumbulanramadhan;

final class TrackInfoLoadListener implements TrackInfoCallback {
	final Audio149527 activity;
	final AudioItem item;
	TrackInfoLoadListener(Audio149527 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(Audio149527.DIALOG_GETTING_TRACK_INFO);
		activity.infoLoader = null;
		activity.gettingTrackInfo = null;
		activity.trackInfoTitle = item.getTitle();
		// A null trackInfo still opens the dialog, with artist, album and year set to empty
		// strings.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.getArtist();
			activity.trackInfoAlbum = trackInfo.getAlbum();
			activity.trackInfoYear = trackInfo.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		// Scroll starts at the top for each newly shown item.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(Audio149527.DIALOG_SHOW_TRACK_INFO);
	}
}
