/*
 * Runs the same scenarios against each of the nine screens, with real AudioService and
 * AudioCacheService instances bound to the screen the way the app binds them. Robolectric only
 * records startService intents, so every action (click, menu item, row tap, context item) is
 * followed by deliver. Deliver idles the main looper and hands AudioService commands to the shared
 * service instance, keeping other started intents for inspection. Assertions then read the
 * service's state and the screen's views together. Restart and rotation tests reopen the activity
 * while the same service instance lives on.
 */
package com.ralronix.kultumbulanramadhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each screen's jobs, through the screen as the app joins it: real AudioService and
 * AudioCacheService bound to it, the screen's own arrays and assets.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenTest {

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens() {
		// Each name becomes the test-name suffix and the constructor argument.
		return Arrays.asList(new Object[][] { { "Audio149527" }, { "Audio149530" }, { "Audio149565" }, { "Audio149566" }, { "Audio149644" }, { "Audio149676" }, { "Audio149680" }, { "Audio149689" }, { "Audio149694" } });
	}

	private final Class<? extends SherlockListActivity> screen;
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Intent> otherServices = new ArrayList<Intent>();
	private AudioService audio;
	private ActivityController<? extends SherlockListActivity> controller;
	private SherlockListActivity activity;

	@SuppressWarnings("unchecked")
	public ScreenTest(String screen) throws ClassNotFoundException {
		// The unchecked cast holds only if every listed name is a SherlockListActivity in this
		// package.
		this.screen = (Class<? extends SherlockListActivity>) Class.forName("com.ralronix.kultumbulanramadhan." + screen);
	}

	@Before
	public void setUp() {
		// Every media source reports a 120000 ms duration, which the screen shows as 2:00, and a
		// preparation delay of 0.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120000, 0));
		// Both services are created once per test and their binders registered, so the screen
		// binds to these same instances and the test can inspect audio directly.
		audio = Robolectric.buildService(AudioService.class).create().get();
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.onBind(null));
		// The cache service is registered for its intent as well as its component, so a bind by
		// that intent reaches this instance.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), cache.onBind(null));
		open();
	}

	private void open() {
		// setup takes the screen through create, start and resume, so deliver can pick up the
		// commands it sent while starting.
		controller = Robolectric.buildActivity(screen).setup();
		activity = controller.get();
		deliver();
	}

	/** Hands the commands the screen started to the AudioService, as the system would. */
	private void deliver() {
		// Idling first lets posted work make its startService calls. Idling again after each
		// command lets the service's callbacks reach the screen, and lets any further starts join
		// the queue being drained.
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			if (AudioService.class.getName().equals(intent.getComponent().getClassName())) {
				audio.onStartCommand(intent, 0, 1);
			} else {
				otherServices.add(intent);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void click(int id) {
		view(id).performClick();
		deliver();
	}

	private void menu(int id) {
		shadowOf(activity).clickMenuItem(id);
		deliver();
	}

	private void playRow(int row) {
		ListView list = activity.getListView();
		shadowOf(list).performItemClick(row);
		deliver();
	}

	/**
	 * Builds the context menu as a long press would, with row as both position and id. The item is
	 * found by its localized title, and the helper throws if the screen offers no such item.
	 */
	private void contextItem(int row, int titleId) {
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		activity.onCreateContextMenu(menu, activity.getListView(), new AdapterView.AdapterContextMenuInfo(null, row, row));
		String title = activity.getString(titleId);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.contentEquals(item.getTitle())) {
				activity.onContextItemSelected(item);
				deliver();
				return;
			}
		}
		throw new AssertionError("no context item " + title);
	}

	/**
	 * The resource id the shown drawable was created from tells which indicator image is
	 * displayed.
	 */
	private int shownDrawable(int id) {
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listShowsTheTracksOfTheArrays() {
		ListView list = activity.getListView();
		// Two rows are expected, one for each entry in the screen's arrays.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Part 2", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("Second part of the talk", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
	}

	@Test
	public void tappingARowPlaysIt() {
		playRow(1);
		assertEquals(PlayerState.Playing, audio.getState());
		assertEquals("Part 2", audio.getCurrentItem().getTitle());
		assertEquals("Part 2", text(R.id.track_title));
		assertEquals(View.VISIBLE, view(R.id.pause).getVisibility());
		assertEquals(View.GONE, view(R.id.play).getVisibility());
	}

	@Test
	public void pauseAndPlayButtons() {
		playRow(0);
		click(R.id.pause);
		assertEquals(PlayerState.Paused, audio.getState());
		assertEquals(View.VISIBLE, view(R.id.play).getVisibility());
		// The elapsed time blinks while paused and stays shown while playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(View.INVISIBLE, view(R.id.time_current).getVisibility());
		click(R.id.play);
		assertEquals(PlayerState.Playing, audio.getState());
		// Play resumes the paused track instead of moving to another.
		assertEquals("Part 1", audio.getCurrentItem().getTitle());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(View.VISIBLE, view(R.id.time_current).getVisibility());
	}

	@Test
	public void nextAndPreviousButtons() {
		playRow(0);
		click(R.id.next);
		assertEquals("Part 2", audio.getCurrentItem().getTitle());
		assertEquals("Part 2", text(R.id.track_title));
		click(R.id.prev);
		assertEquals("Part 1", audio.getCurrentItem().getTitle());
		assertTrue(audio.isPlaying());
	}

	@Test
	public void seekBarMovesThePlaybackAndTheTimeLabelsFollow() {
		playRow(0);
		SeekBar seekBar = (SeekBar) view(R.id.seekbar);
		// The seek bar's maximum is the 120000 ms duration.
		assertEquals(120000, seekBar.getMax());
		assertEquals("2:00", text(R.id.time_total));
		// Calls the listener directly with fromUser true, as a drag would.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 65000, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(65000, audio.getPosition());
		// 65000 ms formats as 1:05. After 2000 ms more of playback the position is 67000 ms, shown
		// as 1:07.
		assertEquals("1:05", text(R.id.time_current));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals("1:07", text(R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatAreSetAndKeptAcrossARestart() {
		playRow(0);
		// One tap on the repeat box gives ONE_TRACK, and the menu item sets ALL_TRACKS directly.
		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ONE_TRACK, audio.getRepeatMode());
		menu(R.id.repeat_mode_all);
		assertEquals(RepeatMode.ALL_TRACKS, audio.getRepeatMode());
		click(R.id.indicator_shuffle_box);
		assertEquals(PlayOrder.SHUFFLE, audio.getPlayOrder());
		assertEquals(R.drawable.ic_indicator_shuffle_on, shownDrawable(R.id.indicator_shuffle));

		// Full teardown and a fresh screen: the indicators must be rebuilt from the modes the
		// service still holds.
		controller.pause().stop().destroy();
		open();
		assertEquals(R.drawable.ic_indicator_repeat_all, shownDrawable(R.id.indicator_repeat));
		assertEquals(R.drawable.ic_indicator_shuffle_on, shownDrawable(R.id.indicator_shuffle));
		menu(R.id.shuffle_mode_off);
		assertEquals(PlayOrder.SEQUENTIAL, audio.getPlayOrder());
	}

	/**
	 * The dialog is awaited by sleeping and idling, up to 200 rounds of 10 ms, so work finishing
	 * off the main thread can post it. Requiring title_text rules out other dialogs, such as a
	 * progress dialog.
	 */
	private Dialog trackInfoDialog() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.title_text) != null) {
				return dialog;
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		throw new AssertionError("track info dialog not shown");
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void trackInfoShowsTitleAndDescription() throws InterruptedException {
		contextItem(0, R.string.audio_context_menu_track_info);
		Dialog dialog = trackInfoDialog();
		assertEquals("Part 1", text(dialog, R.id.title_text));
		assertEquals("First part of the talk", text(dialog, R.id.description_text));
		assertEquals(View.GONE, dialog.findViewById(R.id.artist_text).getVisibility());
	}

	@Test
	public void ringtoneChoicesStartTheServiceOrAreRefused() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clearing the list makes index 0 the start caused by this context item.
		otherServices.clear();
		contextItem(1, R.string.audio_context_menu_notification_sound);
		Intent started = otherServices.get(0);
		assertEquals(SetRingtoneService.class.getName(), started.getComponent().getClassName());
		assertEquals("track_2.wav", ((AudioItem) started.getParcelableExtra(SetRingtoneService.EXTRA_AUDIO_ITEM)).getUri());
		assertEquals(RingtoneManager.TYPE_NOTIFICATION, started.getIntExtra(SetRingtoneService.EXTRA_RINGTONE_TYPE, 0));
		// substring(5) drops "Audio" from the screen name, so for Audio149527 the folder must end
		// in "/playlist_615184_611519_149527".
		assertTrue(started.getStringExtra(SetRingtoneService.EXTRA_AUDIO_FOLDER).endsWith("/playlist_615184_611519_" + screen.getSimpleName().substring(5)));

		// Without external storage nothing more is started; the list size stays 1 and a toast
		// names the refused alarm sound.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		contextItem(0, R.string.audio_context_menu_alarm_sound);
		assertEquals(1, otherServices.size());
		assertEquals(activity.getString(R.string.unable_to_set_no_external_storage, activity.getString(R.string.alarm_sound)),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsTheNowPlayingText() {
		playRow(1);
		menu(R.id.share);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text is the listening_to string formatted with the playing track's title.
		assertEquals(activity.getString(R.string.listening_to, "Part 2"), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutDialogOpensFromTheMenu() {
		menu(R.id.about);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(dialog.findViewById(R.id.app_version));
	}

	@Test
	public void rotationKeepsThePlayingTrackAndTheTrackInfoDialog() throws InterruptedException {
		playRow(1);
		contextItem(1, R.string.audio_context_menu_track_info);
		trackInfoDialog();
		// recreate stands in for a rotation. The new activity must be fetched again and its start
		// commands delivered.
		controller.recreate();
		activity = controller.get();
		deliver();
		assertEquals("Part 2", audio.getCurrentItem().getTitle());
		assertTrue(audio.isPlaying());
		assertEquals("Part 2", text(R.id.track_title));
		assertEquals("Part 2", text(trackInfoDialog(), R.id.title_text));
	}

	@Test
	public void rotationWhileThePlaylistLoadsAnswersAPendingTrackInfoRequest() throws InterruptedException {
		// A no-op executor keeps AsyncTasks from ever running, so the playlist load stays pending
		// when the track info is requested.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		contextItem(0, R.string.audio_context_menu_track_info);
		Bundle state = new Bundle();
		controller.pause().stop().saveInstanceState(state).destroy();
		// Robolectric's showDialog keeps no managed dialogs: the progress dialog is saved as Android saves it.
		Bundle dialogs = new Bundle();
		// Stores the latest dialog's state under the bundle keys Activity uses for managed
		// dialogs, so the new screen restores it.
		dialogs.putBundle("android:dialog_3", ShadowDialog.getLatestDialog().onSaveInstanceState());
		dialogs.putIntArray("android:savedDialogIds", new int[] { 3 });
		state.putBundle("android:savedDialogs", dialogs);
		// Marking the status LOADING makes the new screen find the load still running when it
		// starts.
		app.getSharedPreferences("com.ralronix.kultumbulanramadhan." + screen.getSimpleName() + ".PlaylistManager", 0)
				.edit().putString("STATUS", PlaylistStatus.LOADING.name()).commit();
		controller = Robolectric.buildActivity(screen).setup(state);
		activity = controller.get();
		deliver();
		// The request made before the restart must still be answered, with the row it was made
		// for.
		assertEquals("Part 1", text(trackInfoDialog(), R.id.title_text));
	}

	@Test
	public void stopFromTheMenuStopsTheService() {
		playRow(0);
		menu(R.id.stop);
		assertEquals(PlayerState.Stopped, audio.getState());
		assertEquals(View.VISIBLE, view(R.id.play).getVisibility());
	}
}
