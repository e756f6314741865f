/*
 * Matches the two SetRingtoneService actions by their action strings and takes no action for
 * either; any other action falls through both checks.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart and unregistered in onStop of Audio149694. It takes both the success and
 * the error broadcast from SetRingtoneService and shows nothing to the user.
 */
public class Audio149694SetRingtoneReceiver extends BroadcastReceiver {
    final Audio149694 activity;
    
    public Audio149694SetRingtoneReceiver(Audio149694 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // equals is called on the literal string, so a broadcast with a null action matches
        // neither branch and does not throw.
        final String action = intent.getAction();
        if ("com.ralronix.kultumbulanramadhan.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do once the ringtone has been set.
        } else
        if ("com.ralronix.kultumbulanramadhan.SetRingtoneService.ERROR".equals(action)) {
            // Errors are not reported here.
        }
    }
}
