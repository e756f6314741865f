/*
 * Scrolls the given view to the player's saved vertical offset at column 0; infoScrollY is read
 * when the runnable runs, not when it is created.
 */
package com.ralronix.kultumbulanramadhan;

import android.widget.ScrollView;

final class PlayerScrollRunnable implements Runnable {
    final Audio149689 player;
    final ScrollView scrollView;

    PlayerScrollRunnable(Audio149689 playerActivity, ScrollView scrollView) {
        this.player = playerActivity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.player.infoScrollY);
    }
}
