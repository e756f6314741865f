/*
 * Receiver for SetRingtoneService result broadcasts sent to Audio149566. onReceive only tests the
 * action strings and leaves both the activity and the screen unchanged.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart and unregistered in onStop for the RINGTONE_SET and ERROR broadcasts of
 * SetRingtoneService.
 */
public class Audio149566SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Final, so it refers to the same activity for the receiver's whole lifetime.
     */
    final Audio149566 activity;

    public Audio149566SetRingtoneReceiver(Audio149566 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // Neither outcome is acted on.
        if (!"com.ralronix.kultumbulanramadhan.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.ralronix.kultumbulanramadhan.SetRingtoneService.ERROR".equals(action);
        }
    }
}
