/*
 * Tests the playlist side of the app under Robolectric without any screen. Each manager is driven
 * as an IntentService: the run helper builds it with one LOAD, EXPAND or CANCEL intent and handles
 * that intent on the test thread. Results are read back from the saved status and the static
 * current playlist. The playlist file lives in the app's private files, and each LOAD overwrites
 * the status left by the one before. Parcel round trips and remote M3U expansion are checked
 * against AudioItem and PlaylistBuilder directly, with a local HttpServer standing in for the
 * remote list.
 */
package com.ralronix.kultumbulanramadhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlaylistModelTest {

	private static final String PREFIX = "com.ralronix.kultumbulanramadhan.";
	/**
	 * Extra keys carry no screen name, while action names do, so every manager reads the same
	 * extra keys; the loop over all managers below depends on this.
	 */
	private static final String EXTRA = PREFIX + "PlaylistManager.extra.";
	private static final String ACTION = PREFIX + "Audio149527.PlaylistManager.action.";
	private static final String FILE = "Audio149527_playlist.json";

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds, creates and handles exactly one intent synchronously, so the status and current
	 * playlist can be read as soon as it returns.
	 */
	private IntentServiceController<Audio149527_PlaylistManager> run(Intent intent) {
		IntentServiceController<Audio149527_PlaylistManager> controller =
				Robolectric.buildIntentService(Audio149527_PlaylistManager.class, intent).create();
		controller.handleIntent();
		return controller;
	}

	private Intent intent(String action) {
		return new Intent(ACTION + action, null, app, Audio149527_PlaylistManager.class);
	}

	/**
	 * The JSON timestamp is the current time minus ageMillis, so 60000 gives a file one minute old
	 * and a negative age puts the timestamp in the future. Mode 0 overwrites any earlier file.
	 */
	private PlaylistStatus loadWithAge(long ageMillis) throws Exception {
		FileOutputStream out = app.openFileOutput(FILE, 0);
		out.write(("{\"timestamp\":" + (System.currentTimeMillis() - ageMillis)
				+ ",\"id\":\"f\",\"repeatMode\":\"OFF\",\"playOrder\":\"SEQUENTIAL\",\"tracks\":[]}").getBytes("UTF-8"));
		out.close();
		run(intent("LOAD").putExtra(EXTRA + "FILENAME", FILE));
		return Audio149527_PlaylistManager.readStatus(app);
	}

	@Test
	public void loadTellsFreshStaleAndMissingFilesApart() throws Exception {
		// 60000 ms is one minute and 90000000 ms is 25 hours. A timestamp one minute ahead of now
		// is also expected to read as STALE rather than FRESH.
		assertEquals(PlaylistStatus.FRESH, loadWithAge(60000L));
		assertEquals(PlaylistStatus.STALE, loadWithAge(90000000L));
		assertEquals(PlaylistStatus.STALE, loadWithAge(-60000L));
		// With the file gone, the same LOAD must report NOT_FOUND, not the STALE left by the step
		// before.
		app.deleteFile(FILE);
		run(intent("LOAD").putExtra(EXTRA + "FILENAME", FILE));
		assertEquals(PlaylistStatus.NOT_FOUND, Audio149527_PlaylistManager.readStatus(app));
	}

	@Test
	public void aFileThatIsNoPlaylistEndsEveryManagersLoadAsAnError() throws Exception {
		FileOutputStream out = app.openFileOutput(FILE, 0);
		out.write("not a playlist".getBytes("UTF-8"));
		out.close();
		// Each manager class is found by reflection from its screen name and must reject the same
		// non-JSON file. The status is read straight from that manager's own preferences as an
		// enum name, and the screen name labels any failing assertion.
		for (String screen : new String[] { "Audio149527", "Audio149530", "Audio149565", "Audio149566", "Audio149644",
				"Audio149676", "Audio149680", "Audio149689", "Audio149694" }) {
			Class<? extends IntentService> manager = Class.forName(PREFIX + screen + "_PlaylistManager").asSubclass(IntentService.class);
			Robolectric.buildIntentService(manager, new Intent(PREFIX + screen + ".PlaylistManager.action.LOAD", null, app, manager)
					.putExtra(EXTRA + "FILENAME", FILE)).create().handleIntent();
			assertEquals(screen, PlaylistStatus.ERROR_LOADING.name(),
					app.getSharedPreferences(PREFIX + screen + ".PlaylistManager", 0).getString("STATUS", null));
		}
	}

	/**
	 * Passes the resource ids of four parallel arrays, plus SAVE_AFTER_EXPANDING, so the expanded
	 * playlist is also written to FILE.
	 */
	private Intent expandIntent() {
		return intent("EXPAND")
				.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio149527_track_files)
				.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio149527_track_titles)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio149527_track_descriptions)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio149527_track_types)
				.putExtra(EXTRA + "FILENAME", FILE)
				.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
	}

	@Test
	public void expandedPlaylistIsSavedAndLoadsBackTheSame() {
		// The expand works on this static current playlist: its folder and repeat mode must
		// survive the expand, save and load that follow.
		Audio149527_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app)
				.setFolder("Audio149527/playlist_615184_611519_149527").setRepeatMode(RepeatMode.ALL_TRACKS).build());
		run(expandIntent());
		assertEquals(PlaylistStatus.SAVED, Audio149527_PlaylistManager.readStatus(app));
		Playlist expanded = Audio149527_PlaylistManager.getCurrentPlaylist();
		assertEquals(2, expanded.size());

		// Clearing the static playlist means the one read after LOAD can only have come from the
		// file just saved.
		Audio149527_PlaylistManager.setCurrentPlaylist(null);
		run(intent("LOAD").putExtra(EXTRA + "FILENAME", FILE));
		Playlist loaded = Audio149527_PlaylistManager.getCurrentPlaylist();
		assertEquals(PlaylistStatus.FRESH, Audio149527_PlaylistManager.readStatus(app));
		assertTrue(loaded.hasSameOrder(expanded));
		assertEquals("Part 2", loaded.getItem(1).getTitle());
		assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());
		assertTrue(loaded.isSamePlaylist(expanded));
	}

	@Test
	public void cancelEndsAnExpandAsCancelled() {
		Audio149527_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app).setFolder("f").build());
		IntentServiceController<Audio149527_PlaylistManager> controller =
				Robolectric.buildIntentService(Audio149527_PlaylistManager.class, expandIntent()).create();
		// CANCEL goes through onStartCommand before the queued EXPAND is handled. The expand then
		// runs with the cancel already seen and is expected to end in an error broadcast.
		controller.get().onStartCommand(intent("CANCEL"), 0, 1);
		controller.handleIntent();
		Intent error = shadowOf(app).getBroadcastIntents().get(0);
		// The expected action is ACTION with "action." swapped for "broadcast.ERROR", giving
		// PREFIX + "Audio149527.PlaylistManager.broadcast.ERROR".
		assertEquals(ACTION.replace("action.", "broadcast.ERROR"), error.getAction());
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING.name(), error.getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void audioItemSurvivesAParcel() {
		AudioItem item = new AudioItem("http://h/a.mp3", "A", "d", TrackType.FILE, "B", null, "2");
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(item, 0);
		// Rewinds the parcel before reading; without this the read would start after the written
		// data.
		parcel.setDataPosition(0);
		AudioItem copy = parcel.readParcelable(AudioItem.class.getClassLoader());
		assertTrue(copy.isSameItem(item));
		assertEquals("B", copy.getArtist());
		// A null album must come back as null and not as an empty string.
		assertNull(copy.getAlbum());
		assertTrue(copy.isDownloadable());
	}

	/**
	 * addTracks takes parallel arrays, so a single track needs one-element arrays.
	 */
	private static String[] one(String value) {
		return new String[] { value };
	}

	@Test
	public void remotePlaylistEntryIsExpandedIntoItsTracks() throws Exception {
		// Port 0 lets the system choose a free port. The body has an EXTINF title line, a relative
		// entry, a blank line and an absolute URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/list.m3u", exchange -> {
			byte[] body = "#EXTM3U\n#EXTINF:-1,First\none.mp3\n\nhttp://127.0.0.1/two.mp3\n".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/list.m3u";
			Playlist playlist = new PlaylistBuilder("id", null).withTracks(new ArrayList<AudioItem>())
					.addTracks(one(url), one("List"), one("desc"), one("playlist")).build();
			// Two tracks show the blank line was skipped. The relative entry must be resolved
			// against the list's own URL and take the "First" title from the EXTINF line.
			assertEquals(2, playlist.size());
			assertEquals("First", playlist.getItem(0).getTitle());
			assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/one.mp3", playlist.getItem(0).getUri());
			assertEquals("http://127.0.0.1/two.mp3", playlist.getItem(1).getUri());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void unreachableRemotePlaylistBuildsNothing() throws Exception {
		// Binding port 0 and closing the socket at once leaves a port with nothing listening, so
		// the fetch is refused.
		ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int port = socket.getLocalPort();
		socket.close();
		PlaylistBuilder builder = new PlaylistBuilder("id", null)
				.addTracks(one("http://127.0.0.1:" + port + "/list.m3u"), one("t"), one("d"), one("playlist"));
		// A failed fetch makes build return null while isCancelled stays false, so a failure is
		// kept apart from a cancel.
		assertNull(builder.build());
		assertTrue(!builder.isCancelled());
	}
}
