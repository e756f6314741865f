package com.ralronix.kultumbulanramadhan;

/**
 * Updates the seek bar progress and current time display.
 * Posts the progress updater again after a second while the service is playing.
 */
final class Audio149680ProgressUpdater implements Runnable {

    final Audio149680 audio;

    Audio149680ProgressUpdater(Audio149680 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if(audio.audioService != null) {
            if(audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // A position of -1 shows 0:00 rather than a formatted time.
                if(position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setTimeCurrent(TimeFormatter.format(position));
                } else{
                    audio.seekBar.setProgress(position);
                    audio.setTimeCurrent("0:00");
                }
                // Reschedules itself only while playing; a pause or stop ends the one-second loop
                // until it is posted again.
                if(audio.audioService.isPlaying()) audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
            }
        }
    }
}
