package com.ralronix.kultumbulanramadhan;

import android.widget.ScrollView;

/**
 * Scrolls the view back to the saved vertical scroll position.
 */
final class Audio149676ScrollRunnable implements Runnable {

    final Audio149676 audio;
    final ScrollView view;

    Audio149676ScrollRunnable(Audio149676 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public final void run() {
        // The horizontal offset is always 0; only the saved vertical position is restored.
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
