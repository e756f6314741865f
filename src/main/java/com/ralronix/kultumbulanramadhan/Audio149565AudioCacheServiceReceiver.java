/*
 * Keeps a package-visible Audio149565 field that this class itself neither sets nor reads.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This receiver takes no action on any broadcast it receives.
 */
public class Audio149565AudioCacheServiceReceiver extends
		BroadcastReceiver {
	Audio149565 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
