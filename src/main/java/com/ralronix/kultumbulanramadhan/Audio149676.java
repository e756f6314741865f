/*
 * Presents one playlist of audio tracks as a list with play, pause, previous, next, shuffle and
 * repeat controls, and drives playback by sending intents to AudioService. In onStart it binds
 * AudioService and AudioCacheService and registers receivers for player, ringtone and
 * playlist-manager broadcasts; onStop undoes all of that, so every service field may be null
 * between those calls. The playlist is either built at once from resource arrays or requested from
 * Audio149676_PlaylistManager by LOAD, EXPAND and SAVE intents, with the answer arriving through
 * the playlist-manager receiver. Play order and repeat mode persist in shared preferences and are
 * pushed to both the local and the service playlist. Track info flows from
 * showDialog(DIALOG_GET_TRACKINFO_PROGRESS) to onPrepareDialog, which starts a fetch task whose
 * result is posted back through postTrackInfo.
 */
package com.ralronix.kultumbulanramadhan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
 * Implements View.OnClickListener so that onCreate can register this activity itself as the click
 * handler for the transport buttons and the two mode indicator boxes.
 */
public class Audio149676 extends SherlockListActivity implements View.OnClickListener
{
	private static boolean sDefaultFlag = true;
	/**
	 * Static, so one decider is shared by every instance; onCreate asks it, under the key "list",
	 * whether the action bar shows the home-as-up arrow.
	 */
	private static HomeAsUpDecider homeAsUpDecider = new HomeAsUpDecider ();
	
	PendingOperation playlistTask;
	/**
	 * Exists only while the options menu keeps its refresh item; when null, showProgress records
	 * the request in refreshProgressPending instead of showing the spinner.
	 */
	private MenuItem refreshItem;

	/**
	 * Not assigned in this class; the download, cancel, delete and reset cases of the context menu
	 * check it for null and, where they can, fall back to starting AudioCacheService with an
	 * intent.
	 */
	AudioCacheService audioCacheService;
	private Audio149676AudioServiceReceiver audioServiceReceiver;
	private Audio149676PlaylistManagerReceiver playlistManagerReceiver;
	private Audio149676SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * The value -1 means the theme has not been read yet; onCreate fills it from ActionBarHelper,
	 * and onStart and the share fallbacks reuse it.
	 */
	int themeIndex = -1;

	/**
	 * Null until the audio connection supplies it and again after onDestroy; every handler that
	 * uses it checks it first or goes through isPlayingCurrentPlaylist.
	 */
	AudioService audioService;
	/**
	 * Stops onStart and playTrack from binding twice before the connection reports back; onStop
	 * unbinds when either this or isServiceBound is set and then clears both.
	 */
	private boolean bindRequested = false;

	/**
	 * Decides in onCreateOptionsMenu whether the refresh item is kept; it is set when the playlist
	 * is expandable and is saved in the instance state, so it survives recreation.
	 */
	private boolean needRefreshAction;

	private View trackInfoView;

	private PlaybackMode streamType = PlaybackMode.STREAM; // Actual setting comes from podcast prefs in onStart()

	private Audio149676CacheRefreshTask cacheUpdateTask;
	TrackInfoTask infoTask;
	
	/**
	 * Together with the strings below, holds the content of the track info dialog: onPrepareDialog
	 * reads them, setTrackInfo writes them, and the instance state carries them across recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
    private TextView trackTitleView;
    
    private ImageView backgroundImage;
	
	/**
	 * May be null while the playlist manager is still loading or expanding, which is why nearly
	 * every handler tests it before use.
	 */
	Playlist playlist;		
	/**
	 * The last text given to setTrackTitle; it is saved in the instance state so that a recreated
	 * activity shows the same title before the service answers.
	 */
	String statusText;
	TextView timeCurrentView;
	private TextView timeTotalView;
	SeekBar seekBar;
	private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Holds the ListView's saved state between onRestoreInstanceState and onResume, where it is
     * applied once and cleared.
     */
    private Parcelable listState;
    /**
     * Added to adapter positions to form playlist indices; the context menu stores the raw
     * position as the item id, so the offset is added again when the item is chosen.
     */
    private int listOffset;
	private static final int DIALOG_ABOUT = 0;
    protected static final int DIALOG_TRACKINFO = 2;
	protected static final int DIALOG_GET_TRACKINFO_PROGRESS = 3;
    /**
     * True while the track info dialog should be shown; onCreate reads the restored value to
     * request a playlist load with a maximum age of 0.
     */
    boolean showingTrackInfo;
    boolean serviceBindPending;
    /**
     * Compared against a stream URI by hasNewHtml; the volatile modifier makes a write from any
     * thread visible to the main thread that reads it.
     */
    volatile String lastHtml;
    /**
     * A single toast is reused, so a new status message replaces the text of the one on screen
     * instead of queueing another toast behind it.
     */
    private Toast statusToast = null;
    boolean isServiceBound = false;

    /**
     * Play order and repeat mode go into this named preferences file, while the list scroll
     * position, player state and current track go into the activity's own getPreferences file.
     */
    private static final String PREFS_NAME = "com.ralronix.kultumbulanramadhan.AudioActivity";
    private static final String PREF_LAST_LIST_INDEX = "listIndex";
    private static final String PREF_LAST_LIST_TOP = "listTop";
    private static final String PREF_LAST_STATE = "playerState";
    private static final String PREF_CURRENT_TRACK = "currentTrack";
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
    
    /**
     * These capability flags start as true and are not changed in this class; each one gates both
     * the creation of a context menu entry and the handling of the selected entry.
     */
    private boolean canSetRingtone = true;
	private boolean canSetNotification = true;
	private boolean canSetAlarm = true;
	private boolean canShare = true;
	private boolean showShareAction = true;
	/**
	 * True only when the activity starts without saved state; updateListAdapter uses it for a
	 * single autoplay decision and then clears it.
	 */
	boolean isFirstLoad;
	boolean showTimeOnNextBlink = false;
	/**
	 * Set from Playlist.isExpandable in onCreate; when false the playlist comes straight from
	 * resource arrays, and onRestart and onStop skip all playlist-manager work.
	 */
	private boolean playlistExpandable;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;
    /**
     * Created with no looper argument while the activity is constructed on the main thread, so
     * runnables posted to it run on the UI thread.
     */
    private final Handler mainHandler = new Handler ();
	/**
	 * Filled from the display's rotation at the end of onCreate.
	 */
	private int lastRotation = -1;
    
    /**
     * The two connections are bound in onStart and unbound together in onStop, so they must stay
     * in step: unbinding one that was never bound would throw.
     */
    private ServiceConnection audioConnection = new Audio149676AudioConnection (this);
    private ServiceConnection cacheConnection = new Audio149676CacheConnection (this);

	/**
	 * The blink task behind it drives the flashing of the current-time text; blinkCurrentTime
	 * starts it and showCurrentTime stops it and makes the time visible again.
	 */
	LoadingIndicator loadingIndicator = new LoadingIndicator (
			new Audio149676BlinkTask (this));
	
	/**
	 * refreshControls posts this on the seek bar one second (1000 ms) after drawing the controls,
	 * but only while the service reports that it is playing.
	 */
	Runnable progressUpdater = new Audio149676ProgressUpdater (this);

	/**
	 * The item whose info is being fetched; it is saved under KEY_GETTING_TRACK_INFO so that a
	 * recreated activity reopens the progress state, and postTrackInfo clears it once a result is
	 * known.
	 */
	AudioItem pendingTrackItem;

	private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String KEY_LAST_BAD7_HTML = "LastBad7Html";
	private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String KEY_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String KEY_STATUS_TEXT = "StatusText";
	
	/**
	 * Remembers a spinner request made before the refresh item existed; onCreateOptionsMenu
	 * consumes it, and showProgress and hideProgress reset it.
	 */
	private boolean refreshProgressPending;
	
	/**
	 * Builds the share text for one track. For a title "Song", album "A", no artist and year
	 * "2001", the label becomes "Song (A, 2001)", followed by a space and the URI when the track
	 * has a shareable URI. A missing or empty title falls back to the bare URI without the suffix,
	 * and a null track gives an empty label; every result is still passed through
	 * R.string.listening_to.
	 */
	private String trackLabel (AudioItem track)
	{
		String label;
		
		if (track != null)
		{
			label = track.getTitle ();
			
			if (label == null || label.length () <= 0)
			{
				String source = track.getUri ();
				
				label = 
					source != null && source.length () > 0
					? track.getUri ()
					: "";
			}
			else 
			{
				String album = track.getAlbum ();
				String artist = track.getArtist ();
				String year = track.getYear ();
				boolean hasAlbum = album != null && album.length () > 0;
				boolean hasArtist = artist != null && artist.length () > 0;
				boolean hasYear = year != null && year.length () > 0;
				
				// The parentheses are added only when at least one of album, artist or year is
				// non-empty, and the parts are joined with ", " in that fixed order.
				if (hasAlbum || hasArtist || hasYear)
				{
					label += " (";
					
					if (hasAlbum)
					{
						label += album;
					
						if (hasArtist)
							label += ", " + artist;
					
						if (hasYear)
							label += ", " + year;
					}
					else if (hasArtist)
					{
						label += artist;

						if (hasYear)
							label += ", " + year;
					}
					else if (hasYear)
						label += year;
					
					label += ")";
				}
				// The URI is appended only on the titled branch, because the untitled branch has
				// already used the URI as the whole label.
				if (track.hasShareableUri ())
				{
					if (label.length () > 0)
						label += " ";
					
					label += track.getUri ();
				}
			}
		}
		else 
			label = "";
		
		return getString (R.string.listening_to, label);
	}
	
	/**
	 * Returns false for a null argument and for one equal to lastHtml, so a URI that matches the
	 * stored value is not fetched again.
	 */
	boolean hasNewHtml (String html)
	{
		boolean hasNew = html != null && html.equals (lastHtml) == false;
		
		return hasNew;
	}

	/**
	 * Returns false whenever the cache service is unbound or the URI is null or empty; otherwise
	 * the answer is whether the file exists at the path the cache service maps this URI to.
	 */
	boolean isCached (String uri)
	{
		return 
			audioCacheService != null && 
			uri != null && 
			uri.length () > 0 && 
			new File (audioCacheService.getFilePath (uri)).exists ();
	}

	/**
	 * Checks run in this order: external storage mounted, playlist present, index valid, item not
	 * a live stream, and phone radio present for the ringtone type only. Each failure shows its
	 * own long toast. On success the item, the playlist folder and the type are handed to
	 * SetRingtoneService, whose RINGTONE_SET or ERROR broadcast reaches the receiver registered in
	 * onStart.
	 */
	private void setAsRingtone (int position, int type)
	{
		String state = Environment.getExternalStorageState ();
		
		if (Environment.MEDIA_MOUNTED.equals (state))
		{
			if (playlist != null)
			{
				AudioItem track = 
					playlist.isValidIndex (position)
					? playlist.getItem (position)
					: null;
				
				if (track != null)
				{
					// Live streams are refused for every type, and ringtoneTypeName fills the type
					// into the message; any type other than the three RingtoneManager constants
					// would throw there.
					if (track.getTrackType ().isLiveStream ())
					{
						Toast.makeText (
							Audio149676.this, 
							getString (
								R.string.unable_to_set_live_stream, 
								ringtoneTypeName (type)), 
								Toast.LENGTH_LONG)
							.show ();
					}
					else if (! hasGsmRadio () && type == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText (
							Audio149676.this, 
							R.string.unable_to_set_ringtone_on_wifi, 
							Toast.LENGTH_LONG)
						.show ();
					}
					else 
					{
						Intent intent = new Intent (
							Audio149676.this, 
							SetRingtoneService.class);
	
						intent.putExtra ("com.ralronix.kultumbulanramadhan.SetRingtoneService.AUDIO_ITEM", track);
						intent.putExtra ("com.ralronix.kultumbulanramadhan.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder ());
						intent.putExtra ("com.ralronix.kultumbulanramadhan.SetRingtoneService.RINGTONE_TYPE", type);
						
						startService (intent);
					}
				}
				else
				{
					Toast.makeText (
						Audio149676.this, 
						R.string.error_could_not_get_selected_item, 
						Toast.LENGTH_LONG)
					.show ();
				}
			}
			else 
			{
				Toast.makeText (
					Audio149676.this, 
					R.string.error_no_playlist, 
					Toast.LENGTH_LONG)
				.show ();
			}
		}
		else 
		{
			Toast.makeText (
				Audio149676.this, 
				getString (
					R.string.unable_to_set_no_external_storage,
					ringtoneTypeName (type)), 
				Toast.LENGTH_LONG)
			.show ();
		}
	}

	/**
	 * Sends LOAD to the playlist manager with the JSON file name and a maximum age in
	 * milliseconds; onCreate passes either 0 or 86,400,000 (24 × 60 × 60 × 1000), and onRestart
	 * passes the latter. The loaded playlist comes back later through the PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED broadcasts.
	 */
	private void loadPlaylist (long maxAgeMillis)
	{
		Intent msgIntent = new Intent (
			"com.ralronix.kultumbulanramadhan.Audio149676.PlaylistManager.action.LOAD",
			null, 
			Audio149676.this, 
			Audio149676_PlaylistManager.class);
		
		msgIntent.putExtra ("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME", "Audio149676_playlist.json");
		msgIntent.putExtra ("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		
		startService (msgIntent);
	}

	/**
	 * Expects the list adapter to be set, because the item is taken from it. The service receives
	 * the whole playlist and saves its state before the play intent carries the index, so the
	 * index refers to the list it has just received.
	 */
	void playTrack (int which)
	{
	    if (playlist != null)
	       	playlist.setCurrentIndex (which);
	    
	    AudioItem item = (AudioItem) getListAdapter ().getItem (which);

	    if (item != null && audioService != null)
	    {
		   	audioService.setPlaylist (playlist);
			audioService.saveState ();
			audioService.setAutoPlay (false);

			Intent intent = new Intent (
				audioService.getPlayAction (), 
				null, 
				Audio149676.this, 
				audioService.getClass ());
				
			intent.putExtra ("com.ralronix.kultumbulanramadhan.extra.TRACK_INDEX", which);
			
			startService (intent);
			
			// Clearing the cached title view makes the next refreshControls look it up again and
			// reload the now-playing text from the service.
			trackTitleView = null;
			
			// When not yet bound, bindService is called with the same play intent and
			// refreshControls waits for the connection; when already bound, the controls are
			// refreshed at once.
			if (! isServiceBound)
			{
				bindRequested = true;
				bindService (intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else 
				refreshControls ();
		}
	}

	/**
	 * Null or empty messages are ignored. The toast is created once with empty text and then only
	 * updated, so quick successive calls show the latest message.
	 */
	private void showToast (String message)
	{
		if (message != null && message.length () > 0)
		{
			if (statusToast == null)
				statusToast = Toast.makeText (Audio149676.this, "", Toast.LENGTH_SHORT);
			
			if (statusToast != null)
			{
				statusToast.setText (message);
				statusToast.show ();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException, which is why callers pass only the three constants.
	 */
	private String ringtoneTypeName (int type)
	{
		String name = "";
	
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
				name = getString (R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString (R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString (R.string.alarm_sound);
				break;
			default: 
				throw new IllegalArgumentException ("Invalid type: " + type);
		}
		
		return name;
	}

	/**
	 * Creates the PlaylistAdapter the first time and afterwards only swaps its playlist, so the
	 * ListView keeps the same adapter. It then restores the scroll position that
	 * savePlaylistPosition stored, defaulting to row 0 with offset 0.
	 */
	void updateListAdapter (ListView list)
	{
		if (list != null)
		{
			if (getListAdapter () == null)
				setListAdapter (new PlaylistAdapter (this, playlist, R.layout.audio_list_row_audio149676));
			else 
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter ();
				
				if (adapter != null)
					adapter.setPlaylist (playlist);
			}
		    
	        SharedPreferences prefs = getPreferences (MODE_PRIVATE);
	        
	        if (prefs != null)
	        {
	        	int index = prefs.getInt (PREF_LAST_LIST_INDEX, 0);
	        	int top = prefs.getInt (PREF_LAST_LIST_TOP, 0);
	           	
	           	getListView ().setSelectionFromTop (index, top);
	        }

	        // On first load, start this playlist if the service is loading or playing another one
	        
	        if (isFirstLoad == true &&
	        	playlist != null && 
	        	audioService != null)
	        {
	        	// Autoplay from the first track happens when the service always autoplays, or when
	        	// it plays new playlists and is currently holding a different one; isFirstLoad is
	        	// cleared whatever the result, so this runs once per fresh start.
	        	boolean sameList = playlist.isSamePlaylist (audioService.getPlaylist ());
	        	
	        	if (audioService.shouldAlwaysAutoPlay () || 
	        		(audioService.shouldPlayNewPlaylist () && ! sameList)) 
	        	{
	        		playTrack (0);
	        	}
	        	
	        	isFirstLoad = false;
	        }
	    }
	}

	/**
	 * Expects a non-null item. The result is compared by reference with LoadResult.empty(). For an
	 * item titled "Radio" with song title "Tune", the title becomes "Radio", two line separators,
	 * then "Tune". A non-zero status selects the online text. Artist, album and year are cleared,
	 * so onPrepareDialog hides those rows.
	 */
	void setTrackInfo (AudioItem item, LoadResult result)
	{
		if (result != null && result != LoadResult.empty ())
		{
			String newline = System.getProperty ("line.separator");
			
			if (result.getSongTitle ().length () > 0)
				trackInfoTitle = item.getTitle () + newline + newline + result.getSongTitle ();
			else 
				trackInfoTitle = item.getTitle ();
			
			trackInfoShoutcast = 
				new StringBuilder ()
					.append (
						result.getStatus () != 0
						? getString (R.string.metadata_status_online)
						: getString (R.string.metadata_status_offline))
					.append (newline)
					.append (getString (R.string.metadata_current_listeners, result.getCurrentListeners (), result.getUniqueListeners ()))
					.append (newline)
					.append (getString (R.string.metadata_peak_listeners, result.getPeakListeners ()))
					.append (newline)
					.append (getString (R.string.metadata_max_listeners, result.getMaxListeners ()))
					.append (newline)
					.append (getString (R.string.metadata_bitrate, result.getBitrate ()))
					.toString ();
		}
		else 
		{
			trackInfoTitle = item.getTitle ();
			trackInfoShoutcast = "";
		}
		
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription ();
	}

	/**
	 * Clears infoTask and pendingTrackItem first so that a state save taken after this point does
	 * not restart a fetch that has already finished; the display work itself is queued on the main
	 * handler.
	 */
	void postTrackInfo (final AudioItem item, final LoadResult result)
	{
		infoTask = null;
		pendingTrackItem = null;
		
		if (mainHandler != null)
		{
			mainHandler.post (
				new Audio149676TrackInfoPoster (this, item, result));
		}
	}

    /**
     * Applies the order to the local playlist, then to the service's playlist, then updates the
     * indicator and commits the choice to preferences; commit writes synchronously, so
     * getPlaylistMode sees the new value right away. A null or empty toast shows nothing.
     */
    private void setPlaylistMode (PlayOrder order, String toast)
    {
    	if (playlist != null)
    	{
    		playlist.setPlayOrder (order);
    		
    		if (order == PlayOrder.SHUFFLE)
    			playlist.shuffle ();
    	}
    	
    	Playlist servicePlaylist = null;
    	
    	if (audioService != null)
    		servicePlaylist = audioService.getPlaylist ();
    	
    	if (servicePlaylist != null)
    	{
    		servicePlaylist.setPlayOrder (order);
    		
    		// When the service's playlist has the same order as the local one, it was already shuffled above
    		// and is not shuffled a second time.
    		if (order == PlayOrder.SHUFFLE && 
    			(playlist != null ? ! servicePlaylist.hasSameOrder (playlist) : true))
    		{
    			servicePlaylist.shuffle ();
    		}
    	}
    	
    	updatePlaylistModeIndicator (order);
    	
    	SharedPreferences prefs = 
    		getSharedPreferences (PREFS_NAME, MODE_PRIVATE);
    	
    	if (prefs != null)
    	{
    		SharedPreferences.Editor editor = prefs.edit ();
    		
    		if (editor != null)
    		{
    			editor
    				.putString (PREF_PLAYLIST_MODE, order.name ())
    				.commit ();
    		}
    	}
    	
		if (toast != null && toast.length () > 0)
			showToast (toast);
    }

    /**
     * The service and the local playlist are updated independently, so either may be absent; the
     * mode is then written to preferences, which getRepeatMode reads first.
     */
    private void setRepeatMode (RepeatMode mode, String toast)
    {
    	if (audioService != null)
    	{
    		audioService.setRepeatMode (mode);
    	}
    	if (playlist != null)
    		playlist.setRepeatMode (mode);
    	
    	updateRepeatIndicator (mode);
    	
    	SharedPreferences prefs = 
    		getSharedPreferences (PREFS_NAME, MODE_PRIVATE);
    	
    	if (prefs != null)
    	{
    		SharedPreferences.Editor editor = prefs.edit ();
    		
    		if (editor != null)
    		{
    			editor
    				.putString (PREF_REPEAT_MODE, mode.name ())
    				.commit ();
    		}
    	}
    	
		if (toast != null && toast.length () > 0)
			showToast (toast);
    }

    /**
     * Exactly one of the two buttons is visible at a time: Pause only when playing is enabled and
     * the service holds this playlist, Play in every other case.
     */
    void updatePlayPauseButtons (boolean isPlayEnabled)
    {
    	boolean isPlayingCurrent = isPlayEnabled && isPlayingCurrentPlaylist ();
    	
    	if (playButton == null)
    		playButton = (ImageButton) findViewById (R.id.play);

    	if (playButton != null)
    	{
    		// Show Pause while the current playlist is playing, Play otherwise
    		
    		if (isPlayingCurrent)
    			playButton.setVisibility (View.GONE);
    		else 
    			playButton.setVisibility (View.VISIBLE);
    	}
    	
    	if (pauseButton == null)
    		pauseButton = (ImageButton) findViewById (R.id.pause);
    	
    	if (pauseButton != null)
    	{
    		if (isPlayingCurrent)
    			pauseButton.setVisibility (View.VISIBLE);
    		else 
    			pauseButton.setVisibility (View.GONE);
    	}
    }

	/**
	 * The view is looked up lazily and cached; a layout without the view leaves the call with no
	 * effect.
	 */
	final void setCurrentTime (String position)
	{
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById (R.id.time_current);
		
	    if (timeCurrentView != null)
	    	timeCurrentView.setText (position);
	}

	private void setTotalTime (String duration)
	{
		if (timeTotalView == null)
			timeTotalView = (TextView) findViewById (R.id.time_total);
		
	    if (timeTotalView != null)
	    	timeTotalView.setText (duration);
	}
	
	/**
	 * Any order other than SHUFFLE shows the shuffle-off icon.
	 */
	private void updatePlaylistModeIndicator (PlayOrder order)
	{
		ImageView indicator = (ImageView) findViewById (R.id.indicator_shuffle);
		
		if (indicator != null)
		{
			switch (order)
			{
				case SHUFFLE:
					indicator.setImageDrawable (
						getResources ().getDrawable (R.drawable.ic_indicator_shuffle_on));
					break;
				case SEQUENTIAL:
					indicator.setImageDrawable (
						getResources ().getDrawable (R.drawable.ic_indicator_shuffle_off));
					break;
				default:
					indicator.setImageDrawable (
						getResources ().getDrawable (R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Any mode that is not ONE_TRACK or ALL_TRACKS shows the repeat-off icon.
	 */
	private void updateRepeatIndicator (RepeatMode mode)
	{
		ImageView indicator = (ImageView) findViewById (R.id.indicator_repeat);
		
		if (indicator != null)
		{
			switch (mode)
			{
				case ONE_TRACK:
					indicator.setImageDrawable (
						getResources ().getDrawable (R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					indicator.setImageDrawable (
						getResources ().getDrawable (R.drawable.ic_indicator_repeat_all));
					break;
				case OFF:
					indicator.setImageDrawable (
						getResources ().getDrawable (R.drawable.ic_indicator_repeat_off));
					break;
				default:
					indicator.setImageDrawable (
						getResources ().getDrawable (R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	void updateModeIndicators ()
	{
		updatePlaylistModeIndicator (getPlaylistMode ());
		updateRepeatIndicator (getRepeatMode ());
	}

	// Keeps the service's current track when it already plays a matching playlist
	void applyPlaylistToService (Playlist updatedPlaylist)
	{
		if (audioService != null && updatedPlaylist != null)
		{
	    	Playlist servicePlaylist = audioService.getPlaylist ();
	    	
	    	if (servicePlaylist != null)
	    	{
	    		// The comparison state is reset before the equals check just below, which is the
	    		// comparison that decides whether the index needs reconciling.
	    		Playlist.resetComparison ();
	    		
	    		if (servicePlaylist.equals (playlist) == false)
	    		{
	  		    	// A service playlist that differs from the local one and is not the same
	  		    	// playlist as the update belongs to some other source, so the method returns
	  		    	// without touching the service.
	  		    	if (! servicePlaylist.isSamePlaylist (updatedPlaylist))
	  		    		return;
	  		    	
  		    		// The service's own index is kept only if it still points at the item the
  		    		// service is playing. For example, if it holds 3 but item 3 is not the current
  		    		// item, the current item is searched in the update, first by item and then by
  		    		// URI; found at 5, the index becomes 5.
  		    		int index = servicePlaylist.getCurrentIndex ();
  		    		
  		    		if (index == -1 || 
  		    			! AudioItem.isSameItem (
  		    				servicePlaylist.getItem (index), 
  		    				audioService.getCurrentItem ()))
  		    		{
  		    			AudioItem currentItem = audioService.getCurrentItem ();
  		    			
  		    			if (currentItem != null)
  		    			{
  		    				index = updatedPlaylist.indexOf (currentItem);
  		    				
  		    				if (index == -1)
  		    					index = updatedPlaylist.indexOfUri (currentItem.getUri ());
  		    			}
  		    			else 
  		    				index = -1;
  		    		}
	    			
  		    		// An index of -1 or one outside the update leaves the update's current index
  		    		// unchanged.
  		    		if (updatedPlaylist.isValidIndex (index))
  		    			updatedPlaylist.setCurrentIndex (index);
	    		}

	    		// The player state is copied whether or not the index was reconciled, so the list
	    		// shows the service's real state.
	    		updatedPlaylist.setPlayerState (audioService.getState ());
	    	}

	    	// Reached when there is no service playlist or when the playlists match, and the
	    	// service saves its state at once with the new list.
	    	audioService.setPlaylist (updatedPlaylist);
	    	audioService.saveState ();
		}
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult (requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed ()
	{
		// The lifecycle helper runs before super, which may finish the activity.
		ActivityLifecycleHelper.onBackPressed (this);
		
		super.onBackPressed ();
	}

	@Override
	public void onClick (View view)
	{
		if (view != null)
		{
			int id = view.getId ();
			
		    // Play hands the local playlist to the service first, so the index sent refers to that
		    // list; without a playlist the index is 0. If the service is unbound, the click does
		    // nothing.
		    if (id == R.id.play)
		    {
		        if (audioService != null)
		        {
		        	audioService.setPlaylist (playlist);
		        	audioService.saveState ();
	
					Intent intent = new Intent (
						audioService.getPlayAction (), 
						null, 
						Audio149676.this, 
						audioService.getClass ());
	
					intent.putExtra (
						"com.ralronix.kultumbulanramadhan.extra.TRACK_INDEX", 
						playlist != null ?  playlist.getCurrentIndex () : 0);
					
					intent.putExtra (
						"com.ralronix.kultumbulanramadhan.extra.PLAYER_TYPE", 
						0);
					
					startService (intent);
				}
		    }
		    else if (id  == R.id.pause)
		    {
		        if (audioService != null)
		        	startService (
		        		new Intent (
		        			audioService.getPauseAction (), 
		        			null, 
		        			Audio149676.this, 
		        			audioService.getClass ()));
		    }
		    else if (id == R.id.stop)
		    {
		        if (audioService != null)
		        	startService (
		        		new Intent (
		        			audioService.getStopAction (), 
		        			null, 
		        			Audio149676.this, 
		        			audioService.getClass ()));
		    }
		    else if (id == R.id.prev)
		    {
		    	// While the service plays this playlist, previous and next are forwarded to it;
		    	// otherwise only the local cursor moves and the list is redrawn so that the
		    	// highlighted row follows.
		    	if (isPlayingCurrentPlaylist ())
		    	{
		    		startService (
		    			new Intent (
		    				audioService.getPreviousAction (), 
		    				null, 
		    				Audio149676.this, 
		    				audioService.getClass ()));
		    	}
		    	else if (playlist != null)
		    	{
		    		playlist.previous ();
		    		
					BaseAdapter adapter = (BaseAdapter) getListAdapter ();

					if (adapter != null)
						adapter.notifyDataSetChanged ();				
		    	}
		    	else 
		    		Toast.makeText (Audio149676.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show ();
		    }
		    else if (id == R.id.next)
		    {
				if (isPlayingCurrentPlaylist ())
					startService (
						new Intent (
							audioService.getNextAction (), 
							null, 
							Audio149676.this, 
							audioService.getClass ()));
				else if (playlist != null)
				{
					playlist.next (AdvanceReason.MANUAL);
					
					BaseAdapter adapter = (BaseAdapter) getListAdapter ();

					if (adapter != null)
						adapter.notifyDataSetChanged ();
				}
				else 
					Toast.makeText (Audio149676.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show ();
		    }
		    else if (id == R.id.indicator_shuffle_box)
		    {
		    	if (getPlaylistMode () == PlayOrder.SEQUENTIAL)
		    		setPlaylistMode (PlayOrder.SHUFFLE, getString (R.string.audio_shuffle_is_on));
		    	else 
		    		setPlaylistMode (PlayOrder.SEQUENTIAL, getString (R.string.audio_shuffle_is_off));
		    }
		    else if (id == R.id.indicator_repeat_box)
		    {
		    	// Each tap moves the repeat mode one step along the cycle OFF, ONE_TRACK,
		    	// ALL_TRACKS and back to OFF, with a toast naming the new mode.
		    	RepeatMode mode = getRepeatMode ();
		    	
		    	switch (mode)
		    	{
		    		case OFF:
		    			setRepeatMode (RepeatMode.ONE_TRACK, getString (R.string.repeating_current_song));
		    			break;
		    		case ONE_TRACK:
		    			setRepeatMode (RepeatMode.ALL_TRACKS, getString (R.string.repeating_all_songs));
		    			break;
		    		case ALL_TRACKS:
		    			setRepeatMode (RepeatMode.OFF, getString (R.string.repeat_is_off));
		    			break;
		    		default:
		    			break;
		    	}
		    }
	    }
    }

	/**
	 * The item id holds the list position that onCreateContextMenu stored, and the group id
	 * selects the action; an id of -1 or an unknown group is passed to super.
	 */
	@Override
	public boolean onContextItemSelected (android.view.MenuItem item)
	{
		int index = item.getItemId ();
		boolean selected = false;
		
		if (index != -1)
		{
			index += listOffset;

			selected = true;

			switch (item.getGroupId ())
			{
				case 1:
					if (canSetRingtone)
						setAsRingtone (index, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					if (canSetNotification)
						setAsRingtone (index, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3: 
					if (canSetAlarm)
						setAsRingtone (index, RingtoneManager.TYPE_ALARM);
					break;
				// If no track is available the toast explains why, and share stays null, so no
				// chooser is started.
				case 4:
					if (canShare)
					{
						Intent share = null;
						
						if (playlist != null)
						{
							AudioItem track = playlist.getItem (index);
							
							if (track != null)
							{
								String label = trackLabel (track);
								
								if (label.length () == 0)
									label = getString (R.string.listening_to, ActionBarHelper.getAppName (Audio149676.this, themeIndex));
								
								share = new Intent (Intent.ACTION_SEND);
								
								share.setType ("text/plain");
								share.putExtra (Intent.EXTRA_TEXT, label);
							}
							else 
							{
								Toast.makeText (
									Audio149676.this, 
									R.string.error_could_not_get_selected_item, 
									Toast.LENGTH_LONG)
								.show ();
							}
						}
						else 
						{
							Toast.makeText (
								Audio149676.this, 
								R.string.error_no_playlist, 
								Toast.LENGTH_LONG)
							.show ();
						}
						
						if (share != null)
							startActivity (share);
					}
					break;
				// Stores the item and shows the progress dialog; onPrepareDialog then picks that
				// item up and starts the matching info fetch.
				case 6: 
				{
					if (playlist != null)
					{
						AudioItem track = playlist.getItem (index);
						
						if (track != null)
						{
							track.getTrackType ().isLiveStream ();
							
							pendingTrackItem = track;
						    showDialog (DIALOG_GET_TRACKINFO_PROGRESS);
						}
					}
						
					break;
				}
				// Groups 11 and 12 differ only in the autoplay flag; live streams and items that
				// are not downloadable are skipped. Without a bound cache service the request goes
				// out as a DOWNLOAD intent instead.
				case 11: 
				{
					if (playlist != null)
					{
						AudioItem cached = playlist.getItem (index);
						
						if (cached != null)
						{
							if (cached.isDownloadable () && ! cached.getTrackType ().isLiveStream ())
							{
								if (audioCacheService != null)
									audioCacheService.download (cached.getUri (), false, true);
								else 
								{
									Intent intent = new Intent (
										"com.ralronix.kultumbulanramadhan.AudioCache.action.DOWNLOAD", 
										null, 
										getApplicationContext (), 
										AudioCacheService.class);
					
									intent.putExtra ("com.ralronix.kultumbulanramadhan.extra.FROM_URI", cached.getUri ());
									intent.putExtra ("com.ralronix.kultumbulanramadhan.extra.AUTOPLAY", true);
									
									startService (intent);
								}
							}
						}
					}
						
					break;
				}
				case 12: 
				{
					if (playlist != null)
					{
						AudioItem cached = playlist.getItem (index);
						
						if (cached != null)
						{
							if (cached.isDownloadable () && ! cached.getTrackType ().isLiveStream ())
							{
								if (audioCacheService != null)
									audioCacheService.download (cached.getUri (), false, false);
								else 
								{
									Intent intent = new Intent (
										"com.ralronix.kultumbulanramadhan.AudioCache.action.DOWNLOAD", 
										null, 
										getApplicationContext (), 
										AudioCacheService.class);
					
									intent.putExtra ("com.ralronix.kultumbulanramadhan.extra.FROM_URI", cached.getUri ());
									intent.putExtra ("com.ralronix.kultumbulanramadhan.extra.AUTOPLAY", false);
									
									startService (intent);
								}
							}
						}
					}
						
					break;
				}
				// Cancelling has no intent fallback, so it does nothing unless the cache service
				// is bound.
				case 13: 
				{
					if (playlist != null && audioCacheService != null)
					{
						AudioItem cached = playlist.getItem (index);
						
						if (cached != null)
							audioCacheService.cancelDownload (cached.getUri ());
					}
						
					break;
				}
				case 14: 
					playTrack (index);
					break;
				case 15: 
					playTrack (index);
					break;
				// Pause and stop act only when the selected row is the current track of the
				// playlist the service holds; the state is saved and autoplay is switched off
				// before the command is sent.
				case 16:
						
					if (audioService != null)
					{
						boolean sameTrack = 
							playlist != null && 
							playlist.isSamePlaylist (audioService.getPlaylist ()) &&
							playlist.isCurrentIndex (index);
						
						if (sameTrack)
						{
							audioService.saveState ();
							audioService.setAutoPlay (false);
						
							startService (
								new Intent (
									audioService.getPauseAction (), 
									null, 
									Audio149676.this, 
									audioService.getClass ()));
						}
					}
						
					break;
				case 17: 
					if (audioService != null)
					{
						boolean sameTrack = 
							playlist != null && 
							playlist.isSamePlaylist (audioService.getPlaylist ()) &&
							playlist.isCurrentIndex (index);
						
						if (sameTrack)
						{
							audioService.saveState ();
							audioService.setAutoPlay (false);

							startService (
								new Intent (
									audioService.getStopAction (), 
									null, 
									Audio149676.this, 
									audioService.getClass ()));
						}
					}
					break;
				// On the current track the playback position is reset with seekTo(0) and the
				// cached progress is cleared; on any other row only the cached progress is
				// cleared. The list is redrawn only when something was actually reset.
				case 18:
				{
					if (audioService != null && playlist != null)
					{
						boolean sameTrack = 
							playlist.isSamePlaylist (audioService.getPlaylist ()) &&
							playlist.isCurrentIndex (index);
						boolean shouldReset = false;
						
						if (sameTrack)
						{
							audioService.saveState ();
							audioService.setAutoPlay (false);
							
							audioService.seekTo (0);
							
							if (audioCacheService != null)
								audioCacheService.setProgress (playlist.getItemUri (index), 0);
							
							shouldReset = true;
						}
						else if (audioCacheService != null)
						{
							audioCacheService.setProgress (playlist.getItemUri (index), 0);
							
							shouldReset = true;
						}
						
						if (shouldReset)
						{
							BaseAdapter adapter = (BaseAdapter) getListAdapter ();
							
							if (adapter != null)
								adapter.notifyDataSetChanged ();
						}
					}
					
					break;
				}
				// Deletes through the bound cache service, or otherwise with a DELETE intent.
				case 19:
					if (playlist != null)
					{
						AudioItem cached = playlist.getItem (index);
						
						if (cached != null)
						{
							if (audioCacheService != null)
								audioCacheService.deleteDownload (cached.getUri ());
							else 
							{
								Intent intent = new Intent (
									"com.ralronix.kultumbulanramadhan.AudioCache.action.DELETE", 
									null, 
									getApplicationContext (), 
									AudioCacheService.class);
				
								intent.putExtra ("com.ralronix.kultumbulanramadhan.extra.FROM_URI", cached.getUri ());
								
								startService (intent);
							}
						}
					}
						
					break;
				default:
					selected = super.onContextItemSelected (item);
					break;
			}
		}
		else 
			selected = super.onContextItemSelected (item);
		
		return selected;
	}

	/**
	 * Inflates the controls, wires the click listeners, applies the theme and background, restores
	 * the saved fields, and then gets a playlist in one of three ways: a LOAD request, a build
	 * from resources, or waiting for a manager that is already busy.
	 */
	@Override
	public void onCreate (Bundle state)
	{
		super.onCreate (state);
		
		setContentView (R.layout.audio_list);
	    
		ViewStub stub = (ViewStub) findViewById (R.id.music_controls);
	
		if (stub != null)
		{
			stub.setLayoutResource (R.layout.music_controls);
			// Using NO_ID keeps the id the inflated layout has, so the controls stay findable by
			// their own ids.
			stub.setInflatedId (View.NO_ID);
			
			View inflated = stub.inflate ();
	
			if (inflated == null)
				stub.setVisibility (View.GONE);
			else
			{
				TextView title = (TextView) inflated.findViewById (R.id.track_title); 
				
				if (title != null)
				{
					// A colour that fails to parse leaves the title in its default colour instead
					// of stopping creation.
					try
					{
						title.setTextColor (ColorParser.parse ("#0df4fc"));
					}
					catch (IllegalArgumentException e)
					{}
				}
			}
		}

	    if (playButton == null)
	    	playButton = (ImageButton) findViewById (R.id.play);
	    	
	    if (playButton != null)
	    	playButton.setOnClickListener (this);

	    if (pauseButton == null)
	    	pauseButton = (ImageButton) findViewById (R.id.pause);
	    
	    if (pauseButton != null)
	    	pauseButton.setOnClickListener (this);

	    ImageButton prev = (ImageButton) findViewById (R.id.prev);
	    
	    if (prev != null)
	    	prev.setOnClickListener (this);

	    ImageButton next = (ImageButton) findViewById (R.id.next);
	    
	    if (next != null)
	    	next.setOnClickListener (this);
	    
	    View button = findViewById (R.id.indicator_shuffle_box);
	    
	    if (button != null)
	    	button.setOnClickListener (this);
	    
	    button = findViewById (R.id.indicator_repeat_box);
	    
	    if (button != null)
	    	button.setOnClickListener (this);

	    if (themeIndex == -1)
	    	themeIndex = ActionBarHelper.getThemeIndex (this);
	    
	    ActionBar bar = getSupportActionBar ();
	    
	    if (bar != null)
	    {
	    	ActionBarHelper.configure (
	    		bar, 
	    		false, 
	    		homeAsUpDecider.shouldUseHomeAsUp (this, "list"));
	    	
	    	ActionBarHelper.applyTheme (this, bar, themeIndex);
	    }
	    
	    ListView list = getListView ();
	    
	    // Long-pressing a row then calls onCreateContextMenu with the row's
	    // AdapterContextMenuInfo.
	    registerForContextMenu (list);

	    backgroundImage = (ImageView) findViewById (R.id.background_image);

	    if (backgroundImage != null)
	    	ImageHelper.loadImage (backgroundImage, getResources (), R.drawable.audio149676_background_image);
	    
	    View frosting = this.findViewById (R.id.background_frosting);
	    
	    // The colour is ARGB with alpha 0x7F, so the frosting is partly transparent over the
	    // background image.
	    if (frosting != null)
	    	frosting.setBackgroundColor (0x7F333333);
	    
    	boolean showInfo = false;

    	// When state is present, a pending info fetch counts as showing info; this decides the
    	// load age further down and reopens the track info flow.
    	if (state != null)
    	{
    		showInfo = showingTrackInfo = state.getBoolean (KEY_SHOWING_TRACK_INFO);
    	
    		lastHtml = state.getString (KEY_LAST_BAD7_HTML);

        	pendingTrackItem = (AudioItem) state.getParcelable (KEY_GETTING_TRACK_INFO);
        	
        	boolean showLoading = pendingTrackItem != null;
        	
        	if (showLoading)
        		showInfo = true;
        	
        	trackInfoTitle = state.getString (KEY_TRACK_INFO_TITLE);
        	trackInfoAlbum = state.getString (KEY_TRACK_INFO_ALBUM);
        	trackInfoArtist = state.getString (KEY_TRACK_INFO_ARTIST);
        	trackInfoYear = state.getString (KEY_TRACK_INFO_YEAR);
        	trackInfoShoutcast = state.getString (KEY_TRACK_INFO_SHOUTCAST);
        	trackInfoDescription = state.getString (KEY_TRACK_INFO_DESCRIPTION);
        	
        	trackInfoScrollY = state.getInt (KEY_TRACK_INFO_SCROLL_Y, 0);
        	
        	statusText = state.getString (KEY_STATUS_TEXT);
        	
        	if (statusText != null)
        		setTrackTitle (statusText);
        	
        	refreshProgressPending = state.getBoolean (KEY_START_PROGRESS_WHEN_ACTION_READY);
	    	
        	needRefreshAction = state.getBoolean (KEY_NEED_REFRESH_ACTION);
        	
        	playlistExpandable = state.getBoolean (KEY_PLAYLIST_IS_EXPANDABLE);
    	}
		
		// Only a fresh start, with no saved state, is allowed to autoplay in updateListAdapter.
		isFirstLoad = state == null;
    	
    	// When the manager is idle and the playlist is expandable, a LOAD is sent: age 0 if track
    	// info is involved, otherwise one day. When it is not expandable, the playlist is built
    	// from the four resource arrays and shown at once.
    	if (Audio149676_PlaylistManager.isLoadingOrExpanding (this) == false)
    	{
        	playlistExpandable = 
        		Playlist.isExpandable (this, R.array.Audio149676_track_types, R.array.Audio149676_track_files);
		    
    		if (playlistExpandable)
    		{
    			needRefreshAction = true;
    			
		    	long maxAge =
		    		showingTrackInfo || showInfo
		    		? 0
		    		: 24 * 60 * 60 * 1000;
		    
				loadPlaylist (maxAge);
			}
    		else 
    		{
			    playlist = 
			    	new PlaylistBuilder (this)
			    		.setFolder ("Audio149676/playlist_615184_611519_149676")
			    		.addTracks (
			    			Audio149676.this, 
			    			R.array.Audio149676_track_files, 
			    			R.array.Audio149676_track_titles, 
			    			R.array.Audio149676_track_descriptions, 
			    			R.array.Audio149676_track_types)
			    		.setExpandPolicy (PlaylistExpandPolicy.AUTOMATIC)
			    		.setPlayOrder (getPlaylistMode ())
			    		.setRepeatMode (getRepeatMode ())
			    		.setActivityClassName (getClass ().getName ())
			    		.build ();
    			
        	    updateListAdapter (list);
    		}
    	}
    	else 
    	{
			// While the manager is already busy, no second request is sent; only a fresh start
			// recomputes the flags, and the spinner is shown if an expansion is running.
			if (state == null)
			{
            	playlistExpandable = 
            		Playlist.isExpandable (this, R.array.Audio149676_track_types, R.array.Audio149676_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			boolean expanding = Audio149676_PlaylistManager.isExpanding (this);
			
			if (expanding)
				showProgress ();
		}
		
		setVolumeControlStream (AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate (this, (LinearLayout) findViewById (R.id.contentLayout));
        
        ScreenHelper.init (this);
		
		Display display = 
			((WindowManager) getSystemService (Context.WINDOW_SERVICE))
				.getDefaultDisplay ();
		
        if (display != null)
        	lastRotation = display.getRotation ();
	}

	@Override
	public void onCreateContextMenu (ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu (menu, view, menuInfo);
			
		// Index validity is checked after the offset is added, and the raw position is stored as
		// every item's id so that onContextItemSelected can add the offset again.
		AdapterView.AdapterContextMenuInfo info = 
			(AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex (index))
		{
			AudioItem item = playlist.getItem (index);
			
			if (item != null)
			{
				menu.setHeaderTitle (item.getTitle ());
				menu.add (6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else 
				menu.setHeaderTitle (R.string.audio_context_menu_title);
			
			// The ringtone entry is offered only when the device has a phone radio, and
			// setAsRingtone checks this again before acting.
			if (canSetRingtone && hasGsmRadio ())
				menu.add (1, info.position, 0, R.string.audio_context_menu_ringtone);
				
			if (canSetNotification)
				menu.add (2, info.position, 0, R.string.audio_context_menu_notification_sound);
			
			if (canSetAlarm)
				menu.add (3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			
			if (canShare)
				menu.add (4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Each dialog is built once per id and reused by the platform; content that changes is filled
	 * in onPrepareDialog, which runs before every display.
	 */
	@Override
	protected Dialog onCreateDialog (int id)
	{
		Dialog dialog;
		
		switch (id)
		{
	    	case DIALOG_ABOUT:
	    		dialog = 
	    			AboutDialogFactory.createAboutDialog (
	    				this);
	    		break;
	    	case DIALOG_TRACKINFO:
	    		// The inflated view is kept in a field so that onPrepareDialog and
	    		// onSaveInstanceState can reach its text views and scroll position.
	    		trackInfoView = LayoutInflater
	    			.from (this)
	    			.inflate (R.layout.audio_track_info, null);
	    		
	    		dialog = 
	    			new AlertDialog.Builder (this)
	    				.setTitle (R.string.track_info_dialog_title)
	    				.setView (trackInfoView)
	    				.setPositiveButton (android.R.string.ok, new Audio149676DialogClickListener (this))
	    				.setOnCancelListener (new Audio149676DialogCancelListener (this))
	    				.create ();
	    		break;
	    	case DIALOG_GET_TRACKINFO_PROGRESS:
	    		ProgressDialog progress = new ProgressDialog (this);
	    		
	    		dialog = progress;
	    		
	    		progress.setMessage (getString (R.string.getting_track_info));
	    		progress.setIndeterminate (true);
	    		progress.setOnCancelListener (new Audio149676TaskCancelListener (this));
	    		
	    		break;
	    	default:
	    		dialog = super.onCreateDialog (id);
	    		break;
		}
		
		return dialog;
	}
	
	/**
	 * The share intent is built when the menu is created, so the provider shares the track that
	 * was current at that moment. The refresh item survives only when needRefreshAction is set,
	 * and a spinner deferred before the menu existed is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu (Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater ();
		
		inflater.inflate (R.menu.audio_list_options_menu, menu);
		
		if (showShareAction)
		{
			MenuItem item = menu.findItem (R.id.share);
			
			if (item != null)
			{
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider ();
				
				if (provider != null)
				{
					provider.setShareHistoryFileName ("share_history.xml");
		
					provider.setShareIntent (buildShareIntent ());
				}
			}
		}
		else 
			menu.removeItem (R.id.share);
		
		inflater.inflate (R.menu.default_options_menu, menu);
		
		if (needRefreshAction)
		{
			refreshItem = menu.findItem (R.id.refresh);
			
	       	if (refreshProgressPending)
	          	showProgress ();
		}
		else 
		{
			refreshItem = null;
			
			menu.removeItem (R.id.refresh);
		}
		
		return super.onCreateOptionsMenu (menu);
	}

	@Override
	protected void onDestroy ()
	{
		// Any running info task is cancelled and the background drawable is released, so neither
		// outlives the activity.
		ActivityLifecycleHelper.onDestroy (this);

		super.onDestroy ();
		
		if (infoTask != null)
		{
			infoTask.cancel (true);
			infoTask = null;
		}
		
		pendingTrackItem = null;
		audioService = null;
		
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable (null);
			backgroundImage.setBackgroundDrawable (null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick (ListView list, View view, int position, long id)
	{
		// A negative index is ignored, which skips clicks on rows whose position plus the offset
		// is below 0.
		int index = position + listOffset;
		
		if (index >= 0)
			playTrack (index);
				
		super.onListItemClick (list, view, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		boolean consumed = false;

		switch (item.getItemId ()) 
		{
			// This option only shows the no-current-track toast.
			case R.id.goto_current_track:
			{
    			Toast.makeText (Audio149676.this, R.string.no_current_track, Toast.LENGTH_LONG).show ();
				
				consumed = true;
				break;
			}
			case R.id.refresh:
			{
				// The scroll position is saved before expanding so that updateListAdapter can
				// restore it once the new list arrives.
				savePlaylistPosition ();
				
				expandPlaylist ();
				
				consumed = true;
				break;
			}
			// The shuffle cases leave consumed false, so the item also reaches ActionBarHelper and
			// super after the mode has been set.
			case R.id.shuffle_mode_on:
			{
				setPlaylistMode (PlayOrder.SHUFFLE, null);
				
				break;
			}
			case R.id.shuffle_mode_off:
			{
				setPlaylistMode (PlayOrder.SEQUENTIAL, null);
				
				break;
			}
			// The repeat options act only when a playlist exists; otherwise the item falls through
			// to the helpers below.
			case R.id.repeat_mode_off:
			{
				if (playlist != null)
				{
					setRepeatMode (RepeatMode.OFF, null);
					
					consumed = true;
				}
				
				break;
			}
			case R.id.repeat_mode_single:
			{
				if (playlist != null)
				{
					setRepeatMode (RepeatMode.ONE_TRACK, null);
					
					consumed = true;
				}
				
				break;
			}
			case R.id.repeat_mode_all:
			{
				if (playlist != null)
				{
					setRepeatMode (RepeatMode.ALL_TRACKS, null);
					
					consumed = true;
				}
				
				break;
			}
			case R.id.share:
			{
				startActivity (buildShareIntent ());
				
				consumed = true;
				break;
			}
            case R.id.stop:
            {
    	        if (audioService != null)
    	        	startService (
    	        		new Intent (
    	        			audioService.getStopAction (), 
    	        			null, 
    	        			Audio149676.this, 
    	        			audioService.getClass ()));

    	        consumed = true;
    	        break;
            } 
		} 
		
		if (! consumed)
		{
			consumed = ActionBarHelper.handleMenuItem (this, item);
			
			if (! consumed)
				consumed = super.onOptionsItemSelected (item);
		}
		
		return consumed;
	}

	@Override
	protected void onPause ()
	{
		ActivityLifecycleHelper.onPause (this);
		
		super.onPause ();
		
		// The list position and player state are written on every pause, which is where
		// updateListAdapter later reads them from.
		savePlaylistPosition ();
		
		retainingInstance = false;
	}
	
	/**
	 * For the info dialog, each of the five sections shows its heading, divider and text only when
	 * its string is non-empty and hides all three otherwise. For the progress dialog, the fetch
	 * for pendingTrackItem is started here.
	 */
	@Override
	protected void onPrepareDialog (int id, Dialog dialog)
	{
		super.onPrepareDialog (id, dialog);
		
		if (id == DIALOG_TRACKINFO)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView titleView = 
					(TextView) trackInfoView.findViewById (R.id.title_text);
				
				if (titleView != null)
				{
					if (trackInfoTitle != null && 
						trackInfoTitle.length () > 0)
					{
						titleView.setText (trackInfoTitle);
					}
					else 
					{
						titleView.setText (getString (R.string.track_has_no_title));
					}
				}
				
				View heading = trackInfoView.findViewById (R.id.artist_heading);
				View line = trackInfoView.findViewById (R.id.artist_line);
				TextView text = (TextView) trackInfoView.findViewById (R.id.artist_text);
				
				if (trackInfoArtist != null && 
					trackInfoArtist.length () > 0)
				{
					if (heading != null)
						heading.setVisibility (View.VISIBLE);
					
					if (line != null)
						line.setVisibility (View.VISIBLE);
					
					if (text != null)
					{
						text.setText (trackInfoArtist);
						text.setVisibility (View.VISIBLE);
					}
				}
				else 
				{
					if (heading != null)
						heading.setVisibility (View.GONE);
					
					if (line != null)
						line.setVisibility (View.GONE);
					
					if (text != null)
						text.setVisibility (View.GONE);
				}
				
				heading = trackInfoView.findViewById (R.id.album_heading);
				line = trackInfoView.findViewById (R.id.album_line);
				text = (TextView) trackInfoView.findViewById (R.id.album_text);
				
				if (trackInfoAlbum != null && 
					trackInfoAlbum.length () > 0)
				{
					if (heading != null)
						heading.setVisibility (View.VISIBLE);
					
					if (line != null)
						line.setVisibility (View.VISIBLE);
					
					if (text != null)
					{
						text.setText (trackInfoAlbum);
						text.setVisibility (View.VISIBLE);
					}
				}
				else 
				{
					if (heading != null)
						heading.setVisibility (View.GONE);
					
					if (line != null)
						line.setVisibility (View.GONE);
					
					if (text != null)
						text.setVisibility (View.GONE);
				}
				
				heading = trackInfoView.findViewById (R.id.year_heading);
				line = trackInfoView.findViewById (R.id.year_line);
				text = (TextView) trackInfoView.findViewById (R.id.year_text);
				
				if (trackInfoYear != null && 
					trackInfoYear.length () > 0)
				{
					if (heading != null)
						heading.setVisibility (View.VISIBLE);
					
					if (line != null)
						line.setVisibility (View.VISIBLE);
					
					if (text != null)
					{
						text.setText (trackInfoYear);
						text.setVisibility (View.VISIBLE);
					}
				}
				else 
				{
					if (heading != null)
						heading.setVisibility (View.GONE);
					
					if (line != null)
						line.setVisibility (View.GONE);
					
					if (text != null)
						text.setVisibility (View.GONE);
				}
				
				heading = trackInfoView.findViewById (R.id.shoutcast_heading);
				line = trackInfoView.findViewById (R.id.shoutcast_line);
				text = (TextView) trackInfoView.findViewById (R.id.shoutcast_text);
				
				if (trackInfoShoutcast != null && 
					trackInfoShoutcast.length () > 0)
				{
					if (heading != null)
						heading.setVisibility (View.VISIBLE);
					
					if (line != null)
						line.setVisibility (View.VISIBLE);
					
					if (text != null)
					{
						text.setText (trackInfoShoutcast);
						text.setVisibility (View.VISIBLE);
					}
				}
				else 
				{
					if (heading != null)
						heading.setVisibility (View.GONE);
					
					if (line != null)
						line.setVisibility (View.GONE);
					
					if (text != null)
						text.setVisibility (View.GONE);
				}
				
				heading = trackInfoView.findViewById (R.id.description_heading);
				line = trackInfoView.findViewById (R.id.description_line);
				text = (TextView) trackInfoView.findViewById (R.id.description_text);
				
				if (trackInfoDescription != null && 
					trackInfoDescription.length () > 0)
				{
					if (heading != null)
						heading.setVisibility (View.VISIBLE);
					
					if (line != null)
						line.setVisibility (View.VISIBLE);
					
					if (text != null)
					{
						text.setText (trackInfoDescription);
						text.setVisibility (View.VISIBLE);
						
						// Scrolling is posted to the scroll view so that it runs after layout,
						// when the saved trackInfoScrollY can actually be reached.
						final ScrollView scroll = 
							(ScrollView) trackInfoView.findViewById (R.id.scrollview);
						
						if (scroll != null)
						{
			                scroll.post (
			                	new Audio149676ScrollRunnable (this, scroll));
						}
					}
				}
				else 
				{
					if (heading != null)
						heading.setVisibility (View.GONE);
					
					if (line != null)
						line.setVisibility (View.GONE);
					
					if (text != null)
						text.setVisibility (View.GONE);
				}
			}
		}
		else if (id == DIALOG_GET_TRACKINFO_PROGRESS)
		{
			// Three fetch paths exist: live streams use MetadataFetchTask on the URI, packaged
			// assets use AssetInfoTask on an opened file descriptor, and all other tracks use
			// StreamInfoTask on the URI. Each stores its task in infoTask so that onDestroy can
			// cancel it.
			final AudioItem item = pendingTrackItem;
			
			if (item != null)
			{
				if (item.getTrackType ().isLiveStream ())
				{
					// Live streams: fetch the stream's metadata unless it is the last one known to fail
					
					if (hasNewHtml (item.getUri ()))
					{
						pendingTrackItem = item;
						
	                	Audio149676AudioListener listener = 
	                		new Audio149676AudioListener (
	                			this, 
	                			item);
	                	MetadataFetchTask task = 
	                		new MetadataFetchTask (listener);
	                	
	                	infoTask = task;
	                	
	                	// The listener receives the outcome of the task and, with the item it
	                	// holds, presents the result.
	                	task.execute (item.getUri ());
					}
					else 
						postTrackInfo (item, LoadResult.empty ());
				}
				else 
				{
					pendingTrackItem = item;
					
					Audio149676TrackInfoCallback callback =
                		new Audio149676TrackInfoCallback (
                			this, 
                			item);
					boolean local = item.isAsset ();

					if (local)
					{
			        	AssetInfoTask task = 
			        		new AssetInfoTask (callback);
			        	
			        	infoTask = task;
			    		AssetFileDescriptor fd = null;
			    		
			    		try
			    		{
			    			String source = item.getUri ();
			    			// For example, folder "audio" and source "a.mp3" give "audio/a.mp3";
			    			// an empty folder, or none while the playlist loads, leaves "a.mp3".
			    			String playlistFolder = (playlist != null) ? playlist.getFolder () : null;
			    			String path = 
			    				playlistFolder != null && ! "".equals (playlistFolder)
			    				? playlistFolder + "/" + source 
			    				: source;
			    			
				    		// An asset that cannot be opened clears the pending state and posts
				    		// the fallback runnable, so the progress dialog is not left without an
				    		// answer.
				    		fd = getAssets ().openFd (path);
				    		
				    		task.execute (fd);
			    		}
			    		catch (IOException e)
			    		{
			    			e.printStackTrace ();
			    			
			    			infoTask = null;
			    			pendingTrackItem = null;

			    			if (mainHandler != null)
			    			{
			    				mainHandler.post (
			    					new Audio149676TrackInfoFallback (this, item));
			    			}
			    		}
					}
					else 
					{
			        	StreamInfoTask task =
			        		new StreamInfoTask (callback);
			        	
			        	infoTask = task;
			        	
			        	task.execute (item.getUri ());
					}
				}
			}
			else if (mainHandler != null)
			{
				mainHandler.post (
					new Audio149676TrackInfoErrorToast (this));
			}
		}
	}
	
	/**
	 * Checks the submenu entry that matches the stored shuffle order and repeat mode, so the menu
	 * reflects the preferences each time it opens; unknown repeat modes check the off entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu (Menu menu)
	{
		MenuItem item = menu.findItem (R.id.shuffle_mode);
		
		if (item != null)
		{
			SubMenu child = item.getSubMenu ();
			
			if (child != null)
			{
	    		PlayOrder mode = getPlaylistMode ();
	    		
	    		item = 
	    			child != null
	    			? child.findItem (
	    				mode == PlayOrder.SEQUENTIAL 
	    				? R.id.shuffle_mode_off 
	    				: R.id.shuffle_mode_on)
	    			: null;

	    		if (item != null)
	    			item.setChecked (true);
			}
		}

		item = menu.findItem (R.id.repeat_mode);
		
		if (item != null)
		{
			SubMenu child = item.getSubMenu ();
			
			if (child != null)
			{
				int id = -1;
				RepeatMode mode = getRepeatMode ();

				switch (mode)
				{
					case OFF:
						id = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
					default:
						id = R.id.repeat_mode_off;
						break;
				}
				
				item = 
	    			child != null
	    			? child.findItem (id)
	    			: null;

	    		if (item != null)
	    			item.setChecked (true);
			}
		}
		
		return super.onPrepareOptionsMenu (menu);
	}
	
	@Override
	protected void onRestart ()
	{
		super.onRestart ();
    	
		// Only expandable playlists are refreshed here: a manager status of EXPANDED triggers
		// expanding again, and SAVED triggers a load with a maximum age of one day.
		if (playlistExpandable)
		{
			ActivityLifecycleHelper.onRestart ();
			
			PlaylistStatus status = Audio149676_PlaylistManager.readStatus (this);
			
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist ();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist (24 * 60 * 60 * 1000);
		}
	}

	@Override
	protected void onRestoreInstanceState (Bundle state) 
	{
	  	super.onRestoreInstanceState (state);
	  	
	  	// Kept until onResume, when the ListView is ready to take it back.
	  	listState = state.getParcelable ("listState");
	}

	@Override
	protected void onResume ()
	{
		super.onResume ();

		if (listState != null)
		{
			getListView ().onRestoreInstanceState (listState);
			
			listState = null;
		}
		
		ActivityLifecycleHelper.onResume (this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance ()
	{
		retainingInstance = true;
		
		return super.onRetainNonConfigurationInstance ();
	}

	/**
	 * The dialog's scroll position is read only while the dialog is showing; otherwise the key is
	 * not written and onCreate restores 0.
	 */
	@Override
	public void onSaveInstanceState (Bundle state) 
	{
		super.onSaveInstanceState (state);

		listState = getListView ().onSaveInstanceState ();
		
		state.putParcelable ("listState", listState);
	
		if (pendingTrackItem != null)
			state.putParcelable (KEY_GETTING_TRACK_INFO, pendingTrackItem);
		
		state.putString (KEY_LAST_BAD7_HTML, lastHtml);
		state.putBoolean (KEY_SHOWING_TRACK_INFO, showingTrackInfo);
		
		if (showingTrackInfo && trackInfoView != null)
		{
			View scroll = trackInfoView.findViewById (R.id.scrollview);
			
			if (scroll != null)
			{
				trackInfoScrollY = scroll.getScrollY ();
				
				state.putInt (KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		
		state.putString (KEY_TRACK_INFO_TITLE, trackInfoTitle);
		state.putString (KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
		state.putString (KEY_TRACK_INFO_ARTIST, trackInfoArtist);
		state.putString (KEY_TRACK_INFO_YEAR, trackInfoYear);
		state.putString (KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		state.putString (KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		state.putBoolean (KEY_START_PROGRESS_WHEN_ACTION_READY, refreshProgressPending);
		state.putBoolean (KEY_NEED_REFRESH_ACTION, needRefreshAction);
		state.putBoolean (KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		state.putString (KEY_STATUS_TEXT, statusText);
	}
	
	/**
	 * Reads the playback mode, binds both services once per start cycle, and registers the three
	 * receivers, which are null after every onStop, before refreshing the controls.
	 */
	@Override
	protected void onStart ()
	{
		super.onStart ();
		
		ActivityLifecycleHelper.onStart (this);
		
    	ActionBarHelper.updateTheme (getSupportActionBar (), themeIndex);
		
		streamType = PodcastPreferences.getPlaybackMode (this);
	    
		// bindRequested keeps a bind that has already been requested but not yet connected from
		// being issued again.
		if (isServiceBound == false)
		{
			if (bindRequested == false)
			{
				bindRequested = true;
				
				Intent intent = new Intent (
					"com.ralronix.kultumbulanramadhan.audio.action.START",
					null,
					Audio149676.this, 
					AudioService.class);
				
				intent.putExtra (
					"com.ralronix.kultumbulanramadhan.extra.PLAYER_TYPE", 
					0);
				
				bindService (intent, audioConnection, Context.BIND_AUTO_CREATE);
				bindService (new Intent (this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
			}
		}
		
        if (audioServiceReceiver == null) 
        {
            IntentFilter filter = 
            	new IntentFilter ("com.ralronix.kultumbulanramadhan.broadcast.STATE_CHANGED");

            filter.addAction ("com.ralronix.kultumbulanramadhan.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	filter.addAction ("com.ralronix.kultumbulanramadhan.broadcast.POSITION_CHANGED");
        	filter.addAction ("com.ralronix.kultumbulanramadhan.broadcast.TRACK_CHANGED");
        	filter.addAction ("com.ralronix.kultumbulanramadhan.broadcast.ERROR");
        	filter.addCategory (Intent.CATEGORY_DEFAULT);

        	audioServiceReceiver = new Audio149676AudioServiceReceiver (this);

        	if (audioServiceReceiver != null)
        	{
        		registerReceiver (audioServiceReceiver, filter);
        	}
        }

        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = 
            	new IntentFilter ("com.ralronix.kultumbulanramadhan.SetRingtoneService.RINGTONE_SET");

            filter.addAction ("com.ralronix.kultumbulanramadhan.SetRingtoneService.ERROR");
        	filter.addCategory (Intent.CATEGORY_DEFAULT);

        	setRingtoneReceiver = new Audio149676SetRingtoneReceiver (this);

        	if (setRingtoneReceiver != null)
        	{
        		registerReceiver (setRingtoneReceiver, filter);
        	}
        }

        if (playlistManagerReceiver == null)
        {
        	IntentFilter filter = new IntentFilter ("com.ralronix.kultumbulanramadhan.Audio149676.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	
        	filter.addAction ("com.ralronix.kultumbulanramadhan.Audio149676.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	filter.addAction ("com.ralronix.kultumbulanramadhan.Audio149676.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	filter.addAction ("com.ralronix.kultumbulanramadhan.Audio149676.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	filter.addAction ("com.ralronix.kultumbulanramadhan.Audio149676.PlaylistManager.broadcast.ERROR");
        	filter.addCategory (Intent.CATEGORY_DEFAULT);
        
    		playlistManagerReceiver = new Audio149676PlaylistManagerReceiver (this);
        	
        	if (playlistManagerReceiver != null)
        		registerReceiver (playlistManagerReceiver, filter);
        }

        // Runs even before the connection arrives; without a service the seek bar is just
        // disabled.
        refreshControls ();
    }

	@Override
	protected void onStop ()
	{
		super.onStop ();
		
		// The playlist is saved only when it is expandable and the manager is not already saving
		// or expanding it.
		if (playlistExpandable && Audio149676_PlaylistManager.isSavingOrExpanding (this) == false)
			savePlaylist ();
		
		if (cacheUpdateTask != null)
		{
			cacheUpdateTask.cancel (true);
			cacheUpdateTask = null;
		}
		
		// Both services are unbound together because onStart binds them together.
		if (isServiceBound || bindRequested)
		{
			unbindService (audioConnection);
			unbindService (cacheConnection);
			
			isServiceBound = false;
			bindRequested = false;
		}
		
        if (audioServiceReceiver != null) 
        {   
            unregisterReceiver (audioServiceReceiver);
            
            audioServiceReceiver = null;
        }
        
        if (setRingtoneReceiver != null) 
        {   
            unregisterReceiver (setRingtoneReceiver);
            
            setRingtoneReceiver = null;
        }

    	if (playlistManagerReceiver != null)
    	{
    		unregisterReceiver (playlistManagerReceiver);
    		
    		playlistManagerReceiver = null;
    	}
    	
        // The cached views are dropped so that the next refreshControls and setTrackTitle look
        // them up again.
        trackTitleView = null;
        seekBar = null;
        
        hideProgress ();

        ActivityLifecycleHelper.onStop (this);
	}

	@Override
	protected void onUserLeaveHint ()
	{
	}

	/**
	 * Builds a playlist with folder and settings but without tracks, hands it to the manager
	 * through the static setter, and passes the four resource array ids and the file name in the
	 * intent. SAVE_AFTER_EXPANDING asks the manager to write the result to the same file that LOAD
	 * reads. The local variable shadows the field, which stays unchanged here.
	 */
	final void expandPlaylist ()
	{
		Intent intent = new Intent (
			"com.ralronix.kultumbulanramadhan.Audio149676.PlaylistManager.action.EXPAND",
			null, 
			getApplicationContext (), 
			Audio149676_PlaylistManager.class);
		Playlist playlist =
			new PlaylistBuilder (this)			
				.setFolder ("Audio149676/playlist_615184_611519_149676")
				.setExpandPolicy (PlaylistExpandPolicy.AUTOMATIC)
				.setPlayOrder (getPlaylistMode ())
				.setRepeatMode (getRepeatMode ())
				.setActivityClassName (getClass ().getName ())
				.build ();
		
		if (playlist != null)
		{
			Audio149676_PlaylistManager.setCurrentPlaylist (playlist);
			
			intent.putExtra (
				"com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILES_RES_ID", 
				R.array.Audio149676_track_files);
			intent.putExtra (
				"com.ralronix.kultumbulanramadhan.PlaylistManager.extra.TITLES_RES_ID", 
				R.array.Audio149676_track_titles);
			intent.putExtra (
				"com.ralronix.kultumbulanramadhan.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
				R.array.Audio149676_track_descriptions);
			intent.putExtra (
				"com.ralronix.kultumbulanramadhan.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
				R.array.Audio149676_track_types);
			intent.putExtra (
				"com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME", 
				"Audio149676_playlist.json");
			intent.putExtra (
				"com.ralronix.kultumbulanramadhan.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
				true);
			
			startService (intent);
			
			showProgress ();
		}
		else 
		{
			Toast.makeText (this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show ();
			
			updateListAdapter (getListView ());
		}
	}

	// The saved preference wins; the playlist or service only fill in when none is read
	final RepeatMode getRepeatMode ()
	{
		RepeatMode mode = null;
		SharedPreferences prefs = 
			getSharedPreferences (PREFS_NAME, MODE_PRIVATE);
		
		// The stored name is parsed with valueOf, which throws IllegalArgumentException for a name
		// that is not a RepeatMode constant; with no stored value the default is OFF.
		if (prefs != null)
			mode = RepeatMode.valueOf (prefs.getString (PREF_REPEAT_MODE, RepeatMode.OFF.name ()));
		
		if (mode == null)
		{
			if (playlist != null)
				mode = playlist.getRepeatMode ();
			else if (audioService != null)
				mode = audioService.getRepeatMode ();
			else 
				mode = RepeatMode.OFF;
		}
		
		return mode;
	}

	/**
	 * Works like getRepeatMode: the stored name is parsed first, defaulting to SEQUENTIAL, and the
	 * playlist and then the service are consulted only when no preferences object is available.
	 */
	final PlayOrder getPlaylistMode ()
	{
		PlayOrder order = null;
		SharedPreferences prefs = 
			getSharedPreferences (PREFS_NAME, MODE_PRIVATE);
		
		if (prefs != null)
			order = PlayOrder.valueOf (prefs.getString (PREF_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name ()));
		
		if (order == null)
		{
			if (playlist != null)
				order = playlist.getPlayOrder ();
			else if (audioService != null)
				order = audioService.getPlayOrder ();
			else 
				order = PlayOrder.SEQUENTIAL;
		}
		
		return order;
	}
	
	/**
	 * True just when the service is bound and holds the same playlist as this activity, whether or
	 * not it is currently playing.
	 */
	final boolean isPlayingCurrentPlaylist ()
	{
		Playlist serviceList = null;
		
		if (audioService != null)
			serviceList = audioService.getPlaylist ();
		
		return 
			audioService != null && 
			playlist != null && 
			playlist.isSamePlaylist (serviceList);
	}
	
	final void setTrackTitle (String text)
	{
		// The text is stored even when the view cannot be found, so a later save still restores
		// it.
		statusText = text;
		
		if (trackTitleView == null)
 		    trackTitleView = (TextView) findViewById (R.id.track_title);

 	    if (trackTitleView != null)
 	    	trackTitleView.setText (text);
	}

	/**
	 * With no refresh item yet, the request is remembered and applied by onCreateOptionsMenu.
	 */
	private void showProgress ()
	{
       	if (refreshItem != null)
       	{
       		refreshItem.setActionView (R.layout.actionbar_indeterminate_progress);
    		
    		refreshProgressPending = false;
       	}
       	else 
       	{
       		refreshProgressPending = true;
       	}
	}
	
	final void hideProgress ()
	{
    	if (refreshItem != null)
    		refreshItem.setActionView (null);
    	
    	refreshProgressPending = false;
	}

	void showCurrentTime ()
	{
        // Stopping the blink is skipped if the time view has not been looked up yet, since that
        // view is what gets shown again.
        if (loadingIndicator != null && timeCurrentView != null)
        {
        	loadingIndicator.stop ();
        	timeCurrentView.setVisibility (View.VISIBLE);
        }
	}

	void blinkCurrentTime ()
	{
        if (loadingIndicator != null)
        	loadingIndicator.start ();
	}

	void resetSeekBar ()
	{
	   	if (seekBar == null)
	   		seekBar = (SeekBar) findViewById (R.id.seekbar);
	   	
	   	if (seekBar != null)
	   		seekBar.setProgress (0);

		setCurrentTime ("0:00");
	}
	
	/**
	 * Reports true when no telephony manager is available; otherwise a phone type of
	 * PHONE_TYPE_NONE means the device has no phone radio.
	 */
	private boolean hasGsmRadio ()
	{
		boolean hasGsm = true;
		TelephonyManager manager = 
			(TelephonyManager) getSystemService (Context.TELEPHONY_SERVICE);
		
		if (manager != null)
			hasGsm = manager.getPhoneType () != TelephonyManager.PHONE_TYPE_NONE;
		
		return hasGsm;
	}

	/**
	 * The seek bar is looked up again on each call because onStop drops it. It is enabled only
	 * while the service holds this playlist; then position and duration fill the bar and the
	 * labels, with -1 shown as "0:00". A new seek listener is attached on every refresh.
	 */
	final void refreshControls ()
	{
		seekBar = (SeekBar) findViewById (R.id.seekbar);

		if (seekBar != null)
		{
	 	   	if (audioService != null && isPlayingCurrentPlaylist ())
	 	   	{
	 	   		seekBar.setEnabled (true);
	 	   		
 	   			if (audioService.hasCurrentTrack ())
 	   			{
		   			seekBar.setMax (audioService.getDuration ());
		   			
		   			if (trackTitleView == null)
		   				setTrackTitle (audioService.getNowPlayingText ());
		   			
		           	int position = audioService.getPosition ();
		           	
		            // A position of -1 means the service has none to report, so the bar and the
		            // label are reset instead of being given -1.
		            if (position != -1)
		            {
		            	seekBar.setProgress (position);
		               	setCurrentTime (TimeFormatter.format (position));
		            }
		            else 
		            {
		               	seekBar.setProgress (0);
		               	
		               	setCurrentTime ("0:00");
		            }
		            
		            int duration = audioService.getDuration ();
		            
		            if (duration != -1)
		            	setTotalTime (TimeFormatter.format (duration));
		            else 
		            	setTotalTime ("0:00");
		
					if (audioService.isPlaying ())
						seekBar.postDelayed (progressUpdater, 1000);
            	}
            	else 
            		seekBar.setProgress (0);
	            
	            seekBar.setOnSeekBarChangeListener (
	            	new Audio149676SeekBarListener (this));
	            
	           	updatePlayPauseButtons (audioService.isPlaying ());
			}
	 	   	else 
	 	   		seekBar.setEnabled (false);
		}
	}
	
	/**
	 * Stores the first visible row and its pixel offset. For example, with row 7 at the top and 12
	 * px of it scrolled off, it stores 7 and -12, which setSelectionFromTop restores exactly.
	 */
	private void savePlaylistPosition () 
	{
    	int index = getListView ().getFirstVisiblePosition ();
       	View view = getListView ().getChildAt (0);
       	int top = (view == null ? 0 : view.getTop ());
       	SharedPreferences prefs = getPreferences (MODE_PRIVATE);
         
       	if (prefs != null)
       	{
       		SharedPreferences.Editor editor = prefs.edit ();
    		
       		if (editor != null)
       		{
       			editor.putInt (PREF_LAST_LIST_INDEX, index);
       			editor.putInt (PREF_LAST_LIST_TOP, top); 
       		
       			if (playlist != null)
       			{
       				// Player state and current index are written only when a playlist exists, so
       				// earlier values stay in place otherwise.
       				editor.putString (PREF_LAST_STATE, playlist.getPlayerState ().name ());
       				editor.putInt (PREF_CURRENT_TRACK, playlist.getCurrentIndex ());
       			}
       				
       			editor.commit ();
       		}
       	}
    }

	final void savePlaylist ()
	{
    	// Sends SAVE with the same JSON file name that LOAD reads, so the next start can load this
    	// playlist back.
    	Intent intent = new Intent (
			"com.ralronix.kultumbulanramadhan.Audio149676.PlaylistManager.action.SAVE",
			null, 
			Audio149676.this, 
			Audio149676_PlaylistManager.class);
		
		intent.putExtra ("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME", "Audio149676_playlist.json");
		
		// The playlist itself is handed over through the manager, not the intent
		Audio149676_PlaylistManager.setCurrentPlaylist (playlist);
		
		startService (intent);
	}

	/**
	 * Label sources in order: the service's now-playing text, unless it is the no-track string,
	 * plus a shareable URI; then the label of the local current item; then the app name. The
	 * result is a plain-text ACTION_SEND intent.
	 */
	private Intent buildShareIntent ()
	{
		String label = "";
		
		if (audioService != null && audioService.hasCurrentTrack ())
		{
			String text = audioService.getNowPlayingText ();
					
			// Comparing with the no-track string keeps the placeholder text out of the shared
			// message.
			if (text != null && text.length () > 0 && ! text.equals (getString (R.string.no_track)))
				label = getString (R.string.listening_to, text);
				
			AudioItem item = audioService.getCurrentItem ();
			
			if (item != null && item.hasShareableUri ())
			{
				if (label.length () > 0)
					label += " ";
				
				label += item.getUri ();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex () != -1)
			label = trackLabel (playlist.getCurrentItem ());
		
		if (label.length () == 0)
			label = getString (R.string.listening_to, ActionBarHelper.getAppName (Audio149676.this, themeIndex));

		Intent share = new Intent (Intent.ACTION_SEND);
		
		share.setType ("text/plain");
		share.putExtra (Intent.EXTRA_TEXT, label);
		
		return share;
	}
}
