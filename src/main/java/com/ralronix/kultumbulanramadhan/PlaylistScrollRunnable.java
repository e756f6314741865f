package com.ralronix.kultumbulanramadhan;

import android.widget.ScrollView;

/**
 * Restores the playlist screen's saved vertical scroll offset.
 */
final class PlaylistScrollRunnable implements Runnable {
    final Audio149680 audio;
    final ScrollView scrollView;

    PlaylistScrollRunnable(Audio149680 playlistActivity, ScrollView scrollView) {
        this.audio = playlistActivity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // The horizontal offset is always 0; only the vertical offset is restored.
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
