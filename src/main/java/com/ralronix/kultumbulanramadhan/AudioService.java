/*
 * Keeps one MediaPlayer, one current item and one PlayerState, and changes them only through play,
 * stop and setState. Commands arrive as start intents in onStartCommand. Bound screens call the
 * getters and setters directly. Every state change is mirrored into the playlist and broadcast,
 * and while the state is Playing a Handler loop broadcasts the position once a second. The
 * player's callbacks then take over: onPrepared starts playback, onCompletion moves the playlist
 * on, and onError tears the player down and reports.
 */
package com.ralronix.kultumbulanramadhan;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Plays the items of one playlist with a MediaPlayer. The screens bind it to read its state and
 * start it with one action per command; it reports back by broadcast. Asset items are opened from
 * the playlist's folder in the assets, downloaded items from the audio cache, the others from
 * their URI.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	static final String ACTION_START = "com.ralronix.kultumbulanramadhan.audio.action.START";
	static final String ACTION_PLAY = "com.ralronix.kultumbulanramadhan.audio.action.PLAY";
	static final String ACTION_PAUSE = "com.ralronix.kultumbulanramadhan.audio.action.PAUSE";
	static final String ACTION_STOP = "com.ralronix.kultumbulanramadhan.audio.action.STOP";
	static final String ACTION_NEXT = "com.ralronix.kultumbulanramadhan.audio.action.NEXT";
	static final String ACTION_PREVIOUS = "com.ralronix.kultumbulanramadhan.audio.action.PREVIOUS";

	/**
	 * Every broadcast gets CATEGORY_DEFAULT through broadcast(), so receivers must match that
	 * category.
	 */
	static final String BROADCAST_STATE_CHANGED = "com.ralronix.kultumbulanramadhan.broadcast.STATE_CHANGED";
	static final String BROADCAST_POSITION_CHANGED = "com.ralronix.kultumbulanramadhan.broadcast.POSITION_CHANGED";
	static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.ralronix.kultumbulanramadhan.broadcast.NOW_PLAYING_TEXT_CHANGED";
	static final String BROADCAST_TRACK_CHANGED = "com.ralronix.kultumbulanramadhan.broadcast.TRACK_CHANGED";
	static final String BROADCAST_ERROR = "com.ralronix.kultumbulanramadhan.broadcast.ERROR";

	static final String EXTRA_TRACK_INDEX = "com.ralronix.kultumbulanramadhan.extra.TRACK_INDEX";
	static final String EXTRA_STATE = "com.ralronix.kultumbulanramadhan.extra.STATE";
	static final String EXTRA_PLAYER_TYPE = "com.ralronix.kultumbulanramadhan.extra.PLAYER_TYPE";
	static final String EXTRA_SEEK_POSITION = "com.ralronix.kultumbulanramadhan.extra.SEEK_POSITION";
	static final String EXTRA_NOW_PLAYING_TEXT = "com.ralronix.kultumbulanramadhan.extra.NOW_PLAYING_TEXT";
	static final String EXTRA_ERROR_MESSAGE = "com.ralronix.kultumbulanramadhan.extra.ERROR_MESSAGE";

	static final String SHARED_PREFERENCES_FILE = "com.ralronix.kultumbulanramadhan.AudioService";

	/** Position reports go out this often while playing. */
	private static final long POSITION_INTERVAL_MILLIS = 1000L;

	/**
	 * Created when the service is constructed, so the position loop runs on that thread's looper.
	 */
	private final Handler handler = new Handler();
	private final Runnable positionReporter = new Runnable() {
		@Override
		public void run() {
			// The loop ends by itself once the state leaves Playing. setState also removes pending
			// runs, so only one chain is ever scheduled.
			if (isPlaying()) {
				Intent position = broadcast(BROADCAST_POSITION_CHANGED);
				position.putExtra(EXTRA_SEEK_POSITION, getPosition());
				sendBroadcast(position);
				AudioService.this.handler.postDelayed(this, POSITION_INTERVAL_MILLIS);
			}
		}
	};

	private Playlist playlist;
	private MediaPlayer player;
	private AudioItem currentItem;
	private PlayerState state = PlayerState.Stopped;
	/**
	 * Used only while no playlist is set; once one is, getRepeatMode reads the playlist's mode
	 * instead.
	 */
	private RepeatMode repeatMode = RepeatMode.OFF;
	private boolean autoPlay;
	/** The downloaded copy the current track plays from, or null. */
	private File cachedFile;

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is treated as an intent with no action, so nothing is done.
		String action = intent != null ? intent.getAction() : null;
		if (ACTION_PLAY.equals(action)) {
			// A missing index arrives as -1 and is passed to play, which stops unless the playlist
			// accepts that index.
			int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
			// The play button sends the current index: a paused track then goes on where it was.
			if (this.state == PlayerState.Paused && this.playlist != null && this.playlist.isCurrentIndex(index)
					&& AudioItem.isSameItem(this.currentItem, this.playlist.getCurrentItem())) {
				// Resumes the already prepared player without preparing it again, keeping the
				// position.
				this.player.start();
				setState(PlayerState.Playing);
			} else {
				play(index);
			}
		} else if (ACTION_PAUSE.equals(action)) {
			// Only a playing track can be paused; a PAUSE sent while Preparing is ignored.
			if (this.state == PlayerState.Playing) {
				this.player.pause();
				setState(PlayerState.Paused);
			}
		} else if (ACTION_STOP.equals(action)) {
			stop();
			// STOP also ends the service, whereas the end of a playlist through NEXT only stops
			// the player.
			stopSelf();
		} else if (ACTION_NEXT.equals(action)) {
			// The playlist decides whether there is a next track. When there is none, playback
			// stops.
			if (this.playlist != null && this.playlist.next(AdvanceReason.PLAYER)) {
				play(this.playlist.getCurrentIndex());
			} else {
				stop();
			}
		} else if (ACTION_PREVIOUS.equals(action)) {
			if (this.playlist != null) {
				// Steps the playlist back and then plays whatever index the playlist now holds as
				// current.
				this.playlist.previous();
				play(this.playlist.getCurrentIndex());
			}
		}
		// The system does not recreate the service with a null intent after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Releases the player and broadcasts Stopped if needed before the service goes away.
		stop();
		super.onDestroy();
	}

	private Intent broadcast(String action) {
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	private void setState(PlayerState state) {
		this.state = state;
		if (this.playlist != null) {
			// Keeps the playlist's own record of the player state in step with the service.
			this.playlist.setPlayerState(state);
		}
		Intent changed = broadcast(BROADCAST_STATE_CHANGED);
		changed.putExtra(EXTRA_STATE, state.name());
		changed.putExtra(EXTRA_PLAYER_TYPE, 0);
		sendBroadcast(changed);
		// Removes any scheduled report first. Entering Playing then posts one at once, so screens
		// get a position right away and then every second.
		this.handler.removeCallbacks(this.positionReporter);
		if (state == PlayerState.Playing) {
			this.handler.post(this.positionReporter);
		}
	}

	private void sendError(String message) {
		Intent error = broadcast(BROADCAST_ERROR);
		error.putExtra(EXTRA_ERROR_MESSAGE, message);
		sendBroadcast(error);
	}

	private void releasePlayer() {
		if (this.player != null) {
			// Nulling the field after release lets the other methods use a null player as the "no
			// player" check.
			this.player.release();
			this.player = null;
		}
	}

	private void stop() {
		releasePlayer();
		// Broadcasts only on a real change, so repeated stops send a single Stopped.
		if (this.state != PlayerState.Stopped) {
			setState(PlayerState.Stopped);
		}
	}

	/** The item's file in the audio cache, when it has been downloaded there. */
	private File cachedFile(AudioItem item) {
		// Assets are never cached. An empty cache root means no cache folder is known, so nothing
		// is looked up.
		if (item.isAsset() || AudioCacheMap.cacheRoot.length() == 0) {
			return null;
		}
		// Builds the path the cache would use for this URI and returns it only when a file exists
		// there. A track that is not yet downloaded therefore plays from the network.
		File file = new File(new AudioCacheMap().createFilePath(item.getUri()));
		return file.exists() ? file : null;
	}

	/** Opens the playlist's track at index and starts it once prepared. */
	private void play(int index) {
		// The old player is released and currentItem cleared first. An invalid index or a failed
		// open therefore leaves no stale track behind.
		releasePlayer();
		this.currentItem = null;
		if (this.playlist == null || !this.playlist.isValidIndex(index)) {
			stop();
			return;
		}
		this.playlist.setCurrentIndex(index);
		this.currentItem = this.playlist.getItem(index);
		// Chosen before the source is set: this decides both where the data comes from and what
		// isStreaming reports.
		this.cachedFile = cachedFile(this.currentItem);
		this.player = new MediaPlayer();
		this.player.setOnPreparedListener(this);
		this.player.setOnCompletionListener(this);
		this.player.setOnErrorListener(this);
		// Preparing and the new text go out before the source is opened, so screens update even if
		// opening then fails.
		setState(PlayerState.Preparing);
		Intent text = broadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
		text.putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText());
		sendBroadcast(text);
		sendBroadcast(broadcast(BROADCAST_TRACK_CHANGED));
		try {
			if (this.currentItem.isAsset()) {
				// The asset path is the playlist folder and the item URI joined by a slash; folder
				// "kultum" with URI "01.mp3" opens "kultum/01.mp3".
				AssetFileDescriptor fd = getAssets().openFd(this.playlist.getFolder() + "/" + this.currentItem.getUri());
				this.player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				// MediaPlayer leaves closing to the caller, and it may be done once setDataSource
				// has returned.
				fd.close();
			} else if (this.cachedFile != null) {
				this.player.setDataSource(this.cachedFile.getPath());
			} else {
				this.player.setDataSource(this.currentItem.getUri());
			}
			// Preparation runs asynchronously, and onPrepared starts playback once it is done.
			this.player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			// Any failure to open or prepare ends in Stopped plus an error broadcast. A null
			// exception message falls back to toString().
			releasePlayer();
			setState(PlayerState.Stopped);
			sendError(e.getMessage() != null ? e.getMessage() : e.toString());
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Reached only after prepareAsync succeeds; this is the point where the state becomes
		// Playing.
		mp.start();
		setState(PlayerState.Playing);
	}

	/** What follows a finished track, as after NEXT, is decided by the playlist's repeat mode. */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (this.playlist != null && this.playlist.next(AdvanceReason.PLAYER)) {
			play(this.playlist.getCurrentIndex());
		} else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		releasePlayer();
		setState(PlayerState.Stopped);
		sendError("Playback error " + what + "/" + extra);
		return true;
	}

	Playlist getPlaylist() {
		return this.playlist;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/** Keeps the playlist's id and current index in the service's preferences. */
	void saveState() {
		if (this.playlist != null) {
			// commit writes synchronously, so the keys "playlistId" and "currentIndex" are stored
			// on disk when this returns.
			SharedPreferences.Editor editor = getSharedPreferences(SHARED_PREFERENCES_FILE, MODE_PRIVATE).edit();
			editor.putString("playlistId", this.playlist.getId());
			editor.putInt("currentIndex", this.playlist.getCurrentIndex());
			editor.commit();
		}
	}

	/** Whether the service may start playback on its own when a screen opens. */
	void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	boolean shouldAlwaysAutoPlay() {
		return this.autoPlay;
	}

	/** No setting asks for a newly opened playlist to be played. */
	boolean shouldPlayNewPlaylist() {
		return false;
	}

	PlayerState getState() {
		return this.state;
	}

	boolean isPlaying() {
		return this.state == PlayerState.Playing;
	}

	boolean isPaused() {
		return this.state == PlayerState.Paused;
	}

	/** The current track plays from the network. */
	boolean isStreaming() {
		// True only for a non-asset track that has no downloaded copy.
		return this.currentItem != null && !this.currentItem.isAsset() && this.cachedFile == null;
	}

	boolean hasCurrentTrack() {
		// Needs both an item and a live player: after a failed open currentItem is cleared, and
		// after stop the player is null.
		return this.currentItem != null && this.player != null;
	}

	AudioItem getCurrentItem() {
		return this.currentItem;
	}

	/** The current track's title, or its URI when it has none; the no_track text without a track. */
	String getNowPlayingText() {
		if (this.currentItem == null) {
			return getString(R.string.no_track);
		}
		String title = this.currentItem.getTitle();
		// A null or empty title falls back to the URI, so the text is never blank for a real
		// track.
		return title != null && title.length() > 0 ? title : this.currentItem.getUri();
	}

	/** In ms; -1 when unknown. */
	int getDuration() {
		// Only Playing and Paused have prepared media. Preparing and Stopped give -1 without
		// calling into the player.
		return this.player != null && (isPlaying() || isPaused()) ? this.player.getDuration() : -1;
	}

	/** In ms; -1 when unknown. */
	int getPosition() {
		return this.player != null && (isPlaying() || isPaused()) ? this.player.getCurrentPosition() : -1;
	}

	void seekTo(int millis) {
		// Seeks are ignored outside Playing and Paused for the same reason.
		if (this.player != null && (isPlaying() || isPaused())) {
			this.player.seekTo(millis);
		}
	}

	/**
	 * Moves only the playlist's pointer; the playing track does not change until play is called.
	 */
	void setCurrentIndex(int index) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(index);
		}
	}

	RepeatMode getRepeatMode() {
		// Prefers the playlist's own mode and falls back to the service's copy when there is no
		// playlist.
		return this.playlist != null ? this.playlist.getRepeatMode() : this.repeatMode;
	}

	/**
	 * Stored in both places, so the mode set here survives until a playlist is attached.
	 */
	void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		if (this.playlist != null) {
			this.playlist.setRepeatMode(repeatMode);
		}
	}

	PlayOrder getPlayOrder() {
		// Without a playlist the order reported is SEQUENTIAL.
		return this.playlist != null ? this.playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
	}

	/**
	 * Exposes the action strings so callers can build command intents without the constants.
	 */
	String getPlayAction() {
		return ACTION_PLAY;
	}

	String getPauseAction() {
		return ACTION_PAUSE;
	}

	String getStopAction() {
		return ACTION_STOP;
	}

	String getNextAction() {
		return ACTION_NEXT;
	}

	String getPreviousAction() {
		return ACTION_PREVIOUS;
	}
}
