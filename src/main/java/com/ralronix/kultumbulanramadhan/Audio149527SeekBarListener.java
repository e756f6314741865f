/*
 * Progress values go straight to seekTo and TimeFormatter, so the bar's range must match the
 * service's position units. The label follows every user drag, even when another playlist is
 * playing and no seek happens. Touch start and stop are ignored.
 */
package com.ralronix.kultumbulanramadhan;

import android.widget.SeekBar;

/**
 * Seeks Audio149527's playback when the user drags the seek bar and shows the new time.
 */
final class Audio149527SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Audio149527 activity;
	Audio149527SeekBarListener(Audio149527 activity) {
		this.activity = activity;
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
		// Only a drag by the user seeks, and only while this activity's playlist is playing.
		if (fromTouch && activity.audioService != null) {
			if (activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
