/*
 * Holds Audio149694's link to AudioCacheService. On connect it stores the service, sets
 * serviceStartRequested and requests the cache file load; on disconnect it clears that flag and
 * listTask.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio149694 to the AudioCacheService and loads its cache from Audio149694_cache.dat.
 */
final class Audio149694CacheServiceConnection implements ServiceConnection {

    Audio149694CacheServiceConnection(Audio149694 audioActivity149694) {
        audio = audioActivity149694;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder localbinder) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) localbinder).getService();
        audio.serviceStartRequested = true;
        // The load request goes through audioCacheService, so it must follow the assignment above.
        audio.audioCacheService.requestLoad("Audio149694_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        audio.serviceStartRequested = false;
        // This only drops the activity's reference to the task; the task itself is not cancelled
        // here.
        audio.listTask = null;
    }

    private final Audio149694 audio;
}
