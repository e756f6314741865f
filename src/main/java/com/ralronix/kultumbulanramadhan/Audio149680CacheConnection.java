/*
 * Handles the binding to the cache service. On connect, it stores the service, marks it bound and
 * asks it to load this screen's cache file. On disconnect, it clears the bound flag and the
 * pending operation.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for the AudioCacheService.
 */
final class Audio149680CacheConnection implements ServiceConnection {

    final Audio149680 audio;

    Audio149680CacheConnection(Audio149680 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
        audio.cacheBound = true;
        audio.audioCacheService.requestLoad("Audio149680_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        audio.cacheBound = false;
        audio.pendingOperation = null;
    }
}
