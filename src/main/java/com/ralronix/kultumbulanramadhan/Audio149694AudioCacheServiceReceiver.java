/*
 * Receiver whose onReceive does nothing; its package-visible activity field has no constructor
 * that sets it, so it stays null unless other code in the package assigns it.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver tied to Audio149694 through the package-visible activity field.
 */
public class Audio149694AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio149694 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
