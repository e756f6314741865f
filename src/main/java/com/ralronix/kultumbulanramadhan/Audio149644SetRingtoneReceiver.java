/*
 * Broadcast receiver for Audio149644 that tells SetRingtoneService's RINGTONE_SET result apart
 * from its ERROR result by action string. Neither branch reads extras or touches the stored
 * activity, and any other action matches neither test.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService results. Both the success branch and the error branch are empty, so
 * no feedback is shown from here.
 */
public class Audio149644SetRingtoneReceiver extends BroadcastReceiver {
    final Audio149644 activity;

    public Audio149644SetRingtoneReceiver(Audio149644 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.ralronix.kultumbulanramadhan.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.ralronix.kultumbulanramadhan.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
