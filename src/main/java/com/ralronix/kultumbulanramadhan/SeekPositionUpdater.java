/*
 * Reads the playback position from Audio149694's bound audio service on each run. It reposts
 * itself through the seek bar's handler only while the service reports playing, so the loop ends
 * once playback stops or the service or bar is gone.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * Moves Audio149694's seek bar and time label to the playback position, once a second while
 * playing.
 */
final class SeekPositionUpdater implements Runnable {

    SeekPositionUpdater(Audio149694 audioActivity149694) {
        audio = audioActivity149694;
    }

    @Override
    public final void run() {
        if (audio.audioService != null && audio.seekBar != null) {
            int position = audio.audioService.getPosition();
            // -1 means no known position; the label then shows 0:00.
            audio.seekBar.setProgress(position);
            audio.setTimeCurrent(position != -1 ? TimeFormatter.format(position) : "0:00");
            if (audio.audioService.isPlaying()) {
                // Reposts the activity's seekUpdater field rather than this, so removing that
                // field's callbacks from the seek bar stops the loop.
                audio.seekBar.postDelayed(audio.seekUpdater, 1000);
            }
        }
    }

    private final Audio149694 audio;
}
