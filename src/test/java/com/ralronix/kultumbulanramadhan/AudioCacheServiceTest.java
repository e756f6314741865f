/*
 * Drives AudioCacheService directly against a local HTTP server. Commands go straight to
 * onStartCommand, the IntentServices it starts are run by hand with their intents, and the main
 * looper is idled so their reports reach the service. The tests cover a download then delete, a
 * failed download, a download while offline, and switching between per-screen cache files.
 */
package com.ralronix.kultumbulanramadhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

	/**
	 * Any fixed bytes would do; only their length is compared with the cached file.
	 */
	private static final byte[] AUDIO = "RIFF fake audio bytes".getBytes();

	private final Application app = RuntimeEnvironment.getApplication();
	private AudioCacheService service;
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		this.service = Robolectric.buildService(AudioCacheService.class).create().get();
		// Port 0 lets the system pick a free port; base is built from the real port after start.
		this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		this.server.createContext("/track.mp3", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
			exchange.sendResponseHeaders(200, AUDIO.length);
			OutputStream os = exchange.getResponseBody();
			os.write(AUDIO);
			os.close();
		});
		this.server.createContext("/broken.mp3", exchange -> {
			// A 500 with length -1 sends no body, so the download fails after the connection
			// succeeds.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		this.server.start();
		this.base = "http://127.0.0.1:" + this.server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		this.server.stop(0);
	}

	private void command(String action, String uri) {
		// Calls onStartCommand itself, so the command reaches the service at once without going
		// through the system.
		Intent intent = new Intent(action, null, app, AudioCacheService.class);
		intent.putExtra(AudioCacheService.FROM_URI, uri);
		service.onStartCommand(intent, 0, 1);
	}

	/** Runs the next service the cache service started, as the system would, and delivers its reports. */
	private <T extends IntentService> void runStarted(Class<T> type) {
		// Fails if the next started service is of another type. handleIntent then runs
		// onHandleIntent on the test thread, and idling the main looper delivers whatever it
		// posted back.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(type.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(type, started).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void downloadThenDeleteLeavesTheCacheAsBefore() throws Exception {
		String uri = base + "/track.mp3";
		command(AudioCacheService.ACTION_DOWNLOAD, uri);
		runStarted(FileDownloader.class);
		File file = new File(service.getFilePath(uri));
		assertTrue(service.isCached(uri));
		assertEquals(CacheStatus.DOWNLOADED, service.getStatus(uri));
		assertEquals(AUDIO.length, file.length());

		command(AudioCacheService.ACTION_DELETE, uri);
		// Deletion completes asynchronously. This polls up to 200 times with 10 ms sleeps, about 2
		// s, idling the looper each round until isCached turns false.
		for (int i = 0; i < 200 && service.isCached(uri); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(file.exists());
		assertFalse(service.isCached(uri));
		// After deletion, the entry goes back to READY rather than being dropped.
		assertEquals(CacheStatus.READY, service.getStatus(uri));
	}

	@Test
	public void serverErrorLeavesNoPartialFile() {
		String uri = base + "/broken.mp3";
		command(AudioCacheService.ACTION_DOWNLOAD, uri);
		runStarted(FileDownloader.class);
		assertEquals(CacheStatus.ERROR, service.getStatus(uri));
		assertFalse(service.isCached(uri));
		// The cache folder must be empty, so a failed download leaves no partial file behind.
		assertEquals(0, new File(service.getFilePath(uri)).getParentFile().list().length);
	}

	@Test
	public void offlineDownloadIsNotStarted() {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, download refuses at once, starts no service and records no
		// status.
		shadowOf(manager).setActiveNetworkInfo(null);
		assertFalse(service.download(base + "/track.mp3", false, false));
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(CacheStatus.NONE, service.getStatus(base + "/track.mp3"));
	}

	@Test
	public void eachScreenGetsItsOwnMapBack() {
		String uri = base + "/track.mp3";
		service.requestLoad("Audio149527_cache.dat");
		runStarted(AudioCacheLoader.class);
		service.setStatus(uri, CacheStatus.READY);
		service.setDownloaded(uri, true);

		service.requestLoad("Audio149530_cache.dat");
		runStarted(AudioCacheSaver.class);
		runStarted(AudioCacheLoader.class);
		assertFalse(service.contains(uri));

		service.requestLoad("Audio149527_cache.dat");
		runStarted(AudioCacheSaver.class);
		runStarted(AudioCacheLoader.class);
		assertTrue(service.isCached(uri));
		assertEquals(CacheStatus.READY, service.getStatus(uri));
	}
}
