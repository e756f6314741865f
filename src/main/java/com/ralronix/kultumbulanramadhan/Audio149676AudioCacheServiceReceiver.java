/*
 * Receives cache-service broadcasts for Audio149676. onReceive uses neither the context, the
 * intent nor the activity field.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache-related broadcasts
 */
public class Audio149676AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * Not set by any constructor shown here.
	 */
	Audio149676 activity;
	
	@Override
	public void onReceive (Context context, Intent intent)
  	{
  		// Cache broadcasts need no handling here
  	}
}
