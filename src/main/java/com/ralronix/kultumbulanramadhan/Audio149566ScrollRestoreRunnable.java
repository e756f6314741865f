/*
 * Scrolls the given ScrollView to Audio149566's trackInfoScrollY, with x fixed at 0.
 */
package com.ralronix.kultumbulanramadhan;

import android.widget.ScrollView;

/**
 * Puts Audio149566's track info back at its saved scroll offset once the dialog is laid out.
 */
final class Audio149566ScrollRestoreRunnable implements Runnable {

    Audio149566ScrollRestoreRunnable(Audio149566 audioActivity149566, ScrollView scrollview) {
        audio = audioActivity149566;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        // trackInfoScrollY is read when the runnable runs, not when it is built, so later changes
        // to it still apply.
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }

    private final Audio149566 audio;
    private final ScrollView scrollView;
}
