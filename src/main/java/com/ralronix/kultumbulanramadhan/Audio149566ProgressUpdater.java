/*
 * Each run copies the service position into Audio149566's seek bar and time label, and posts
 * progressRunnable again after 1000 ms while the service is playing.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * Moves Audio149566's seek bar and time label to the playback position, once a second while
 * playing.
 */
final class Audio149566ProgressUpdater implements Runnable {

    Audio149566ProgressUpdater(Audio149566 audioActivity149566) {
        audio = audioActivity149566;
    }

    @Override
    public final void run() {
        // Without a service or a seek bar nothing is reposted, so polling stops.
        if (audio.audioService != null && audio.seekBar != null) {
            int position = audio.audioService.getPosition();
            // -1 means no known position; the label then shows 0:00.
            audio.seekBar.setProgress(position);
            audio.setCurrentTime(position != -1 ? TimeFormatter.format(position) : "0:00");
            if (audio.audioService.isPlaying()) {
                audio.seekBar.postDelayed(audio.progressRunnable, 1000);
            }
        }
    }

    private final Audio149566 audio;
}
