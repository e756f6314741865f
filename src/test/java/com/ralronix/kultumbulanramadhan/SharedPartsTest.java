/*
 * Checks two parts that work beside the screens. For MetadataFetchTask, a live stream's status
 * page is served from a local HttpServer, and the task's callbacks are collected while the test
 * thread polls the main looper. For ShareActionProvider, one share target is registered with the
 * package manager, and the test checks that its submenu lists that target and that picking it
 * starts that activity with the share extras.
 */
package com.ralronix.kultumbulanramadhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.actionbarsherlock.internal.view.menu.SubMenuWrapper;
import com.actionbarsherlock.view.SubMenu;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboSubMenu;

import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs a live stream's status lookup against a page served on 127.0.0.1 and returns what it reported. */
	private Object[] fetchStatus(String page) throws Exception {
		// Only /7.html is served while the task is given a /stream URL, so a parsed result shows
		// the task requested that path on the same server.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/7.html", exchange -> {
			byte[] body = page.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		});
		server.start();
		// Slot 0 holds the LoadResult or the failing URL, and slot 1 the error code. Polling stops
		// once slot 0 is set, or after 500 rounds of 10 ms, leaving nulls for the assertions to
		// fail on.
		final Object[] reported = new Object[2];
		try {
			new MetadataFetchTask(new AudioLoadListener() {
				@Override
				public void onResult(LoadResult result) {
					reported[0] = result;
				}

				@Override
				public void onError(String url, int code) {
					reported[0] = url;
					reported[1] = code;
				}
			}).execute("http://127.0.0.1:" + server.getAddress().getPort() + "/stream");
			for (int i = 0; i < 500 && reported[0] == null; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			server.stop(0);
		}
		return reported;
	}

	@Test
	public void streamStatusPageIsReadOrReportedAsNotOne() throws Exception {
		// From "12,1,40,100,9,128,..." the test expects 12 as current listeners, 1 as status, 9 as
		// unique listeners and 128 as bitrate. The rest, commas included, becomes the title.
		LoadResult result = (LoadResult) fetchStatus("<html><body>12,1,40,100,9,128,Talk, part one</body></html>")[0];
		assertEquals(12, result.getCurrentListeners());
		assertEquals(1, result.getStatus());
		assertEquals(9, result.getUniqueListeners());
		assertEquals(128, result.getBitrate());
		assertEquals("Talk, part one", result.getSongTitle());

		// A page without the comma list reaches onError with ERROR_NOT_A_STATUS_PAGE and the URL
		// the task was given.
		Object[] error = fetchStatus("<html>not a status page</html>");
		assertEquals(MetadataFetchTask.ERROR_NOT_A_STATUS_PAGE, error[1]);
		assertEquals(true, ((String) error[0]).endsWith("/stream"));
	}

	@Test
	public void shareSubMenuListsTheTargetsAndStartsTheChosenOne() {
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Listening to Part 1");
		ResolveInfo target = new ResolveInfo();
		target.activityInfo = new ActivityInfo();
		target.activityInfo.packageName = "org.example.messages";
		target.activityInfo.name = "org.example.messages.Compose";
		target.nonLocalizedLabel = "Messages";
		// Registered for this exact intent, the target is the package manager's only answer, and
		// its nonLocalizedLabel becomes the menu title.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(share, target);

		// The menu inflater hands the provider the screen as its context.
		Activity screen = Robolectric.buildActivity(Activity.class).create().get();
		ShareActionProvider provider = new ShareActionProvider(screen);
		provider.setShareHistoryFileName("share_history.xml");
		provider.setShareIntent(share);
		// The Robolectric submenu is wrapped so the provider receives ActionBarSherlock's SubMenu
		// type.
		SubMenu menu = new SubMenuWrapper(new RoboSubMenu(app));
		provider.onPrepareSubMenu(menu);
		assertEquals(1, menu.size());
		assertEquals("Messages", menu.getItem(0).getTitle().toString());

		provider.onMenuItemClick(menu.getItem(0));
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals("org.example.messages.Compose", started.getComponent().getClassName());
		assertEquals("Listening to Part 1", started.getStringExtra(Intent.EXTRA_TEXT));
		// Exactly one activity is started for one click.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
