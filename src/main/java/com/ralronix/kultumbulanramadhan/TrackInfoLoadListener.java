package com.ralronix.kultumbulanramadhan;

final class TrackInfoLoadListener implements TrackInfoCallback2 {
	final Audio149527 activity;
	final AudioItem item;
	TrackInfoLoadListener(Audio149527 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	/**
	 * Replaces dialog 3 with dialog 2 once the track info fields are filled in.
	 */
	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		Audio149527.access$5000(activity);
		activity.trackInfoTitle = item.getTitle();
		// A null trackInfo blanks artist, album and year rather than keeping the previous track's
		// values.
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
		activity.trackInfoUrl = item.getUrl();
		Audio149527.access$4600(activity);
		activity.showingTrackInfo = true;
		Audio149527.access$5300(activity);
		activity.showDialog(2);
	}
}
