package com.ralronix.kultumbulanramadhan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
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
 * List activity for one fixed playlist. It drives AudioService for playback and AudioCacheService
 * for downloads. Its play/pause buttons, seek bar and shuffle/repeat indicators follow the
 * service's broadcasts, but only while the service is playing this playlist.
 */
public class Audio149565 extends SherlockListActivity implements
	View.OnClickListener {

	/**
	 * Index of the selected theme.
	 */
	int themeIndex = -1;
	
	/**
     * Used to select the actionbar appearance.
     */
	private static HomeAsUpDecider homeAsUpDecider =
			new HomeAsUpDecider();
	
	/**
	 * The filename for the saved playlist.
	 * This file holds the playlist information in JSON format.
	 */
	private static final String JSON_FILENAME = 
		"Audio149565_playlist.json";
	 
	/**
	 * True when this activity is in its first run.
	 */
	private static boolean isFirstRun = true;
	
	/**
	 * The reference to the media player service.
	 */
	AudioService audioService;
	
	/**
	 * Null until connected. Download and delete then fall back to starting AudioCacheService with
	 * an Intent; cancel and position saving are skipped.
	 */
	AudioCacheService audioCacheService;
	
	boolean isCacheBound;
	
	/**
	 * This is a String that describes the status of what is
	 * currently happening.  Usually it is  the title of the
	 * track that is currently playing, but it may also
	 * provide the user with notices and instructions during
	 * startup, playlist expansion and error situations.
	 */
	String statusText;
	
	/**
	 * This string holds the most recently received unrecognized 
	 * HTML response when requesting Metadata for an internet 
	 * stream.  It is used to block subsequent response 
	 * processing attempts on internet connections that repeatedly
	 * attempt to send this type of response.
	 */
	volatile String lastBadHtml;
	
	/**
	 * True when the user has elected to show 
	 * track info.
	 */
	boolean showingTrackInfo;
	
	/*
	 * These hold information obtained about the current track
	 * to be shown to the user when the user elects to show track info.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * These texts fill the track info dialog (id 2). They are saved and restored across rotation
	 * under the TrackInfo* bundle keys, so a finished lookup need not run again.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the description in the track info dialog. onSaveInstanceState captures it
	 * only while the dialog is showing; onCreate restores it with a default of 0.
	 */
	int trackInfoScrollY;
	
	/**
	 * This AsyncTask will obtain the data needed to 
	 * show Track Info to user.
	 */
	TrackInfoTask trackInfoTask;
	
	/**
	 * This background task is cancelled when the activity stops.
	 */
	private AsyncTask trackInfoLoader;
	
	/**
	 * This BroadcastReceiver receives messages about the service state.
	 */
	private Audio149565AudioServiceReceiver audioServiceReceiver;
	
	/** 
	 * This BroadCast receiver receives messages about the ringtone/etc. set operation. 
	 */
	private Audio149565SetRingtoneReceiver setRingtoneReceiver;
	
	/**
	 * This BroadCast receiver receives messages about the playlist manager service.
	 */
	private Audio149565PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * This is the bound service connection.
	 */
	private ServiceConnection serviceConnection = new Audio149565ServiceConnection(this);
	
	/**
	 * This ServiceConnection maintains the connection with AudioCacheService.
	 */
	private ServiceConnection cacheServiceConnection = new Audio149565CacheConnection(this);
	
	/**
	 * This Playlist object contains, among other things,
	 * all the information needed to populate the list.
	 */
	Playlist playlist;
	
	PendingOperation pendingOperation;
	
    /**
     * Set to true when the playlist is expected to 
     * be modified.
     */
    private boolean playlistExpandable;
    
	/**
	 * True on a fresh start (no saved state) until the
	 * list adapter has been set up with both a playlist
	 * and a service connection.
	 */
	boolean restoreScrollPending;
	
	/**
	 * Set in onRetainNonConfigurationInstance and
	 * cleared in onPause.
	 */
	private boolean configurationChanging;
	
	/**
	 * Holds visual list parameters (position and offset) 
	 * for restoring list state after a configuration refresh.
	 */
	private Parcelable listState;
	
	/**
	 * This is the reference to the refresh action's menu item.
	 */
	private MenuItem refreshMenuItem;
		
	/**
	 * Used to show progress indicator once the refresh
	 * action is ready, when it was requested earlier.
	 */
	private boolean progressPendingOnActionReady;
	
	/**
	 * True when the refresh action is to be shown.
	 */
	private boolean needRefreshAction;
	
	/**
	 * This is the offset between the list index 
	 * and the playlist index.
	 */
	private int positionOffset;
	
	/**
	 * Each of these flags gates one context menu entry twice: when the menu is built and again
	 * when the choice is handled.
	 */
	private boolean ringtoneEnabled = true;

	private boolean notificationEnabled = true;
	
	private boolean alarmEnabled = true;

	private boolean shareEnabled = true;
	
	/**
	 * When false, the share item is removed from the options menu entirely.
	 */
	private boolean shareMenuEnabled = true;

	/**
	 * The View that is the background image.
	 */
    private ImageView backgroundImage;
	
	/**
	 * This is the play button.
	 */
	private ImageButton playButton;
	
	/**
	 * This is the seekbar.
	 */
	SeekBar seekBar;
	
    /**
     * The Runnable that updates the slider position.
     */
	Runnable seekUpdater = new Audio149565ProgressUpdater(this);
	
	/**
	 * Whether the next blink shows the time label; each blink flips it.
	 */
	boolean showTimeOnNextBlink = false;
	
    /**
     * This handler is used to post work to the UI thread.
     */
    private final Handler handler = new Handler();
    
    /**
     * Drives the elapsed time view while playback is paused.
     */
    LoadingIndicator loadingIndicator = new LoadingIndicator(new ToggleVisibilityRunnable(this));

    /**
     * This is the TextView that shows current elapsed playing 
     * time for the media track.
     */
    TextView currentTimeView;
    
    /**
     * This is the TextView that shows total time of the 
     * players current media track.
     */
    private TextView totalTimeView;
    
    /**
     * This TextView shows the title of the media track that 
     * is currently playing.
     */
    private TextView trackTitleView;
	
	/**
	 * This is the pause button.
	 */
	private ImageButton pauseButton;
	
	/**
     * The playback mode read from the preferences.
     */
    private PlaybackMode playbackMode = PlaybackMode.STREAM;
    
    /**
     * The toast for showing play mode messages.
     */
    private Toast toast = null;
	
	/**
	 * True when service is bound to this class.
	 */
	boolean serviceConnected = false;
	
	/**
	 * True when the bind service request has been made.
	 * It is designed to prevent repeated bind requests.
	 */
	private boolean serviceBindRequested = false;
	
    /**
     * This holds the contents of the track info dialog.
     */
    private View trackInfoView;
    
    /** 
     * This is the last rotation of the display.
     */
    private int lastRotation = -1;
	
	/**
	 * Formats a track title string for display.
	 * @param item -- The AudioItem for which we want the title.
	 * @return The formatted String containing the track's title.
	 */
	private String formatTrackLabel(AudioItem item) {
		// Worked example: title "T", no artist, album "B", year "Y" gives "T (B, Y)". If the path
		// is visible, it follows after a space: "T (B, Y) path". With an empty title, only the
		// path is used, and a null path becomes "".
		String label = "";
		if (item != null) {
			label = item.getTitle();
			if ((label != null) && (label.length() > 0)) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = ((artist != null) && (artist.length() > 0));
				boolean haveAlbum = ((album != null) && (album.length() > 0));
				boolean haveYear = ((year != null) && (year.length() > 0));
				if (haveArtist || haveAlbum || haveYear) {
					label = label + " (";
					if (haveArtist) {
						label = label + artist;
						if (haveAlbum) {
							label = label + ", " + album;
						}
						if (haveYear) {
							label = label + ", " + year;
						}
					}
					else {
						if (haveAlbum) {
							label = label + album;
							if (haveYear) {
								label = label + ", " + year;
							}
						}
						else {
							if (haveYear) {
								label = label + year;
							}
						}
					}
					label = label + ")";
				}
				if (item.hasShareableUri()) {
					if (label.length() > 0) {
						label = label + " ";
					}
					label = label + item.getUri();
				}
			}
			else {
				// A null or empty path both collapse to "", so the label is never null before
				// formatting.
				label = item.getUri();
				if (label == null) {
					label = "";
				}
				else if (label.length() <= 0) {
					label = "";
				}
				else {
					label = item.getUri();
				}
			}
		}
		// Every result is wrapped in R.string.listening_to, including the empty label produced for
		// a null item.
		label = getString(R.string.listening_to, label);
		return label;
	}

	/**
	 * This starts the SetRingtoneService to set
	 * the ringtone, notification sound or alarm 
	 * sound.
	 * @param which -- The playlist index of the track.
	 * @param whichRingtone -- The RingtoneManager type to set.
	 */
	private void startSetRingtone(int which, int whichRingtone) {
    	// The checks run in order: storage mounted, playlist present, index valid, item not a live
    	// stream, and a telephony radio for TYPE_RINGTONE. Each failure shows its own long toast
    	// and stops. whichRingtone must be one of the three RingtoneManager types, or getTypeLabel
    	// throws while building a toast.
    	String state = Environment.getExternalStorageState();
    	boolean canSetRingtone = false;
    	if (Environment.MEDIA_MOUNTED.equals(state)) {
    		// We can read and write the media
    		canSetRingtone = true;
    	} else {
    		// Without mounted external storage the sound cannot be set
    		Toast.makeText(this, 
    				(getString(R.string.unable_to_set_no_external_storage,
    						getTypeLabel(whichRingtone))), 
					Toast.LENGTH_LONG).show();
    	}
    	if (canSetRingtone) {
	    	if (playlist != null) {
	    		AudioItem item = null;
				if (playlist.isValidIndex(which)) {
					item = playlist.getItem(which);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						// Cannot do this with a Shoutcast stream
						// ... Notify user
			    		String msg = getString(
		    				R.string.unable_to_set_live_stream, 
		    				getTypeLabel(whichRingtone));
			    		Toast.makeText(this, 
			    				msg,
								Toast.LENGTH_LONG).show();
					}
					else if ((!hasTelephony()) && 
							(whichRingtone == RingtoneManager.TYPE_RINGTONE)) {
			    		// Cannot do this on a wifi only device
			    		Toast.makeText(this, 
			    				R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
			    	}
					else {
						/**
						 * Send the request to the SetRingtoneService.
						 */
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra(
								"com.ralronix.kultumbulanramadhan.SetRingtoneService.AUDIO_ITEM",
								item);
						intent.putExtra(
								"com.ralronix.kultumbulanramadhan.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.ralronix.kultumbulanramadhan.SetRingtoneService.RINGTONE_TYPE",
								whichRingtone);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
		    else {
		    	Toast.makeText(this, R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
			}
    	}
	}

	/**
	 * This loads the playlist from the .json file.
	 * When the service finishes loading the playlist,
	 * it will broadcast the appropriate message.
	 */
	private void loadPlaylist(long maxAge) {
		// maxAge is in milliseconds. onCreate passes 0 while track info is pending or showing,
		// otherwise 86400000. The outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
		// broadcast, and the second one triggers expandPlaylist.
		Intent i = new Intent(
				"com.ralronix.kultumbulanramadhan.Audio149565.PlaylistManager.action.LOAD",
				null, this, Audio149565_PlaylistManager.class);
		i.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME",
				JSON_FILENAME);
		i.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(i);
	}
	
	/**
	 * This method sets or updates the list adapter and
	 * restores the saved list position.
	 * 
	 * @param list -- The ListView to update.
	 */
	void updateListAdapter(ListView list) {
		// The adapter is created once; later calls only hand it the new playlist. The saved scroll
		// position is reapplied on every call, so callers save it first when they want it kept.
		if (list != null) {
			if (getListAdapter() == null) {
		        this.setListAdapter(new PlaylistAdapter
					(this, playlist, R.layout.audio_list_row_audio149565));
			}
			else { // update the adapter
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				// These keys are written by saveListPosition. The defaults 0/0 put the first row
				// at the top.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
        	// This stays pending until a call finds both playlist and audioService set. It is then
        	// cleared whether or not playback starts. Track 0 autoplays if the service asked for
        	// it, or if the service is idle with a different playlist.
        	if (restoreScrollPending && (playlist != null) && (audioService != null)) {
        		Playlist servicePlaylist = audioService.getPlaylist();
        		boolean isCurrent =
        			playlist.isSamePlaylist(servicePlaylist);
        		if (audioService.shouldAlwaysAutoPlay() ||
    				(audioService.shouldPlayNewPlaylist() && !isCurrent)) {
        			playTrack(0);
        		}
        		restoreScrollPending = false;
        	}
		}
	}
	
	/**
	 * This fills the track info fields from the item and
	 * the stream metadata, if there is any.
	 */
	void setTrackInfo(AudioItem item, LoadResult result) {
		// The comparison with LoadResult.empty() is by identity, so only that shared instance
		// means "no metadata". item must not be null. A status of 0 shows offline; any other value
		// shows online.
		if ((result != null) && (result != LoadResult.empty())) {
			String newline = System.getProperty("line.separator");
			if (result.getSongTitle().length() > 0) {
				// Example: title "Talk" and stream title "Live" give "Talk", two line separators,
				// then "Live".
				trackInfoTitle = item.getTitle() + newline + newline + result.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
				.append(result.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
				.append(newline)
				.append(getString(R.string.metadata_current_listeners,
					result.getCurrentListeners(), result.getUniqueListeners()))
				.append(newline)
				.append(getString(R.string.metadata_peak_listeners,
					result.getPeakListeners()))
				.append(newline)
				.append(getString(R.string.metadata_max_listeners,
					result.getMaxListeners()))
				.append(newline)
				.append(getString(R.string.metadata_bitrate,
					result.getBitrate()))
				.toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared here, so those dialog sections stay hidden for
		// this item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * This clears the pending track info request and
	 * posts the result to the UI thread.
	 * 
	 * @param item - The item the info belongs to.
	 * @param result - The metadata that was obtained.
	 */
	void postPlayTrack(AudioItem item, LoadResult result) {
		// This is no longer pending.
		trackInfoTask = null;
		// Clearing these first means onSaveInstanceState no longer stores the item, so a rotation
		// after this point does not start the fetch again. The handler was created with the
		// activity on the UI thread, so the result is shown there whatever thread calls this.
		pendingTrackInfoItem = null;
	    if (handler != null) {
			handler.post(new Audio149565PlayTrackRunnable(this, item, result));
	    }
	}
	
	/**
	 * This updates the appearance of the PlayOrder indicator.
	 * @param mode -- This indicates the mode of the playlist.
	 */
	private void updateShuffleIndicator(PlayOrder mode) {
		// Any mode other than SHUFFLE shows the "off" icon.
		ImageView indicator = (ImageView)
			findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().
						getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(getResources().
						getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator.setImageDrawable(getResources().
						getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
		}
	}

	/**
	 * This sets the playlist mode.
	 * @param mode -- The PlayOrder to set
	 * @param message -- A message to confirm to the user
	 * 	or null if no message.
	 */
	private void setPlaylistMode(PlayOrder mode, String message) {
		// The activity's list is shuffled first. The service's list is shuffled only when
		// isSameList says it differs, so one shared order is not shuffled twice.
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				if (playlist != null) {
					if (!servicePlaylist.hasSameOrder(playlist)) {
						servicePlaylist.shuffle();
					}
				}
				else {
					servicePlaylist.shuffle();					
				}
			}
		}
		updateShuffleIndicator(mode);
		// The mode is stored by enum name under PLAYLIST_MODE in the "AudioActivity" preferences
		// file. getPlaylistMode reads it back with valueOf, so renaming a PlayOrder constant makes
		// old saved values throw.
		SharedPreferences prefs = 
			this.getSharedPreferences(
				"com.ralronix.kultumbulanramadhan.AudioActivity", 
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", 
						mode.name());
				editor.commit();
			}
		}
		// A null or empty message means no toast; the options menu passes null.
		if (message != null) {
			if (message.length() > 0) {
				showToast(message);
			}
		}
	}
	
	/**
	 * This updates the appearance of the RepeatMode indicator.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView)
			findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
			case OFF:
				indicator.setImageDrawable(getResources().
						getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().
						getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().
						getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources().
						getDrawable(R.drawable.ic_indicator_repeat_off));
			}
		}
	}
	
	/**
	 * This sets the repeat mode.
	 * @param mode -- The RepeatMode repeat mode to set
	 * @param message -- A message to confirm to the user
	 * 	or null if no message.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		// Either target may be null. The mode is stored by enum name under REPEAT_MODE in the same
		// file that getRepeatMode reads.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = 
			this.getSharedPreferences(
				"com.ralronix.kultumbulanramadhan.AudioActivity", 
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", 
						mode.name());
				editor.commit();
			}
		}
		if (message != null) {
			if (message.length() > 0) {
				showToast(message);
			}
		}
	}
	
	/**
	 * This updates state of play and pause buttons
	 * to reflect playbackstate.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		// Pause is shown only when the service is playing and its playlist matches this one.
		// Playback of another playlist leaves the play button visible. Exactly one of the two
		// buttons is visible afterwards.
		boolean doPause = false;
		if (isPlaying) {
			if (isPlayingCurrentPlaylist()) {
				doPause = true;
			}
		}
		if (playButton == null) {
	    	playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
	    	if (doPause) {
		    	playButton.setVisibility(View.GONE);
	    	}
	    	else {
		    	playButton.setVisibility(View.VISIBLE);
	    	}
		}
    	if (pauseButton == null) {
	    	pauseButton = (ImageButton)findViewById(R.id.pause);
    	}
    	if (pauseButton != null) {
	    	if (doPause) {
		    	pauseButton.setVisibility(View.VISIBLE);
	    	}
	    	else {
		    	pauseButton.setVisibility(View.GONE);
	    	}
    	}
	}
	
	/**
	 * Returns true when the track at the given path has a cached file.
	 */
	boolean isCached(String path) {
		// A disconnected cache service, or a null or empty path, gives false before any file
		// system access.
		return (audioCacheService != null) && (path != null) && (path.length() > 0)
			&& new File(audioCacheService.getFilePath(path)).exists();
	}
	
	boolean isDifferentFromLastHtml(String html) {
		// A null html counts as not different, so callers skip it.
		boolean result = (html != null);
		if (result) {
			result = (!html.equals(lastBadHtml));
		}
		return result;
	}
	
	/**
	 * This plays the track with the given index.
	 */
	void playTrack(int which) {
		// which is both the playlist index and the adapter position, since the two coincide with
		// positionOffset at 0. An adapter must already be set, or the getItem call below throws.
		if (playlist != null) {
			playlist.setCurrentIndex(which);
		}
		AudioItem selectedItem = (AudioItem)getListAdapter().getItem(which);
		if (selectedItem != null) {
			if (audioService != null) {
				// Load audioService playlist before playing
				audioService.setPlaylist(playlist);
				audioService.saveState();
				audioService.setAutoPlay(false);
		        Intent intent = new Intent(
		        		audioService.getPlayAction(),	// action
		        		null,                   	// data
		        		this,                   	// context
		        		audioService.getClass()		// service class
		        				);				
		        intent.putExtra("com.ralronix.kultumbulanramadhan.extra.TRACK_INDEX", which);
				startService(intent);
				// Nulling the cached title view makes the next updateSeekBar take the title from
				// the service.
				trackTitleView = null;
				/*/
				 * If there is no connection, bind the service.  
				 * Otherwise, try to restart the seek bar.
				 */
				if (!serviceConnected) {
					// The bind reuses the play intent. serviceBindRequested stops onStart from
					// issuing a second bind.
					serviceBindRequested = true;
					bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					updateSeekBar();
				}
			}
		}
	}
	
    /**
     * Show brief announcements to the user.
     * @param message -- The message to show.
     */
    private void showToast(String message) {
    	if (message != null) {
    		if (message.length() > 0) {
		    	// One Toast is reused, so quick repeated mode changes replace the text instead of
		    	// queuing more toasts.
		    	if (toast == null) {
		        	toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		    	}
		    	if (toast != null) {
			        toast.setText(message);
			        toast.show();
		    	}
    		}
    	}
    }

    /**
	 * This returns the label of the ringtone type.
	 * @param type -- The type being modified (ringtone, notification sound, etc.)
	 * @return The label of the type.
	 * @throws IllegalArgumentException - when type is not a valid type.
	 */
	private String getTypeLabel(int type) {
		// Only the three RingtoneManager types are accepted; anything else throws
		// IllegalArgumentException.
		String retval = null;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			retval = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			retval = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			retval = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return retval;
	}

	/**
     * Sets the total time string.
     * @param timeString -- The timeString to set.
     */
	private void setTotalTime(String timeString) {
    	if (totalTimeView == null) {
    		totalTimeView = (TextView)findViewById(R.id.time_total);
    	}
    	if (totalTimeView != null) {
    		totalTimeView.setText(timeString);
    	}
	}

	/**
     * This sets the "time so far" string.
     * @param timeString -- The time string to set.
     */
	final void setCurrentTime(String timeString) {
    	// The view is found once and cached. onStop does not clear this one, unlike seekBar and
    	// trackTitleView.
    	if (currentTimeView == null) {
    		currentTimeView = (TextView)findViewById(R.id.time_current);
    	}
    	if (currentTimeView != null) {
    		currentTimeView.setText(timeString);
    	}
	}

	/**
	 * This method sends an Intent to the PlaylistManager
	 * to expand the playlist from the track resources.
	 */
	final void expandPlaylist() {
		// The playlist is passed to the manager through the static setCurrentPlaylist, while the
		// track arrays travel as resource ids. Name, expand policy and modes match the fixed
		// playlist built in onCreate. The manager answers with PLAYLIST_EXPANDED or an ERROR
		// status.
		Intent intent = new Intent(
				"com.ralronix.kultumbulanramadhan.Audio149565.PlaylistManager.action.EXPAND", null, 
				getApplicationContext(), Audio149565_PlaylistManager.class);
		Playlist playlistBuilder = new PlaylistBuilder(this)
			.setFolder("Audio149565/playlist_615184_611519_149565")
			.setExpandPolicy(PlaylistExpandPolicy.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setActivityClassName(getClass().getName())
			.build();
		// If build returns null, the user is told and the current playlist is shown as it is.
		if (playlistBuilder != null) {
			Audio149565_PlaylistManager.setCurrentPlaylist(playlistBuilder);
			intent.putExtra(
					"com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio149565_track_files);
			intent.putExtra(
					"com.ralronix.kultumbulanramadhan.PlaylistManager.extra.TITLES_RES_ID",
						R.array.Audio149565_track_titles);
			intent.putExtra(
					"com.ralronix.kultumbulanramadhan.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio149565_track_descriptions);
			intent.putExtra(
					"com.ralronix.kultumbulanramadhan.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio149565_track_types);
			intent.putExtra(
					"com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME",
					JSON_FILENAME);
			/**
			 * This makes the service save the playlist after expanding it.
			 */
			intent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			// The progress indicator stays up until PLAYLIST_EXPANDED or an ERROR_EXPANDING status
			// arrives, or until onStop hides it.
			showProgressIndicator();
		}
		else {
			Toast.makeText(this,
				R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	

	/**
     * This saves the list position and the player state.
     */
    private void saveListPosition() {
    	// Saves the first visible row and its pixel offset so setSelectionFromTop can restore the
    	// exact scroll. Example: row 12 scrolled 30 px up saves index 12 and top -30. An empty
    	// list saves top 0.
    	int index = getListView().getFirstVisiblePosition();
    	View view = getListView().getChildAt(0);
    	int top = (view == null) ? 0 : view.getTop();
    	SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putInt("listIndex", index);
    			editor.putInt("listTop", top);
    			/**
    			 * Save player state
    			 */
    			if (playlist != null) {
    				// Player state is saved by enum name and the current track by playlist index;
    				// -1 means no current track.
    				editor.putString("playerState",
    						playlist.getPlayerState().name());
    				int trackIndex = playlist.getCurrentIndex();
    				editor.putInt("currentTrack", trackIndex);
    			}
    			editor.commit();
    		}
    	}
    }

    /**
     * This sets the currently selected item to the track title.
     * @param trackTitle -- The track title to set.
     */
	final void setTrackTitle(String trackTitle) {
		// statusText is updated even when the view is missing, so the text survives rotation
		// through onSaveInstanceState.
		statusText = trackTitle;
    	if (trackTitleView == null) {
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	}
    	if (trackTitleView != null) {
    		trackTitleView.setText(trackTitle);
    	}
	}
	
	/**
	 * This returns the current RepeatMode from the preferences,
	 * falling back to the playlist or the service.
	 * @return The current RepeatMode.
	 */
	final RepeatMode getRepeatMode() {
		// Preferences win whenever getSharedPreferences returns a value, because valueOf never
		// returns null. The playlist and service fallbacks only apply without preferences. A
		// stored name that is not a RepeatMode constant makes valueOf throw
		// IllegalArgumentException.
		RepeatMode repeatMode = null;
		SharedPreferences prefs = 
			this.getSharedPreferences(
					"com.ralronix.kultumbulanramadhan.AudioActivity", 
				Context.MODE_PRIVATE);
		if (prefs != null) {
			String modeName = 
				prefs.getString(
						"REPEAT_MODE", 
					RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(modeName);
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}
	
	/**
	 * This returns the current PlayOrder from the preferences,
	 * falling back to the playlist or the service.
	 * @return The current PlayOrder.
	 */
	final PlayOrder getPlaylistMode() {
		// Same rules as getRepeatMode: the stored PLAYLIST_MODE decides, and an unknown name
		// throws.
		PlayOrder result = null;
		SharedPreferences prefs = 
			this.getSharedPreferences(
				"com.ralronix.kultumbulanramadhan.AudioActivity", 
				Context.MODE_PRIVATE);
		if (prefs != null) {
			String modeName = 
				prefs.getString(
					"PLAYLIST_MODE", 
					PlayOrder.SEQUENTIAL.name());
			result = PlayOrder.valueOf(modeName);
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				result = audioService.getPlayOrder();
			}
			else {
				result = PlayOrder.SEQUENTIAL;
			}
		}
		return result;
	}
	
	/**
	 * This returns true when the service is playing
	 * the playlist shown here.
	 */
	final boolean isPlayingCurrentPlaylist() {
		// False while the service is unbound or no playlist is loaded. Broadcast handling and the
		// transport buttons rely on this to ignore other playlists.
		boolean result = false;
		if (audioService != null) {
			if (playlist != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				result = playlist.isSamePlaylist(servicePlaylist);
			}
		}
		return result;
	}
	
	/**
	 * Returns true if this device has a telephony radio,
	 * or if the telephony service is unavailable.
	 */
	private boolean hasTelephony() {
		// A missing TelephonyManager counts as having telephony, so the ringtone option stays
		// available in that case.
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return (tm == null) || 
			(tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
		
	/**
	 * This creates the ShareActionProvider intent.
	 */
	private Intent createShareIntent() {
		// Sources in order: the service's now-playing text (skipped when it equals
		// R.string.no_track, with the visible path added), then the highlighted track, then the
		// theme name.
		String nowPlaying = "";
		/*/
		 * Use the current track when available.
		 */
		if ( (audioService != null) && 
			 (audioService.hasCurrentTrack()) ) {
			String title = audioService.getNowPlayingText();
			if (title != null) {
				if (title.length() > 0) {
					if (!title.equals(getString(R.string.no_track))) {
						nowPlaying = getString(R.string.listening_to, title);
					}
				}
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.hasShareableUri()) {
					// If the title was skipped, the path is shared on its own without the
					// listening_to wrapper.
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			}
		}
		/*/
		 * If we aren't listening to anything,
		 * use the currently highlighted track.
		 */
		else {
			if (playlist != null) {
				if (playlist.getCurrentIndex() != -1) {
					AudioItem item = playlist.getCurrentItem();
					nowPlaying = formatTrackLabel(item);
				}
			}
		}
		/*/
		 * Use the theme name when nothing playing
		 */
		if (nowPlaying.length() == 0) {
			String theme = 
				ActionBarHelper.getAppName(this, themeIndex);
			nowPlaying = getString(R.string.listening_to, theme);
		}
		// initialize intent
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
		return intent;
	}
	
	/**
	 * This shows the indeterminate progress indicator 
	 * (sync action view) used to indicate to the
	 * user that something is happening in the background.
	 */
	private void showProgressIndicator() {
		// If the menu is not built yet, the request is deferred. onCreateOptionsMenu replays it,
		// and the flag is saved across rotation.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPendingOnActionReady = false;
		}
		else {
			// This will be done in onCreateOptionsMenu
			progressPendingOnActionReady = true;
		}
	}
	
	/**
	 * This hides the indeterminate progress indicator 
	 * (sync action view).
	 */
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Hiding also drops any deferred request, so a later menu build will not show the
		// indicator.
		progressPendingOnActionReady = false;
	}

	/**
	 * This stops the paused-state indicator and shows
	 * the elapsed time.
	 */
	void stopLoadingIndicator() {
		// Does nothing until the time view has been found. The indicator may have left the time
		// view hidden, so it is made visible again.
		if ((loadingIndicator != null) && (currentTimeView != null)) {
			loadingIndicator.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This starts the paused-state indicator.
	 */
	void startLoadingIndicator() {
		if (loadingIndicator != null) {
			loadingIndicator.start();
		}
	}

	/**
	 * This resets the seek bar and the elapsed time.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
	    	seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		// 0:00 matches the text used elsewhere for an unknown position.
		setCurrentTime("0:00");
	}

	/**
	 * This updates the shuffle and repeat indicators.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * This hands a newly loaded playlist to the service,
	 * keeping the service's current track and player state.
	 */
	void updateServicePlaylist(Playlist builtPlaylist) {
		// If the service list is not identical to this activity's list and does not match the new
		// one, the service keeps its own list and nothing is handed over. If the service has no
		// playlist at all, the new list is handed over with its own index and state.
		if ((audioService != null) && (builtPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.resetComparison();
				if (!servicePlaylist.equals(playlist)) {
					if (!servicePlaylist.isSamePlaylist(builtPlaylist)) {
						return;
					}
					// The service's index is reused only while it still points at the service's
					// current item. Otherwise the track is looked up in the new list by item, then
					// by path. Example: current item X at index 3 in the old list and at index 5
					// in the new one gives current index 5.
					int builtPlaylistPosition = servicePlaylist.getCurrentIndex();
					if ((builtPlaylistPosition == -1) ||
						!AudioItem.isSameItem(servicePlaylist.getItem(builtPlaylistPosition),
							audioService.getCurrentItem())) {
						AudioItem serviceTrack = audioService.getCurrentItem();
						if (serviceTrack != null) {
							builtPlaylistPosition = builtPlaylist.indexOf(serviceTrack);
							if (builtPlaylistPosition == -1) {
								builtPlaylistPosition = builtPlaylist.indexOfUri(serviceTrack.getUri());
							}
						}
						else {
							builtPlaylistPosition = -1;
						}
					}
					// An unresolved position (-1) leaves the new list's current index as built.
					if (builtPlaylist.isValidIndex(builtPlaylistPosition)) {
						builtPlaylist.setCurrentIndex(builtPlaylistPosition);
					}
				}
				// The player state is copied whenever the service had a playlist, including when
				// the identity check skipped the index search.
				builtPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(builtPlaylist);
			audioService.saveState();
		}
	}

	/**
	 * This initializes or re-initializes the slider 
	 * to match the current service state.
	 */
	final void updateSeekBar() {
		// The bar is always looked up again, because onStop nulls it. It is enabled only when the
		// service plays this playlist. A -1 from the service means unknown and shows 0:00.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && 
				(this.isPlayingCurrentPlaylist())) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int value = audioService.getPosition();
					if (value != -1) {
						seekBar.setProgress(value);
						setCurrentTime(TimeFormatter.format(value));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int max = audioService.getDuration();
					if (max != -1) {
						setTotalTime(TimeFormatter.format(max));
					}
					else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// The first progress tick is scheduled 1000 ms later, and only while
						// playing.
						seekBar.postDelayed(seekUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// A new listener is installed on every call.
				seekBar.setOnSeekBarChangeListener(
						new ProgressSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * This sends an Intent to the PlaylistManager
	 * to save the current playlist.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.ralronix.kultumbulanramadhan.Audio149565.PlaylistManager.action.SAVE", null, 
				this, Audio149565_PlaylistManager.class);
		intent.putExtra(
				"com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME",
				JSON_FILENAME);
		// The manager saves whatever playlist is set at this moment, so the static hand-off must
		// come before startService.
		Audio149565_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// The helper runs before the default handling, which finishes the activity.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
		
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				// Play always resends this playlist and starts at its current index, or 0 without
				// a playlist. PLAYER_TYPE 0 matches the start intent in onStart.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.saveState();
			        Intent intent = new Intent(
			        		audioService.getPlayAction(),	// action (from service)
			        		null,                   	// data
			        		this,                   	// context
			        		audioService.getClass()		// service class
			        				);
			        int trackIndex = 0;
			        if (playlist != null) {
			        	trackIndex = playlist.getCurrentIndex();
			        }
			        intent.putExtra(
			        		"com.ralronix.kultumbulanramadhan.extra.TRACK_INDEX", 
			        		trackIndex);
					intent.putExtra(
							"com.ralronix.kultumbulanramadhan.extra.PLAYER_TYPE", 
							0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
			        Intent intent = new Intent(
			        		audioService.getPauseAction(),	// action
			        		null,                       // Uri
			        		this,                       // Context
			        		audioService.getClass());	// AudioService class
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
					if (audioService != null) {
					 	Intent intent = new Intent(
					        	audioService.getStopAction(),	// action
					        	null, 					// Uri
					        	this, 					// Context
					        	audioService.getClass()	// AudioService class
					        	);
					    startService(intent);
					}
			}
			else if (id == R.id.prev) {
				// isPlayingCurrentPlaylist guarantees audioService is non-null here. Otherwise
				// only the highlighted row moves and the service is not told.
				if (this.isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(
						audioService.getPreviousAction(),	// action
			        	null,						// Uri
			        	this,    					// Context
			        	audioService.getClass());	// AudioService class
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.previous();
						// Force a list update
						BaseAdapter listAdapter = 
							(BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
					else {
				    	Toast.makeText(this, 
				    			R.string.error_no_playlist,
				    			Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				if (this.isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(
							audioService.getNextAction(),	// action
			        		null,						// Uri
			        		this,    					// Context
			        		audioService.getClass());	// AudioService class
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						// Force a list update
						BaseAdapter listAdapter = 
							(BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
					else {
				    	Toast.makeText(this, 
				    			R.string.error_no_playlist,
				    			Toast.LENGTH_LONG).show();
					}
				}
			}
			
			else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as shuffle, so a tap turns it off.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, 
						getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, 
						getString(R.string.audio_shuffle_is_off));
				}					
			}
			else if (id == R.id.indicator_repeat_box) {
				// Each tap cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming
				// the new mode.
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, 
						getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, 
						getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, 
						getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}		
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean retval = true;
		// The item id holds the list position set in onCreateContextMenu, and the group id selects
		// the action. Adding positionOffset turns the position into a playlist index; an id of -1
		// goes to the superclass.
		int which = item.getItemId();
		if (which != -1) {
            which += positionOffset;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					startSetRingtone(which, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					startSetRingtone(which, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					startSetRingtone(which, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
			    	Intent intent = null;					
					if (playlist != null) {
						AudioItem item2 = 
							playlist.getItem(which);
						if (item2 != null) {
							String nowPlaying = formatTrackLabel(item2);
							if (nowPlaying.length() == 0) {
								String theme = 
									ActionBarHelper.getAppName(this, themeIndex);
								nowPlaying = getString(
									R.string.listening_to, theme);
							}
							// initialize intent
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
						}
						else {
							Toast.makeText(this, 
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					}
					else {
				    	Toast.makeText(this, 
				    			R.string.error_no_playlist,
				    			Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6:
				// Get track info
				if (playlist != null) {
					AudioItem item2 = 
						playlist.getItem(which);
					if (item2 != null) {
						item2.getTrackType().isLiveStream();
						pendingTrackInfoItem = item2;
						// Dialog 3 is the progress dialog; preparing it in onPrepareDialog starts
						// the fetch for pendingTrackInfoItem.
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(which);
					// Live streams and items that are not cacheable are skipped. The third
					// download argument matches the AUTOPLAY extra of the fallback intent: true
					// here, false for group 12.
					if ((item2 != null) && item2.isDownloadable()) {
						if (!item2.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(item2.getUri(), false, true);
							}
							else {
								Intent i = new Intent(
										"com.ralronix.kultumbulanramadhan.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), 
										AudioCacheService.class);
								i.putExtra("com.ralronix.kultumbulanramadhan.extra.FROM_URI",
										item2.getUri());
								i.putExtra("com.ralronix.kultumbulanramadhan.extra.AUTOPLAY",
										true);
								startService(i);
							}
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(which);
					if ((item2 != null) && item2.isDownloadable()) {
						if (!item2.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(item2.getUri(), false, false);
							}
							else {
								Intent i = new Intent(
										"com.ralronix.kultumbulanramadhan.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), 
										AudioCacheService.class);
								i.putExtra("com.ralronix.kultumbulanramadhan.extra.FROM_URI",
										item2.getUri());
								i.putExtra("com.ralronix.kultumbulanramadhan.extra.AUTOPLAY",
										false);
								startService(i);
							}
						}
					}
				}
				break;
			case 13:
				if (playlist != null) {
					if (audioCacheService != null) {
						AudioItem item2 = playlist.getItem(which);
						if (item2 != null) {
							audioCacheService.cancelDownload(item2.getUri());
						}
					}
				}
				break;
			case 14:
				playTrack(which);
				break;
			
			case 15:
				playTrack(which);
				break;
				
			case 16:
				if (audioService != null) {
					if (playlist != null) {
						// Test whether selected track is current track
				        boolean isSelected = playlist.isSamePlaylist(audioService.getPlaylist())
				        	&& playlist.isCurrentIndex(which);
						if (isSelected) {
							audioService.saveState();
							audioService.setAutoPlay(false);
					        Intent intent = new Intent(
					        		audioService.getPauseAction(),	// action
					        		null,                       // Uri
					        		this,                       // Context
					        		audioService.getClass());	// AudioService class
							startService(intent);
						}
					}
				}
				break;
				
			case 17:
				if (audioService != null) {
					if (playlist != null) {
						// Test whether selected track is current track
				        boolean isSelected = playlist.isSamePlaylist(audioService.getPlaylist())
				        	&& playlist.isCurrentIndex(which);
						if (isSelected) {
							audioService.saveState();
							audioService.setAutoPlay(false);
					        Intent intent = new Intent(
					        		audioService.getStopAction(),	// action
					        		null,                       // Uri
					        		this,                       // Context
					        		audioService.getClass());	// AudioService class
							startService(intent);
						}
					}
				}
				break;
				
			case 18:
				if (audioService != null) {
					if (playlist != null) {
        				// Test whether selected track is current track
        				boolean isSelected = playlist.isSamePlaylist(audioService.getPlaylist())
        					&& playlist.isCurrentIndex(which);
	        			boolean doSave = false;
						if (isSelected) {
							audioService.saveState();
							audioService.setAutoPlay(false);
							/**
							 * This forces the service to restart at zero.
							 */
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(which), 0);
							}
							doSave = true;
						}
						else if (audioCacheService != null) {
							// The saved resume position is also reset to 0 for a track that is not
							// playing, but only while the cache service is connected.
							audioCacheService.setProgress(playlist.getItemUri(which), 0);
							doSave = true;
						}
						if (doSave) {
							// Force a list update
							BaseAdapter listAdapter = 
								(BaseAdapter)getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
				
			case 19:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(which);
					if (item2 != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteDownload(item2.getUri());
						}
						else {
							Intent i = new Intent(
									"com.ralronix.kultumbulanramadhan.AudioCache.action.DELETE",
									null, getApplicationContext(), 
									AudioCacheService.class);
							i.putExtra("com.ralronix.kultumbulanramadhan.extra.FROM_URI",
								item2.getUri());
							startService(i);
						}
					}
				}
				break;
			
			default:
				retval = super.onContextItemSelected(item);
			}
		}
		else {
			retval = super.onContextItemSelected(item);
		}
		return retval;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
		    // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
		    stub.setInflatedId(-1);
		    View inflated = stub.inflate();
		    if (inflated == null) {
		    	stub.setVisibility(View.GONE);
		    }
		    else {
			    TextView trackTitle = 
			    	(TextView)inflated.findViewById(R.id.track_title);
			    if (trackTitle != null) {
			    	// If parsing fails, the layout's own color stays.
			    	try {
						trackTitle.setTextColor(ColorParser.parse("#00e4f5"));
					}
					catch (IllegalArgumentException e) {}
			    }
		    }
		}
		if (playButton == null) {
	    	playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
	    	playButton.setOnClickListener(this);
		}
    	if (pauseButton == null) {
	    	pauseButton = (ImageButton)findViewById(R.id.pause);
    	}
		if (pauseButton != null) {
	    	pauseButton.setOnClickListener(this);
		}

	    ImageButton leftButton = 
	    	(ImageButton)findViewById(R.id.prev);
	    if (leftButton != null) {
	    	leftButton.setOnClickListener(this);
	    }
	    
	    ImageButton rightButton = 
	    	(ImageButton)findViewById(R.id.next);
	    if (rightButton != null) {
	    	rightButton.setOnClickListener(this);
	    }
	    
	    View shuffleButton =
	    	findViewById(R.id.indicator_shuffle_box);
	    if (shuffleButton != null) {
	    	shuffleButton.setOnClickListener(this);
	    }
	    
	    View repeatButton =
	    	findViewById(R.id.indicator_repeat_box);
	    if (repeatButton != null) {
	    	repeatButton.setOnClickListener(this);
	    }
	    
		// themeIndex stays -1 until first read, so the theme is looked up only once per instance.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeIndex(this);
		}
	    ActionBar actionBar = getSupportActionBar();
	    if (actionBar != null) {
	    	ActionBarHelper.configure(actionBar, false, homeAsUpDecider.shouldUseHomeAsUp(this, "list"));
	    	ActionBarHelper.applyTheme(this, actionBar, themeIndex);
	    }

		/**
		 * This ListView is prepared for containing the 
		 * playlist data.
		 */
		ListView list = getListView();
		registerForContextMenu(list);
		
		/**
		 * This acquires the background image shown behind
		 * the player controls.
		 */
	    backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
        	ImageHelper.loadImage(backgroundImage,
        			getResources(),
        			R.drawable.audio149565_background_image);
		}
	    View publicSlide = findViewById(R.id.background_frosting);
	    if (publicSlide != null) {
	    	// The color is ARGB: alpha 0x7F (127 of 255, about half opaque) over grey 0x333333.
	    	publicSlide.setBackgroundColor(0x7F333333);
	    }
	    
		boolean trackInfoPending;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			/*
			 * These state objects are preserved so that the 
			 * user needn't restart the track info task 
			 * after a screen rotation.
			 */
        	lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch in progress or an open dialog both count as pending, so the reload below
			// uses max age 0.
			trackInfoPending = (pendingTrackInfoItem != null) || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPendingOnActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			trackInfoPending = false;
		}
		/**
		 * The autoplay check in updateListAdapter only runs on a fresh start.
		 */
		restoreScrollPending = (savedInstanceState == null);
    	// While the playlist manager is running, no load is started here. Its results arrive
    	// through the receiver registered in onStart.
    	if (!Audio149565_PlaylistManager.isLoadingOrExpanding(this)) {
			/**
			 * Remember if the playlist is expandable
			 */
			playlistExpandable = Playlist.isExpandable(this, 
				R.array.Audio149565_track_types,
				R.array.Audio149565_track_files);
			// An expandable playlist is loaded asynchronously from JSON and gets the refresh
			// action. A fixed one is built at once from the resource arrays.
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86400000 ms is 24 × 60 × 60 × 1000, one day.
				loadPlaylist((showingTrackInfo || trackInfoPending) ? 
					0L : 86400000L);
			}
			else {
				/**
				 * Just load the fixed playlist.
				 */
				playlist = new PlaylistBuilder(this)
					.setFolder("Audio149565/playlist_615184_611519_149565")
					.addTracks(this, R.array.Audio149565_track_files,
						R.array.Audio149565_track_titles,
						R.array.Audio149565_track_descriptions,
						R.array.Audio149565_track_types)
					.setExpandPolicy(PlaylistExpandPolicy.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setActivityClassName(getClass().getName())
					.build();
				updateListAdapter(list);
			}
    	}
    	else {
    		// After a rotation, these two flags come from the saved state instead.
    		if (savedInstanceState == null) {
    			playlistExpandable = Playlist.isExpandable(this, 
    	    			R.array.Audio149565_track_types,
    	    				R.array.Audio149565_track_files);
        		needRefreshAction = playlistExpandable;
    		}
			if (Audio149565_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
    	}
		// The volume keys then adjust the music stream even when nothing is playing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this, 
				(LinearLayout)findViewById(R.id.contentLayout));
		ScreenHelper.init(this);
		/**
		 * This records the active rotation.
		 */
		Display display = ((WindowManager)
				getSystemService(
				Context.WINDOW_SERVICE)).
				getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast assumes the menu comes from the ListView registered in onCreate.
		AdapterView.AdapterContextMenuInfo info =
		    (AdapterView.AdapterContextMenuInfo) menuInfo;
        int which = info.position;
        // Items store the raw list position as their id. onContextItemSelected adds positionOffset
        // itself, so the offset is applied once per step.
        which += positionOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(which)) {
				AudioItem selectedItem = playlist.getItem(which);
                if (selectedItem == null) {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
				else {
			        String title = selectedItem.getTitle();
					menu.setHeaderTitle(title);
   					// The track info entry appears only when the item exists; the header falls
   					// back to a fixed title otherwise.
   					menu.add(6, info.position, 0, 
   						R.string.audio_context_menu_track_info);
				}

				if (ringtoneEnabled) {
					if (hasTelephony()) {
   						// The ringtone entry is hidden on devices without a telephony radio.
   						menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
					}
				}
				if (notificationEnabled) {
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Dialog ids: 0 about, 2 track info, 3 progress while track info loads.
		case 0:
			// About dialog
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
			
		case 2:
			// Track info dialog
			LayoutInflater inflater = LayoutInflater.from(this);
	        // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
	        // fields and scroll view.
	        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
	        .setTitle(R.string.track_info_dialog_title)
	        .setView(trackInfoView)
	        // OK and cancel both clear the flag, which stops onPrepareDialog filling the dialog
	        // and stops the scroll position being saved.
	        .setPositiveButton(android.R.string.ok, new Audio149565DialogDismissListener(this))
	        .setOnCancelListener(new Audio149565DialogCancelListener(this))
	        .create();
			break;
			
		case 3:
			// Progress dialog while track info is obtained
			ProgressDialog progressDialog = new ProgressDialog
    			(this);
			dialog = progressDialog;
			progressDialog.setMessage(
				getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(
					new Audio149565CancelTaskOnCancel(this));
			break;
		
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getSupportMenuInflater();
		
		/*
		 * This menu is for functions that apply to the app at large.
		 */
		mi.inflate(R.menu.audio_list_options_menu, menu);
		// The share intent is built here, when the menu is created; onPrepareOptionsMenu does not
		// rebuild it.
		if (shareMenuEnabled) {
			// Locate MenuItem with ShareActionProvider
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
			    ShareActionProvider share = 
			    	(ShareActionProvider)item.getActionProvider();
			    if (share != null) {
				    share.setShareHistoryFileName("share_history.xml");
					share.setShareIntent(createShareIntent());
			    }
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
				
		/*
		 * The refresh action is removed unless it is needed.
		 */
		mi.inflate(R.menu.default_options_menu, menu);
		// refreshMenuItem is kept only while the refresh action is shown. A deferred progress
		// request is replayed now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPendingOnActionReady) {
				showProgressIndicator();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		// A running track info task is cancelled with interruption allowed.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Every tap starts playback; a negative index is ignored.
		int which = position + positionOffset;
		if (which >= 0) {
			playTrack(which);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A case that leaves retval false passes the item on to ActionBarHelper and then to the
		// superclass; the shuffle cases do this too.
		boolean retval = false;
		// Handle item selection
	    switch (item.getItemId()) {
	    
		case R.id.stop:
            if (audioService != null) {
                startService(
                	new Intent(
                			audioService.getStopAction(),	// action
						    null, 						// url
						    this, 						// context
						    audioService.getClass())	// AudioService class
					);
            }
			retval = true;
            break;

		case R.id.refresh:
			// The position is saved first, because the adapter update after expanding restores it
			// from preferences.
			saveListPosition();
			expandPlaylist();
			retval = true;
			break;
			
		case R.id.share:
			startActivity(createShareIntent());
			retval = true;
			break;
			
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
			
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
			
		case R.id.repeat_mode_off:
			// The repeat options are ignored while no playlist is loaded.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				retval = true;
			}
			break;
			
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				retval = true;
			}
			break;
			
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				retval = true;
			}
			break;
			
		case R.id.goto_current_track:
			Toast.makeText(this,
					R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			retval = true;
			break;

		default:
			break;
	    }
	    // Short-circuit order: the superclass sees the item only if no earlier handler took it.
	    retval = retval || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	    return retval;
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
    	// Saving on every pause gives updateListAdapter a current position to restore.
    	saveListPosition();
		configurationChanging = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 is filled only while showingTrackInfo is set. Each section shows its heading,
		// divider and text only when the text is non-empty; otherwise all three are GONE.
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleView = (TextView)
						trackInfoView.findViewById(R.id.title_text);
					if (titleView != null) {
						if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
							titleView.setText(trackInfoTitle);
						}
						else {
							titleView.setText(getString(R.string.track_has_no_title));
						}
					}
					
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistView = (TextView)
						trackInfoView.findViewById(R.id.artist_text);
					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistView != null) {
							artistView.setText(trackInfoArtist);
							artistView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistView != null) {
							artistView.setVisibility(View.GONE);
						}
					}
					
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumView = (TextView)
						trackInfoView.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumView != null) {
							albumView.setText(trackInfoAlbum);
							albumView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumView != null) {
							albumView.setVisibility(View.GONE);
						}
					}
				
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearView = (TextView)
						trackInfoView.findViewById(R.id.year_text);
					if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearView != null) {
							yearView.setText(trackInfoYear);
							yearView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearView != null) {
							yearView.setVisibility(View.GONE);
						}
					}
				
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastView = (TextView)
						trackInfoView.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastView != null) {
							shoutcastView.setText(trackInfoShoutcast);
							shoutcastView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastView != null) {
							shoutcastView.setVisibility(View.GONE);
						}
					}
					
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionView = (TextView)
						trackInfoView.findViewById(R.id.description_text);
					if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionView != null) {
							descriptionView.setText(trackInfoDescription);
							descriptionView.setVisibility(View.VISIBLE);
							/**
							 * This restores the saved scroll position
							 * once the view has been laid out.
							 */
							final ScrollView scrollView = (ScrollView)
								trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new Audio149565ScrollRunnable(this, scrollView));
							}
						}
						
					}
					else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionView != null) {
							descriptionView.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		else if (id == 3) {
			// This runs every time the managed dialog is prepared, so a pendingTrackInfoItem
			// restored after rotation starts its fetch again.
			final AudioItem item = 
				pendingTrackInfoItem;
			if (item != null) {
				// Live streams fetch stream metadata from their path. Assets are read through an
				// AssetFileDescriptor, and other files through StreamInfoTask.
				if (item.getTrackType().isLiveStream()) {
					// Get meta data from Shoutcast stream
					if (isDifferentFromLastHtml(item.getUri())) {
						// This item has not produced parsing errors
						pendingTrackInfoItem = item;
						Audio149565ItemListener listener = 
							new Audio149565ItemListener(this, item);
						MetadataFetchTask task = 
							new MetadataFetchTask(listener);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
					else {
						// If the path equals lastBadHtml, no fetch is made and the empty result is
						// posted at once.
						postPlayTrack(item, LoadResult.empty());
					}
				}
				else {
					// Get meta data from the file
					pendingTrackInfoItem = item;
					Audio149565TrackInfoCallback callback = 
						new Audio149565TrackInfoCallback(this, item);
					/*/
					 * The following block is needed to support
					 * asset media files.
					 */
					if (item.isAsset()) {
						AssetInfoTask task =
							new AssetInfoTask(callback);
						trackInfoTask = task;
			            try {
			            	String path2 =  item.getUri();
			            	// Asset paths are relative to a non-empty playlist folder, e.g. folder
			            	// "a" and path "b.mp3" open "a/b.mp3".
			            	String playlistFolder = (playlist != null) ? playlist.getFolder() : null;
							if ((playlistFolder != null) && !"".equals(playlistFolder)) {
								path2 = playlistFolder + "/" + path2;
							}
			                AssetFileDescriptor afd = getAssets().openFd(path2);
							task.execute(afd);
						} catch (IOException e) {
		                     // On failure the pending state is cleared and the error is posted to
		                     // the UI thread, the same way a result would be.
		                     e.printStackTrace();
		                     trackInfoTask = null;
		                     pendingTrackInfoItem = null;
		                  	if (handler != null) {
				    			handler.post(new Audio149565ShowTrackInfoRunnable(this, item));
		                   	}
						}
					}
					else {
						StreamInfoTask task =
							new StreamInfoTask(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else { // no pending item
              	// With no pending item, the dialog is handled through Audio149565UnableToGetInfoRunnable
              	// instead of being left spinning.
              	if (handler != null) {
	            	handler.post(new Audio149565UnableToGetInfoRunnable(this));
	        	}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Check marks follow the stored modes each time the menu opens; any mode but SEQUENTIAL
		// checks "on".
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				PlayOrder playOrder = getPlaylistMode();
				int itemID = R.id.shuffle_mode_on;
				if (playOrder == PlayOrder.SEQUENTIAL){
					itemID = R.id.shuffle_mode_off;
				}
				MenuItem shuffleModeItem = shuffleMenu.findItem(itemID);
				if (shuffleModeItem != null) {
					shuffleModeItem.setChecked(true);
				}				
			}
		}
		
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode mode = getRepeatMode();
				int itemID;
				switch (mode) {
				case OFF:
					itemID = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					itemID = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					itemID = R.id.repeat_mode_all;
					break;
				default:
					itemID = R.id.repeat_mode_off;
				}
				MenuItem repeatModeItem = repeatMenu.findItem(itemID);
				if (repeatModeItem != null) {
					repeatModeItem.setChecked(true);
				}				
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists reload. EXPANDED status re-runs the expansion, and SAVED
		// reloads the JSON, accepting a file up to one day old. Other states do nothing.
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = 
				Audio149565_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
	            expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
		    	loadPlaylist(86400000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, which applies it once and then clears it.
		listState = 
			savedInstanceState.getParcelable("listState");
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
		configurationChanging = true;
		return(super.onRetainNonConfigurationInstance());
	}

	@Override
	public void onSaveInstanceState(Bundle b) {
		super.onSaveInstanceState(b);
		// The list state is also written to the field, and onResume applies and clears that field.
		listState = getListView().onSaveInstanceState();
		b.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null) {
			b.putParcelable(
				"GettingTrackInfo", pendingTrackInfoItem);
		}
    	// The key must match the one read in onCreate.
    	b.putString("LastBad7Html", lastBadHtml);
		b.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View sv = 
				trackInfoView.findViewById(R.id.scrollview);
				if (sv != null) {
					// The scroll position is read from the live dialog only while it shows.
					// Otherwise it is not written and onCreate falls back to 0.
					trackInfoScrollY = sv.getScrollY();
					b.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		b.putString("TrackInfoTitle", trackInfoTitle);
		b.putString("TrackInfoAlbum", trackInfoAlbum);
		b.putString("TrackInfoArtist", trackInfoArtist);
		b.putString("TrackInfoYear", trackInfoYear);
		b.putString("TrackInfoShoutcast", trackInfoShoutcast);
		b.putString("TrackInfoDescription", trackInfoDescription);
		b.putBoolean("StartProgressWhenActionReady", 
				progressPendingOnActionReady);
		b.putBoolean("NeedRefreshAction", needRefreshAction);
		b.putBoolean("PlaylistIsExpandable", playlistExpandable);
		b.putString("StatusText", statusText);
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(),
				themeIndex);

		playbackMode = PodcastPreferences.getPlaybackMode(this);
	    // Binding happens at most once per start; onStop resets both flags after unbinding.
	    if (!serviceConnected) {
	    	if (!serviceBindRequested) {
	    		serviceBindRequested = true;
				Intent i = new Intent(
			    		"com.ralronix.kultumbulanramadhan.audio.action.START",
			    		null, this, AudioService.class);
	            i.putExtra(
	            		"com.ralronix.kultumbulanramadhan.extra.PLAYER_TYPE", 
	            		0);
		        bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
		        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
	    	}
	    }
    	
		// Each receiver is created and registered only when null. onStop unregisters and nulls it,
		// so every start registers exactly once.
		if (audioServiceReceiver == null) {
		    IntentFilter filter = new IntentFilter(
		    		"com.ralronix.kultumbulanramadhan.broadcast.STATE_CHANGED");
		    filter.addAction(
		    		"com.ralronix.kultumbulanramadhan.broadcast.NOW_PLAYING_TEXT_CHANGED");
		    filter.addAction(
		    		"com.ralronix.kultumbulanramadhan.broadcast.POSITION_CHANGED");
		    filter.addAction(
		    		"com.ralronix.kultumbulanramadhan.broadcast.TRACK_CHANGED");
		    filter.addAction(
		    		"com.ralronix.kultumbulanramadhan.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);

		    audioServiceReceiver = new Audio149565AudioServiceReceiver(this);
		    if (audioServiceReceiver != null) {
		    	registerReceiver(audioServiceReceiver, filter);
		    }
		}
		if (setRingtoneReceiver == null) {
		    IntentFilter filter = new IntentFilter(
		    		"com.ralronix.kultumbulanramadhan.SetRingtoneService.RINGTONE_SET");
		    filter.addAction(
		    		"com.ralronix.kultumbulanramadhan.SetRingtoneService.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);

		    setRingtoneReceiver = new Audio149565SetRingtoneReceiver(this);
		    if (setRingtoneReceiver != null) {
		    	registerReceiver(setRingtoneReceiver, filter);
		    }
		}

		if (playlistManagerReceiver == null) {
		    IntentFilter filter = new IntentFilter(
		    		"com.ralronix.kultumbulanramadhan.Audio149565.PlaylistManager.broadcast.PLAYLIST_LOADED");
		    filter.addAction(
		    		"com.ralronix.kultumbulanramadhan.Audio149565.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    filter.addAction(
		    		"com.ralronix.kultumbulanramadhan.Audio149565.PlaylistManager.broadcast.PLAYLIST_SAVED");
		    filter.addAction(
		    		"com.ralronix.kultumbulanramadhan.Audio149565.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		    filter.addAction(
		    		"com.ralronix.kultumbulanramadhan.Audio149565.PlaylistManager.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);

		    playlistManagerReceiver = new Audio149565PlaylistManagerReceiver(this);
		    if (playlistManagerReceiver != null) {
		    	registerReceiver(playlistManagerReceiver, filter);
		    }
		}
	    // This runs last. If the service is not bound yet, it only disables the bar.
	    updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		/*/
		 * Save the modified playlist when this activity stops.
		 */
		if (playlistExpandable) {
			// An unsaved expandable playlist is written out before the service is unbound.
			boolean isSaved = Audio149565_PlaylistManager.isSavingOrExpanding(this);
			if (!isSaved) {
				savePlaylist();
          	}
		}
		
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		
        if (serviceConnected || serviceBindRequested) {
        	/**
        	 * disconnect the service
        	 */
        	unbindService(serviceConnection);
        	unbindService(cacheServiceConnection);
        	serviceConnected = false;
			serviceBindRequested = false;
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
    	// These views are found again later: seekBar by updateSeekBar and trackTitleView by
    	// setTrackTitle.
    	trackTitleView = null;
    	seekBar = null;
		hideProgressIndicator();
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
