package com.ralronix.kultumbulanramadhan;

import android.widget.SeekBar;

/**
 * Seek bar listener for user-controlled seeking within the current track.
 * Updates the service position and time display; ignores programmatic progress changes.
 */
final class Audio149680SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final Audio149680 audio;

    Audio149680SeekBarListener(Audio149680 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic updates, such as the progress updater's, arrive with fromUser false and
        // never seek.
        if (!fromUser || audio.audioService == null) return;
        // Seeks only when the service plays this playlist; otherwise only the time label moves.
        if (audio.isPlaybackActive()) {
            audio.audioService.seekTo(progress);
        }
        audio.setTimeCurrent(TimeFormatter.format(progress));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
