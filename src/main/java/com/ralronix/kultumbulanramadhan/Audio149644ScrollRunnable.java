/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY. The offset is read when the
 * runnable runs, not when it is built, so the current value is used.
 */
package com.ralronix.kultumbulanramadhan;

import android.widget.ScrollView;

/**
 * Puts Audio149644's track info back at its saved scroll offset once the dialog is laid out.
 */
final class Audio149644ScrollRunnable implements Runnable {

    Audio149644ScrollRunnable(Audio149644 audioActivity149644, ScrollView scrollview) {
        audio = audioActivity149644;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }

    private final Audio149644 audio;
    private final ScrollView scrollView;
}
