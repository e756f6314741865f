/*
 * Runs a screen that lists one playlist of audio tracks and controls playback through a bound
 * AudioService, with downloads handled by a bound AudioCacheService. The playlist is either built
 * at once from resource arrays or requested from Audio149680_PlaylistManager by intent. In that
 * case the result comes back as a broadcast that PlaylistManagerReceiver hands to the list adapter
 * and to the service. Buttons and menus send play, pause, stop, next and previous intents to the
 * service, and AudioServiceReceiver turns its state broadcasts into seek bar, button and title
 * updates. Shuffle and repeat choices are kept in a shared preferences file and read back from it.
 * Bindings and receivers are set up in onStart and released in onStop.
 */
package com.ralronix.kultumbulanramadhan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

/**
 * Serves as its own click listener: onCreate attaches it to the play, pause, previous and next
 * buttons and to the shuffle and repeat indicator boxes, and onClick dispatches on the view id.
 */
public class Audio149680 extends SherlockListActivity implements View.OnClickListener {

	private static boolean debugEnabled = true;

	/**
	 * Asked once in onCreate whether the action bar should show the home-as-up affordance for the
	 * "list" screen.
	 */
	private static HomeAsUpDecider homeAsUpDecider = new HomeAsUpDecider();

	/**
	 * Dialog ids passed to showDialog and handled in onCreateDialog and onPrepareDialog. Preparing
	 * DIALOG_LOADING is what starts the track info fetch.
	 */
	static final int DIALOG_ABOUT = 0;
	static final int DIALOG_TRACKINFO = 2;
	static final int DIALOG_LOADING = 3;

	private PlaylistManagerReceiver playlistManagerReceiver;

	private PlaylistCacheTask cacheUpdateTask;

	/**
	 * Root view of the track info dialog, kept so onPrepareDialog can fill it and
	 * onSaveInstanceState can read its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll offset of the description in the track info dialog, saved across recreation.
	 */
	int trackInfoScrollY;
	/**
	 * Texts shown by the track info dialog. applyTrackInfoText fills them, onSaveInstanceState
	 * saves them, and onCreate restores them.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. It is set before DIALOG_LOADING is shown, and cleared once
	 * a result is posted or the asset cannot be opened. A non-null value in saved state makes
	 * onCreate request the playlist with a zero age limit.
	 */
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * URI compared in isDifferentFromLastBad7Html; a live stream with this URI gets an empty
	 * result instead of a new fetch. Declared volatile, so a write on one thread is visible to
	 * reads on others. Saved and restored with the instance state.
	 */
	volatile String lastBad7Html;
	/**
	 * True when the resource arrays say the playlist must go through the playlist manager. It
	 * gates the reload in onRestart and the save in onStop.
	 */
	private boolean playlistIsExpandable;
	/**
	 * True only for a creation without saved state. updateListAdapter clears it once both the
	 * playlist and the service are present, so the autoplay decision is made at most once.
	 */
	boolean firstLoad;
	private boolean retainingInstance;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, applied once there and
	 * then cleared.
	 */
	private Parcelable listState;
	/**
	 * Refresh action item; it is null until the options menu exists, or when the refresh action is
	 * removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records that showProgress ran before the refresh item existed, so onCreateOptionsMenu can
	 * start the spinner later.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps the refresh action; set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to adapter positions to turn them into playlist indices, in the list click and context
	 * menu handlers.
	 */
	private int listOffset;

	/**
	 * Playlist shown in the list. It can differ from the one the service is playing;
	 * isPlaybackActive compares the two.
	 */
	Playlist activePlaylist;

	PendingOperation pendingOperation;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing so it survives
	 * in the saved instance state.
	 */
	String statusText;

	/**
	 * Bound audio service; null until bound, and set to null in onDestroy. The code here tests it
	 * for null before calling it.
	 */
	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Bound cache service. When it is null, download and delete requests are sent as intents to
	 * AudioCacheService instead.
	 */
	boolean cacheBound;
	AudioCacheService audioCacheService;
	private SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * -1 means the theme index has not been read yet; onCreate resolves it through
	 * ActionBarHelper.
	 */
	int themeId = -1;

	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	private PlaybackMode playbackMode = PlaybackMode.STREAM;

	/**
	 * One Toast reused by showToast, so a new message replaces the text shown instead of queueing
	 * another toast.
	 */
	private Toast toast = null;

	/**
	 * Together with bindRequested, this makes onStart bind only once, and makes onStop unbind only
	 * if a bind was requested or a connection exists.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;

	private boolean ringtoneEnabled = true;

	private boolean notificationEnabled = true;

	private boolean alarmEnabled = true;

	private boolean shareEnabled = true;

	private boolean shareActionEnabled = true;

	boolean showTimeOnNextBlink = false;

	/**
	 * Created with the activity on the thread that constructs it. It is used to post track info
	 * results and fallbacks back to that thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Display rotation captured at the end of onCreate.
	 */
	private int displayRotation = -1;

	private ServiceConnection audioConnection = new Audio149680ServiceConnection(this);
	private ServiceConnection cacheConnection = new Audio149680CacheConnection(this);

	/**
	 * Drives the blinking of the current time while paused; started by blinkCurrentTime and
	 * stopped by showCurrentTime.
	 */
	LoadingIndicator loadingIndicator = new LoadingIndicator(new Audio149680BlinkTask(this));
	/**
	 * Posted on the seek bar with a 1000 ms delay from updateSeekBarAndControls while the service
	 * is playing.
	 */
	Runnable progressUpdater = new Audio149680ProgressUpdater(this);

	/**
	 * Looks up the total time view on first use and caches it. It does nothing if the current
	 * layout has no such view.
	 */
	private void setTimeTotal(String totalTimeText) {
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(totalTimeText);
	}

	/**
	 * Same lazy lookup as setTimeTotal, for the elapsed time label. It is also called from the
	 * seek bar and receiver paths.
	 */
	final void setTimeCurrent(String currentTimeText) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(currentTimeText);
	}

	/**
	 * Produces the text for the listening_to string. Example: title "T", artist "A", no album,
	 * year "Y" gives "T (A, Y)". If the item has a shareable URI, " " plus the URI is appended. An
	 * item without a title falls back to its URI, and a null item gives an empty argument.
	 */
	private String getListeningText(AudioItem item) {

		// Builds the "Listening to" text for the given item

		String text = "";

		if (item != null) {

			if (item.getTitle() != null && item.getTitle().length() > 0) {
				text = item.getTitle();

				String artistText = item.getArtist();
				String albumText = item.getAlbum();
				String yearText = item.getYear();

				boolean hasArtist = artistText != null && artistText.length() > 0;
				boolean hasAlbum = albumText != null && albumText.length() > 0;
				boolean hasYear = yearText != null && yearText.length() > 0;

				// The bracketed part is added only when at least one of artist, album or year is
				// non-empty. The present fields are joined with ", " in the order artist, album,
				// year.
				if (hasArtist || hasAlbum || hasYear) {
					text += " (";
					if (hasArtist) {
						text += artistText;
						if (hasAlbum)
							text += ", " + albumText;
						if (hasYear)
							text += ", " + yearText;
					} else if (hasAlbum) {
						text += albumText;
						if (hasYear)
							text += ", " + yearText;
					} else if (hasYear)
						text += yearText;
					text += ")";
				}

				// The URI is added only when the item reports it as shareable.
				if (item.hasShareableUri())
					text += " " + item.getUri();
			}

			else if (item.getUri() != null && item.getUri().length() > 0)
				text += item.getUri();
		}

		return getString(R.string.listening_to, text);
	}

	/**
	 * Checks run in this order: external storage mounted, a playlist exists, the index is valid
	 * and gives an item, the item is not a live stream, and the ringtone type is refused on
	 * devices without a phone radio. Only when every check passes is the work handed to
	 * SetRingtoneService, which reports back through the RINGTONE_SET or ERROR broadcasts.
	 */
	private void setAsRingtone(int id, int ringtoneType) {

		// If external storage is available, set file as sound

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			AudioItem item = null;
			if (activePlaylist != null) {
				if (activePlaylist.isValidIndex(id))
					item = activePlaylist.getItem(id);
				if (item != null) {
					if (item.getTrackType().isLiveStream())
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
						Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					else {
						// The service receives the item, the playlist folder and the
						// RingtoneManager type as intent extras.
						Intent serviceIntent = new Intent(this, SetRingtoneService.class);
						serviceIntent.putExtra("com.ralronix.kultumbulanramadhan.SetRingtoneService.AUDIO_ITEM", item);
						serviceIntent.putExtra("com.ralronix.kultumbulanramadhan.SetRingtoneService.AUDIO_FOLDER",
								activePlaylist.getFolder());
						serviceIntent.putExtra("com.ralronix.kultumbulanramadhan.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(serviceIntent);
					}
				} else
					Toast.makeText(
							this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(
						this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
		}

		// Else, inform the user that setting a sound requires external storage

		else
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage, getTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
	}

	/**
	 * Asks the playlist manager to load the saved playlist JSON, passing the maximum accepted age
	 * in milliseconds. The outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast; PlaylistManagerReceiver answers the second by expanding the playlist.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent serviceIntent = new Intent(
				"com.ralronix.kultumbulanramadhan.Audio149680.PlaylistManager.action.LOAD",
				null,
				this,
				Audio149680_PlaylistManager.class);
		serviceIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME",
				"Audio149680_playlist.json");
		serviceIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(serviceIntent);
	}

	/**
	 * Binds activePlaylist to the list by creating a PlaylistAdapter the first time and swapping
	 * its playlist later. It then restores the scroll position that savePreferences stored. On the
	 * first load it may start track 0.
	 */
	void updateListAdapter(ListView list) {
		if (list != null) {

			if (getListAdapter() == null)

				// Create a new adapter

				setListAdapter(new PlaylistAdapter(this, activePlaylist, R.layout.audio_list_row_audio149680));

			else {

				// Use existing adapter

				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null)
					listAdapter.setPlaylist(activePlaylist);
			}

			// Restore the position of the list

			SharedPreferences savedValues = getPreferences(MODE_PRIVATE);
			// Restores the first visible row and its pixel offset. These are saved in the
			// activity's own preferences, not the shared file used for the playback modes.
			if (savedValues != null) {
				int listIndex = savedValues.getInt("listIndex", 0);
				int listTop = savedValues.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// On first load, start the first track if the service isn't already playing this playlist

			if (firstLoad && activePlaylist != null && audioService != null) {
				// True when the service already holds this same playlist, so that a playlist
				// already playing is not restarted.
				boolean isContinuing =
					activePlaylist.isSamePlaylist(audioService.getPlaylist());

				// Starts track 0 when the service always autoplays, or when it plays new playlists
				// and this one is not already loaded there.
				if (audioService.shouldAlwaysAutoPlay() ||
					(audioService.shouldPlayNewPlaylist() && !isContinuing))
					playTrack(0);
				// Cleared only inside this branch. If the playlist or service is still missing, a
				// later call makes the decision instead.
				firstLoad = false;
			}
		}
	}

	/**
	 * Fills the track info fields from a metadata result. A null result, or the shared
	 * LoadResult.empty() instance (compared by reference), leaves only the item title and an empty
	 * status block.
	 */
	void applyTrackInfoText(AudioItem item, LoadResult r) {

		// Formats the track info text from the LoadResult object

		if (r != null && r != LoadResult.empty()) {

			// With a result, a non-empty song title is appended to the item title after a blank
			// line.
			final String newline = System.getProperty("line.separator");

			// Add metadata title to track info dialog title

			if (r.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + newline + newline + r.getSongTitle();
			else
				trackInfoTitle = item.getTitle();

			// Add stream status and listener statistics

			trackInfoShoutcast = (r.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline));
			// The status block has five lines: online or offline (any non-zero status counts as
			// online), current and unique listeners, peak listeners, maximum listeners and
			// bitrate.
			trackInfoShoutcast += newline + getString(R.string.metadata_current_listeners, r.getCurrentListeners(), r.getUniqueListeners());
			trackInfoShoutcast += newline + getString(R.string.metadata_peak_listeners, r.getPeakListeners());
			trackInfoShoutcast += newline + getString(R.string.metadata_max_listeners, r.getMaxListeners());
			trackInfoShoutcast += newline + getString(R.string.metadata_bitrate, r.getBitrate());
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}

		// Artist, album and year are cleared on both paths, so onPrepareDialog hides those
		// sections of the dialog.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Delivers a track info result. It clears the in-flight task and item first, so a later save
	 * and restore does not start the fetch again. It then posts the display work to the handler
	 * thread.
	 */
	void postTrackInfo(AudioItem item, LoadResult result) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null)
			handler.post(new Audio149680PlayTrackRunnable(this, item, result));
	}

	/**
	 * SHUFFLE shows the "on" icon. SEQUENTIAL and any other value show the "off" icon.
	 */
	void setPlayOrderIndicator(PlayOrder order) {
		ImageView icon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (icon != null) {
			switch (order) {
			case SEQUENTIAL:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies a play order to the activity's playlist and to the service's playlist. It updates
	 * the indicator and stores the enum name under PLAYLIST_MODE, where getPlayOrder reads it
	 * back. A toast is shown only for a non-empty message; the options menu passes null and so
	 * stays silent.
	 */
	private void setPlayOrder(PlayOrder order, String message) {
		if (activePlaylist != null) {
			activePlaylist.setPlayOrder(order);
			// Switching to shuffle reshuffles the activity's playlist right away.
			if (order == PlayOrder.SHUFFLE)
				activePlaylist.shuffle();
		}
		Playlist service = audioService != null ? audioService.getPlaylist() : null;
		if (service != null) {
			service.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				// The service's playlist is reshuffled only when its order differs from the
				// activity's. Two playlists that already share an order stay aligned.
				if (activePlaylist == null || !service.hasSameOrder(activePlaylist))
					service.shuffle();
			}
		}
		setPlayOrderIndicator(order);
		// commit writes synchronously, so the next getPlayOrder call sees the new value.
		SharedPreferences savedValues = getSharedPreferences("com.ralronix.kultumbulanramadhan.AudioActivity",
				MODE_PRIVATE);
		if (savedValues != null) {
			SharedPreferences.Editor prefs = savedValues.edit();
			if (prefs != null) {
				prefs.putString("PLAYLIST_MODE",
					order.name());
				prefs.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Maps each repeat mode to its icon; an unexpected value shows the "off" icon.
	 */
	void setRepeatIndicator(RepeatMode mode) {
		ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) {
			switch (mode) {
			case OFF:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			}
		}
	}

	/**
	 * Sets the repeat mode on the service and the playlist, updates the icon, and stores the enum
	 * name under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (activePlaylist != null)
			activePlaylist.setRepeatMode(mode);
		setRepeatIndicator(mode);
		SharedPreferences savedValues = getSharedPreferences("com.ralronix.kultumbulanramadhan.AudioActivity",
				MODE_PRIVATE);
		if (savedValues != null) {
			SharedPreferences.Editor prefs = savedValues.edit();
			if (prefs != null) {
				prefs.putString("REPEAT_MODE",
					mode.name());
				prefs.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Play and pause are shown one at a time. Pause is visible only when the caller says it is
	 * playing and the service holds this activity's playlist. For example, if the service is
	 * playing another playlist, the play button is shown.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean isPlayingActive =
			isPlaying &&
			isPlaybackActive();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (isPlayingActive)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (isPlayingActive)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	private static boolean isControlUpdateEnabled() {
		return true;
	}

	private static boolean isSeekResetEnabled() {
		return false;
	}

	private static boolean isNowPlayingEnabled() {
		return true;
	}

	private static boolean isMenuUpdateEnabled() {
		return false;
	}

	// Whether the given file has already been downloaded to the cache
	boolean isCached(String file) {
		// Returns false while the cache service is unbound or the name is null or empty. Otherwise
		// it checks for the file at the path the cache service gives.
		return audioCacheService != null && file != null && file.length() > 0
			&& new File(audioCacheService.getFilePath(file)).exists();
	}

	/**
	 * A null URL returns false, which sends onPrepareDialog down the empty-result path.
	 */
	private boolean isDifferentFromLastBad7Html(String url) {

		// Metadata is only fetched again for a URL other than the one stored in lastBad7Html

		return (url != null && !url.equals(lastBad7Html));
	}

	/**
	 * Starts playback at a playlist index. It moves the playlist cursor, hands the playlist to the
	 * service, saves the service state, turns autoplay off, and sends the play action with the
	 * index as TRACK_INDEX.
	 */
	private void playTrack(int index) {

		if (activePlaylist != null)
			activePlaylist.setCurrentIndex(index);

		// The item is read through the list adapter, so the adapter has to be set before any track
		// is played.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(activePlaylist);
			audioService.saveState();
			audioService.setAutoPlay(false);
			Intent playIntent = new Intent(
				audioService.getPlayAction(),
				null,
				this,
				audioService.getClass());
			playIntent.putExtra("com.ralronix.kultumbulanramadhan.extra.TRACK_INDEX", index);
			startService(playIntent);
			// updateSeekBarAndControls writes the now-playing title only when this reference is
			// null, so clearing it forces the title to refresh.
			trackTitleView = null;
			// Without a live connection, the play intent is also used to bind. Controls are
			// refreshed only when already connected.
			if (!serviceConnected) {
				bindRequested = true;
				bindService(playIntent, audioConnection,
					Context.BIND_AUTO_CREATE);
			} else
				updateSeekBarAndControls();
		}
	}

	/**
	 * Merges a freshly loaded playlist with the service's state before handing it to the service.
	 * If the service's queue is a different playlist, the method returns without changes. If the
	 * queue is null, plt is handed over with no position or state copied.
	 */
	private void applyPlaylist(Playlist plt) {

		if (audioService != null && plt != null) {

			Playlist queue = audioService.getPlaylist();
			if (queue != null) {

				Playlist.resetComparison();

				// Position is synced only when the queue is not the object the activity already
				// shows. The player state below is copied in both cases.
				if (!queue.equals((Object) activePlaylist)) {

					// Nothing to sync if the service's queue is a different playlist

					if (!queue.isSamePlaylist(plt))
						return;

					// Sync the current position of the queue into the playlist

					int position = queue.getCurrentIndex();
					// If the queue has no current index, or its current item is not the service's
					// current item, the position is found in plt instead. The item is looked up
					// first, then its URI, and the result is -1 if neither is found. Example:
					// queue index 3 but the service's current item sits at plt index 5 gives
					// position 5.
					if (position == -1 || !AudioItem.isSameItem(queue.getItem(position), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							position = plt.indexOf(current);
							if (position == -1)
								position = plt.indexOfUri(current.getUri());
						} else
							position = -1;
					}
					// An invalid position, such as -1, leaves plt's own current index unchanged.
					if (plt.isValidIndex(position))
						plt.setCurrentIndex(position);
				}

				plt.setPlayerState(audioService.getState());
			}

			// The service gets plt and persists it, so a later rebind sees the same list.
			audioService.setPlaylist(plt);
			audioService.saveState();
		}
	}

	/**
	 * Ignores null or empty messages. The Toast is created once with empty text and then
	 * retargeted.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null)
				toast = Toast
					.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display string. Any other type throws
	 * IllegalArgumentException; the callers here pass only the three handled types.
	 */
	private String getTypeName(int ringtoneType) {
		String typeName = "";
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	/**
	 * Builds a playlist with the folder, expand policy, the stored play order and repeat mode, and
	 * this activity's class name. It passes the playlist to the manager through a static setter
	 * and starts the EXPAND action. The manager gets the resource array ids for files, titles,
	 * descriptions and types, and is told to save after expanding.
	 */
	final void expandPlaylist() {

		Intent serviceIntent = new Intent(
				"com.ralronix.kultumbulanramadhan.Audio149680.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Audio149680_PlaylistManager.class);

		Playlist list = new PlaylistBuilder(this)
			.setFolder("Audio149680/playlist_615184_611519_149680")
			.setExpandPolicy(PlaylistExpandPolicy.AUTOMATIC)
			.setPlayOrder(getPlayOrder())
			.setRepeatMode(getRepeatMode())
			.setActivityClassName(getClass().getName())
			.build();
		if (list != null) {
			// The playlist is handed over through static state before startService, so the manager
			// can find it when the intent arrives.
			Audio149680_PlaylistManager.setCurrentPlaylist(list);
			serviceIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio149680_track_files);
			serviceIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio149680_track_titles);
			serviceIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio149680_track_descriptions);
			serviceIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio149680_track_types);
			serviceIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME",
					"Audio149680_playlist.json");
			serviceIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(serviceIntent);
			// The spinner stays up until PLAYLIST_EXPANDED, or an ERROR broadcast with
			// ERROR_EXPANDING, hides it.
			showProgress();
		} else {
			Toast.makeText(
				this,
				R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG).show();
			// When the build fails, the list is rebound to the current activePlaylist so the
			// screen is not left empty of an adapter.
			updateListAdapter(getListView());
		}
	}

	final void setTrackTitle(String trackTitle) {
		// Stored before the view lookup, so onSaveInstanceState keeps the text even when the
		// layout lacks a title view.
		statusText = trackTitle;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(trackTitle);
	}

	/**
	 * Returns the repeat mode stored under REPEAT_MODE, or OFF when nothing is stored. valueOf
	 * throws IllegalArgumentException if the stored text is not a constant name.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences savedValues = getSharedPreferences(
				"com.ralronix.kultumbulanramadhan.AudioActivity",
				MODE_PRIVATE);
		if (savedValues != null)
			mode = RepeatMode.valueOf(savedValues.getString(
					"REPEAT_MODE",
					RepeatMode.OFF.name()));
		if (mode == null) {
			if (activePlaylist != null)
				mode = activePlaylist.getRepeatMode();
			else if (audioService != null)
				mode = audioService.getRepeatMode();
			else
				mode = RepeatMode.OFF;
		}
		return mode;
	}

	/**
	 * Same scheme as getRepeatMode for PLAYLIST_MODE, with SEQUENTIAL as the default.
	 */
	final PlayOrder getPlayOrder() {
		PlayOrder order = null;
		SharedPreferences savedValues = getSharedPreferences(
				"com.ralronix.kultumbulanramadhan.AudioActivity",
				MODE_PRIVATE);
		if (savedValues != null)
			order = PlayOrder.valueOf(savedValues.getString(
					"PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name()));
		if (order == null) {
			if (activePlaylist != null)
				order = activePlaylist.getPlayOrder();
			else if (audioService != null)
				order = audioService.getPlayOrder();
			else
				order = PlayOrder.SEQUENTIAL;
		}
		return order;
	}

	/**
	 * Saves the list scroll position, the player state and the current track in the activity's
	 * preferences. The scroll position is stored as the first visible row and that row's top
	 * offset. Example: row 12 scrolled 30 px above the top gives listIndex 12 and listTop -30,
	 * which setSelectionFromTop restores exactly.
	 */
	private void savePreferences() {
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child, so the offset falls back to 0.
		int listTop = (v == null) ? 0 : v.getTop();
		SharedPreferences savedValues = getPreferences(MODE_PRIVATE);
		if (savedValues != null) {
			SharedPreferences.Editor prefs = savedValues.edit();
			if (prefs != null) {
				prefs.putInt("listIndex", listIndex);
				prefs.putInt("listTop", listTop);
				if (activePlaylist != null) {
					prefs.putString("playerState", activePlaylist.getPlayerState().name());
					prefs.putInt("currentTrack", activePlaylist.getCurrentIndex());
				}
				prefs.commit();
			}
		}
	}

	/**
	 * True only when the service is bound, a playlist is shown, and the service holds that same
	 * playlist. Most control and broadcast paths are gated on this check.
	 */
	final boolean isPlaybackActive() {
		return audioService != null
			&& activePlaylist != null
			&& activePlaylist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Stops the blink and shows the time. It has no effect until currentTimeView has been looked
	 * up.
	 */
	private void showCurrentTime() {
		if (loadingIndicator != null && currentTimeView != null) {
			loadingIndicator.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void blinkCurrentTime() {
		if (loadingIndicator != null)
			loadingIndicator.start();
	}

	private boolean hasPhoneService() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Returns true when no TelephonyManager is available, and false only for PHONE_TYPE_NONE.
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Builds the share text in this order. First comes the service's now-playing text unless it is
	 * the no_track string, with the current item's shareable URI appended. Next comes the activity
	 * playlist's current item. Last comes a listening_to line with the app name.
	 */
	private Intent createShareIntent() {
		// Intent that's passed into the ShareActionProvider ActionBar item

		String helpTextString = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
				helpTextString = getString(R.string.listening_to, trackTitle);
			AudioItem currentTrack = audioService.getCurrentItem();
			if (currentTrack != null && currentTrack.hasShareableUri()) {
				if (helpTextString.length() > 0)
					helpTextString += " ";
				helpTextString += currentTrack.getUri();
			}
		} else if (activePlaylist != null && activePlaylist.getCurrentIndex() != -1)
			helpTextString += getListeningText(activePlaylist.getCurrentItem());

		// Used when neither source gave text, for example with no track and no current index.
		if (helpTextString.length() == 0)
			helpTextString = getString(R.string.listening_to,
				ActionBarHelper.getAppName(this, themeId));

		Intent starterIntent = new Intent(Intent.ACTION_SEND);
		starterIntent.setType("text/plain");
		starterIntent.putExtra(Intent.EXTRA_TEXT, helpTextString);
		return starterIntent;
	}

	private void showProgress() {
		// If the menu has not been created yet, the request is remembered, and onCreateOptionsMenu
		// replays it once the refresh item exists.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else
			startProgressWhenReady = true;
	}

	private void resetSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setTimeCurrent("0:00");
	}

	/**
	 * Also clears any pending request, so a spinner asked for earlier will not appear once the
	 * menu is built.
	 */
	final void hideProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		startProgressWhenReady = false;
	}

	/**
	 * Looks the seek bar up again on each call, because onStop drops the reference. It is enabled
	 * only while the service plays this playlist. The bar is set to the service's duration and
	 * position, with -1 from either shown as 0:00.
	 */
	final void updateSeekBarAndControls() {

		// Update seek bar

		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlaybackActive()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					int pos = audioService.getPosition();
					if (pos != -1) {
						seekBar.setProgress(pos);
						setTimeCurrent(TimeFormatter.format(pos));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int length = audioService.getDuration();
					if (length != -1)
						setTimeTotal(TimeFormatter.format(length));
					else
						setTimeTotal("0:00");
					// The progress updater is posted only while playing; a paused or stopped
					// player is not polled.
					if (audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000);
				} else
					seekBar.setProgress(0);
				// A fresh listener is attached on every call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new Audio149680SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			// Disable seek bar

			else
				seekBar.setEnabled(false);
		}
	}

	/**
	 * Hands activePlaylist to the manager through static state, then starts the SAVE action. The
	 * PLAYLIST_SAVED broadcast that follows is not acted on.
	 */
	final void savePlaylistToFile() {

		// Save current playlist to file

		Intent serviceIntent = new Intent(
				"com.ralronix.kultumbulanramadhan.Audio149680.PlaylistManager.action.SAVE",
				null,
				this,
				Audio149680_PlaylistManager.class);
		serviceIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME",
				"Audio149680_playlist.json");
		Audio149680_PlaylistManager.setCurrentPlaylist(activePlaylist);
		startService(serviceIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {

			int viewId = v.getId();

			// Play resumes the activity playlist's current index, or 0 without a playlist, after
			// making sure the service holds this playlist.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(activePlaylist);
					audioService.saveState();
					Intent playIntent = new Intent(
						audioService.getPlayAction(),
						null,
						this,
						audioService.getClass());
					playIntent.putExtra("com.ralronix.kultumbulanramadhan.extra.TRACK_INDEX",
						activePlaylist != null ? activePlaylist.getCurrentIndex() : 0);
					playIntent.putExtra("com.ralronix.kultumbulanramadhan.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(
						audioService.getPauseAction(),
						null,
						this,
						audioService.getClass());
					startService(pauseIntent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(
						audioService.getStopAction(),
						null,
						this,
						audioService.getClass());
					startService(stopIntent);
				}
			} else if (viewId == R.id.prev) {
				// When the service plays this playlist, previous and next go through the service.
				// Otherwise only the activity's playlist cursor moves and the list is redrawn;
				// nothing starts playing.
				if (isPlaybackActive()) {
					Intent prevIntent = new Intent(
						audioService.getPreviousAction(),
						null,
						this,
						audioService.getClass());
					startService(prevIntent);
				} else if (activePlaylist != null) {
					activePlaylist.previous();
					BaseAdapter trackAdapter = (BaseAdapter) getListAdapter();
					if (trackAdapter != null)
						trackAdapter.notifyDataSetChanged();
				} else
					Toast.makeText(
							this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
			} else if (viewId == R.id.next) {
				if (isPlaybackActive()) {
					Intent nextIntent = new Intent(
						audioService.getNextAction(),
						null,
						this,
						audioService.getClass());
					startService(nextIntent);
				} else if (activePlaylist != null) {
					activePlaylist.next(AdvanceReason.MANUAL);
					BaseAdapter trackAdapter = (BaseAdapter) getListAdapter();
					if (trackAdapter != null)
						trackAdapter.notifyDataSetChanged();
				} else
					Toast.makeText(
							this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
			} else if (viewId == R.id.indicator_shuffle_box) {
				// The shuffle box toggles between SEQUENTIAL and SHUFFLE based on the stored
				// order, and confirms the new state with a toast.
				if (getPlayOrder() == PlayOrder.SEQUENTIAL)
					setPlayOrder(
							PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				else
					setPlayOrder(
							PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
			} else if (viewId == R.id.indicator_repeat_box) {
				// The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast
				// for each step.
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					setRepeatMode(
							RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(
							RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(
							RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Context menu items carry the raw adapter position as their item id and the action as their
	 * group id; listOffset is added back here. Groups 1 to 3 set sounds, 4 shares, 6 shows track
	 * info, 11 and 12 download, 13 cancels a download, 14 and 15 play, 16 and 17 pause or stop, 18
	 * resets progress and 19 deletes a download.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean isSet;
		int position = item.getItemId();
		if (position != -1) {
			// Adding listOffset turns the adapter position into a playlist index, matching
			// onCreateContextMenu.
			position += listOffset;
			switch (item.getGroupId()) {
			case 1:
				// Ringtone
				if (ringtoneEnabled)
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				// Notification sound
				if (notificationEnabled)
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				// Alarm sound
				if (alarmEnabled)
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				// Share
				if (shareEnabled) {
					Intent infoIntent;
					if (activePlaylist != null) {
						AudioItem item2 = activePlaylist.getItem(position);
						if (item2 != null) {
							String infoString = getListeningText(item2);
							if (infoString.length() == 0)
								infoString = getString(
										R.string.listening_to,
										ActionBarHelper.getAppName(this, themeId));
							infoIntent = new Intent(Intent.ACTION_SEND);
							infoIntent.setType("text/plain");
							infoIntent.putExtra(Intent.EXTRA_TEXT, infoString);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							infoIntent = null;
						}
					} else {
						Toast.makeText(
								this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
						infoIntent = null;
					}

					if (infoIntent != null)
						startActivity(infoIntent);
				}
				break;
			case 6:
				// Track info
				if (activePlaylist != null) {
					AudioItem item2 = activePlaylist.getItem(position);
					if (item2 != null) {
						item2.getTrackType().isLiveStream();
						// The item is stored before showing DIALOG_LOADING, because
						// onPrepareDialog reads trackInfoItem to start the fetch.
						trackInfoItem = item2;
						showDialog(DIALOG_LOADING);
					}
				}
				break;
			case 11:
				// Download and play
				if (activePlaylist != null) {
					AudioItem item2 = activePlaylist.getItem(position);
					// Only downloadable items that are not live streams are fetched. A bound cache
					// service is called directly; otherwise an intent with FROM_URI and AUTOPLAY
					// goes to AudioCacheService.
					if (item2 != null && item2.isDownloadable() && !item2.getTrackType().isLiveStream()) {
						if (audioCacheService != null)
							audioCacheService.download(item2.getUri(), false, true);
						else {
							Intent downloadIntent = new Intent(
								"com.ralronix.kultumbulanramadhan.AudioCache.action.DOWNLOAD",
								null,
								getApplicationContext(),
								AudioCacheService.class);
							downloadIntent.putExtra("com.ralronix.kultumbulanramadhan.extra.FROM_URI", item2.getUri());
							downloadIntent.putExtra("com.ralronix.kultumbulanramadhan.extra.AUTOPLAY", true);
							startService(downloadIntent);
						}
					}
				}
				break;
			case 12:
				// Download
				if (activePlaylist != null) {
					AudioItem item2 = activePlaylist.getItem(position);
					if (item2 != null && item2.isDownloadable() && !item2.getTrackType().isLiveStream()) {
						if (audioCacheService != null)
							audioCacheService.download(item2.getUri(), false, false);
						else {
							Intent downloadIntent = new Intent(
								"com.ralronix.kultumbulanramadhan.AudioCache.action.DOWNLOAD",
								null,
								getApplicationContext(),
								AudioCacheService.class);
							downloadIntent.putExtra("com.ralronix.kultumbulanramadhan.extra.FROM_URI", item2.getUri());
							downloadIntent.putExtra("com.ralronix.kultumbulanramadhan.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
					}
				}
				break;
			case 13:
				// Cancel download
				if (activePlaylist != null && audioCacheService != null) {
					AudioItem item2 = activePlaylist.getItem(position);
					if (item2 != null)
						audioCacheService.cancelDownload(item2.getUri());
				}
				break;
			case 14:
				// Play
				playTrack(position);
				break;
			case 15:
				// Resume
				playTrack(position);
				break;
			// Pause and stop act only when the service holds this playlist and the chosen row is
			// its current track.
			case 16:
				// Pause
				if (audioService != null
						&& activePlaylist != null
						&& activePlaylist.isSamePlaylist(audioService.getPlaylist())
						&& activePlaylist.isCurrentIndex(position)) {
					audioService.saveState();
					audioService.setAutoPlay(false);
					Intent pauseIntent = new Intent(
						audioService.getPauseAction(),
						null,
						this,
						audioService.getClass());
					startService(pauseIntent);
				}
				break;
			case 17:
				// Stop
				if (audioService != null
						&& activePlaylist != null
						&& activePlaylist.isSamePlaylist(audioService.getPlaylist())
						&& activePlaylist.isCurrentIndex(position)) {
					audioService.saveState();
					audioService.setAutoPlay(false);
					Intent stopIntent = new Intent(
						audioService.getStopAction(), null, this,
						audioService.getClass());
					startService(stopIntent);
				}
				break;
			case 18:
				// Reset
				if (audioService != null && activePlaylist != null) {
					boolean changed;

					// For the current track, reset also seeks the player to 0. The cache progress
					// for the item's URI is zeroed whenever the cache service is bound, and the
					// list is redrawn only if something changed.
					if (activePlaylist.isSamePlaylist(audioService.getPlaylist())
							&& activePlaylist.isCurrentIndex(position)) {
						audioService.saveState();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null)
							audioCacheService.setProgress(activePlaylist.getItemUri(position), 0);
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(activePlaylist.getItemUri(position), 0);
						changed = true;
					} else
						changed = false;
					if (changed) {
						BaseAdapter trackAdapter = (BaseAdapter) getListAdapter();
						if (trackAdapter != null)
							trackAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 19:
				// Delete downloaded file
				if (activePlaylist != null) {
					AudioItem item2 = activePlaylist.getItem(position);
					if (item2 != null) {
						if (audioCacheService != null)
							audioCacheService.deleteDownload(item2.getUri());
						else {
							Intent deleteIntent = new Intent(
								"com.ralronix.kultumbulanramadhan.AudioCache.action.DELETE",
								null,
								getApplicationContext(),
								AudioCacheService.class);
							deleteIntent.putExtra("com.ralronix.kultumbulanramadhan.extra.FROM_URI", item2.getUri());
							startService(deleteIntent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			isSet = true;
		} else
			isSet = super.onContextItemSelected(item);
		return isSet;
	}

	/**
	 * Builds the screen. It inflates the controls stub and wires the buttons, themes the action
	 * bar, restores track info and status state, then either builds the playlist at once or asks
	 * the manager for it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
		if (controls != null) {
			controls.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the stub's id from being given to the inflated controls layout.
			controls.setInflatedId(View.NO_ID);
			View root = controls.inflate();
			if (root == null)
				controls.setVisibility(View.GONE);
			else {
				TextView title = (TextView) root
						.findViewById(R.id.track_title);
				if (title != null) {
					// ColorParser may throw IllegalArgumentException; the exception is ignored, so
					// the title keeps its layout color.
					try {
						title.setTextColor(ColorParser
								.parse("#12edfc"));
					} catch (IllegalArgumentException ex) {
					}
				}
			}
		}
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null)
			button.setOnClickListener(this);
		button = (ImageButton) findViewById(R.id.next);
		if (button != null)
			button.setOnClickListener(this);
		View indicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorBox != null)
			indicatorBox.setOnClickListener(this);
		indicatorBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorBox != null)
			indicatorBox.setOnClickListener(this);

		// Resolved only once, so a value already set is kept.
		if (themeId == -1)
			themeId = ActionBarHelper.getThemeIndex(this);

		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.configure(
				bar,
				false,
				homeAsUpDecider.shouldUseHomeAsUp(
					this,
					"list"));
			ActionBarHelper.applyTheme(
				this,
				bar,
				themeId);
		}

		ListView list = getListView();

		registerForContextMenu(list);

		// Set background image

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
			ImageHelper.loadImage(backgroundImage, getResources(), R.drawable.audio149680_background_image);

		View background = findViewById(R.id.background_frosting);
		if (background != null)
			background.setBackgroundColor(2134061875);

		// Restore saved instance state

		boolean showInfo = false;
		// Restores the track info dialog texts, status text and menu flags saved by
		// onSaveInstanceState. A saved trackInfoItem marks a track info request that was still
		// running.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.lastBad7Html = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null)
				showInfo = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Set playlist

		firstLoad = savedInstanceState == null;
		// When the manager is idle, an expandable playlist is requested from it; otherwise the
		// playlist is built from the resource arrays and shown at once. When the manager is
		// already busy, its broadcast will deliver the playlist, so only the flags are set, and
		// the spinner is shown if it is expanding.
		if (!Audio149680_PlaylistManager.isLoadingOrExpanding(this)) {

			// Playlist Manager doesn't have the playlist yet

			playlistIsExpandable = Playlist.isExpandable(
				this,
				R.array.Audio149680_track_types,
				R.array.Audio149680_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				// A pending or visible track info dialog asks for a zero age limit; otherwise a
				// saved playlist up to 24 hours old is accepted.
				requestPlaylistLoad(showingTrackInfo || showInfo ? 0 : 86400000 /*24 hours*/);
			} else {
				activePlaylist = new PlaylistBuilder(this)
					.setFolder("Audio149680/playlist_615184_611519_149680")
					.addTracks(
						this,
						R.array.Audio149680_track_files,
						R.array.Audio149680_track_titles,
						R.array.Audio149680_track_descriptions,
						R.array.Audio149680_track_types)
					.setExpandPolicy(PlaylistExpandPolicy.AUTOMATIC)
					.setPlayOrder(getPlayOrder())
					.setRepeatMode(getRepeatMode())
					.setActivityClassName(getClass().getName())
					.build();
				updateListAdapter(list);
			}
		} else {

			// Playlist Manager already has the playlist

			if (savedInstanceState == null)
				needRefreshAction = playlistIsExpandable =
					Playlist.isExpandable(
						this,
						R.array.Audio149680_track_types,
						R.array.Audio149680_track_files);
			// Restarts the spinner for an expansion still running from before this instance was
			// created.
			if (Audio149680_PlaylistManager.isExpanding(this))
				showProgress();
		}

		// Set volume controls to adjust music volume

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(
			this,
			(LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.init(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Create context menu

		int index = ((AdapterView.AdapterContextMenuInfo) menuInfo).position + listOffset;
		// The index includes listOffset, while each menu item stores the raw position;
		// onContextItemSelected adds the offset back. Nothing is added for an invalid index.
		if (activePlaylist != null && activePlaylist.isValidIndex(index)) {

			AudioItem item = activePlaylist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when the item exists. The ringtone entry also
				// requires a phone radio.
				menu.add(
						6,
						((AdapterView.AdapterContextMenuInfo) menuInfo).position,
						0,
						R.string.audio_context_menu_track_info);
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (ringtoneEnabled && hasPhoneService())
				menu.add(
						1,
						((AdapterView.AdapterContextMenuInfo) menuInfo).position,
						0,
						R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(
						2,
						((AdapterView.AdapterContextMenuInfo) menuInfo).position,
						0,
						R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(
						3,
						((AdapterView.AdapterContextMenuInfo) menuInfo).position,
						0,
						R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(
						4,
						((AdapterView.AdapterContextMenuInfo) menuInfo).position,
						0,
						R.string.audio_context_menu_share);
		}
	}

	/**
	 * The framework calls this once per dialog id and reuses the result, with onPrepareDialog
	 * running before each showing. That is why the content is filled in there.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;

		case DIALOG_TRACKINFO:
			// The inflated view is kept in a field for onPrepareDialog and onSaveInstanceState.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Audio149680DialogClickListener(this))
					.setOnCancelListener(new Audio149680DialogCancelListener(this))
					.create();
			break;

		case DIALOG_LOADING:
			{
				// An indeterminate spinner is shown while onPrepareDialog runs the fetch;
				// PlaylistCancelListener handles its cancellation.
				ProgressDialog loadingDialog = new ProgressDialog(this);
				dialog = loadingDialog;
				loadingDialog.setMessage(getString(R.string.getting_track_info));
				loadingDialog.setIndeterminate(true);
				loadingDialog.setOnCancelListener(new PlaylistCancelListener(this));
			}
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets the intent built at menu creation, so it reflects the track
		// playing at that moment.
		if (shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else
			menu.removeItem(R.id.share);
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for expandable playlists, and a spinner request made
		// before the menu existed is replayed here.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
				showProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();

		// Cancels any running info task and drops the service and item references. It also clears
		// the background drawables so the image can be released.
		if (trackInfoTask != null) {
			trackInfoTask
					.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// A negative position after the offset is ignored.
		int positionWithOffset = listOffset + position;

		if (positionWithOffset >= 0)
			playTrack(positionWithOffset);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean isSet = false;

		// Handle presses on the action bar items

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(
					audioService.getStopAction(), null, this,
					audioService.getClass());
				startService(stopIntent);
			}
			isSet = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first, because expansion rebuilds the list and
			// updateListAdapter restores from these values.
			savePreferences();
			expandPlaylist();
			isSet = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			isSet = true;
			break;
		// The shuffle entries leave isSet false, so the item also reaches ActionBarHelper and the
		// superclass. The repeat entries count as handled only when a playlist exists.
		case R.id.shuffle_mode_on:
			setPlayOrder(
				PlayOrder.SHUFFLE,
				null);
			break;
		case R.id.shuffle_mode_off:
			setPlayOrder(
				PlayOrder.SEQUENTIAL,
				null);
			break;
		case R.id.repeat_mode_off:
			if (activePlaylist != null) {
				setRepeatMode(
						RepeatMode.OFF,
						null);
				isSet = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (activePlaylist != null) {
				setRepeatMode(
						RepeatMode.ONE_TRACK,
						null);
				isSet = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (activePlaylist != null) {
				setRepeatMode(
						RepeatMode.ALL_TRACKS,
						null);
				isSet = true;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(
					this,
					R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			isSet = true;
			break;
		default:
			break;
		}

		// An unhandled item is offered to ActionBarHelper before the superclass.
		return isSet || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// Saved on every pause, so updateListAdapter can restore the scroll position on the next
		// load.
		savePreferences();
		retainingInstance = false;
	}

	/**
	 * For DIALOG_TRACKINFO, each section of artist, album, year, status and description is shown
	 * only when its text is non-empty, and hidden together with its heading and divider otherwise.
	 * For DIALOG_LOADING, a background task that fits the item type is started.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACKINFO) {
			if (showingTrackInfo && trackInfoView != null) {

				// TITLE
				TextView dialogTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (dialogTextView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						dialogTextView.setText(trackInfoTitle);
					else
						dialogTextView.setText(getString(R.string.track_has_no_title));
				}
				// ARTIST
				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView
						.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistTextView != null)
						artistTextView.setVisibility(View.GONE);
				}
				// ALBUM
				View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumTextView != null)
						albumTextView.setVisibility(View.GONE);
				}
				// YEAR
				View yearHeading = trackInfoView
						.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearTextView != null)
						yearTextView.setVisibility(View.GONE);
				}
				// SHOUTCAST
				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastTextView != null)
						shoutcastTextView.setVisibility(View.GONE);
				}
				// DESCRIPTION
				View scrollViewContent = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (scrollViewContent != null)
						scrollViewContent.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						// Posted rather than run at once, so it runs after the current setup of
						// the dialog finishes.
						if (scrollView != null)
							scrollView
									.post(new PlaylistScrollRunnable(
											this,
											scrollView));
					}
				} else {
					if (scrollViewContent != null)
						scrollViewContent.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionTextView != null)
						descriptionTextView.setVisibility(View.GONE);
				}
			}
		}
		else if (id == DIALOG_LOADING) {
			// A live stream gets a metadata fetch unless its URI matches lastBad7Html. An asset is
			// read through a file descriptor; any other item gets a StreamInfoTask. Without an
			// item, an error toast runnable is posted.
			AudioItem item = trackInfoItem;
			if (item != null) {
				// If track is a live stream
				if (item.getTrackType().isLiveStream()) {
					if (isDifferentFromLastBad7Html(item.getUri())) {
						trackInfoItem = item;
						Audio149680AudioListener loadListener = new Audio149680AudioListener(this, item);
						MetadataFetchTask search = new MetadataFetchTask(loadListener);
						trackInfoTask = search;
						search.execute(new String[] { item.getUri() });
					}
					// Same URL as the last bad response: don't fetch metadata again
					else
						postTrackInfo(item, LoadResult.empty());
				} else {
					trackInfoItem = item;
					Audio149680TrackInfoCallback loadListener = new Audio149680TrackInfoCallback(this, item);
					// If the track is an asset
					if (item.isAsset()) {
						// Asset paths are relative to the playlist folder when one is set.
						AssetInfoTask info = new AssetInfoTask(loadListener);
						trackInfoTask = info;
						try {
							String path = item.getUri();
							String folder = (activePlaylist != null) ? activePlaylist.getFolder() : null;
							// Asset paths are relative to the playlist folder when one is set:
							// folder "a" and file "b.mp3" open "a/b.mp3". While the playlist still
							// loads there is none, and the item's own texts are shown.
							if (folder != null && !"".equals(folder))
								path = folder + "/" + path;
							// If the asset cannot be opened, the markers are cleared and a
							// fallback runnable is posted to show the item's own texts.
							AssetFileDescriptor fd = getAssets().openFd(path);
							info.execute(new AssetFileDescriptor[] { fd });
						} catch (IOException ex) {
							ex.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null)
								handler.post(new Audio149680TrackInfoFallback(this, item));
						}
					} else {
						StreamInfoTask streamInfoTask = new StreamInfoTask(loadListener);
						trackInfoTask = streamInfoTask;
						streamInfoTask.execute(new String[] { item.getUri() });
					}
				}
			} else if (handler != null)
				handler.post(new Audio149680TrackInfoErrorToast(this));
		}
	}

	/**
	 * Checks the submenu entries that match the stored play order and repeat mode each time the
	 * menu is about to open.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
		if (shuffleMode != null) {
			SubMenu shuffleModeSubMenu = shuffleMode.getSubMenu();
			if (shuffleModeSubMenu != null) {
				MenuItem shuffleItem = shuffleModeSubMenu.findItem(getPlayOrder() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (shuffleItem != null)
					shuffleItem.setChecked(true);
			}
		}
		MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
		if (repeatMode != null) {
			SubMenu repeatModeSubMenu = repeatMode.getSubMenu();
			if (repeatModeSubMenu != null) {
				RepeatMode mode = getRepeatMode();
				int repeatItemId = 0;
				switch (mode) {
				case OFF:
					repeatItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					repeatItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatItemId = R.id.repeat_mode_all;
					break;
				default:
					repeatItemId = R.id.repeat_mode_off;
					break;
				}
				MenuItem repeatItem = repeatModeSubMenu.findItem(repeatItemId);
				if (repeatItem != null)
					repeatItem.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Checks again with the manager for expandable playlists. EXPANDED leads to another expansion,
	 * SAVED leads to a load with the 24 hour limit, and any other status leaves the list as it is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistIsExpandable) {

			ActivityLifecycleHelper.onRestart();

			PlaylistStatus plstatus = Audio149680_PlaylistManager.readStatus(this);

			if (plstatus == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (plstatus == PlaylistStatus.SAVED)
				requestPlaylistLoad(86400000 /*24 hours*/);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle outState) {
		super.onRestoreInstanceState(outState);
		listState = outState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is also kept in the field, and onResume applies it and then clears it.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		outState.putString("LastBad7Html", this.lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read only while the track info dialog is showing.
		// Otherwise the last stored value stays in the field and is not written to the bundle.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds to both services once per start. It registers receivers for service state, ringtone
	 * results and playlist manager broadcasts, then refreshes the controls.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		this.playbackMode = PodcastPreferences.getPlaybackMode(this);

		// Bind to the audio service

		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent sIntent = new Intent(
					"com.ralronix.kultumbulanramadhan.audio.action.START",
					null,
					this,
					AudioService.class);
			sIntent.putExtra("com.ralronix.kultumbulanramadhan.extra.PLAYER_TYPE", 0);
			bindService(sIntent, audioConnection, Context.BIND_AUTO_CREATE);
			// The cache service is bound in the same step, and onStop unbinds both connections
			// together.
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when its field is null; onStop unregisters it and sets
		// the field back to null.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.ralronix.kultumbulanramadhan.broadcast.STATE_CHANGED");
			filter.addAction("com.ralronix.kultumbulanramadhan.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ralronix.kultumbulanramadhan.broadcast.POSITION_CHANGED");
			filter.addAction("com.ralronix.kultumbulanramadhan.broadcast.TRACK_CHANGED");
			filter.addAction("com.ralronix.kultumbulanramadhan.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ralronix.kultumbulanramadhan.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ralronix.kultumbulanramadhan.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, filter);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.ralronix.kultumbulanramadhan.Audio149680.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ralronix.kultumbulanramadhan.Audio149680.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ralronix.kultumbulanramadhan.Audio149680.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ralronix.kultumbulanramadhan.Audio149680.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ralronix.kultumbulanramadhan.Audio149680.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}
		updateSeekBarAndControls();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It cancels
	 * the cache task, unbinds, and unregisters the receivers.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistIsExpandable &&
			!Audio149680_PlaylistManager.isSavingOrExpanding(this))
			savePlaylistToFile();
		if (cacheUpdateTask != null) {
			cacheUpdateTask.cancel(true);
			cacheUpdateTask = null;
		}
		// Unbind from the service

		if (serviceConnected || bindRequested) {
			// Both connections are unbound under one check, so the flags are reset and the next
			// onStart binds again.
			unbindService(audioConnection);
			unbindService(cacheConnection);
			serviceConnected = false;
			bindRequested = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cached view references are dropped, so the next lookups run against the current layout.
		trackTitleView = null;
		seekBar = null;
		hideProgress();
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Receives playlist manager broadcasts. LOADED and EXPANDED install the delivered playlist
	 * with the stored modes, sync it with the service and refresh the screen. NOT_LOADED starts an
	 * expansion, and an ERROR carrying ERROR_EXPANDING hides the spinner.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {

		final Audio149680 activity;

		public PlaylistManagerReceiver(Audio149680 audio) {
			activity = audio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if ("com.ralronix.kultumbulanramadhan.Audio149680.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

				// Evaluated before activePlaylist is replaced. It is true when the service had no
				// playlist or held the previous one, meaning the service should follow the new
				// one.
				boolean changePlaylist = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSamePlaylist(
						activity.activePlaylist));
				// The stored modes are reapplied, because the delivered playlist may carry its
				// own.
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playOrder = activity.getPlayOrder();
				Playlist plt = Audio149680_PlaylistManager.getCurrentPlaylist();
				if (plt != null) {
					activity.activePlaylist = plt;
					activity.activePlaylist.setRepeatMode(repeatMode);
					activity.activePlaylist.setPlayOrder(playOrder);

					activity.applyPlaylist(activity.activePlaylist);
					activity.updateListAdapter(
						activity.getListView());
					activity.setPlayOrderIndicator(
						activity.getPlayOrder());
					activity.setRepeatIndicator(
						activity.getRepeatMode());
					// Only the LOADED path writes the playlist back to the file; the EXPANDED path
					// relies on the manager's save-after-expanding flag.
					activity.savePlaylistToFile();
					if (changePlaylist) {
						activity.audioService.setPlaylist(activity.activePlaylist);
						activity.audioService.saveState();
					}
					Audio149680.isControlUpdateEnabled();
					activity.updateSeekBarAndControls();
					Audio149680.isSeekResetEnabled();
					// A paused player that is already on this playlist makes the time blink
					// immediately.
					if (activity.audioService != null &&
						activity.isPlaybackActive() &&
						activity.audioService.getState() == PlayerState.Paused)
						activity.blinkCurrentTime();
					Audio149680.isMenuUpdateEnabled();
				}
			} else if ("com.ralronix.kultumbulanramadhan.Audio149680.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
				activity.expandPlaylist();
			else if ("com.ralronix.kultumbulanramadhan.Audio149680.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean changePlaylist = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSamePlaylist(activity.activePlaylist));
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playOrder = activity.getPlayOrder();
				Playlist plt = Audio149680_PlaylistManager.getCurrentPlaylist();
				if (plt != null) {
					activity.activePlaylist = plt;
					activity.activePlaylist.setRepeatMode(repeatMode);
					activity.activePlaylist.setPlayOrder(playOrder);

					activity.applyPlaylist(activity.activePlaylist);
					activity.updateListAdapter(activity.getListView());
					activity.setPlayOrderIndicator(activity.getPlayOrder());
					activity.setRepeatIndicator(activity.getRepeatMode());
					if (changePlaylist) {
						activity.audioService.setPlaylist(activity.activePlaylist);
						activity.audioService.saveState();
					}
					Audio149680.isMenuUpdateEnabled();
				}
				// Hidden whether or not a playlist arrived, so the spinner does not stay stuck.
				activity.hideProgress();
			} else if ("com.ralronix.kultumbulanramadhan.Audio149680.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing to do
			} else if ("com.ralronix.kultumbulanramadhan.Audio149680.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
					case ERROR_EXPANDING:
						activity.hideProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

		Audio149680 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			Audio149680.isMenuUpdateEnabled();
		}
	}

	public static class SetRingtoneReceiver extends BroadcastReceiver {

		final Audio149680 activity;

		public SetRingtoneReceiver(Audio149680 audio) {
			activity = audio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.ralronix.kultumbulanramadhan.SetRingtoneService.RINGTONE_SET".equals(action))
				"com.ralronix.kultumbulanramadhan.SetRingtoneService.ERROR".equals(action);
		}
	}

	/**
	 * Ignores every broadcast unless the service holds this activity's playlist. The rest maps
	 * player state, position, now-playing text and errors onto the controls and the title.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {

		final Audio149680 activity;

		public AudioServiceReceiver(Audio149680 audio) {
			activity = audio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (activity.isPlaybackActive()) {
				if ("com.ralronix.kultumbulanramadhan.broadcast.STATE_CHANGED".equals(action)) {
					String state = intent.getStringExtra("com.ralronix.kultumbulanramadhan.extra.STATE");
					intent.getIntExtra("com.ralronix.kultumbulanramadhan.extra.PLAYER_TYPE", 0);
					PlayerState playerState = PlayerState.valueOf(state);
					switch (playerState) {
					// Preparing shows the pause button, sets the title from the service and resets
					// the time to 0:00 before playback starts.
					case Preparing:
						if (activity.audioService != null) {
							String trackTitle = activity.audioService.getNowPlayingText();
							activity.setTrackTitle(trackTitle);
						}
						activity.updatePlayPauseButtons(true);
						activity.showCurrentTime();
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setTimeCurrent("0:00");
						break;
					// Stopped resets the bar and clears the title, unless the title is already the
					// no_track text.
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.showCurrentTime();
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
							activity.setTrackTitle("");
						break;
					case Playing:
						Audio149680.isControlUpdateEnabled();
						activity.updateSeekBarAndControls();
						activity.updatePlayPauseButtons(true);
						activity.showCurrentTime();
						break;
					// Paused keeps the current position and blinks the time to show playback is
					// held.
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.blinkCurrentTime();
						break;
					default:
						break;
					}
					// The list is redrawn after every state change, so rows reflect the new player
					// state.
					BaseAdapter listAdapter = (BaseAdapter) activity
							.getListAdapter();
					if (listAdapter != null)
						listAdapter.notifyDataSetChanged();
				} else if ("com.ralronix.kultumbulanramadhan.broadcast.POSITION_CHANGED"
						.equals(action)) {
					// Position updates are dropped while the seek bar reference is null, for
					// example after onStop.
					if (activity.seekBar != null) {
						int seekPos = intent.getIntExtra(
								"com.ralronix.kultumbulanramadhan.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(seekPos);
						activity.setTimeCurrent(TimeFormatter.format(seekPos));
					} else
						Audio149680.isSeekResetEnabled();
				} else if ("com.ralronix.kultumbulanramadhan.broadcast.NOW_PLAYING_TEXT_CHANGED"
						.equals(action)) {
					Audio149680.isNowPlayingEnabled();
					String songTitle = intent
						.getStringExtra("com.ralronix.kultumbulanramadhan.extra.NOW_PLAYING_TEXT");
					// An empty text becomes the no_track string. Non-empty text is replaced by ""
					// when the player is stopped and the title is not already no_track.
					if (songTitle != null && songTitle.length() != 0)
						songTitle = activity.audioService != null
							&& activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))
								? ""
								: songTitle;
					else
						songTitle = activity.getString(R.string.no_track);

					activity.setTrackTitle(songTitle);

				} else if ("com.ralronix.kultumbulanramadhan.broadcast.TRACK_CHANGED".equals(action)) {

				} else if ("com.ralronix.kultumbulanramadhan.broadcast.ERROR".equals(action)) {
					// The error message replaces the track title when the broadcast carries one.
					String msg = intent.getStringExtra("com.ralronix.kultumbulanramadhan.extra.ERROR_MESSAGE");
					if (msg != null)
						activity.setTrackTitle(msg);
				}
			}
		}
	}
}
