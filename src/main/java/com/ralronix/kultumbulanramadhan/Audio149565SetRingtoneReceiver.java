/*
 * Broadcast receiver built with its Audio149565 activity for SetRingtoneService results; onReceive
 * only compares the action strings and returns.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This BroadCast receiver receives messages about the ringtone/etc. set operation. 
 */
public class Audio149565SetRingtoneReceiver extends
		BroadcastReceiver {
	/**
	 * Set once in the constructor; being final, it is never reassigned.
	 */
	final Audio149565 activity;

	public Audio149565SetRingtoneReceiver(Audio149565 audio) {
		super();
		activity = audio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Both actions are recognised, but neither result changes any state or shows anything to
		// the user.
		if (!"com.ralronix.kultumbulanramadhan.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.ralronix.kultumbulanramadhan.SetRingtoneService.ERROR".equals(action);
		}
	}
}
