/*
 * Tracks Audio149565's binding to the AudioCacheService. On connect it takes the service from the
 * binder, marks the cache as bound and asks the service to load Audio149565_cache.dat. On
 * disconnect it clears both again, so isCacheBound and audioCacheService always change together.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Called when the AudioCacheService is connected or disconnected.
 */
final class Audio149565CacheConnection
        implements ServiceConnection {

    Audio149565CacheConnection(Audio149565 audioActivity149565) {
        audio = audioActivity149565;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder localbinder) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService. The cache is then
        // loaded from Audio149565_cache.dat.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) localbinder).getService();
        audio.isCacheBound = true;
        audio.audioCacheService.requestLoad("Audio149565_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // On disconnect the bound flag drops and cached state is cleared, but audioCacheService
        // keeps its reference.
        audio.isCacheBound = false;
        // From here on audioCacheService is null, so any code that uses it after a disconnect must
        // check for null.
        audio.audioCacheService = null;
    }

    private final Audio149565 audio;
}
