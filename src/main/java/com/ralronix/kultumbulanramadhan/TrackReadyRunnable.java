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
		activity.removeDialog(3);
		Audio149530.access$3200(this.activity,this.item,this.result);
		Audio149530.access$4600(this.activity);
		this.activity.showingTrackInfo = true;							
		this.activity.showDialog(2);
		Audio149530.access$4100(this.activity,this.item.getId());
	}
}
