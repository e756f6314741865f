/*
 * Shows one audio playlist as a list and drives playback through a bound AudioService, with
 * per-track context actions for ringtones, sharing, caching, play control and track info. The
 * playlist is either built straight from resource arrays or, when Playlist.isExpandable says so,
 * loaded, expanded and saved by Audio149530_PlaylistManager, whose broadcasts
 * PlaylistManagerReceiver turns into updateListAdapter and applyPlaylistToService calls. onStart
 * binds the audio and cache services and registers three receivers, and onStop saves, unbinds and
 * unregisters them, so the service fields are only usable between those two callbacks. Shuffle and
 * repeat modes live in a shared preferences file and are copied onto both this activity's playlist
 * and the service's. Track info is fetched by a background task that onPrepareDialog starts for
 * the "getting track info" dialog, and is then shown in the track info dialog.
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
 * Implements View.OnClickListener so one onClick handles the play, pause, previous, next, shuffle
 * and repeat controls wired up in onCreate; list rows go through onListItemClick and the context
 * menu instead.
 */
public class Audio149530 extends SherlockListActivity implements View.OnClickListener
{
	private static boolean verbose = true;

	/* Helper to decide how to handle Home or Up. */
	private static HomeAsUpDecider homeAsUpDecider = new HomeAsUpDecider();

	/**
	 * Dialog ids passed to showDialog; onCreateDialog builds a dialog for each and onPrepareDialog
	 * fills or starts work for the two track info ids.
	 */
	private static final int ABOUT_DIALOG_ID = 0 ;
	static final int TRACK_INFO_DIALOG_ID = 2 ;
	static final int GETTING_TRACK_INFO_DIALOG_ID = 3 ;

	/**
	 * -1 means the theme has not been looked up yet; onCreate asks ActionBarHelper only while it
	 * is still -1, and the value then feeds theming and the app name used in share text.
	 */
	int themeIndex = -1 ;

	/**
	 * Null until onCreate builds it from resources or PlaylistManagerReceiver delivers the
	 * manager's current playlist, which is why nearly every method checks it before use.
	 */
	Playlist playlist;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlaybackMode playerType = PlaybackMode.STREAM ;
	/**
	 * One Toast is created lazily and reused by showToast, so a new message replaces the text of
	 * the previous one instead of queueing another toast.
	 */
	private Toast toast = null ;
	/**
	 * Started when the service reports Paused (and after a load finds the service paused), stopped
	 * on Preparing, Playing and Stopped.
	 */
	LoadingIndicator loadingIndicator = new LoadingIndicator( new Audio149530BlinkRunnable( this ) ) ;
	String statusText ;

	private View trackInfoView ;
	/**
	 * The item whose info is being fetched. Set before showDialog(GETTING_TRACK_INFO_DIALOG_ID),
	 * saved in onSaveInstanceState under "GettingTrackInfo" so a recreated activity resumes the
	 * fetch, and cleared by postTrackReady or a failed asset open.
	 */
	AudioItem pendingTrack ;
	/**
	 * The running info task; onDestroy cancels it and postTrackReady drops it once a result
	 * arrives.
	 */
	TrackInfoTask trackInfoLoader ;
	private CacheStateUpdateTask cacheUpdateTask ;
	PendingOperation pendingOperation ;
	/**
	 * True only when onCreate had no saved state; updateListAdapter uses it to decide on autoplay
	 * once the service is bound and then clears it.
	 */
	boolean needsInitialScroll ;
	boolean cacheBound ;
	/**
	 * onPrepareDialog fills the track info view only while this is true; it is kept across
	 * recreation through the saved state.
	 */
	boolean showingTrackInfo ;
	/**
	 * Vertical scroll of the track info text, captured in onSaveInstanceState while the dialog
	 * shows and handed to Audio149530ScrollRunnable when the dialog is prepared again.
	 */
	int trackInfoScrollY ;

	/**
	 * The six track info texts are filled by setTrackInfo, saved and restored through the instance
	 * state, and a null or empty one hides its whole section in the dialog.
	 */
	String trackInfoTitle ;
	String trackInfoAlbum ;
	String trackInfoArtist ;
	String trackInfoYear ;
	String trackInfoShoutcast ;
	String trackInfoDescription ;

	/**
	 * Cleared in onStop; while false, playTrackAt binds the service instead of updating the
	 * playback UI directly.
	 */
	boolean serviceConnected = false ;
	/**
	 * Set just before each bindService call so onStart does not bind twice while a connection is
	 * pending, and so onStop knows it must unbind.
	 */
	private boolean serviceBindRequested = false ;
	boolean showTimeOnNextBlink = false ;
	/**
	 * The five feature flags below all start true; the first four gate context menu entries and
	 * actions, and shareActionEnabled decides whether the share action stays in the options menu.
	 */
	private boolean ringtoneEnabled = true ;
	private boolean notificationSoundEnabled = true ;
	private boolean alarmSoundEnabled = true ;
	private boolean shareEnabled = true ;
	private boolean shareActionEnabled = true ;
	SeekBar seekBar ;
	private TextView trackTitleView ;
	TextView timeCurrentView ;
	private TextView timeTotalView ;

    private ImageButton playButton ;
    private ImageButton pauseButton ;

	/**
	 * Created on the thread that constructs the activity, so runnables posted by postTrackReady
	 * and onPrepareDialog run on the UI thread.
	 */
	private final Handler mainHandler = new Handler() ;
	private ImageView backgroundImage ;
	/**
	 * Added to list positions to get playlist indexes. Context menu items carry the raw position
	 * as their id, and onContextItemSelected adds the offset again; with offset 0, row 3 maps to
	 * playlist index 3.
	 */
	private int listOffset ;

	/**
	 * The ActionBar's Refresh menu item.  The Refresh spins to show that playlist
	 * expanding is happening.
	 */
	private MenuItem refreshMenuItem ;

	/**
	 * The ListView state read in onRestoreInstanceState and applied then cleared in onResume, once
	 * the list is ready.
	 */
	private Parcelable listState ;
	/**
	 * The display rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1 ;
	/**
	 * True when the playlist goes through the PlaylistManager; it decides whether onStop saves the
	 * playlist and whether onRestart reloads or re-expands it. Kept across recreation.
	 */
	private boolean playlistExpandable ;

	/**
	 * Whether the Activity wants to show progress in the Refresh action,
	 * but the Refresh action doesn't exist yet.
	 */
	private boolean progressWanted ;

	/**
	 * Whether our copy of the ActionBar's Refresh action should be left
	 * visible in the ActionBar.
	 */
	private boolean refreshActionVisible ;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingInstance ;

	/**
	 * The bound AudioService.
	 */
	AudioService audioService ;

	/**
	 * Service that caches downloaded audio.
	 */
	AudioCacheService cacheService ;

	/**
	 * Each receiver field is non-null exactly while registered: onStart creates and registers one
	 * only when the field is null, and onStop unregisters it and sets it back to null.
	 */
	private AudioServiceReceiver audioServiceReceiver ;
	private SetRingtoneReceiver setRingtoneReceiver ;
	private PlaylistManagerReceiver playlistManagerReceiver ;

    /**
     * A ServiceConnection that connects the AudioService
     * with the Audio149530.
     */
    private ServiceConnection audioServiceConnection = new Audio149530ServiceConnection( this );

	/**
	 * A ServiceConnection for the AudioCacheService.
	 */
	private ServiceConnection cacheServiceConnection = new Audio149530CacheConnection( this );

    /**
     * Runnable that updates the SeekBar.
     */
    Runnable seekBarUpdater = new Audio149530ProgressUpdater( this ) ;

	/**
	 * Puts the playlist into the list, restores the saved scroll position and, on a fresh start,
	 * may autoplay. The adapter is created once and later calls only swap its playlist, so reloads
	 * keep the same adapter. A null listView makes the whole call a no-op.
	 */
	void updateListAdapter( ListView listView )
	{
		if( listView != null )
		{
			// Build the list from the playlist's tracks
			if( this.getListAdapter() == null )
			{
				setListAdapter( new PlaylistAdapter( this, playlist, R.layout.audio_list_row_audio149530 ) );
			}
			else
			{
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.getListAdapter();
				if( playlistAdapter != null )  playlistAdapter.setPlaylist( playlist );
			}

			// getPreferences(0) is the activity-private preference file that
			// savePlaylistScrollState writes with MODE_PRIVATE, which is also 0, so listIndex and
			// listTop come from there; with nothing saved the list opens at row 0, offset 0.
			SharedPreferences prefs = this.getPreferences(0);
			if( prefs != null )
			{
				int index = prefs.getInt( "listIndex", 0 );
				int top = prefs.getInt( "listTop", 0 );
				this.getListView().setSelectionFromTop( index, top );
			}

			// If the service is not bound yet the flag stays set, so a later call after binding
			// can still make the autoplay choice.
			if( needsInitialScroll && playlist != null && audioService != null )
			{
				boolean thisPlaylistIsPlaying = playlist.isSamePlaylist( audioService.getPlaylist() ) ;

				// && binds tighter than ||: play if the service always autoplays, or if it plays
				// new playlists and is not already on this one. With always off, new-playlist on
				// and the service already playing this list, nothing restarts.
				if( audioService.shouldAlwaysAutoPlay() || audioService.shouldPlayNewPlaylist() && ! thisPlaylistIsPlaying )
				{
					playTrackAt( 0 ) ;
				}

				// Cleared after the decision so autoplay is considered at most once per fresh
				// start.
				needsInitialScroll = false ;
			}
		}
	}

	/**
	 * Fills the track info fields from the item and its stream metadata.
	 */
	void setTrackInfo( AudioItem audioItem, LoadResult loadResult )
	{
		// The check is by reference, so only the instance LoadResult.empty() returns counts as "no
		// metadata"; in that case and for null the dialog shows just the item title and
		// description.
		if( loadResult != null && loadResult != LoadResult.empty() )
		{
			String newline = System.getProperty( "line.separator" ) ;
			// With a song title the text becomes the item title, a blank line and the song, e.g.
			// "Station", separator, separator, "Song"; without one it is the item title alone.
			if( loadResult.getSongTitle().length() > 0 )
			{
				trackInfoTitle = audioItem.getTitle() + newline + newline + loadResult.getSongTitle() ;
			}
			else
			{
				trackInfoTitle = audioItem.getTitle() ;
			}
			// Builds five lines joined by the line separator: online when status is non-zero
			// (offline for 0), then current and unique listeners, peak listeners, max listeners
			// and bitrate, each through its own format string.
			trackInfoShoutcast = new StringBuilder()
				.append( loadResult.getStatus() != 0
					? getString( R.string.metadata_status_online )
					: getString( R.string.metadata_status_offline ) )
				.append( newline )
				.append( getString( R.string.metadata_current_listeners,
					Integer.valueOf( loadResult.getCurrentListeners() ),
					Integer.valueOf( loadResult.getUniqueListeners() ) ) )
				.append( newline )
				.append( getString( R.string.metadata_peak_listeners,
					Integer.valueOf( loadResult.getPeakListeners() ) ) )
				.append( newline )
				.append( getString( R.string.metadata_max_listeners,
					Integer.valueOf( loadResult.getMaxListeners() ) ) )
				.append( newline )
				.append( getString( R.string.metadata_bitrate,
					Integer.valueOf( loadResult.getBitrate() ) ) )
				.toString() ;
		}
		else
		{
			trackInfoTitle = audioItem.getTitle() ;
			trackInfoShoutcast = "" ;
		}
		// Artist, album and year are always blanked here, so onPrepareDialog hides those three
		// sections after this call.
		trackInfoArtist = "" ;
		trackInfoAlbum = "" ;
		trackInfoYear = "" ;
		trackInfoDescription = audioItem.getDescription() ;
	}

	/**
	 * Whether the given URI has a cached file.
	 */
	boolean isCached( String uri )
	{
		// False when the cache service is not bound or the URI is null or empty; otherwise the
		// answer is whether a file exists at the path the cache service maps the URI to.
		return cacheService != null && uri != null && uri.length() > 0
			&& new File( cacheService.getFilePath( uri ) ).exists() ;
	}

	/**
	 * Hands a playlist to the service while keeping its current track in step. If the service
	 * holds a different, unrelated playlist it returns without touching the service; if the
	 * service has no playlist or an equivalent one, the service adopts this playlist and saves its
	 * state.
	 */
	private void applyPlaylistToService( Playlist playlist )
	{
		if( audioService == null || playlist == null )  return ;

		Playlist serviceList = audioService.getPlaylist() ;
		if( serviceList != null )
		{
			Playlist.resetComparison() ;
			if( ! serviceList.equals( this.playlist ) )
			{
				// Equivalent but not equal: the playlist object changed, for instance after a
				// reload, so the service's current track must be located in the new one.
				if( serviceList.isSamePlaylist( playlist ) )
				{
					int index = serviceList.getCurrentIndex() ;
					// The service's own index is used only when it still points at the item the
					// service is playing; otherwise the item is searched for, first with indexOf
					// and then by URI. Example: service index 4 but its current item sits at 2 in
					// the new list, so index becomes 2.
					if( index == -1 || ! AudioItem.isSameItem( serviceList.getItem( index ), audioService.getCurrentItem() ) )
					{
						index = -1 ;
						AudioItem audioItem = audioService.getCurrentItem() ;
						if( audioItem != null )
						{
							index = playlist.indexOf( audioItem ) ;
							if( index == -1 )  index = playlist.indexOfUri( audioItem.getUri() ) ;
						}
					}

					// When the item is not found the index stays -1 and the new playlist keeps
					// whatever current index it already had.
					if( playlist.isValidIndex( index ) )
					{
						playlist.setCurrentIndex( index );
					}
				}
				else
				{
					return ;
				}
			}

			// Sync the play state with the service.
			playlist.setPlayerState( audioService.getState() );
		}

		// Reached when the service has no playlist or holds this same one.
		audioService.setPlaylist( playlist );
		audioService.saveState() ;
	}

	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
	 * the item is not a live stream, and a ringtone request has telephony; each failure shows a
	 * long toast and stops. Otherwise SetRingtoneService gets the item, the playlist folder and
	 * the type, and reports back through SetRingtoneReceiver's actions.
	 */
	private void startSetRingtone( int index, int ringtoneType )
	{
		final String state = Environment.getExternalStorageState() ;
		if( Environment.MEDIA_MOUNTED.equals( state ) )
		{
			if( playlist != null )
			{
				AudioItem audioItem = null ;
				if( playlist.isValidIndex( index ) )  audioItem = playlist.getItem( index ) ;
				if( audioItem != null )
				{
					if( audioItem.getTrackType().isLiveStream() )
					{
						String message = getString(
							R.string.unable_to_set_live_stream, getRingtoneTypeName( ringtoneType )
						);
						Toast.makeText( this, message, Toast.LENGTH_LONG ).show();
						return ;
					}
					else if( ! hasTelephony() && ( ringtoneType == RingtoneManager.TYPE_RINGTONE ) )
					{
                        Toast.makeText(
                            this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG
                        ).show();
						return ;
					}
					else
					{
						Intent serviceIntent = new Intent( this, SetRingtoneService.class );
						serviceIntent.putExtra( "com.ralronix.kultumbulanramadhan.SetRingtoneService.AUDIO_ITEM", audioItem );
						serviceIntent.putExtra( "com.ralronix.kultumbulanramadhan.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder() );
						serviceIntent.putExtra( "com.ralronix.kultumbulanramadhan.SetRingtoneService.RINGTONE_TYPE", ringtoneType );
						this.startService( serviceIntent );
					}
				}
				else
				{
					Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
				}
			}
			else
			{
				Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
			}
		}
		else
		{
            String message = getString( R.string.unable_to_set_no_external_storage, getRingtoneTypeName( ringtoneType ) );
            Toast.makeText( this, message, Toast.LENGTH_LONG ).show();
        }
	}

    /**
     * Asks the PlaylistManager to load the saved JSON playlist, passing maxAgeMillis as its
     * maximum age extra. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the
     * latter makes PlaylistManagerReceiver expand the playlist from resources.
     */
    private void loadPlaylistFromFile( long maxAgeMillis )
    {
        Intent serviceIntent = new Intent(
            "com.ralronix.kultumbulanramadhan.Audio149530.PlaylistManager.action.LOAD", null, this, Audio149530_PlaylistManager.class
        );
        serviceIntent.putExtra( "com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME", "Audio149530_playlist.json" );
        serviceIntent.putExtra( "com.ralronix.kultumbulanramadhan.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis );
        this.startService( serviceIntent );
    }

	/**
	 * Clears the pending track info request and posts the loaded
	 * track info to the main thread.
	 */
	void postTrackReady( final AudioItem audioItem, final LoadResult loadResult )
	{
		// Cleared before posting, so a new request can start and onSaveInstanceState no longer
		// stores the finished item. Only the UI work is posted to mainHandler, so the call can
		// come from a loader callback.
		trackInfoLoader = null ;
		pendingTrack = null ;

		if( mainHandler != null )
		{
			mainHandler.post( new TrackReadyRunnable( this, audioItem, loadResult ) ) ;
		}
	}

	/**
	 * SHUFFLE shows the "on" icon; SEQUENTIAL and any other order show "off". A missing indicator
	 * view makes this a no-op.
	 */
	private void updateShuffleIndicator( PlayOrder mode )
	{
        ImageView view = (ImageView) findViewById( R.id.indicator_shuffle );
        if( view != null )
        {
            /*
             * Shuffle Indicator
             */
            switch( mode )
            {
            case SEQUENTIAL:
            	view.setImageDrawable(
            		getResources().getDrawable( R.drawable.ic_indicator_shuffle_off )
            	) ;
            	break ;
            case SHUFFLE:
            	view.setImageDrawable(
            		getResources().getDrawable( R.drawable.ic_indicator_shuffle_on )
            	) ;
            	break ;
            default:
            	view.setImageDrawable(
            		getResources().getDrawable( R.drawable.ic_indicator_shuffle_off )
            	) ;
            	break ;
            }
        }
	}

	/**
	 * Applies the order to this activity's playlist and the service's playlist, updates the icon,
	 * stores the choice and shows the message if one is given.
	 */
	private void setPlaylistMode( PlayOrder mode, String message )
	{
		if( playlist != null )
		{
			playlist.setPlayOrder( mode );
			if( mode == PlayOrder.SHUFFLE )  playlist.shuffle() ;
		}
		Playlist serviceList = null ;
		if( audioService != null )  serviceList = audioService.getPlaylist() ;
		if( serviceList != null )
		{
			serviceList.setPlayOrder( mode );
			if( mode == PlayOrder.SHUFFLE )  // Should we shuffle?
			{
				boolean shuffle = true ;
				// The service's list is shuffled on its own only when its order differs from the
				// freshly shuffled local list; when the two already match, it is left as it is.
				if( playlist != null )  shuffle = ! serviceList.hasSameOrder( playlist ) ;
				if( shuffle )  serviceList.shuffle();
			}
		}

		updateShuffleIndicator( mode );

		SharedPreferences prefs = this.getSharedPreferences(
			"com.ralronix.kultumbulanramadhan.AudioActivity", Context.MODE_PRIVATE
		);
		if( prefs != null )
		{
			SharedPreferences.Editor editor = prefs.edit() ;
			if( editor != null )
			{
				// Stored by enum name and read back with valueOf in getPlaylistMode. Renaming a
				// PlayOrder constant makes an already stored value throw
				// IllegalArgumentException.
				editor.putString( "PLAYLIST_MODE", mode.name() ) ;
				editor.commit() ;
			}
		}

		// Menu handlers pass null, so only the indicator-box clicks produce a toast.
		if( message != null && message.length() > 0 )  this.showToast( message );
	}

	/**
	 * Maps each repeat mode to its icon; any other value shows the "off" icon.
	 */
	private void updateRepeatIndicator( RepeatMode mode )
	{
        ImageView view = (ImageView) findViewById( R.id.indicator_repeat );
        if( view != null )
        {
            /*
             * Repeat Indicator
             */
            switch( mode )
            {
            case OFF:
            	view.setImageDrawable(
            		getResources().getDrawable( R.drawable.ic_indicator_repeat_off )
            	) ;
            	break ;
            case ONE_TRACK:
            	view.setImageDrawable(
            		getResources().getDrawable( R.drawable.ic_indicator_repeat_one )
            	) ;
            	break ;
            case ALL_TRACKS:
            	view.setImageDrawable(
            		getResources().getDrawable( R.drawable.ic_indicator_repeat_all )
            	) ;
            	break ;
            default:
            	view.setImageDrawable(
            		getResources().getDrawable( R.drawable.ic_indicator_repeat_off )
            	) ;
            	break ;
            }
        }
	}

	/**
	 * Same pattern as setPlaylistMode: service, local playlist, icon, then the REPEAT_MODE
	 * preference that getRepeatMode reads back.
	 */
	private void setRepeatMode( RepeatMode mode, String message )
	{
		if( audioService != null )  audioService.setRepeatMode( mode ) ;
		if( playlist != null )  playlist.setRepeatMode( mode );

		updateRepeatIndicator( mode );

		SharedPreferences prefs = this.getSharedPreferences(
			"com.ralronix.kultumbulanramadhan.AudioActivity", Context.MODE_PRIVATE
		);
		if( prefs != null )
		{
			SharedPreferences.Editor editor = prefs.edit();
			if( editor != null )
			{
				editor.putString( "REPEAT_MODE", mode.name() ) ;
				editor.commit();
			}
		}

		if( message != null && message.length() > 0 )  this.showToast( message );
	}

	/**
	 * Reads both modes from the preferences, not from the playlist, so the icons show what was
	 * last stored.
	 */
	void updateIndicators()
	{
		updateShuffleIndicator( getPlaylistMode() ) ;
		updateRepeatIndicator( getRepeatMode() ) ;
	}

	/**
	 * Shows pause only while playing and only when the service is playing this playlist; if the
	 * service plays another list the play button shows. Button references are cached after the
	 * first lookup.
	 */
	private void updatePlayPauseButtons( boolean forPlaying )
	{
        /*
         * Get the media buttons from the UI if we don't already have
         * saved references.
         */
        forPlaying = forPlaying && this.isPlayingThisPlaylist() ;
        if( playButton == null )  playButton = (ImageButton) findViewById( R.id.play );
        if( playButton != null )
        {
            if( ! forPlaying )
            {
            	playButton.setVisibility( View.VISIBLE );
            }
            else
            {
            	playButton.setVisibility( View.GONE );
            }
        }

        if( pauseButton == null )  pauseButton = (ImageButton) findViewById( R.id.pause );
        if( pauseButton != null )
        {
            if( forPlaying )
            {
            	pauseButton.setVisibility( View.VISIBLE );
            }
            else
            {
            	pauseButton.setVisibility( View.GONE );
            }
        }
	}

	/**
	 * Does nothing until timeCurrentView has been looked up; otherwise it stops the indicator and
	 * makes the current-time text visible again.
	 */
	private void stopLoadingIndicator()
	{
		if( loadingIndicator != null && timeCurrentView != null )
		{
			loadingIndicator.stop() ;
			timeCurrentView.setVisibility( View.VISIBLE ) ;
		}
	}

	void startLoadingIndicator()
	{
		if( loadingIndicator != null )  loadingIndicator.start() ;
	}

	/**
	 * Puts the seek bar at 0 and the current time at "0:00", looking the seek bar up if needed.
	 */
	private void resetProgress()
	{
		if( seekBar == null )  seekBar = (SeekBar) findViewById( R.id.seekbar );
		if( seekBar != null )  seekBar.setProgress( 0 ) ;
		setTimeCurrentText( "0:00" ) ;
	}

	/**
	 * True only for a non-null value that differs from lastBad7Html; null never counts as
	 * different, so two nulls give false.
	 */
	private boolean isDifferentFromLastHtml( String html )
	{
		if( html != null && ! html.equals( lastBad7Html ) )
		{
			return true ;
		}

		return false ;
	}

	/**
	 * Restored from and saved to the instance state under "LastBad7Html"; onPrepareDialog compares
	 * a live stream's URI against it before fetching metadata.
	 */
	volatile String lastBad7Html ;

	/**
	 * Makes index current, hands the playlist to the service with autoplay off, and sends the
	 * service's play action with the track index. The item is read through the list adapter, so
	 * index is also an adapter position; a null item or unbound service skips the rest.
	 */
	private void playTrackAt( int index )
	{
		if( playlist != null )  playlist.setCurrentIndex( index );

		AudioItem audioItem = (AudioItem) getListAdapter().getItem( index ) ;
		if( audioItem != null && audioService != null )
		{
			audioService.setPlaylist( playlist );
			audioService.saveState() ;
			audioService.setAutoPlay( false ) ;

			Intent serviceIntent = new Intent(
				audioService.getPlayAction(), null, this, audioService.getClass()
			) ;
			serviceIntent.putExtra( "com.ralronix.kultumbulanramadhan.extra.TRACK_INDEX", index ) ;

			/*
			 * This starts AudioService.onStartCommand().
			 */
			startService( serviceIntent ) ;

			// Dropping the cached title view makes the next updatePlaybackUi re-read the
			// now-playing title, since it only sets the title when this view is null.
			trackTitleView = null ;

			/*
			 * If the service isn't bound yet, bind it.  Otherwise update
			 * the playback UI.
			 */
			if( ! serviceConnected )
			{
				serviceBindRequested = true ;
				// Binds with the same intent that carries the play action; the bind flag stops
				// onStart from binding a second time.
				bindService( serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE ) ;
			}
			else
			{
				this.updatePlaybackUi();
			}
		}
	}

	/**
	 * Empty or null text shows nothing; otherwise the shared toast's text is replaced and shown.
	 */
	private void showToast( String text )
	{
		if( text != null && text.length() > 0 )
		{
			if( toast == null )  toast = Toast.makeText( this, "", Toast.LENGTH_SHORT ) ;
			if( toast != null )
			{
				toast.setText( text ) ;
				toast.show() ;
			}
		}
	}

	private void setTimeTotalText( String text )
	{
        if( timeTotalView == null )  timeTotalView = (TextView) findViewById( R.id.time_total );
        if( timeTotalView != null )  timeTotalView.setText( text );
	}

    /**
     * Only the three RingtoneManager types have names; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName( int ringtoneType )
    {
        String typeName = null ;
        switch( ringtoneType )
        {
        case RingtoneManager.TYPE_RINGTONE:
            typeName = getString( R.string.ringtone ) ;
            break ;
        case RingtoneManager.TYPE_NOTIFICATION:
            typeName = getString( R.string.notification_sound ) ;
            break ;
        case RingtoneManager.TYPE_ALARM:
            typeName = getString( R.string.alarm_sound ) ;
            break ;
        default:
            throw new IllegalArgumentException( "Invalid type: " + ringtoneType ) ;
        }
        return typeName ;
    }

    /**
     * Looks the view up once and caches it; stopLoadingIndicator relies on this cache being set.
     */
    final void setTimeCurrentText( String text )
	{
        if( timeCurrentView == null )  timeCurrentView = (TextView) findViewById( R.id.time_current );
        if( timeCurrentView != null )  timeCurrentView.setText( text );
	}

    /**
     * Builds a playlist shell with folder, expand policy and the stored modes, publishes it as the
     * manager's current playlist, and asks the manager to expand it from the four track resource
     * arrays and save it afterwards. The refresh spinner runs until PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING broadcast hides it.
     */
    final void expandPlaylist()
    {
        Intent serviceIntent = new Intent(
            "com.ralronix.kultumbulanramadhan.Audio149530.PlaylistManager.action.EXPAND", null,
            this.getApplicationContext(), Audio149530_PlaylistManager.class
        );

        Playlist playlist = new PlaylistBuilder( this )
		.setFolder( "Audio149530/playlist_615184_611519_149530" )
		.setExpandPolicy( PlaylistExpandPolicy.AUTOMATIC )
            .setPlayOrder( getPlaylistMode() )
            .setRepeatMode( getRepeatMode() )
            .setActivityClassName( this.getClass().getName() )
            .build() ;
        if( playlist != null )
        {
            // Published through the manager's static current playlist before the expand request is
            // sent.
            Audio149530_PlaylistManager.setCurrentPlaylist( playlist );

			serviceIntent.putExtra(
					"com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio149530_track_files
			) ;
			serviceIntent.putExtra(
					"com.ralronix.kultumbulanramadhan.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio149530_track_titles
			) ;
			serviceIntent.putExtra(
					"com.ralronix.kultumbulanramadhan.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio149530_track_descriptions
			) ;
			serviceIntent.putExtra(
					"com.ralronix.kultumbulanramadhan.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio149530_track_types
			) ;

            serviceIntent.putExtra( "com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME", "Audio149530_playlist.json" );
            serviceIntent.putExtra( "com.ralronix.kultumbulanramadhan.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );
            this.startService( serviceIntent );

            showRefreshProgress() ;
        }
        else
        {
            // When no shell could be built, the user is told and the list is refreshed with
            // whatever playlist is already held.
            Toast.makeText(
                this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG
            ).show();

            ListView listView = getListView();
            updateListAdapter( listView );
        }

    }

    /**
     * Also records the text in statusText, which is saved as "StatusText" for recreation and
     * compared with the no_track text by the service receiver.
     */
    final void setTrackTitle( String text )
	{
        statusText = text ;
        if( trackTitleView == null )  trackTitleView = (TextView) findViewById( R.id.track_title );
        if( trackTitleView != null )  trackTitleView.setText( text );
	}

	/**
	 * Reads the REPEAT_MODE preference with "OFF" as default, so mode is null only when no
	 * preferences object is returned; then the playlist, the service and finally OFF are tried. An
	 * unknown stored name makes valueOf throw IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode mode = null ;
		SharedPreferences prefs =
			this.getSharedPreferences( "com.ralronix.kultumbulanramadhan.AudioActivity", Context.MODE_PRIVATE ) ;
		if( prefs != null )
		{
			String modeName = prefs.getString( "REPEAT_MODE", RepeatMode.OFF.name() ) ;
			mode = RepeatMode.valueOf( modeName ) ;
		}
		if( mode == null )
		{
			if( this.playlist != null )
			{
				mode = this.playlist.getRepeatMode();
			}
			else if( audioService != null )
			{
				mode = audioService.getRepeatMode();
			}
			else
			{
				mode = RepeatMode.OFF ;
			}
		}

		return mode ;
	}

	/**
	 * Same scheme as getRepeatMode with "PLAYLIST_MODE" and SEQUENTIAL as default; the playlist
	 * and service fallbacks apply only when no preferences object is returned.
	 */
	final PlayOrder getPlaylistMode()
	{
		PlayOrder mode = null ;
		SharedPreferences prefs =
			this.getSharedPreferences( "com.ralronix.kultumbulanramadhan.AudioActivity", Context.MODE_PRIVATE ) ;
		if( prefs != null )
		{
			String modeName = prefs.getString( "PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name() ) ;
			mode = PlayOrder.valueOf( modeName ) ;
		}
		if( mode == null )
		{
			if( playlist != null )
			{
				mode = playlist.getPlayOrder();
			}
			else if( audioService != null )
			{
				mode = audioService.getPlayOrder() ;
			}
			else
			{
				mode = PlayOrder.SEQUENTIAL ;
			}
		}

		return mode ;
	}

	/**
	 * Stores the first visible row and the pixel top of the first child (0 when the list has no
	 * children), which updateListAdapter restores, plus the playlist's player state name and
	 * current index. Runs in onPause and before a refresh.
	 */
	private void savePlaylistScrollState()
	{
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = this.getPreferences( MODE_PRIVATE );
		if( prefs != null )
		{
			SharedPreferences.Editor editor = prefs.edit();
			if( editor != null )
			{
				editor.putInt( "listIndex", listIndex );
				editor.putInt( "listTop", listTop );
				if( playlist != null )
				{
					editor.putString(
						"playerState", playlist.getPlayerState().name()
					) ;
					editor.putInt(
						"currentTrack", playlist.getCurrentIndex()
					) ;
				}
				editor.commit() ;
			}
		}
	}

	/**
	 * False when the service is unbound or there is no playlist; otherwise whether the service's
	 * playlist is the same playlist as this one.
	 */
	final boolean isPlayingThisPlaylist()
	{
		// OK if we are playing this playlist
		if( audioService != null && playlist != null )
		{
			return playlist.isSamePlaylist( audioService.getPlaylist() ) ;
		}
		return false ;
	}

	/**
	 * Only a TelephonyManager that reports PHONE_TYPE_NONE counts as no telephony; a missing
	 * manager is treated as having it.
	 */
	private boolean hasTelephony()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE ) ;
		if( tm == null || ( tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE ) )
		{
			return true ;
		}

		return false ;
	}

	/**
	 * Builds "Title (Artist, Album, Year)" with absent parts left out, then appends the URI when
	 * it is shareable, and wraps the result in the listening_to string. Example: title "Talk",
	 * artist "X", no album or year gives "Talk (X)". With no title the URI alone is used, or an
	 * empty string.
	 */
	private String buildListeningToText( AudioItem audioItem )
	{
		String text ;
		if( audioItem != null )
		{
			text = audioItem.getTitle() ;
			if( text != null && text.length() > 0 )
			{
				String artist = audioItem.getArtist() ;
				String album = audioItem.getAlbum() ;
				String year = audioItem.getYear() ;
				boolean hasArtist = artist != null && artist.length() > 0 ;
				boolean hasAlbum = album != null && album.length() > 0 ;
				boolean hasYear = year != null && year.length() > 0 ;
				if( hasArtist || hasAlbum || hasYear )
				{
					String details = text + " (" ;
					if( hasArtist )
					{
						details += artist ;
						if( hasAlbum )  details += ", " + album ;
						if( hasYear )  details += ", " + year ;
					}
					else if( hasAlbum )
					{
						details += album ;
						if( hasYear )  details += ", " + year ;
					}
					else if( hasYear )
					{
						details += year ;
					}
					text = details + ")" ;
				}
				if( audioItem.hasShareableUri() )
				{
					if( text.length() > 0 )  text += " " ;
					text += audioItem.getUri() ;
				}
			}
			else
			{
				String uri = audioItem.getUri() ;
				if( uri != null && uri.length() > 0 )
				{
					text = audioItem.getUri() ;
				}
				else
				{
					text = "" ;
				}
			}
		}
		else
		{
			text = "" ;
		}
		return getString( R.string.listening_to, text ) ;
	}

	/**
	 * Prefers the service's now-playing text unless it is the no_track text, appending a shareable
	 * URI; with no current service track it describes the playlist's current item; if the text is
	 * still empty it names the app. The result is a plain-text ACTION_SEND intent.
	 */
	private Intent createShareIntent()
	{
		String text = "" ;
		if( audioService != null && audioService.hasCurrentTrack() )
		{
			String title = audioService.getNowPlayingText() ;
			if( title != null && title.length() > 0
				&& ! title.equals( getString( R.string.no_track ) )
			) {
				text = getString( R.string.listening_to, title );
			}

			AudioItem audioItem = audioService.getCurrentItem() ;
			if( audioItem != null && audioItem.hasShareableUri() )
			{
				if( text.length() > 0 )  text += " " ;
				text += audioItem.getUri() ;
			}
		}
		else if( playlist != null && playlist.getCurrentIndex() != - 1 )
		{
			text = buildListeningToText( playlist.getCurrentItem() );
		}
		if( text.length() == 0)
		{
			text = getString(
				R.string.listening_to,	ActionBarHelper.getAppName( this, themeIndex )
			) ;
		}

		Intent share = new Intent( Intent.ACTION_SEND );
		share.setType( "text/plain" );
		share.putExtra( Intent.EXTRA_TEXT, text );

		return share ;
	}

	/**
	 * If the Refresh item does not exist yet, the wish is remembered in progressWanted and
	 * onCreateOptionsMenu applies it once the item is found.
	 */
	private void showRefreshProgress()
	{
		if( refreshMenuItem != null )
		{
			refreshMenuItem.setActionView( R.layout.actionbar_indeterminate_progress ) ;
			progressWanted = false ;
		}
		else
		{
			progressWanted = true ;
		}
	}

	/**
	 * Clears the spinner if the item exists and always drops any pending wish.
	 */
	final void hideRefreshProgress()
	{
		if( refreshMenuItem != null )
		{
			refreshMenuItem.setActionView( null ) ;
		}
		progressWanted = false ;
	}

	/**
	 * Looks the seek bar up again each time and enables it only when the service is playing this
	 * playlist. Position and duration of -1 show "0:00". The title is set only when the cached
	 * title view is null, so playTrackAt and onStop clear that cache to force a refresh.
	 */
	final void updatePlaybackUi()
	{
		seekBar = (SeekBar) findViewById( R.id.seekbar );
		if( seekBar != null )
		{
			if( audioService == null || ! isPlayingThisPlaylist() )
			{
				seekBar.setEnabled( false ) ;
			}
			else
			{
				seekBar.setEnabled( true ) ;
				if( audioService.hasCurrentTrack() )
				{
					seekBar.setMax( audioService.getDuration() ) ;
					if( trackTitleView == null )
					{
						String title = audioService.getNowPlayingText() ;
						setTrackTitle( title ) ;
					}
					int progress = audioService.getPosition() ;
					if( progress != -1 )
					{
						seekBar.setProgress( progress ) ;
						setTimeCurrentText( TimeFormatter.format( progress ) ) ;
					}
					else
					{
						seekBar.setProgress( 0 ) ;
						setTimeCurrentText( "0:00" ) ;
					}
					int duration = audioService.getDuration() ;
					if( duration != -1 )
					{
						setTimeTotalText( TimeFormatter.format( duration ) ) ;
					}
					else
					{
						setTimeTotalText( "0:00" ) ;
					}

					if( audioService.isPlaying() )
					{
						// One delayed post starts the updates; seekBarUpdater takes over from
						// there while playback continues.
						seekBar.postDelayed( seekBarUpdater, 1000 ) ;
					}
				}
				else
				{
					seekBar.setProgress( 0 ) ;
				}
				// A new listener is installed on every call; this path is reached only when the
				// service plays this playlist.
				seekBar.setOnSeekBarChangeListener( new Audio149530SeekBarListener(this) ) ;

				updatePlayPauseButtons( audioService.isPlaying() ) ;
			}
		}
	}

	/**
	 * Publishes the playlist as the manager's current one and starts a SAVE; the PLAYLIST_SAVED
	 * reply needs no handling here.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent(
			"com.ralronix.kultumbulanramadhan.Audio149530.PlaylistManager.action.SAVE", null, this,
			Audio149530_PlaylistManager.class
		) ;

		intent.putExtra( "com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME", "Audio149530_playlist.json" ) ;
		Audio149530_PlaylistManager.setCurrentPlaylist( playlist ) ;
		startService( intent ) ;
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{

		super.onActivityResult( requestCode, resultCode, data );
	}

	@Override
	public void onBackPressed()
	{
		// The lifecycle helper runs before the default back handling finishes the activity.
		ActivityLifecycleHelper.onBackPressed( this ) ;
		super.onBackPressed();
	}

	@Override
	public void onClick( View v )
	{
		if( v == null )  return ;

		// Repeat clicks cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF; shuffle clicks toggle
		// between SEQUENTIAL and SHUFFLE, both with a toast.
		int id = v.getId() ;
		if( id == R.id.play )
		{
			if( audioService != null )
			{
				// The playlist is handed over and saved before the play intent, so the service
				// plays this list at its current index (0 without a playlist).
				audioService.setPlaylist( playlist );
				audioService.saveState() ;
				Intent intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
				intent.putExtra(
                    "com.ralronix.kultumbulanramadhan.extra.TRACK_INDEX",
                    ( playlist != null ) ? playlist.getCurrentIndex() : 0
				) ;
				intent.putExtra( "com.ralronix.kultumbulanramadhan.extra.PLAYER_TYPE", 0 ) ;
				startService( intent ) ;
			}
		}
		else if( id == R.id.pause )
		{
			if( audioService != null )
			{
				Intent nextIntent = new Intent( audioService.getPauseAction(), null, this, audioService.getClass() );
				startService( nextIntent );
			}
		}
		else if( id == R.id.stop )
		{
			if( audioService != null )
			{
				Intent nextIntent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
				startService( nextIntent );
			}
		}
		else if( id == R.id.prev )
		{
			// isPlayingThisPlaylist being true also guarantees audioService is non-null here.
			if( isPlayingThisPlaylist() )
			{
				Intent nextIntent = new Intent( audioService.getPreviousAction(), null, this, audioService.getClass() );
				startService( nextIntent );
			}
			else if( playlist != null )
			{
				// When the service is busy with another list, previous and next only move this
				// playlist's cursor and redraw the rows, without starting playback.
				playlist.previous() ;
				BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter() ;
				if( listAdapter != null )  listAdapter.notifyDataSetChanged() ;
			}
			else
			{
				Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if( id == R.id.next )
		{
			if( isPlayingThisPlaylist() )
			{
				Intent nextIntent = new Intent( audioService.getNextAction(), null, this, audioService.getClass() );
				startService( nextIntent );
			}
			else if( playlist != null )
			{
				playlist.next( AdvanceReason.MANUAL ) ;
				BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter() ;
				if( listAdapter != null )  listAdapter.notifyDataSetChanged() ;
			}
			else
			{
				Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if( id == R.id.indicator_shuffle_box )
		{
			PlayOrder mode = getPlaylistMode();
			if( mode == PlayOrder.SEQUENTIAL )
			{
				setPlaylistMode( PlayOrder.SHUFFLE, getString( R.string.audio_shuffle_is_on ) ) ;
			}
			else
			{
				setPlaylistMode( PlayOrder.SEQUENTIAL, getString( R.string.audio_shuffle_is_off ) ) ;
			}
		}
		else if( id == R.id.indicator_repeat_box )
		{
			RepeatMode mode = getRepeatMode() ;
			switch( mode )
			{
			case OFF:
				setRepeatMode(
					RepeatMode.ONE_TRACK,
					getString( R.string.repeating_current_song )
				) ;
				break ;
			case ONE_TRACK:
				setRepeatMode(
					RepeatMode.ALL_TRACKS,
					getString( R.string.repeating_all_songs )
				) ;
				break ;
			case ALL_TRACKS:
				setRepeatMode(
					RepeatMode.OFF, getString( R.string.repeat_is_off )
				) ;
				break ;
			default:
				break ;
			}
		}
	}

	@Override
	public boolean onContextItemSelected( android.view.MenuItem item )
	{
		// Return true to consume the click, false to allow it to continue
		boolean consumeClick = false ;

		// Item ids are list positions and group ids pick the action; an id of -1 or a group not
		// handled below falls through to the superclass.
		int index = item.getItemId() ;
		if( index != - 1 )
		{
			/*
			 * Adjust for the list offset.
			 */
			index += this.listOffset ;

			switch( item.getGroupId() )
			{
			case 1:  // Set Ringtone
				// Each handled group consumes the click even when its feature flag is off, so
				// nothing else acts on it.
				consumeClick = true ;
				if( ringtoneEnabled )
				{
					this.startSetRingtone( index, RingtoneManager.TYPE_RINGTONE ) ;
				}
				break ;
			case 2:  // Set Notification Sound
				consumeClick = true ;
				if( notificationSoundEnabled )
				{
					this.startSetRingtone(
						index, RingtoneManager.TYPE_NOTIFICATION
					) ;
				}
				break ;
			case 3:  // Set Alarm Sound
				consumeClick = true ;
				if( alarmSoundEnabled )
				{
					this.startSetRingtone(
						index, RingtoneManager.TYPE_ALARM
					) ;
				}
				break ;
			case 4:  // Share
				consumeClick = true ;
				if( shareEnabled )
				{
					String text ;
					Intent intent = null ;
					if( playlist != null )
					{
						AudioItem audioItem = playlist.getItem( index ) ;
						if( audioItem != null )
						{
							text = buildListeningToText( audioItem ) ;
							if( text.length() == 0)
							{
								text = getString(
									R.string.listening_to,
									ActionBarHelper.getAppName( this, themeIndex )
								) ;
							}

							intent = new Intent( Intent.ACTION_SEND );
							intent.setType( "text/plain" );
							intent.putExtra( Intent.EXTRA_TEXT, text );
						}
						else
						{
							Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
						}
					}
					else
					{
						Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
					}
					if( intent != null )  startActivity( intent );
				}
				break ;
			// Only records the item and opens the progress dialog; onPrepareDialog for that dialog
			// starts the loader.
			case 6:  // TrackInfo
				consumeClick = true ;
				if( playlist != null )
				{
					AudioItem audioItem = playlist.getItem( index );
					if( audioItem != null )
					{
						audioItem.getTrackType().isLiveStream() ;
						pendingTrack = audioItem ;
						showDialog( GETTING_TRACK_INFO_DIALOG_ID );
					}
				}
				break ;
			// Only downloadable items that are not live streams are cached. A bound cache service
			// is called directly; otherwise the cache service is started with a DOWNLOAD intent
			// carrying the URI and the autoplay flag, true here and false for group 12.
			case 11:  // Cache and Play
				consumeClick = true ;
				if( playlist != null )
				{
					AudioItem audioItem = playlist.getItem( index ) ;
					if( audioItem != null )
					{
						if( audioItem.isDownloadable() && ! audioItem.getTrackType().isLiveStream() )
						{
							if( cacheService != null )
							{
								cacheService.download(
									audioItem.getUri(), false, true
								) ;
							}
							else
							{
								Intent intent = new Intent(
									"com.ralronix.kultumbulanramadhan.AudioCache.action.DOWNLOAD", null,
									this.getApplicationContext(), AudioCacheService.class
								);
								intent.putExtra( "com.ralronix.kultumbulanramadhan.extra.FROM_URI", audioItem.getUri() ) ;
								intent.putExtra( "com.ralronix.kultumbulanramadhan.extra.AUTOPLAY", true ) ;
								startService( intent ) ;
							}
						}
					}
				}
				break ;
			case 12:  // Cache
				consumeClick = true ;
				if( playlist != null )
				{
					AudioItem audioItem = playlist.getItem( index );
					if( audioItem != null )
					{
						if( audioItem.isDownloadable() && ! audioItem.getTrackType().isLiveStream() )
						{
							if( cacheService != null )
							{
								cacheService.download(
									audioItem.getUri(), false, false
								);
							}
							else
							{
								Intent intent = new Intent(
									"com.ralronix.kultumbulanramadhan.AudioCache.action.DOWNLOAD", null,
									this.getApplicationContext(), AudioCacheService.class
								);
								intent.putExtra( "com.ralronix.kultumbulanramadhan.extra.FROM_URI", audioItem.getUri() );
								intent.putExtra( "com.ralronix.kultumbulanramadhan.extra.AUTOPLAY", false );
								startService( intent );
							}
						}
					}
				}
				break ;
			// Cancelling needs the bound cache service; there is no intent fallback as for
			// downloads.
			case 13:  // Cancel download
				consumeClick = true ;
				if( playlist != null && cacheService != null )
				{
					AudioItem audioItem = playlist.getItem( index ) ;
					if( audioItem != null )
					{
						cacheService.cancelDownload( audioItem.getUri() ) ;
					}
				}
				break ;
			// Groups 14 and 15 both play the track at the index.
			case 14:  // Play
				consumeClick = true ;
				playTrackAt( index ) ;
				break ;
			case 15:  // Play
				consumeClick = true ;
				playTrackAt( index ) ;
				break;
			// Acts only when the service plays this playlist and index is its current track;
			// otherwise the click is still consumed and nothing happens.
			case 16:  // Pause
				consumeClick = true ;
				if( audioService != null && playlist != null )
				{
					boolean thisPlaylistIsPlaying = playlist.isSamePlaylist( audioService.getPlaylist() ) ;
					if( thisPlaylistIsPlaying && playlist.isCurrentIndex( index ) )
					{
						audioService.saveState() ;
						audioService.setAutoPlay( false ) ;
						Intent intent = new Intent(
							audioService.getPauseAction(), null, this, audioService.getClass()
						);
						this.startService( intent );
					}
				}
				break ;
			case 17:  // Stop
				consumeClick = true ;
				if( audioService != null && playlist != null )
				{
					boolean thisPlaylistIsPlaying = playlist.isSamePlaylist( audioService.getPlaylist() ) ;
					if( thisPlaylistIsPlaying && playlist.isCurrentIndex( index ) )
					{
						audioService.saveState() ;
						audioService.setAutoPlay( false ) ;
						Intent intent = new Intent(
							audioService.getStopAction(), null, this, audioService.getClass()
						);
						startService( intent );
					}
				}
				break ;
			// For the current track of the playing list the service seeks to 0 and the cached
			// progress is cleared; for other tracks only the cached progress is cleared, and only
			// when the cache service is bound. Rows redraw only when something changed.
			case 18:  // Reset Play Position
				consumeClick = true ;
				if( audioService != null && playlist != null )
				{
					boolean dataChanged = false ;
					boolean thisPlaylistIsPlaying = playlist.isSamePlaylist( audioService.getPlaylist() ) ;
					if( thisPlaylistIsPlaying && playlist.isCurrentIndex( index ) )
					{
						audioService.saveState() ;
						audioService.setAutoPlay( false ) ;
						audioService.seekTo( 0 ) ;
						dataChanged = true ;
						if( cacheService != null )
						{
							cacheService.setProgress( playlist.getItemUri( index ), 0 ) ;
						}
					}
					else if( cacheService != null )
					{
						cacheService.setProgress( playlist.getItemUri( index ), 0 ) ;
						dataChanged = true ;
					}
					if( dataChanged )
					{
		                BaseAdapter listAdapter = (BaseAdapter) getListAdapter() ;
		                if( listAdapter != null )  listAdapter.notifyDataSetChanged() ;
					}
				}
				break ;
			// Deletes the cached download through the bound cache service, or through a DELETE
			// intent when it is not bound.
			case 19:  // Delete
				consumeClick = true ;
				if( playlist != null )
				{
					AudioItem audioItem = playlist.getItem( index ) ;
					if( audioItem != null )
					{
						if( cacheService != null )
						{
							cacheService.deleteDownload( audioItem.getUri() ) ;
						}
						else
						{
							Intent intent = new Intent(
								"com.ralronix.kultumbulanramadhan.AudioCache.action.DELETE", null,
								this.getApplicationContext(), AudioCacheService.class
							) ;
							intent.putExtra( "com.ralronix.kultumbulanramadhan.extra.FROM_URI", audioItem.getUri() ) ;
							startService( intent ) ;
						}
					}
				}
				break ;
			}
		}

		if( ! consumeClick )
		{
			consumeClick = super.onContextItemSelected( item ) ;
		}

		return consumeClick ;
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		// Order matters below: the controls must be inflated before the buttons are looked up and
		// wired, and saved state must be read before the playlist source is chosen, since it
		// decides the load age and whether expandable flags are recomputed.
		super.onCreate(savedInstanceState);

        /*
         * Perform the basic initialization we always do.
         */
		setContentView( R.layout.audio_list ) ;
		// Add the media controls to the music_controls ViewStub.
		ViewStub stub = (ViewStub) findViewById( R.id.music_controls );
		if( stub != null )
		{
			stub.setLayoutResource( R.layout.music_controls );
			// An inflated id of -1 (View.NO_ID) lets the inflated layout keep its own id, so the
			// control views can be found afterwards by their ids.
			stub.setInflatedId( -1 );
			View inflated = stub.inflate();
			if( inflated == null )
			{
				stub.setVisibility( View.GONE );
			}
			else
			{
				TextView tv = (TextView) inflated.findViewById(
					R.id.track_title
				);
				if( tv != null )
				{
					try
					{
						// An unparsable colour string leaves the title's default colour in place.
						tv.setTextColor( ColorParser.parse( "#be160a" ) );
					}
					catch( IllegalArgumentException e )
					{
						// Leave the color as it is.
					}
				}
			}
		}

        if( playButton == null )  playButton = (ImageButton) findViewById( R.id.play );
        if( playButton != null )  playButton.setOnClickListener( this );
        if( pauseButton == null )  pauseButton = (ImageButton) findViewById( R.id.pause );
        if( pauseButton != null )  pauseButton.setOnClickListener( this );
        ImageButton prevButton = (ImageButton) findViewById( R.id.prev );
        if( prevButton != null )  prevButton.setOnClickListener( this );
        ImageButton nextButton = (ImageButton) findViewById( R.id.next );
        if( nextButton != null )  nextButton.setOnClickListener( this );
        View indicatorBox = findViewById( R.id.indicator_shuffle_box );
        if( indicatorBox != null )  indicatorBox.setOnClickListener( this );
        indicatorBox = findViewById( R.id.indicator_repeat_box );
        if( indicatorBox != null )  indicatorBox.setOnClickListener( this );

        if( themeIndex == -1 )  themeIndex = ActionBarHelper.getThemeIndex( this ) ;
        ActionBar actionBar = this.getSupportActionBar() ;
        if( actionBar != null )
        {
            ActionBarHelper.configure(
            	actionBar,
            	false,
            	homeAsUpDecider.shouldUseHomeAsUp( this, "list" )
            ) ;

            ActionBarHelper.applyTheme( this, actionBar, themeIndex ) ;
        }

		ListView listView = this.getListView() ;
		this.registerForContextMenu( listView ) ;

		backgroundImage = (ImageView) findViewById( R.id.background_image ) ;
		if( backgroundImage != null )
		{
			ImageHelper.loadImage(
				backgroundImage,
				this.getResources(),
				R.drawable.audio149530_background_image
			);
		}

		View v = findViewById( R.id.background_frosting ) ;
		// ARGB value: alpha 0x7f, about half opaque, over a dark grey.
		if( v != null )  v.setBackgroundColor( 0x7f333333 ) ;

		/*
		 * Restore any state that's been preserved.
		 */
		boolean gettingTrackInfo = false ;
		if( savedInstanceState != null )
		{
			showingTrackInfo = savedInstanceState.getBoolean( "ShowingTrackInfo" ) ;
			lastBad7Html = savedInstanceState.getString( "LastBad7Html" ) ;
			pendingTrack = (AudioItem) savedInstanceState.getParcelable( "GettingTrackInfo" ) ;
			// True when a fetch was pending or the info dialog was showing; it forces the saved
			// playlist to be loaded with a maximum age of 0.
			gettingTrackInfo = ( pendingTrack != null ) || showingTrackInfo ;

			trackInfoTitle = savedInstanceState.getString( "TrackInfoTitle" ) ;
			trackInfoAlbum = savedInstanceState.getString( "TrackInfoAlbum" ) ;
			trackInfoArtist = savedInstanceState.getString( "TrackInfoArtist" ) ;
			trackInfoYear = savedInstanceState.getString( "TrackInfoYear" ) ;
			trackInfoShoutcast  = savedInstanceState.getString( "TrackInfoShoutcast" ) ;
			trackInfoDescription = savedInstanceState.getString( "TrackInfoDescription" ) ;
			trackInfoScrollY = savedInstanceState.getInt( "TrackInfoScrollY", 0 ) ;

			statusText = savedInstanceState.getString( "StatusText" ) ;
			if( statusText != null )  setTrackTitle( statusText ) ;

			progressWanted = savedInstanceState.getBoolean( "StartProgressWhenActionReady" ) ;
			refreshActionVisible = savedInstanceState.getBoolean( "NeedRefreshAction" ) ;
			playlistExpandable = savedInstanceState.getBoolean( "PlaylistIsExpandable" ) ;
		}

		needsInitialScroll = ( savedInstanceState == null ) ;
		// If the manager is idle, an expandable playlist is loaded from its saved file, otherwise
		// the playlist is built from resources at once. If the manager is busy, the activity waits
		// for its broadcast and shows the spinner while it expands.
		if( ! Audio149530_PlaylistManager.isLoadingOrExpanding( this ) )
		{
			// The assignment inside the condition stores the result in playlistExpandable as well
			// as testing it.
			if( playlistExpandable = Playlist.isExpandable(
				this,
			R.array.Audio149530_track_types,
			R.array.Audio149530_track_files
			) ) {
				refreshActionVisible = true ;
				// 24 * 60 * 60 * 1000 = 86400000 milliseconds.
				long age = 86400000L ; // 24 Hours
				if( showingTrackInfo || gettingTrackInfo )  age = 0 ;
				loadPlaylistFromFile( age ) ;
			}
			else
			{
				/*
				 * Build the playlist directly from the resources.
				 */
				playlist = new PlaylistBuilder( this )
				.setFolder( "Audio149530/playlist_615184_611519_149530" )
				.addTracks(
					this,
				R.array.Audio149530_track_files,
				R.array.Audio149530_track_titles,
				R.array.Audio149530_track_descriptions,
				R.array.Audio149530_track_types
				)
			    .setExpandPolicy( PlaylistExpandPolicy.AUTOMATIC )
                .setPlayOrder( getPlaylistMode() )
                .setRepeatMode( getRepeatMode() )
                .setActivityClassName( this.getClass().getName() )
                .build() ;
				updateListAdapter( listView ) ;
			}
		}
		else
		{
			/*
			 * The playlist manager is already working on the playlist.
			 */
			if( savedInstanceState == null )
			{
				// Recomputed only on a fresh start; after recreation both flags were restored from
				// the saved state.
				refreshActionVisible = playlistExpandable = Playlist.isExpandable(
					this,
				R.array.Audio149530_track_types,
				R.array.Audio149530_track_files
				) ;
			}
			if( Audio149530_PlaylistManager.isExpanding( this ) )
			{
				this.showRefreshProgress() ;
			}
		}

        setVolumeControlStream( AudioManager.STREAM_MUSIC ) ;
		ActivityLifecycleHelper.onCreate( this, (LinearLayout) findViewById( R.id.contentLayout ) ) ;

		ScreenHelper.init( this ) ;
		Display display = ( (WindowManager) this.getSystemService( WINDOW_SERVICE ) ).getDefaultDisplay() ;
		if( display != null )  lastRotation = display.getRotation() ;
	}

	@Override
	public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
	{
		// Item ids are raw list positions and groups pick the action in onContextItemSelected.
		// Track info is offered only for a non-null item, the ringtone entry only with telephony,
		// and an invalid index adds no entries at all.
		super.onCreateContextMenu( menu, v, menuInfo ) ;

		AdapterView.AdapterContextMenuInfo adapterMenuInfo =
			(AdapterView.AdapterContextMenuInfo) menuInfo ;
		int index = adapterMenuInfo.position + listOffset ;
		if( playlist == null || ! playlist.isValidIndex( index ) )
		{
			return ;
		}

		AudioItem audioItem = playlist.getItem( index );
		if( audioItem != null )
		{
			menu.setHeaderTitle( audioItem.getTitle() );
			menu.add( 6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info ) ;
		}
		else
		{
			menu.setHeaderTitle( R.string.audio_context_menu_title ) ;
		}

		if( this.ringtoneEnabled && this.hasTelephony() )
		{
			menu.add(
				1,
				adapterMenuInfo.position,
				0,
				R.string.audio_context_menu_ringtone
			);
		}
		if( notificationSoundEnabled )
		{
			menu.add(
				2, adapterMenuInfo.position, 0,
				R.string.audio_context_menu_notification_sound
			);
		}
		if( alarmSoundEnabled )
		{
			menu.add(
				3, adapterMenuInfo.position, 0,
				R.string.audio_context_menu_alarm_sound
			);
		}

		if( shareEnabled )
		{
			menu.add(
				4, adapterMenuInfo.position, 0,
				R.string.audio_context_menu_share
			);
		}
	}

	/**
	 * The track info dialog inflates trackInfoView, which onPrepareDialog fills each time the
	 * dialog is shown; the progress dialog's cancel listener is the hook for stopping the fetch.
	 */
	@Override
	protected Dialog onCreateDialog( int id )
	{
		LayoutInflater factory = null ;
		Dialog dialog = null ;

		switch( id )
		{
		case ABOUT_DIALOG_ID:
			dialog = AboutDialogFactory.createAboutDialog( this ) ;
			break ;
		case TRACK_INFO_DIALOG_ID:
			factory = LayoutInflater.from( this ) ;
			trackInfoView = factory.inflate( R.layout.audio_track_info, null ) ;

			dialog = new AlertDialog.Builder( this )
				.setTitle( R.string.track_info_dialog_title )
				.setView( trackInfoView )
				.setPositiveButton(
					android.R.string.ok, new Audio149530DialogDismissListener(this)
				)
				.setOnCancelListener( new Audio149530DialogCancelListener(this) )
				.create() ;
			break ;
		case GETTING_TRACK_INFO_DIALOG_ID:
			dialog = new ProgressDialog( this ) ;
			((ProgressDialog)dialog).setMessage(
				getString( R.string.getting_track_info )
			);
			((ProgressDialog)dialog).setIndeterminate( true ) ;
			dialog.setOnCancelListener( new Audio149530CancelTaskOnCancel(this) ) ;

			break ;
		default:
			dialog = super.onCreateDialog( id ) ;
			break ;
		}

		return dialog ;
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		// The list menu is inflated before the default menu, so its items come first. The share
		// provider's intent is computed once here, from whatever is playing at menu creation.
		MenuInflater inflater = this.getSupportMenuInflater() ;
		inflater.inflate( R.menu.audio_list_options_menu, menu ) ;

		if( shareActionEnabled )
		{
			MenuItem shareMenu = menu.findItem( R.id.share ) ;
			if( shareMenu != null )
			{
				ShareActionProvider provider =
					(ShareActionProvider) shareMenu.getActionProvider() ;
				if( provider != null )
				{
					provider.setShareHistoryFileName( "share_history.xml" ) ;
					Intent shareIntent = createShareIntent() ;
					provider.setShareIntent( shareIntent ) ;
				}
			}
		}
		else
		{
			menu.removeItem( R.id.share ) ;
		}

		inflater.inflate( R.menu.default_options_menu, menu ) ;

		if( this.refreshActionVisible )
		{
			refreshMenuItem = menu.findItem( R.id.refresh ) ;

			// Applies a spinner request that arrived before the Refresh item existed.
			if( this.progressWanted )  showRefreshProgress() ;
		}
		else
		{
			// With the item gone, later showRefreshProgress calls only store the wish.
			refreshMenuItem = null ;
			menu.removeItem( R.id.refresh ) ;
		}

	    return super.onCreateOptionsMenu( menu ) ;
	}

	@Override
	protected void onDestroy()
	{
		// Cancels any running info task, drops the service reference and releases the background
		// drawables after the superclass has run.
		ActivityLifecycleHelper.onDestroy( this ) ;
		super.onDestroy();

		if( this.trackInfoLoader != null )
		{
			this.trackInfoLoader.cancel( true );
			this.trackInfoLoader = null ;
		}
		pendingTrack = null ;
		audioService = null ;

		if( backgroundImage != null )
		{
			backgroundImage.setImageDrawable( null );
			backgroundImage.setBackgroundDrawable( null );
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick( ListView l, View v, int position, long id )
	{
		// The offset maps the row to a playlist index; a negative result plays nothing.
		int index = position + listOffset ;
		if( index >= 0 )
		{
			this.playTrackAt( index ) ;
		}

		super.onListItemClick( l, v, position, id ) ;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		boolean consumeClick = false ;

	    switch( item.getItemId() )
	    {
	    case R.id.stop:
			if( audioService != null )
			{
				Intent nextIntent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
				startService( nextIntent );
			}
	    	consumeClick = true ;
	        break ;
	    case R.id.refresh:
	    	consumeClick = true ;

            // The scroll position is saved first so updateListAdapter can restore it once the
            // expanded playlist arrives.
            savePlaylistScrollState();

            this.expandPlaylist() ;
	        break ;
	    case R.id.share:
	    	consumeClick = true ;

	    	Intent intent = this.createShareIntent() ;
	    	startActivity( intent ) ;
	    	break ;
	    // The shuffle items leave consumeClick false, so ActionBarHelper and the superclass still
	    // see them after the mode is set.
	    case R.id.shuffle_mode_on:
			setPlaylistMode( PlayOrder.SHUFFLE, null ) ;
	        break ;
	    case R.id.shuffle_mode_off:
			setPlaylistMode( PlayOrder.SEQUENTIAL, null ) ;
	        break ;
	    case R.id.repeat_mode_off:
	    	// Repeat items are consumed only when a playlist exists.
	    	if( playlist != null )
	    	{
				setRepeatMode( RepeatMode.OFF, null );
		    	consumeClick = true ;
	    	}
	        break ;
	    case R.id.repeat_mode_single:
	    	if( playlist != null )
	    	{
				setRepeatMode( RepeatMode.ONE_TRACK, null ) ;
		    	consumeClick = true ;
	    	}
	        break ;
	    case R.id.repeat_mode_all:
	    	if( playlist != null )
	    	{
				setRepeatMode( RepeatMode.ALL_TRACKS, null ) ;
		    	consumeClick = true ;
	    	}
	        break ;
	    case R.id.goto_current_track:
			Toast.makeText( this, R.string.no_current_track, Toast.LENGTH_LONG ).show() ;
			consumeClick = true ;
	        break ;
        default:
        	break ;
	    }
	    if( ! consumeClick )  consumeClick = ActionBarHelper.handleMenuItem( this, item ) ;
	    if( ! consumeClick )  consumeClick = super.onOptionsItemSelected( item );

	    return consumeClick ;
	}

    @Override
    protected void onPause()
    {
    	ActivityLifecycleHelper.onPause( this ) ;
        super.onPause();
        // Saves the scroll position on every pause.
        savePlaylistScrollState();
        retainingInstance = false ;
    }

    @Override
    protected void onPrepareDialog( int id, Dialog dialog )
    {
    	// For the info dialog, each of five sections (artist, album, year, stream stats,
    	// description) shows its heading, line and text only when its value is non-empty; an empty
    	// title shows the "no title" text. For the progress dialog the fetch is started here.
    	super.onPrepareDialog( id, dialog ) ;

        if( id == TRACK_INFO_DIALOG_ID )
        {
        	/*
        	 * The Dialog may be recreated at any time, so get the
        	 * Dialog View and repopulate it.
        	 */
        	if( showingTrackInfo && trackInfoView != null )
        	{
        		TextView tv = (TextView) trackInfoView.findViewById( R.id.title_text );
        		if( tv != null )
        		{
        			if( trackInfoTitle != null && trackInfoTitle.length() > 0 )
        			{
						tv.setText( trackInfoTitle ) ;
        			}
        			else
        			{
						tv.setText(	getString( R.string.track_has_no_title ) ) ;
        			}
        		}

        		View headingView = trackInfoView.findViewById( R.id.artist_heading ) ;
        		View lineView = trackInfoView.findViewById( R.id.artist_line ) ;
        		tv = (TextView) trackInfoView.findViewById( R.id.artist_text ) ;
        		if( trackInfoArtist != null
        			&& trackInfoArtist.length() > 0
        		)
        		{
        			if( headingView != null )  headingView.setVisibility( View.VISIBLE ) ;
        			if( lineView != null )  lineView.setVisibility( View.VISIBLE ) ;
        			if( tv != null )
        			{
        				tv.setText( trackInfoArtist ) ;
        				tv.setVisibility( View.VISIBLE ) ;
        			}
        		}
        		else
        		{
        			if( headingView != null )  headingView.setVisibility( View.GONE ) ;
        			if( lineView != null )  lineView.setVisibility( View.GONE ) ;
        			if( tv != null )  tv.setVisibility( View.GONE ) ;
        		}

        		headingView = trackInfoView.findViewById( R.id.album_heading ) ;
        		lineView = trackInfoView.findViewById( R.id.album_line ) ;
        		tv = (TextView) trackInfoView.findViewById( R.id.album_text ) ;
        		if( trackInfoAlbum != null
        			&& trackInfoAlbum.length() > 0
        		)
        		{
        			if( headingView != null )  headingView.setVisibility( View.VISIBLE ) ;
        			if( lineView != null )  lineView.setVisibility( View.VISIBLE ) ;
        			if( tv != null )
        			{
        				tv.setText( trackInfoAlbum ) ;
        				tv.setVisibility( View.VISIBLE ) ;
        			}
        		}
        		else
        		{
        			if( headingView != null )  headingView.setVisibility( View.GONE ) ;
        			if( lineView != null )  lineView.setVisibility( View.GONE ) ;
        			if( tv != null )  tv.setVisibility( View.GONE ) ;
        		}

        		headingView = trackInfoView.findViewById( R.id.year_heading ) ;
        		lineView = trackInfoView.findViewById( R.id.year_line ) ;
        		tv = (TextView) trackInfoView.findViewById( R.id.year_text ) ;
        		if( trackInfoYear != null
        			&& trackInfoYear.length() > 0
        		)
        		{
        			if( headingView != null )  headingView.setVisibility( View.VISIBLE ) ;
        			if( lineView != null )  lineView.setVisibility( View.VISIBLE ) ;
        			if( tv != null )
        			{
        				tv.setText( trackInfoYear ) ;
        				tv.setVisibility( View.VISIBLE ) ;
        			}
        		}
        		else
        		{
        			if( headingView != null )  headingView.setVisibility( View.GONE ) ;
        			if( lineView != null )  lineView.setVisibility( View.GONE ) ;
        			if( tv != null )  tv.setVisibility( View.GONE ) ;
        		}

        		headingView = trackInfoView.findViewById( R.id.shoutcast_heading ) ;
        		lineView = trackInfoView.findViewById( R.id.shoutcast_line ) ;
        		tv = (TextView) trackInfoView.findViewById( R.id.shoutcast_text ) ;
        		if( trackInfoShoutcast != null
        			&& trackInfoShoutcast.length() > 0
        		)
        		{
        			if( headingView != null )  headingView.setVisibility( View.VISIBLE ) ;
        			if( lineView != null )  lineView.setVisibility( View.VISIBLE ) ;
        			if( tv != null )
        			{
        				tv.setText( trackInfoShoutcast ) ;
        				tv.setVisibility( View.VISIBLE ) ;
        			}
        		}
        		else
        		{
        			if( headingView != null )  headingView.setVisibility( View.GONE ) ;
        			if( lineView != null )  lineView.setVisibility( View.GONE ) ;
        			if( tv != null )  tv.setVisibility( View.GONE ) ;
        		}

        		headingView = trackInfoView.findViewById( R.id.description_heading ) ;
        		lineView = trackInfoView.findViewById( R.id.description_line ) ;
        		tv = (TextView) trackInfoView.findViewById( R.id.description_text ) ;
        		if( trackInfoDescription != null
        			&& trackInfoDescription.length() > 0
        		)
        		{
        			if( headingView != null )  headingView.setVisibility( View.VISIBLE ) ;
        			if( lineView != null )  lineView.setVisibility( View.VISIBLE ) ;
        			if( tv != null )
        			{
        				tv.setText( trackInfoDescription ) ;
        				tv.setVisibility( View.VISIBLE ) ;

        				/*
        				 * Restore the last vertical scroll position.
        				 */
        				final ScrollView sv = (ScrollView) trackInfoView.findViewById( R.id.scrollview ) ;
        				if( sv != null )
        				{
        					// Posted rather than run now, so the scroll is applied after the
        					// dialog's views have been laid out.
        					sv.post( new Audio149530ScrollRunnable(this,sv) ) ;
        				}
        			}
        		}
        		else
        		{
        			if( headingView != null )  headingView.setVisibility( View.GONE ) ;
        			if( lineView != null )  lineView.setVisibility( View.GONE ) ;
        			if( tv != null )  tv.setVisibility( View.GONE ) ;
        		}
        	}
        }
        else if( id == GETTING_TRACK_INFO_DIALOG_ID )
        {
        	final AudioItem audioItem = pendingTrack ;
        	if( audioItem != null )
        	{
        		if( audioItem.getTrackType().isLiveStream() )
        		{
        			/*
        			 * Only fetch the stream metadata if the URL differs from
        			 * the last one.
        			 */
					if( isDifferentFromLastHtml( audioItem.getUri() ) )
					{
						pendingTrack = audioItem ;
						Audio149530ItemListener callback = new Audio149530ItemListener(this, audioItem) ;
						MetadataFetchTask streamLoader = new MetadataFetchTask( callback ) ;
						this.trackInfoLoader = streamLoader ;
						streamLoader.execute( audioItem.getUri() ) ;
					}
					else
					{
						// Same URI as lastBad7Html: no fetch, and the empty result makes
						// setTrackInfo fall back to the item's own title and description.
						postTrackReady( audioItem, LoadResult.empty() ) ;
					}
        		}
        		else
        		{
        			pendingTrack = audioItem ;
					Audio149530TrackInfoCallback callback = new Audio149530TrackInfoCallback(this, audioItem) ;
	        		if( audioItem.isAsset() )
	        		{
						AssetInfoTask assetLoader = new AssetInfoTask( callback ) ;
						trackInfoLoader = assetLoader ;

	                	try
	                	{
	                		String url = audioItem.getUri() ;
	                		// Asset paths are relative to the playlist folder. Folder "F" and URI
	                		// "x.mp3" open "F/x.mp3". A playlist still loading has no folder
	                		// yet: the asset is then not found and the item's own texts show.
	                		String audioFolder = ( this.playlist != null ) ? this.playlist.getFolder() : null ;
	                		if( audioFolder != null && ! "".equals( audioFolder ) )
	                		{
	                			url = audioFolder + "/" + url ;
	                		}
	    	    		    AssetFileDescriptor assetFile = this.getAssets().openFd( url ) ;
	    	    		    assetLoader.execute( assetFile ) ;
	                	}
	                	catch( IOException e )
	                	{
	                		// When the asset cannot be opened, the fetch state is cleared and the
	                		// item is shown through the posted runnable without loaded metadata.
	                		e.printStackTrace() ;
							trackInfoLoader = null ;
							pendingTrack = null ;

							if( mainHandler != null )
							{
								mainHandler.post(
									new Audio149530ShowTrackInfoRunnable(this,audioItem)
								);
							}
	                	}
	        		}
	        		else
	        		{
						// Tracks that are neither live streams nor assets are read by URI through
						// a StreamInfoTask.
						StreamInfoTask streamLoader = new StreamInfoTask( callback ) ;
						trackInfoLoader = streamLoader ;
						streamLoader.execute( audioItem.getUri() ) ;
	        		}
	        	}
            }
        	else
        	{
    			// With no pending track, a runnable is posted that handles the "unable to get
    			// info" case.
    			if( mainHandler != null )
    			{
    				mainHandler.post(
    					new Audio149530UnableToGetInfoRunnable(this)
    				);
    			}
        	}
        }
    }

	@Override
	public boolean onPrepareOptionsMenu( Menu menu )
	{
		// Checks the submenu entry that matches the stored mode; any order other than SEQUENTIAL
		// checks "shuffle on", and any unknown repeat mode checks "off".
		MenuItem shuffleMenuItem = menu.findItem( R.id.shuffle_mode ) ;
		if( shuffleMenuItem != null )
		{
			SubMenu menu2 = shuffleMenuItem.getSubMenu() ;
			if( menu2 != null )
			{
				PlayOrder mode = this.getPlaylistMode() ;
				int checkedID = 0 ;
				switch( mode )
				{
				case SEQUENTIAL:
					checkedID = R.id.shuffle_mode_off ;
					break ;
				case SHUFFLE:
				default:
					checkedID = R.id.shuffle_mode_on ;
					break ;
				}
				MenuItem item = menu2.findItem( checkedID ) ;
				if( item != null )  item.setChecked( true ) ;
			}
		}

		MenuItem repeatMenuItem = menu.findItem( R.id.repeat_mode ) ;
		if( repeatMenuItem != null )
		{
			SubMenu menu2 = repeatMenuItem.getSubMenu() ;
			if( menu2 != null )
			{
				RepeatMode mode = this.getRepeatMode() ;
				int checkedID = 0 ;
				switch( mode )
				{
				case OFF:
					checkedID = R.id.repeat_mode_off;
					break ;
				case ONE_TRACK:
					checkedID = R.id.repeat_mode_single ;
					break ;
				case ALL_TRACKS:
					checkedID = R.id.repeat_mode_all;
					break ;
				default:
					checkedID = R.id.repeat_mode_off;
					break ;
				}
				MenuItem item = menu2.findItem( checkedID ) ;
				if( item != null )  item.setChecked( true ) ;
			}
		}

		return super.onPrepareOptionsMenu( menu ) ;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Only expandable playlists are refreshed: EXPANDED status re-expands, SAVED reloads with
		// a 24-hour maximum age, and any other status does nothing.
		if( playlistExpandable )
		{
			ActivityLifecycleHelper.onRestart() ;

			PlaylistStatus status = Audio149530_PlaylistManager.readStatus(this);
			if( status == PlaylistStatus.EXPANDED )
			{
				expandPlaylist() ;
			}
			else if( status == PlaylistStatus.SAVED )
			{
				long age = 86400000L ; // 24 Hours
				loadPlaylistFromFile( age );
			}
		}
	}

	@Override
	protected void onRestoreInstanceState( Bundle savedState )
	{
		super.onRestoreInstanceState( savedState ) ;
		// Kept until onResume, where the list view applies it.
		listState = savedState.getParcelable( "listState" ) ;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if( listState != null )
		{
			getListView().onRestoreInstanceState( listState ) ;
			listState = null ;
		}

		ActivityLifecycleHelper.onResume( this ) ;
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingInstance = true ;
		return super.onRetainNonConfigurationInstance() ;
	}

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
    	// The keys written here are the ones onCreate and onRestoreInstanceState read back;
    	// pendingTrack is stored only when non-null and the scroll position only while the info
    	// dialog shows.
    	super.onSaveInstanceState( outState );

        /*
         * Save the list selection state.
         */
        listState = getListView().onSaveInstanceState() ;
        outState.putParcelable( "listState", listState );

        if( this.pendingTrack != null )
        {
        	outState.putParcelable( "GettingTrackInfo", pendingTrack );
        }
        outState.putString( "LastBad7Html", lastBad7Html );
        outState.putBoolean( "ShowingTrackInfo", showingTrackInfo );
        if( showingTrackInfo )
        {
            if( trackInfoView != null  )
        	{
                View v = trackInfoView.findViewById( R.id.scrollview );
                if( v != null )
                {
                	trackInfoScrollY = v.getScrollY();
                    outState.putInt( "TrackInfoScrollY", trackInfoScrollY );
                }
        	}
        }

        outState.putString( "TrackInfoTitle", trackInfoTitle );
        outState.putString( "TrackInfoAlbum", trackInfoAlbum );
        outState.putString( "TrackInfoArtist", trackInfoArtist );
        outState.putString( "TrackInfoYear", trackInfoYear );
        outState.putString( "TrackInfoShoutcast", trackInfoShoutcast );
        outState.putString( "TrackInfoDescription", trackInfoDescription );

        outState.putBoolean( "StartProgressWhenActionReady", progressWanted );
        outState.putBoolean( "NeedRefreshAction", refreshActionVisible );
        outState.putBoolean( "PlaylistIsExpandable", playlistExpandable );

        outState.putString( "StatusText", statusText );
    }

    @Override
    protected void onStart()
    {
    	super.onStart();

    	ActivityLifecycleHelper.onStart( this ) ;

        // The action bar theme is reapplied on every start.
        ActionBarHelper.updateTheme( this.getSupportActionBar(), themeIndex ) ;

    	playerType = PodcastPreferences.getPlaybackMode( this );

        // The service is bound once per start. onStop unbinds and resets both flags, even while
        // the connection is still pending.
        if( ! serviceConnected && ! serviceBindRequested )
        {
        	serviceBindRequested = true ;
        	Intent serviceIntent = new Intent(
        		"com.ralronix.kultumbulanramadhan.audio.action.START", null, this, AudioService.class
        	) ;
        	serviceIntent.putExtra( "com.ralronix.kultumbulanramadhan.extra.PLAYER_TYPE", 0 ) ;
        	bindService( serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE ) ;
        	// The cache service is bound in the same step and unbound together with the audio
        	// service in onStop.
        	bindService( new Intent( this, AudioCacheService.class ), cacheServiceConnection, Context.BIND_AUTO_CREATE ) ;
        }

		// The audio service receiver listens for state, now-playing text, position, track and
		// error broadcasts in the default category.
		if( audioServiceReceiver == null )
		{
			IntentFilter intent = new IntentFilter(
				"com.ralronix.kultumbulanramadhan.broadcast.STATE_CHANGED"
			);
			intent.addAction( "com.ralronix.kultumbulanramadhan.broadcast.NOW_PLAYING_TEXT_CHANGED" ) ;
			intent.addAction( "com.ralronix.kultumbulanramadhan.broadcast.POSITION_CHANGED" ) ;
			intent.addAction( "com.ralronix.kultumbulanramadhan.broadcast.TRACK_CHANGED" ) ;
			intent.addAction( "com.ralronix.kultumbulanramadhan.broadcast.ERROR" ) ;
			intent.addCategory( "android.intent.category.DEFAULT" ) ;
			audioServiceReceiver = new AudioServiceReceiver( this ) ;
			if( audioServiceReceiver != null )  registerReceiver( audioServiceReceiver, intent ) ;
		}

		if( setRingtoneReceiver == null )
		{
			IntentFilter intent = new IntentFilter(
				"com.ralronix.kultumbulanramadhan.SetRingtoneService.RINGTONE_SET"
			);
			intent.addAction( "com.ralronix.kultumbulanramadhan.SetRingtoneService.ERROR" ) ;
			intent.addCategory( "android.intent.category.DEFAULT" ) ;
			setRingtoneReceiver = new SetRingtoneReceiver( this ) ;
			if( setRingtoneReceiver != null )  registerReceiver( setRingtoneReceiver, intent ) ;
		}

		if( playlistManagerReceiver == null )
		{
			IntentFilter intent = new IntentFilter(
				"com.ralronix.kultumbulanramadhan.Audio149530.PlaylistManager.broadcast.PLAYLIST_LOADED"
			);
			intent.addAction( "com.ralronix.kultumbulanramadhan.Audio149530.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" ) ;
			intent.addAction( "com.ralronix.kultumbulanramadhan.Audio149530.PlaylistManager.broadcast.PLAYLIST_SAVED" ) ;
			intent.addAction( "com.ralronix.kultumbulanramadhan.Audio149530.PlaylistManager.broadcast.PLAYLIST_EXPANDED" ) ;
			intent.addAction( "com.ralronix.kultumbulanramadhan.Audio149530.PlaylistManager.broadcast.ERROR" ) ;
			intent.addCategory( "android.intent.category.DEFAULT" ) ;
			playlistManagerReceiver = new PlaylistManagerReceiver( this ) ;
			if( playlistManagerReceiver != null )  registerReceiver( playlistManagerReceiver, intent ) ;
		}

		// If the service is not connected yet, this leaves the seek bar disabled.
		updatePlaybackUi() ;
    }

    @Override
    protected void onStop()
    {
    	super.onStop();

		// Saves only when the manager is not already saving or expanding.
		if( playlistExpandable && ! Audio149530_PlaylistManager.isSavingOrExpanding( this ) )
		{
			savePlaylist() ;
		}

        if( cacheUpdateTask != null )
        {
        	cacheUpdateTask.cancel( true );
        	cacheUpdateTask = null;
        }
        if( serviceConnected || serviceBindRequested )
        {
        	unbindService( audioServiceConnection );
        	unbindService( cacheServiceConnection );
        	serviceConnected = false ;
        	serviceBindRequested = false ;
        }

		if( audioServiceReceiver != null )
		{
			unregisterReceiver( audioServiceReceiver ) ;
			audioServiceReceiver = null ;
		}

		if( setRingtoneReceiver != null )
		{
			unregisterReceiver( setRingtoneReceiver ) ;
			setRingtoneReceiver = null ;
		}

		if( playlistManagerReceiver != null )
		{
			unregisterReceiver( playlistManagerReceiver ) ;
			playlistManagerReceiver = null ;
		}

        // Dropping cached views forces fresh lookups after a restart, and makes updatePlaybackUi
        // reset the title.
        this.trackTitleView = null ;
        this.seekBar = null ;

        hideRefreshProgress() ;

        ActivityLifecycleHelper.onStop( this ) ;
    }

	@Override
	protected void onUserLeaveHint()
	{
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		Audio149530 activity ;

		@Override
		public void onReceive( Context context, Intent intent )
		{
			@SuppressWarnings("unused")
			Audio149530 activity = this.activity ;
		}
	}

	/**
	 * This BroadcastReceiver gets Broadcasts from the AudioService.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		final Audio149530 activity ;

		public AudioServiceReceiver( Audio149530 activity )
		{
			this.activity = activity ;
		}

		@Override
		public void onReceive( Context context, Intent intent )
		{
			String action = intent.getAction() ;

			// Every broadcast is ignored unless the service is playing this activity's playlist.
			if( activity.isPlayingThisPlaylist() )
			{
				if( "com.ralronix.kultumbulanramadhan.broadcast.STATE_CHANGED".equals( action ) )
				{
					String stateString = intent.getStringExtra( "com.ralronix.kultumbulanramadhan.extra.STATE" ) ;
					intent.getIntExtra(
                        "com.ralronix.kultumbulanramadhan.extra.PLAYER_TYPE", 0
                    ) ;

					// valueOf throws for a null or unknown state string.
					PlayerState state = PlayerState.valueOf( stateString ) ;
					switch( state )
					{
					// Preparing shows the pause button, stops the indicator and zeroes the
					// progress before playback begins.
					case Preparing:
	                    if( activity.audioService != null )
	                    {
	                        activity.setTrackTitle( activity.audioService.getNowPlayingText() );
	                    }

	                    activity.updatePlayPauseButtons( true ) ;
	                    activity.stopLoadingIndicator() ;

						if( activity.seekBar != null )
						{
							activity.seekBar.setProgress( 0 ) ;
						}
						activity.setTimeCurrentText( "0:00" ) ;
						break ;
					// After a stop the title is cleared unless it already shows the no_track text.
					case Stopped:
						activity.resetProgress() ;
						activity.updatePlayPauseButtons( false ) ;
						activity.stopLoadingIndicator() ;
	                    if( activity.statusText != null
	                    	&& ! activity.statusText.equals( activity.getString(R.string.no_track) )
	                    ) {
	                    	activity.setTrackTitle( "" );
	                    }
					    break ;
					case Playing:
						activity.updatePlaybackUi();
						activity.updatePlayPauseButtons( true ) ;
						activity.stopLoadingIndicator() ;
						break ;
					case Paused:
						activity.updatePlayPauseButtons( false ) ;
						activity.startLoadingIndicator() ;
						break ;
					default:
						break ;
					}
					// Rows are redrawn after every state change so each row can reflect the new
					// state.
					BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter() ;
					if( listAdapter != null )  listAdapter.notifyDataSetChanged() ;
				}
				else if( "com.ralronix.kultumbulanramadhan.broadcast.POSITION_CHANGED".equals( action ) )
				{
					if( activity.seekBar != null )
					{
						// The position extra defaults to 0 when missing.
						int position = intent.getIntExtra(
								"com.ralronix.kultumbulanramadhan.extra.SEEK_POSITION",
								0
						) ;
						activity.seekBar.setProgress( position ) ;
						activity.setTimeCurrentText(
								TimeFormatter.format( position )
						) ;
					}
				}
				else if( "com.ralronix.kultumbulanramadhan.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ) )
				{
					String text = intent.getStringExtra(
							"com.ralronix.kultumbulanramadhan.extra.NOW_PLAYING_TEXT"
					) ;
					String buffer ;
					// Empty text becomes the no_track text. While the service is stopped and the
					// title shows anything other than no_track, the new text is blanked; e.g. a
					// stopped player showing "Song" receives "Song 2" and the title becomes "".
					if( text == null || text.length() == 0)
					{
						buffer = activity.getString( R.string.no_track ) ;
					}
					else
					{
						buffer = text ;
						if( activity.audioService != null
							&& activity.audioService.getState() == PlayerState.Stopped
							&& activity.statusText != null
							&& ! activity.statusText.equals( activity.getString(R.string.no_track) )
						) {
							buffer = "";
						}
					}

					activity.setTrackTitle( buffer ) ;
				}
				else if( "com.ralronix.kultumbulanramadhan.broadcast.ERROR".equals( action ) )
				{
					String text = intent.getStringExtra( "com.ralronix.kultumbulanramadhan.extra.ERROR_MESSAGE" ) ;

					// Error text replaces the title; a missing message leaves it as it was.
					if( text != null )
					{
						activity.setTrackTitle( text ) ;
					}
				}
			}
		}
	}

	/**
	 * This BroadcastReceiver gets Broadcasts from the SetRingtoneService.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		final Audio149530 activity ;

		public SetRingtoneReceiver( Audio149530 activity )
		{
			this.activity = activity ;
		}

		@Override
		public void onReceive( Context context, Intent intent )
		{
			String action = intent.getAction();
			if( "com.ralronix.kultumbulanramadhan.SetRingtoneService.RINGTONE_SET".equals( action ) )
			{
			}
			else if( "com.ralronix.kultumbulanramadhan.SetRingtoneService.ERROR".equals( action ) )
			{
			}
		}
	}

	/**
	 * This BroadcastReceiver gets Broadcasts from the PlaylistManager.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		final Audio149530 activity ;

		public PlaylistManagerReceiver( Audio149530 activity )
		{
			this.activity = activity ;
		}

		@Override
		public void onReceive( Context context, Intent intent )
		{
			String action = intent.getAction();
			// PLAYLIST_LOADED and PLAYLIST_EXPANDED both adopt the manager's current playlist with
			// the stored modes; PLAYLIST_NOT_LOADED starts an expansion, and an ERROR with
			// ERROR_EXPANDING hides the spinner.
			if( "com.ralronix.kultumbulanramadhan.Audio149530.PlaylistManager.broadcast.PLAYLIST_LOADED".equals( action ) )
			{
				/*
				 * See what's going on with the Service before we change the Playlist.
				 */
				boolean wasPlayingThisPlaylist =
					( activity.audioService != null )
					&& ( ( activity.audioService.getPlaylist() == null )
						|| activity.audioService.getPlaylist().isSamePlaylist(
							activity.playlist
						) );
				// Modes come from the preferences, so the stored user choice overrides the modes
				// saved inside the loaded playlist.
				RepeatMode oldRepeatMode = activity.getRepeatMode() ;
				PlayOrder oldPlaylistMode = activity.getPlaylistMode() ;

				Playlist currentPlaylist = Audio149530_PlaylistManager.getCurrentPlaylist() ;
				if( currentPlaylist != null )
				{
					activity.playlist = currentPlaylist ;
					activity.playlist.setRepeatMode( oldRepeatMode ) ;
					activity.playlist.setPlayOrder( oldPlaylistMode ) ;
					activity.applyPlaylistToService( activity.playlist ) ;

					activity.updateListAdapter( activity.getListView() ) ;
					activity.updateIndicators() ;

					// The loaded playlist is saved again here; the expanded one is not, because
					// the expand request already asked for a save afterwards.
					activity.savePlaylist() ;
					if( wasPlayingThisPlaylist )
					{
						activity.audioService.setPlaylist( activity.playlist ) ;
						activity.audioService.saveState() ;
					}

					activity.updatePlaybackUi() ;
					// Mirrors the Paused branch of AudioServiceReceiver when the service is found
					// paused on this playlist.
					if( activity.audioService != null
						&& activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused
					) {
						activity.startLoadingIndicator() ;
					}
				}
			}
			else if( "com.ralronix.kultumbulanramadhan.Audio149530.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals( action ) )
			{
				activity.expandPlaylist() ;
			}
			else if( "com.ralronix.kultumbulanramadhan.Audio149530.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals( action ) )
			{
				/*
				 * See what's going on with the Service before we change the Playlist.
				 */
				boolean wasPlayingThisPlaylist =
					( activity.audioService != null )
					&& ( ( activity.audioService.getPlaylist() == null )
						|| activity.audioService.getPlaylist().isSamePlaylist(
							activity.playlist
						) );
				RepeatMode oldRepeatMode = activity.getRepeatMode() ;
				PlayOrder oldPlaylistMode = activity.getPlaylistMode() ;

				Playlist currentPlaylist = Audio149530_PlaylistManager.getCurrentPlaylist() ;
				if( currentPlaylist != null )
				{
					activity.playlist = currentPlaylist ;
					activity.playlist.setRepeatMode( oldRepeatMode ) ;
					activity.playlist.setPlayOrder( oldPlaylistMode ) ;
					activity.applyPlaylistToService( activity.playlist ) ;

					activity.updateListAdapter( activity.getListView() ) ;
					activity.updateIndicators() ;

					if( wasPlayingThisPlaylist )
					{
						activity.audioService.setPlaylist( activity.playlist ) ;
						activity.audioService.saveState() ;
					}
				}

				// The spinner is hidden even when the manager has no current playlist.
				activity.hideRefreshProgress() ;
			}
			else if( "com.ralronix.kultumbulanramadhan.Audio149530.PlaylistManager.broadcast.PLAYLIST_SAVED".equals( action ) )
			{
			}
			else if( "com.ralronix.kultumbulanramadhan.Audio149530.PlaylistManager.broadcast.ERROR".equals( action ) )
			{
				String status = intent.getStringExtra(
					"com.ralronix.kultumbulanramadhan.PlaylistManager.extra.STATUS"
				);
				if( status != null )
				{
					// valueOf throws for an unknown status name; only ERROR_EXPANDING needs
					// handling here.
					PlaylistStatus playlistStatus =
						PlaylistStatus.valueOf( status ) ;

					switch( playlistStatus )
					{
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break ;
					default:
						break ;
					}
				}
			}
		}
	}
}
