package com.ralronix.kultumbulanramadhan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for the AudioCacheService.
 */
final class Audio149676CacheConnection implements ServiceConnection {

    final Audio149676 audio;

    Audio149676CacheConnection(Audio149676 audio) {
        this.audio = audio;
    }

    @Override
    /* this method is triggered when a connection to the service is established. It provides an IBinder object
       that we can use to communicate with the service */
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder, or this cast throws ClassCastException.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
        audio.serviceBindPending = true;
        // The cache file name is specific to this class, so this activity loads its own cache.
        audio.audioCacheService.requestLoad("Audio149676_cache.dat");
    }

    @Override
    /* it's only called when the service is unexpectedly disconnected, usually due to a crash */
    public final void onServiceDisconnected(ComponentName className) {
        audio.serviceBindPending = false;
        audio.audioCacheService = null;
    }
}
