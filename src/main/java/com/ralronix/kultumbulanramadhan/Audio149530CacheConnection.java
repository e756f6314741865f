/*
 * Once bound, it stores the AudioCacheService on the activity, sets cacheBound and requests
 * Audio149530_cache.dat. On disconnect it clears both, so the activity must check cacheService for
 * null before using it.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio149530 to the cache service and asks it to load this activity's own cache file.
 */
final class Audio149530CacheConnection implements ServiceConnection {
	final Audio149530 activity;
	Audio149530CacheConnection(Audio149530 activity) {
		this.activity = activity;
	}
	@Override
	public void onServiceConnected(ComponentName className, IBinder iservice) {
		// The cast expects a ServiceBinder; any other binder throws ClassCastException.
		activity.cacheService = (AudioCacheService) ((ServiceBinder) iservice).getService();
		activity.cacheBound = true;
		activity.cacheService.requestLoad("Audio149530_cache.dat");
	}
	@Override
	public void onServiceDisconnected(ComponentName className) {
		// cacheBound tracks only this binding; the service is dropped on every disconnect.
		activity.cacheBound = false;
		activity.cacheService = null;
	}
}
