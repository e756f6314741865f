/*
 * Copies the playback position from Audio149530's audio service into its seek bar and time label,
 * then reposts itself on the seek bar while playback continues. The activity's seekBarUpdater
 * field must point to this runnable for the loop to go on.
 */
package com.ralronix.kultumbulanramadhan;

final class Audio149530ProgressUpdater implements Runnable {
	final Audio149530 activity;
	Audio149530ProgressUpdater(Audio149530 activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				int audioPosition = activity.audioService.getPosition();
				// -1 means no known position; the label then falls back to "0:00".
				if (audioPosition != -1) {
					activity.seekBar.setProgress(audioPosition);
					activity.setTimeCurrentText(TimeFormatter.format(audioPosition));
				} else {
					// ProgressBar clamps -1 to 0, so the bar shows the start.
					activity.seekBar.setProgress(audioPosition);
					activity.setTimeCurrentText("0:00");
				}
				// Reschedules itself once a second only while playing, so pausing or stopping ends
				// the loop.
				if (activity.audioService.isPlaying()) {
					activity.seekBar.postDelayed(activity.seekBarUpdater, 1000L);
				}
			}
		}
	}
}
