/*
 * Once bound, it stores the AudioCacheService on the activity, sets cacheBound and requests
 * Audio149527_cache.dat. On disconnect it clears both, so the activity must check cacheService for
 * null.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio149527 to the cache service and asks it to load this activity's own cache file.
 */
final class Audio149527CacheConnection implements ServiceConnection {
	final Audio149527 activity;
	Audio149527CacheConnection(Audio149527 activity) {
		this.activity = activity;
	}
	@Override
	public void onServiceConnected(ComponentName className, IBinder iservice) {
		// The cast expects a ServiceBinder; any other binder throws ClassCastException.
		activity.cacheService = (AudioCacheService) ((ServiceBinder) iservice).getService();
		activity.cacheBound = true;
		activity.cacheService.requestLoad("Audio149527_cache.dat");
	}
	@Override
	public void onServiceDisconnected(ComponentName className) {
		activity.cacheBound = false;
		activity.cacheService = null;
	}
}
