/*
 * Listener for Audio149689's seek bar. It turns user drags into seeks on audioService and keeps
 * the time label on the dragged position; touch start and touch end are ignored.
 */
package com.ralronix.kultumbulanramadhan;

import android.widget.SeekBar;

final class Audio149689SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio149689 player;

    Audio149689SeekBarListener(Audio149689 playerActivity) {
        this.player = playerActivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress from the progress updater also lands here with fromUser false, so only real
        // drags seek.
        if (fromUser && this.player.audioService != null) {
            // The time label follows the drag even when the service plays another playlist; the
            // seek is applied only to this one.
            if (this.player.isServicePlayingPlaylist()) {
                this.player.audioService.seekTo(progress);
            }
            // The label is formatted from the raw bar progress, the same value passed to seekTo,
            // so both use one unit.
            this.player.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    /**
     * Nothing happens when a drag begins or ends; every step of the drag is handled in
     * onProgressChanged.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
