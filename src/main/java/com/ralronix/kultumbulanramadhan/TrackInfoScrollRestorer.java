/*
 * Posted so it runs after the dialog's layout; before layout, the ScrollView has no content height
 * and would clamp the offset.
 */
package com.ralronix.kultumbulanramadhan;

import android.widget.ScrollView;

/**
 * Puts Audio149694's track info back at its saved scroll offset once the dialog is laid out.
 */
final class TrackInfoScrollRestorer implements Runnable {

    TrackInfoScrollRestorer(Audio149694 audioActivity149694, ScrollView scrollview) {
        audio = audioActivity149694;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        // Reads trackInfoScrollY when it runs, not when built, so the latest saved offset is the
        // one used.
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }

    private final Audio149694 audio;
    private final ScrollView scrollView;
}
