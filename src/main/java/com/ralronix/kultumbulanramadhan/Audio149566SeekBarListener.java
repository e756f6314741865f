/*
 * Turns the user's drags on Audio149566's seek bar into seeks and label updates; touch start and
 * stop need nothing.
 */
package com.ralronix.kultumbulanramadhan;

import android.widget.SeekBar;

/**
 * Seeks Audio149566's playback when the user drags the seek bar and shows the new time.
 */
final class Audio149566SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    Audio149566SeekBarListener(Audio149566 audioActivity149566) {
        audio = audioActivity149566;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Code-driven setProgress calls arrive with fromUser false, so the progress updater never
        // triggers a seek.
        if (fromUser && audio.audioService != null) {
            // When the service plays another playlist, only the label moves.
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    private final Audio149566 audio;
}
