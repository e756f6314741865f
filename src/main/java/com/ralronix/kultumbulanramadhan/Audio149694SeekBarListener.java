/*
 * Listener for Audio149694's seek bar. Only changes with fromUser set have any effect: they seek
 * audioService when this activity's playlist is the one playing, and always move the time label.
 * Touch start and touch end do nothing.
 */
package com.ralronix.kultumbulanramadhan;

import android.widget.SeekBar;

/**
 * Seeks Audio149694's playback when the user drags the seek bar and shows the new time.
 */
final class Audio149694SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    Audio149694SeekBarListener(Audio149694 audioActivity149694) {
        audio = audioActivity149694;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls, such as those made for position broadcasts, arrive with
        // fromUser false and are ignored here.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlaylistPlaying()) {
                audio.audioService.seekTo(progress);
            }
            audio.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    private final Audio149694 audio;
}
