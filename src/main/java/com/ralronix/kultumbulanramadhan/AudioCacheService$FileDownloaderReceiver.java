package com.ralronix.kultumbulanramadhan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver to respond to changes in downloader status
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver  {
	/**
	 * Copies FileDownloader progress into the cache and broadcasts it again. Reports for URIs the
	 * cache does not contain are dropped, so the downloader never creates entries.
	 */
	final AudioCacheService service;
	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		this.service = service;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.ralronix.kultumbulanramadhan.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			String fromURI = intent.getStringExtra(AudioCacheService.FROM_URI);
			if (fromURI == null || fromURI.length()==0) return;
			if (!service.cache.contains(fromURI)) return;
			String filePath = intent.getStringExtra(AudioCacheService.TO_PATH);
			service.cache.setStatus(fromURI, CacheStatus.DOWNLOADING);
			service.broadcastDownloading(fromURI, filePath);
		} 
		if ("com.ralronix.kultumbulanramadhan.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			String fromURI = intent.getStringExtra(AudioCacheService.FROM_URI);
			if (fromURI == null || fromURI.length()==0) return;
			if (!service.cache.contains(fromURI)) return;
			String filePath = intent.getStringExtra(AudioCacheService.TO_PATH);
			service.cache.setDownloaded(fromURI, true);
			service.cache.setStatus(fromURI, CacheStatus.DOWNLOADED);
			// autoPlay is carried over from the download request so a listener can start playback.
			boolean autoPlay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
			service.broadcastDownloaded(fromURI, filePath, autoPlay);
		} else if ("com.ralronix.kultumbulanramadhan.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromURI = intent.getStringExtra(AudioCacheService.FROM_URI);
			if (fromURI == null || fromURI.length()==0) return;
			if (!service.cache.contains(fromURI)) return;
			// A cancelled download only changes the status. Nothing is broadcast from here.
			service.cache.setStatus(fromURI, CacheStatus.CANCELLED);
		} else if ("com.ralronix.kultumbulanramadhan.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromURI = intent.getStringExtra(AudioCacheService.FROM_URI);
			if (fromURI == null || fromURI.length()==0) return;
			if (!service.cache.contains(fromURI)) return;
			// The status is set to ERROR before listeners are told.
			service.cache.setStatus(fromURI, CacheStatus.ERROR);
			String message = intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
			if (message == null || message.length()==0) {
				service.broadcastError();
			} else {
				service.broadcastErrorMessage(fromURI, message);
			}
		} 
	}
}
