/*
 * Scrolls a ScrollView to the activity's trackInfoScrollY with x at zero. The field is read when
 * run() executes, not when the runnable is built.
 */
package com.ralronix.kultumbulanramadhan;

import android.widget.ScrollView;

final class Audio149530ScrollRunnable implements Runnable {

    Audio149530ScrollRunnable(Audio149530 audioActivity149530, ScrollView scrollview) {
        audio = audioActivity149530;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }

    private final Audio149530 audio;
    private final ScrollView scrollView;
}
