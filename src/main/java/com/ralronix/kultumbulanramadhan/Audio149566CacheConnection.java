/*
 * Stores the AudioCacheService taken from the binder in Audio149566, sets serviceBound and
 * requests the cache load; a disconnect clears both the flag and the reference.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio149566 to the AudioCacheService and loads its cache from Audio149566_cache.dat.
 */
final class Audio149566CacheConnection implements ServiceConnection {

    Audio149566CacheConnection(Audio149566 audioActivity149566) {
        audio = audioActivity149566;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder localbinder) {
        // The binder must be a ServiceBinder holding an AudioCacheService, or these casts throw
        // ClassCastException.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) localbinder).getService();
        audio.serviceBound = true;
        audio.audioCacheService.requestLoad("Audio149566_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        audio.serviceBound = false;
        audio.audioCacheService = null;
    }

    private final Audio149566 audio;
}
