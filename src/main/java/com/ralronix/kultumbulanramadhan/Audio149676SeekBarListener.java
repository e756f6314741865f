/*
 * Acts only on progress changes flagged fromUser. setProgress calls made by the service receiver
 * therefore never feed back into seekTo.
 */
package com.ralronix.kultumbulanramadhan;

import android.widget.SeekBar;

/**
 * Seeks Audio149676's playback when the user drags the seek bar and shows the new time.
 */
final class Audio149676SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    Audio149676SeekBarListener(Audio149676 audioActivity149676) {
        audio = audioActivity149676;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // With no bound service, a drag does not update the label either.
        if (fromUser && audio.audioService != null) {
            // When another list is playing, a drag only updates the label, and the service keeps
            // its position.
            if (audio.isPlayingCurrentPlaylist()) {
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

    private final Audio149676 audio;
}
