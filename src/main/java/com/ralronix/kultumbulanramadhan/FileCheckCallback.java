/*
 * Handles the result of deleting a cached file.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * After a cached file is deleted, resets its entry so it can be downloaded again and broadcasts
 * DELETED; a file that could not be deleted is reported as an error.
 */
final class FileCheckCallback {

	private final AudioCacheService service;
	private final String fromURI;
	private final String file;

	FileCheckCallback(AudioCacheService service, String fromURI, String file) {
		this.service = service;
		this.fromURI = fromURI;
		this.file = file;
	}

	void onChecked(boolean deleted) {
		if (deleted) {
			// The entry is marked not downloaded before its status becomes READY, so anyone
			// reacting to READY sees the flag already cleared.
			this.service.setDownloaded(this.fromURI, false);
			this.service.setStatus(this.fromURI, CacheStatus.READY);
			this.service.broadcastDeleted(this.fromURI, this.file);
		} else {
			this.service.broadcastErrorFile(this.file);
		}
	}
}
