/*
 * Refreshes Audio149565's progress by polling. Each run reads the service position into the seek
 * bar and time label, then reposts audio.seekUpdater on the seek bar after 1000 ms while the
 * service reports that it is playing.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * Updates the seek bar and current time from the audio service and
 * reschedules itself every second while audio is playing.
 */
final class Audio149565ProgressUpdater
        implements Runnable {

    Audio149565ProgressUpdater(Audio149565 audioActivity149565) {
        audio = audioActivity149565;
    }

    @Override
    public final void run() {
        // With no service or no seek bar, nothing is updated and nothing is reposted, so polling
        // ends until something posts the runnable again.
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // A position of -1 still goes to the bar, but the label shows 0:00 instead of a
                // formatted time.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }
                // Reschedules after 1000 ms only while playing, so the loop ends once playback
                // stops.
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000);
                }
            }
        }
    }

    private final Audio149565 audio;
}
