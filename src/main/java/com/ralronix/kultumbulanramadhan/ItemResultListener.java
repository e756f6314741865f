/*
 * Routes the outcome of a metadata load for one item back to the activity: a result shows that
 * item's track info, and some errors are recorded.
 */
package com.ralronix.kultumbulanramadhan;

final class ItemResultListener implements AudioLoadListener {
	final Audio149527 activity;
	final AudioItem item;
	ItemResultListener(Audio149527 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public void onResult(LoadResult result) {
		activity.showTrackInfo(item, result);
	}
	@Override
	public void onError(String url, int code) {
		// Unreachable and not-a-status-page errors both store the failing url in lastBadHtml;
		// other codes are ignored.
		switch (code) {
			case MetadataFetchTask.ERROR_UNREACHABLE:
				activity.lastBadHtml = url;
				break;
			case MetadataFetchTask.ERROR_NOT_A_STATUS_PAGE:
				activity.lastBadHtml = url;
				break;
			default:
				break;
		}
	}
}
