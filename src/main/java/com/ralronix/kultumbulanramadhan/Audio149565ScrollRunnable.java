/*
 * Scrolls a ScrollView to the activity's trackInfoScrollY with x at zero. The field is read when
 * run() executes, so later changes are honoured.
 */
package com.ralronix.kultumbulanramadhan;

import android.widget.ScrollView;

final class Audio149565ScrollRunnable implements Runnable {

    Audio149565ScrollRunnable(Audio149565 audioActivity149565, ScrollView scrollview) {
        audio = audioActivity149565;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }

    private final Audio149565 audio;
    private final ScrollView scrollView;
}
