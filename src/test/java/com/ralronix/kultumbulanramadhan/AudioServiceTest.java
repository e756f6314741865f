/*
 * Runs AudioService under Robolectric's ShadowMediaPlayer, where every track lasts TRACK_MILLIS of
 * looper time. Each test sets a playlist, sends actions through onStartCommand and advances the
 * main looper so preparation and track ends happen. It then checks the state broadcasts, the
 * playlist position or the error report. The last two tests run SetRingtoneService on an asset
 * track and on a missing item.
 */
package com.ralronix.kultumbulanramadhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

	private static final int TRACK_MILLIS = 1000;

	private final Application app = RuntimeEnvironment.getApplication();
	private AudioService service;

	@Before
	public void setUp() {
		// Every data source reports a 1000 ms duration and no preparation delay, so playback
		// starts on the first looper idle and ends after 1000 ms of looper time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
		this.service = Robolectric.buildService(AudioService.class).create().get();
	}

	/**
	 * Uses the Audio149527 screen's own resource arrays and asset folder. Track index 1 is titled
	 * Part 2, and item 0 is track_1.wav.
	 */
	private Playlist screenPlaylist() {
		return new PlaylistBuilder(app).setFolder("Audio149527/playlist_615184_611519_149527")
				.addTracks(app, R.array.Audio149527_track_files, R.array.Audio149527_track_titles,
						R.array.Audio149527_track_descriptions, R.array.Audio149527_track_types)
				.build();
	}

	/**
	 * Tests pass -1 as the index for actions that take no track.
	 */
	private void send(String action, int index) {
		Intent intent = new Intent(action, null, app, AudioService.class);
		intent.putExtra(AudioService.EXTRA_TRACK_INDEX, index);
		service.onStartCommand(intent, 0, 1);
		// Idling runs the preparation and state broadcasts posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void finishTrack() {
		// Advances the clock 10 ms past the track length so the completion fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MILLIS + 10));
	}

	/**
	 * Broadcasts are kept for the whole test, so this returns every state change since setUp, in
	 * order.
	 */
	private List<String> states() {
		List<String> states = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (AudioService.BROADCAST_STATE_CHANGED.equals(intent.getAction())) {
				states.add(intent.getStringExtra(AudioService.EXTRA_STATE));
			}
		}
		return states;
	}

	@Test
	public void playingAnAssetTrackReportsPreparingPlayingAndItsTitle() {
		service.setPlaylist(screenPlaylist());
		send(service.getPlayAction(), 1);
		// Exactly two states are expected, preparation then playback, with nothing in between.
		assertEquals(List.of("Preparing", "Playing"), states());
		assertTrue(service.isPlaying());
		Intent text = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(intent.getAction())) {
				text = intent;
			}
		}
		// The last now-playing broadcast carries the title of track index 1.
		assertEquals("Part 2", text.getStringExtra(AudioService.EXTRA_NOW_PLAYING_TEXT));
		assertEquals(TRACK_MILLIS, service.getDuration());
	}

	@Test
	public void pauseThenPlayGoesOnWithTheSameTrack() {
		service.setPlaylist(screenPlaylist());
		send(service.getPlayAction(), 0);
		send(service.getPauseAction(), -1);
		assertEquals(PlayerState.Paused, service.getState());
		send(service.getPlayAction(), 0);
		assertEquals(List.of("Preparing", "Playing", "Paused", "Playing"), states());
	}

	@Test
	public void nextAtTheLastTrackFollowsTheRepeatMode() {
		Playlist playlist = screenPlaylist();
		service.setPlaylist(playlist);
		send(service.getPlayAction(), 1);
		// With the service's initial repeat mode, next at index 1, the last of the two tracks,
		// stops playback.
		send(service.getNextAction(), -1);
		assertEquals(PlayerState.Stopped, service.getState());

		// ALL_TRACKS wraps next from the last track to index 0.
		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		send(service.getPlayAction(), 1);
		send(service.getNextAction(), -1);
		assertTrue(service.isPlaying());
		assertEquals(0, playlist.getCurrentIndex());

		// ONE_TRACK replays the same index when the track ends on its own.
		service.setRepeatMode(RepeatMode.ONE_TRACK);
		finishTrack();
		assertTrue(service.isPlaying());
		assertEquals(0, playlist.getCurrentIndex());
	}

	@Test
	public void shuffledPlaylistPlaysEveryTrackOnce() {
		List<AudioItem> items = new ArrayList<AudioItem>();
		for (int i = 0; i < 8; i++) {
			// Eight remote FILE tracks with distinct URIs; the shadow player opens them without
			// any network.
			items.add(new AudioItem("http://127.0.0.1/" + i + ".mp3", "T" + i, null, TrackType.FILE, null, null, null));
		}
		Playlist playlist = new Playlist("id", null, new ArrayList<AudioItem>(items));
		playlist.setPlayOrder(PlayOrder.SHUFFLE);
		playlist.shuffle();
		// Checks that shuffle really changed the order before playback starts.
		assertFalse(playlist.getTracks().equals(items));
		service.setPlaylist(playlist);
		send(service.getPlayAction(), 0);
		Set<String> played = new HashSet<String>();
		// Each finishTrack ends the current track, and the loop ends once the service stops after
		// the last shuffled track. Eight distinct URIs then mean each track played once.
		while (service.isPlaying()) {
			played.add(service.getCurrentItem().getUri());
			finishTrack();
		}
		assertEquals(8, played.size());
	}

	@Test
	public void trackThatFailsToOpenReportsAnError() {
		String uri = "http://127.0.0.1/missing.mp3";
		// Makes opening this data source throw, with the message the error broadcast must carry.
		ShadowMediaPlayer.addException(DataSource.toDataSource(uri), new IOException("cannot open"));
		List<AudioItem> items = new ArrayList<AudioItem>();
		items.add(new AudioItem(uri, "T", null, TrackType.FILE, null, null, null));
		service.setPlaylist(new Playlist("id", null, items));
		send(service.getPlayAction(), 0);
		// The error must be the last broadcast sent, and it must leave the service stopped.
		Intent error = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(AudioService.BROADCAST_ERROR, error.getAction());
		assertEquals("cannot open", error.getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
		assertEquals(PlayerState.Stopped, service.getState());
	}

	/**
	 * The folder must match the playlist's asset folder, since SetRingtoneService opens folder/uri
	 * in the assets.
	 */
	private Intent ringtoneIntent(AudioItem item) {
		return new Intent(app, SetRingtoneService.class)
				.putExtra(SetRingtoneService.EXTRA_AUDIO_ITEM, item)
				.putExtra(SetRingtoneService.EXTRA_AUDIO_FOLDER, "Audio149527/playlist_615184_611519_149527")
				.putExtra(SetRingtoneService.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
	}

	@Test
	public void assetTrackBecomesTheDefaultRingtone() throws IOException {
		// handleIntent runs onHandleIntent synchronously. The row it makes must be the default
		// ringtone, hold the asset's exact bytes and have IS_RINGTONE set to 1.
		Robolectric.buildIntentService(SetRingtoneService.class, ringtoneIntent(screenPlaylist().getItem(0))).create().handleIntent();
		assertEquals(SetRingtoneService.BROADCAST_RINGTONE_SET, shadowOf(app).getBroadcastIntents().get(0).getAction());
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
		InputStream copy = app.getContentResolver().openInputStream(ringtone);
		InputStream asset = app.getAssets().open("Audio149527/playlist_615184_611519_149527/track_1.wav");
		assertArrayEquals(asset.readAllBytes(), copy.readAllBytes());
		Cursor cursor = app.getContentResolver().query(ringtone, new String[] { MediaStore.Audio.AudioColumns.IS_RINGTONE }, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals(1, cursor.getInt(0));
	}

	@Test
	public void missingItemReportsAnError() {
		// A null item takes the early path, and the only broadcast is ERROR.
		Robolectric.buildIntentService(SetRingtoneService.class, ringtoneIntent(null)).create().handleIntent();
		assertEquals(SetRingtoneService.BROADCAST_ERROR, shadowOf(app).getBroadcastIntents().get(0).getAction());
	}
}
