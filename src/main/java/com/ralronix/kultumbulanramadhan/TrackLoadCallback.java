/*
 * Hands a successful load to the player's postTrackInfo with the item this callback was made for;
 * on error it keeps only the url, and only for the two error types matched below.
 */
package com.ralronix.kultumbulanramadhan;

final class TrackLoadCallback implements AudioLoadListener {
    final Audio149689 player;
    final AudioItem item;

    TrackLoadCallback(Audio149689 playerActivity, AudioItem audioItem) {
        this.player = playerActivity;
        this.item = audioItem;
    }

    @Override
    public final void onResult(LoadResult result) {
        this.player.postTrackInfo(this.item, result);
    }

    @Override
    public final void onError(String url, int errorType) {
        switch (errorType) {
            case MetadataFetchTask.ERROR_NOT_A_STATUS_PAGE:
            case MetadataFetchTask.ERROR_UNREACHABLE:
                this.player.lastTrackHtml = url;
                return;
            default:
                return;
        }
    }
}
