/*
 * Receiver for Audio149566 whose onReceive returns at once for any broadcast, so registering it
 * has no visible effect.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Cache broadcast receiver whose activity field stays null, because no constructor here sets it.
 */
public class Audio149566AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio149566 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
