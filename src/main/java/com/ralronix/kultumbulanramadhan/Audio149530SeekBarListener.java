/*
 * On a user drag, it seeks Audio149530's playback to the bar's progress only while the activity's
 * own playlist is playing, yet shows the progress as the current time on every such drag. Progress
 * set by code and touch start or stop do nothing.
 */
package com.ralronix.kultumbulanramadhan;

import android.widget.SeekBar;

final class Audio149530SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Audio149530 activity;
	Audio149530SeekBarListener(Audio149530 activity) {
		this.activity = activity;
	}
	@Override
	public void onProgressChanged(SeekBar seekBar,int progress,boolean fromTouch) {
		// Update time view if seeked by the user
		if (fromTouch && activity.audioService != null) {
			boolean isInit = activity.isPlayingThisPlaylist();
			if (isInit) {
				activity.audioService.seekTo(progress);	
			}
			activity.setTimeCurrentText(TimeFormatter.format(progress));
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
