/*
 * Reads the activity's audioService and playlist state on every change rather than keeping copies.
 */
package com.ralronix.kultumbulanramadhan;

import android.widget.SeekBar;

/**
 * Seeks Audio149644's playback when the user drags the seek bar and shows the new time.
 */
final class SeekListener implements SeekBar.OnSeekBarChangeListener {

    SeekListener(Audio149644 audioActivity149644) {
        audio = audioActivity149644;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user count. setProgress calls from the position updater arrive with
        // fromUser false and are ignored, so updating the bar never seeks playback.
        if (fromUser && audio.audioService != null) {
            // When another playlist is playing, a drag only moves the label and leaves that
            // playback where it is.
            if (audio.isPlayingCurrentPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setTimeCurrent(Audio149644.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    private final Audio149644 audio;
}
