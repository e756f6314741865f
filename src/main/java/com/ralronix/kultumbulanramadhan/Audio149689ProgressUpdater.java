/*
 * Polling loop for Audio149689: each run reads the position from audioService, pushes it to the
 * seek bar and the time label, and reposts the runnable held in player.seekUpdater on the seek bar
 * one second later.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * Moves the seek bar and time label to the service's position, once a second while playing.
 */
final class Audio149689ProgressUpdater implements Runnable {
    final Audio149689 player;

    Audio149689ProgressUpdater(Audio149689 playerActivity) {
        this.player = playerActivity;
    }

    @Override
    public final void run() {
        // A run before the service binds or before the seek bar exists does nothing and does not
        // repost, so the loop must be started again later.
        if (this.player.audioService != null) {
            if (this.player.seekBar != null) {
                int progress = this.player.audioService.getPosition();
                // -1 means there is no position. The bar still gets -1 and is clamped by the
                // widget, and the label shows 0:00.
                if (progress != -1) {
                    this.player.seekBar.setProgress(progress);
                    this.player.setCurrentTime(TimeFormatter.format(progress));
                } else {
                    this.player.seekBar.setProgress(progress);
                    this.player.setCurrentTime("0:00");
                }
                if (this.player.audioService.isPlaying()) {
                    // It reposts itself only while playing; after a pause or stop the loop ends
                    // until it is started again.
                    this.player.seekBar.postDelayed(this.player.seekUpdater, 1000);
                }
            }
        }
    }
}
