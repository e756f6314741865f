/*
 * Service connection that stores the bound AudioCacheService on Audio149644, marks it bound and
 * then requests a cache load. On disconnect it clears the bound flag and the activity's pending
 * operation.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio149644 to the AudioCacheService and loads its cache from Audio149644_cache.dat.
 */
final class Audio149644CacheConnection implements ServiceConnection {

    Audio149644CacheConnection(Audio149644 audioActivity149644) {
        audio = audioActivity149644;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder localbinder) {
        // The binder is cast to ServiceBinder and its service to AudioCacheService, so the bound
        // service has to supply those types.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) localbinder).getService();
        audio.cacheServiceBound = true;
        // The load is requested only after the field and the flag are set.
        audio.audioCacheService.requestLoad("Audio149644_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        audio.cacheServiceBound = false;
        Audio149644.clearPendingOperation(audio);
    }

    private final Audio149644 audio;
}
