/*
 * Receives the ringtone service's success and error broadcasts for Audio149676; each is matched by
 * its action string, and neither branch changes anything.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles intent filters for ringtone-related broadcasts
 */
public class Audio149676SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio149676 activity;
	
	public Audio149676SetRingtoneReceiver (Audio149676 activity)
	{
		super ();
		
		this.activity = activity;
	}
	
	@Override
	public void onReceive (Context context, Intent intent)
  	{
  		// Both ringtone actions are matched but change nothing in the activity.
  		String action = intent.getAction ();
  		
  		// equals is called on the literal string, so a broadcast with a null action matches
  		// neither branch and does not throw.
  		if ("com.ralronix.kultumbulanramadhan.SetRingtoneService.RINGTONE_SET".equals (action))
  		{
  		}
  		else if ("com.ralronix.kultumbulanramadhan.SetRingtoneService.ERROR".equals (action))
  		{
  		}
  	}
}
