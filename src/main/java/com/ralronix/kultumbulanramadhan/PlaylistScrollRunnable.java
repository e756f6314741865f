package com.ralronix.kultumbulanramadhan;

import android.widget.ScrollView;

/**
 * Restores the playlist screen's saved vertical scroll offset.
 */
final class PlaylistScrollRunnable implements Runnable {
    final PlaylistActivity audio;
    final ScrollView scrollView;

    PlaylistScrollRunnable(PlaylistActivity playlistActivity, ScrollView scrollView) {
        this.audio = playlistActivity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // The horizontal offset is always 0; only scrollY is restored.
        this.scrollView.scrollTo(0, this.audio.scrollY);
    }
}
