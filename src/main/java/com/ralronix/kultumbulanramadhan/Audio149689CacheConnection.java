/*
 * Binds Audio149689 to AudioCacheService. On connect it stores the service, sets cacheBound and
 * asks for Audio149689_cache.dat; on disconnect it clears the flag and drops metadataTask.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the cache service; loading the cache file starts as soon as it binds.
 */
final class Audio149689CacheConnection implements ServiceConnection {
    final Audio149689 player;

    Audio149689CacheConnection(Audio149689 playerActivity) {
        this.player = playerActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is cast to ServiceBinder, so the bound service must return that binder type;
        // the result of getService is then cast to AudioCacheService.
        this.player.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.player.cacheBound = true;
        // The cache is requested right after binding, before any status pass can read it.
        this.player.cacheService.requestLoad("Audio149689_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Losing the service clears cacheBound first, before the follow-up calls run.
        this.player.cacheBound = false;
        // This only drops the activity's reference; the task itself is not cancelled here.
        this.player.metadataTask = null;
    }
}
