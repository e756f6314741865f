/*
 * Handles seek bar changes made by the user. If the service is playing this activity's playlist,
 * it seeks to the new progress; either way it updates the time label. Programmatic progress
 * changes, where fromUser is false, are ignored, so code that moves the bar does not trigger a
 * seek.
 */
package com.ralronix.kultumbulanramadhan;

import android.widget.SeekBar;

final class ProgressSeekListener
        implements SeekBar.OnSeekBarChangeListener {

    ProgressSeekListener(Audio149565 audioActivity149565) {
        audio = audioActivity149565;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Without a bound audio service nothing happens, not even a label update.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingCurrentPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            // The label follows the drag even when another playlist is playing and no seek was
            // sent.
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    /* Empty */
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    /* Empty */
    }

    private final Audio149565 audio;
}
