package com.ralronix.kultumbulanramadhan;

/**
 * Same display path as TrackInfoLoadListener, but with no track info: only title and url are set,
 * the rest blanked.
 */
final class TrackInfoLoadRunnable implements Runnable {
	final Audio149527 activity;
	final AudioItem item;
	TrackInfoLoadRunnable(Audio149527 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public void run() {
		activity.removeDialog(3);
		Audio149527.access$5000(activity);
		Audio149527.access$5300(activity);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoUrl = item.getUrl();
		Audio149527.access$4600(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
