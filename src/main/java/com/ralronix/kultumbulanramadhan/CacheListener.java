/*
 * Turns cache status events into broadcasts: the URI is dropped and only the file path and status
 * reach AudioCacheService.broadcastStatusChange.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * Passes each status change of the cache on as the service's STATUS_CHANGE broadcast.
 */
final class CacheListener implements AudioCacheListener {

	private final AudioCacheService service;

	CacheListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String fromURI, String filePath, CacheStatus status) {
		this.service.broadcastStatusChange(filePath, status);
	}
}
