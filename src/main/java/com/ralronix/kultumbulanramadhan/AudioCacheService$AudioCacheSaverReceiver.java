package com.ralronix.kultumbulanramadhan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Clears the save state, then starts any load deferred by requestLoad. This happens whether the
 * save succeeded, was cancelled or failed, so a failed save never blocks the waiting load.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver  {
	final AudioCacheService service;
	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		this.service = service;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.ralronix.kultumbulanramadhan.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			// Reports for other filenames are dropped, including reports for a save that a later
			// request replaced.
			if (filename == null || !filename.equals(service.savingFile)) return; // this is a delayed report of someone else's saved file
			service.broadcastSaved(filename);
			service.saving = false;
			service.savingFile = "";
			if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
				service.loadCache(service.pendingLoadFile);
				service.pendingLoadFile = "";
			}
		} else if ("com.ralronix.kultumbulanramadhan.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (filename == null || !filename.equals(service.savingFile)) return; // this is a delayed report of someone else's saved file
			service.broadcastCancelled(filename);
			service.saving = false;
			service.savingFile = "";
			if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
				service.loadCache(service.pendingLoadFile);
				service.pendingLoadFile = "";
			}
		} else if ("com.ralronix.kultumbulanramadhan.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (filename == null || !filename.equals(service.savingFile)) return; // this is a delayed report of someone else's saved file
			service.broadcastError();
			service.saving = false;
			service.savingFile = "";
			if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
				service.loadCache(service.pendingLoadFile);
				service.pendingLoadFile = "";
			}
		} 
	}
}
