/*
 * Receives cache-service broadcasts for Audio149644. onReceive reads neither the intent nor the
 * stored activity, and only calls the static logCacheEnabled.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Cache broadcasts only call logCacheEnabled, which just returns false.
 */
public class Audio149644AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio149644 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio149644.logCacheEnabled();
    }
}
