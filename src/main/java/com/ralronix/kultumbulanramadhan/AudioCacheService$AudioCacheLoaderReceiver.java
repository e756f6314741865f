package com.ralronix.kultumbulanramadhan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Installs the cache reported by AudioCacheLoader. It acts only on reports for
 * service.loadingFile.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver  {

	final AudioCacheService service;
	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		this.service = service;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.ralronix.kultumbulanramadhan.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (filename == null || !filename.equals(service.loadingFile)) return; // this is a delayed report of someone else's loaded file
			// The loaded file becomes the save target for the next requestLoad and for onDestroy.
			service.pendingSaveFile = filename;
			AudioCacheMap audioCache = (AudioCacheMap) intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
			// Replaces the whole cache, so status changes made to the old map during the load are
			// dropped.
			service.cache = audioCache;
			if (filename.equals(service.pendingLoadFile)) service.pendingLoadFile = "";
			// The new map needs its own listener.
			audioCache.setListener(new CacheListener(service));
			service.broadcastLoaded(filename);
			service.loading = false;
			service.loadingFile = "";
		} else if ("com.ralronix.kultumbulanramadhan.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (filename == null || !filename.equals(service.loadingFile)) return; // this is a delayed report of someone else's loaded file
			service.broadcastCancelled(filename);
			service.loading = false;
			service.loadingFile = "";
		} else if ("com.ralronix.kultumbulanramadhan.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (filename == null || !filename.equals(service.loadingFile)) return; // this is a delayed report of someone else's loaded file
			service.broadcastError();
			service.loading = false;
			service.loadingFile = "";
		} 
	}
}
