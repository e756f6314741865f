/*
 * Activity that lists one fixed set of audio tracks and drives playback through a bound
 * AudioService, with an AudioCacheService bound beside it for downloads. In onCreate the playlist
 * is either built directly from four resource arrays or, when it is expandable, requested from
 * Audio149694_PlaylistManager, whose PLAYLIST_LOADED, SAVED and EXPANDED broadcasts come back
 * through receivers registered in onStart and end in updateListAdapter. Buttons, list clicks and
 * context-menu items send intents to the player, cache and ringtone services, using action strings
 * the bound service supplies. Shuffle and repeat choices are stored in shared preferences and
 * copied into both the on-screen playlist and the service's playlist. Track info runs in steps: a
 * context item stores trackInfoItem and shows a progress dialog, onPrepareDialog starts an async
 * task, and showTrackInfo posts the result back. Bindings and receivers are set up in onStart and
 * released in onStop, so those two methods must stay paired.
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
 * Serves as the click listener for play, pause, previous, next and the shuffle and repeat
 * indicator boxes, all wired up in onCreate and dispatched by view id in onClick.
 */
public class Audio149694 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Name of the shared preferences file that holds the PLAYLIST_MODE and REPEAT_MODE enum names.
     * It is separate from getPreferences(MODE_PRIVATE), which holds the list scroll position and
     * player state written by saveListPosition.
     */
    private static final String PREFS_NAME = "com.ralronix.kultumbulanramadhan.AudioActivity";
    /**
     * Passed as the folder to every PlaylistBuilder here. onPrepareDialog also puts it in front of
     * an asset item's URI to form the asset path it opens.
     */
    private static final String PLAYLIST_ID = "Audio149694/playlist_615184_611519_149694";
    /**
     * File name the playlist manager uses for the LOAD, SAVE and EXPAND requests; all three must
     * use the same name to work on the same saved playlist.
     */
    private static final String PLAYLIST_FILENAME = "Audio149694_playlist.json";
    /**
     * Maximum age passed to loadPlaylist: 24 × 60 × 60 × 1000 = 86,400,000 ms, one day. onCreate
     * passes 0 instead while track info is shown or loading.
     */
    private static final long DEFAULT_MAX_AGE_MILLIS = 86400000L;

    /**
     * Dialog ids for showDialog, onCreateDialog and onPrepareDialog. The two track-info ids are
     * also referenced by the helper classes that receive this activity.
     */
    private static final int ABOUT_DIALOG_ID = 0;
    static final int TRACK_INFO_DIALOG_ID = 2;
    /**
     * The progress dialog is opened from the track-info context item. Preparing it, not creating
     * it, starts the fetch, so the fetch runs each time the dialog is shown.
     */
    static final int GET_TRACK_INFO_PROGRESS_DIALOG_ID = 3;

    /**
     * Context menu group ids. onCreateContextMenu puts the row position in each item's id, and
     * onContextItemSelected uses the group to choose the action. That menu adds groups 6, 1, 2, 3
     * and 4, and the selection handler also handles the remaining groups.
     */
    private static final int RINGTONE_CONTEXT_MENU_GROUP = 1;
    private static final int NOTIFICATION_CONTEXT_MENU_GROUP = 2;
    private static final int ALARM_CONTEXT_MENU_GROUP = 3;
    private static final int SHARE_CONTEXT_MENU_GROUP = 4;
    private static final int TRACK_INFO_CONTEXT_MENU_GROUP = 6;
    private static final int DOWNLOAD_AND_PLAY_CONTEXT_MENU_GROUP = 11;
    private static final int DOWNLOAD_ONLY_CONTEXT_MENU_GROUP = 12;
    private static final int CANCEL_DOWNLOAD_CONTEXT_MENU_GROUP = 13;
    private static final int CHAPTER_PLAY_CONTEXT_MENU_GROUP = 14;
    private static final int CHAPTER_MORE_CONTEXT_MENU_GROUP = 15;
    private static final int CHAPTER_PLAY_NEXT_CONTEXT_MENU_GROUP = 16;
    private static final int CHAPTER_ADD_TO_END_CONTEXT_MENU_GROUP = 17;
    private static final int CHAPTER_DELETE_CONTEXT_MENU_GROUP = 18;
    private static final int CHAPTER_RELOAD_CONTEXT_MENU_GROUP = 19;

    /**
     * Keys in the activity's own preferences for the first visible row and that row's top pixel
     * offset. saveListPosition writes them and updateListAdapter reads them back.
     */
    private static final String CURRENT_POSITION_LIST_INDEX_KEY = "listIndex";
    private static final String CURRENT_POSITION_LIST_TOP_KEY = "listTop";

    // Keys for the saved instance bundle:
    private static final String LIST_STATE_KEY = "listState";
    /**
     * Present in the bundle only while a track-info fetch was running. On restore, onCreate treats
     * its presence as "still loading" and loads the playlist with a zero maximum age.
     */
    private static final String TRACK_INFO_ITEM_KEY = "GettingTrackInfo";
    /**
     * Saves lastBadHtml across recreation, so hasNewBadHtml keeps skipping a live-stream fetch for
     * the same URI.
     */
    private static final String LAST_BAD7_HTML_KEY = "LastBad7Html";
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_KEY = 
        "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_KEY = 
        "TrackInfoDescription";
    /**
     * Saved so that a recreated activity keeps or drops the refresh menu item as before, even when
     * the playlist manager is busy and expandability is not checked again.
     */
    private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
    private static final String START_PROGRESS_WHEN_READY_KEY = 
        "StartProgressWhenActionReady";
    private static final String PLAYLIST_IS_EXPANDABLE_KEY = 
        "PlaylistIsExpandable";
    private static final String STATUS_TEXT_KEY = "StatusText";

    private static boolean debugEnabled = true;
    private static HomeAsUpDecider homeAsUpDecider = new HomeAsUpDecider();

    /**
     * Receives the playlist manager's loaded, not-loaded, saved, expanded and error broadcasts. It
     * is registered in onStart and set back to null in onStop, so a non-null value means it is
     * currently registered.
     */
    private Audio149694PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private AsyncTask pendingTask;
    /**
     * Inflated once by onCreateDialog for the track-info dialog. onPrepareDialog fills its rows,
     * and onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track-info dialog. It is captured in onSaveInstanceState and
     * reapplied by the TrackInfoScrollRestorer posted from onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * The track-info text fields are filled by setTrackInfo, saved and restored through the
     * bundle, and shown by onPrepareDialog. An empty or null field hides its row.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. It is set by the track-info context item and cleared by
     * showTrackInfo, by an asset open failure and by onDestroy, so a non-null value means a fetch
     * is pending.
     */
    AudioItem trackInfoItem;
    /**
     * Running info task. onDestroy cancels it so that a late result does not reach a destroyed
     * activity.
     */
    TrackInfoTask trackInfoLoader;
    /**
     * Volatile so that writes from a task thread are visible to hasNewBadHtml on the UI thread
     * without locking.
     */
    volatile String lastBadHtml;
    /**
     * Chooses between asking the playlist manager and building the playlist directly in onCreate.
     * It also decides whether onRestart reloads and whether onStop saves.
     */
    private boolean playlistExpandable;
    /**
     * True only for a fresh creation with no saved bundle. updateListAdapter makes the autoplay
     * decision once and then clears it.
     */
    boolean initialLoad;
    private boolean retainingConfig;
    /**
     * Saved ListView scroll state. It is applied once in onResume and then set to null, so later
     * resumes keep the user's own scroll.
     */
    private Parcelable listState;
    /**
     * Refresh action item from the last options menu. It is null when the menu has not been
     * created yet or has no refresh entry.
     */
    private MenuItem refreshItem;
    /**
     * Records a spinner request made before refreshItem existed. onCreateOptionsMenu checks it and
     * shows the progress then.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the refresh item stays in the options menu. It is true only for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to every list position before it is used as a playlist index. For example, with an
     * offset of 2, row 3 maps to playlist item 5.
     */
    private int playlistOffset;
    /**
     * The playlist shown in the list. It can be a different object from the service's playlist,
     * which is why isPlaylistPlaying compares the two with isSamePlaylist.
     */
    Playlist playlist;
    PendingOperation listTask;
    /**
     * The cached views below are found lazily with findViewById. onStop sets trackTitle and
     * seekBar back to null so they are found again after a restart.
     */
    SeekBar seekBar;
    TextView timeCurrent;
    private TextView timeTotal;
    private TextView trackTitle;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text passed to setTrackTitle. It is saved in the bundle and put back on recreation
     * before the service reconnects.
     */
    String statusText;
    /**
     * Bound player service. It is null until the connection object sets it and after onDestroy, so
     * every use checks for null first.
     */
    AudioService audioService;
    private Audio149694AudioServiceReceiver audioServiceReceiver;
    /**
     * Not read by the methods shown here; it is package-visible and available to the helper
     * classes that get this activity.
     */
    boolean serviceStartRequested;
    AudioCacheService audioCacheService;
    private Audio149694SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 means the theme has not been resolved yet. onCreate asks ActionBarHelper only in that
     * case.
     */
    int themeIndex = -1;
    /**
     * Read again from PodcastPreferences on every onStart, so a change made in settings takes
     * effect on the next return to this screen.
     */
    private PlaybackMode playbackMode = PlaybackMode.STREAM;
    /**
     * A single Toast is reused, so a new message replaces the one on screen instead of queuing
     * behind it.
     */
    private Toast toast = null;
    boolean serviceBound = false;
    /**
     * Set when a bind is issued and cleared in onStop. It stops onStart from binding a second time
     * while a connection is still pending.
     */
    private boolean serviceBindRequested = false;
    /**
     * Feature switches for the context and options menus. Each starts as true, and the shown code
     * never changes them.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareOptionEnabled = true;
    boolean showTimeOnNextBlink = false;
    /**
     * Created on the thread that constructs the activity, which is the main thread, so results
     * posted here from task callbacks run on the UI thread.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * The connection objects hold this activity. They must be the same instances in bindService
     * and unbindService, which is why they are fields.
     */
    private ServiceConnection playerConnection = new Audio149694PlayerServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new Audio149694CacheServiceConnection(this);
    /**
     * The blinking runnable is handed to the indicator. showLoadingIndicator and
     * hideLoadingIndicator start and stop it.
     */
    LoadingIndicator loadingIndicator = new LoadingIndicator(new Audio149694BlinkRunnable(this));
    /**
     * Posted on the seek bar one second ahead by updateSeekBar while the track is playing.
     */
    Runnable seekUpdater = new SeekPositionUpdater(this);

    /**
     * Builds the share text for one track and wraps it in R.string.listening_to. With title "A",
     * artist "B", no album and year "C", the inner text is "A (B, C)". The URI follows
     * after a space when showsUri is true. Without a title only the URI is used, and showsUri is
     * not consulted.
     */
    private String buildNowPlayingText(final AudioItem audioItem) {
        // Stays empty when the item is null or has neither title nor URI. The listening_to format
        // is then filled with an empty string.
        String nowPlayingText = "";
        
        if (audioItem != null) {
            final String title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                nowPlayingText = title;
                final String artist = audioItem.getArtist();
                final String album = audioItem.getAlbum();
                final String year = audioItem.getYear();
                final boolean hasArtist = artist != null 
                                                && artist.length() > 0;
                final boolean hasAlbum = album != null 
                                                && album.length() > 0;
                final boolean hasYear = year != null 
                                                && year.length() > 0;
                // Parentheses appear only when at least one of artist, album or year is
                // non-empty. The parts present are joined with ", ".
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlayingText += " (";
                    // Parts appear in the order artist, album, year. For example, artist "B" and
                    // album "D" with no year give " (B, D)".
                    if (hasArtist) {
                        nowPlayingText += artist;
                        if (hasAlbum) {
                            nowPlayingText += ", " + album;
                        }
                        if (hasYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (hasAlbum) {
                        nowPlayingText += album;
                        if (hasYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlayingText += year;
                    }
                    
                    nowPlayingText += ")";
                }
                
                // The shareable URI is added only in the titled branch; the untitled branch uses
                // the raw URI whatever hasShareableUri reports.
                if (audioItem.hasShareableUri()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += audioItem.getUri();
                }
                
            } else {
                // Empty or null URIs leave the text empty rather than producing "null".
                final String url = audioItem.getUri();
                if (url != null && url.length() > 0) {
                    nowPlayingText = audioItem.getUri();
                }
            }
        }

        final String nowListeningNotice = 
            getString(R.string.listening_to, nowPlayingText);
        
        return nowListeningNotice;
    }

    /**
     * Checks run in this order: external storage mounted, playlist present, index valid, item not
     * a live stream, and, for ringtones only, a phone radio. Each failure shows its own toast. On
     * success the work is handed to SetRingtoneService, and its RINGTONE_SET or ERROR broadcast is
     * handled by setRingtoneReceiver.
     */
    private void setRingtone(int position, int ringtoneManagerType) {
        if (Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState())) {
            if (playlist != null) {
                final AudioItem audioItem; 
                // An out-of-range position becomes null, so the user sees the "could not get item"
                // toast instead of an exception.
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                } else {
                    audioItem = null;
                }
                
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(
                                R.string.unable_to_set_live_stream,
                                    getRingtoneTypeName(ringtoneManagerType)),
                                    Toast.LENGTH_LONG).show();
                    } else if (!isGsmPhone() 
                                && ringtoneManagerType 
                                    == RingtoneManager.TYPE_RINGTONE) {
                        // Ringtones can't be set on a device without telephony.
                        Toast.makeText(this, 
                                R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                    } else {
                        // Now we can make the service call to perform
                        // the operation:
                        final Intent setRingtoneAct = new Intent(
                                Audio149694.this,
                                SetRingtoneService.class);
                        // The extra keys must match the ones SetRingtoneService reads; the item is
                        // sent as a Parcelable along with the playlist folder.
                        setRingtoneAct.putExtra(
                                "com.ralronix.kultumbulanramadhan.SetRingtoneService.AUDIO_ITEM", 
                                audioItem);
                        setRingtoneAct.putExtra(
                                "com.ralronix.kultumbulanramadhan.SetRingtoneService.AUDIO_FOLDER", 
                                playlist.getFolder());
                        setRingtoneAct.putExtra(
                                "com.ralronix.kultumbulanramadhan.SetRingtoneService.RINGTONE_TYPE", 
                                ringtoneManagerType);
                        startService(setRingtoneAct);
                    }
                } else {
                        Toast.makeText(Audio149694.this,
                                R.string.error_could_not_get_selected_item, 
                                Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Audio149694.this,
                        R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // getRingtoneTypeName throws for any type other than the three RingtoneManager types,
            // so callers must pass one of them even on this error path.
            Toast.makeText(this, getString(
                    R.string.unable_to_set_no_external_storage,
                        getRingtoneTypeName(ringtoneManagerType)), 
                       Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist file, forwarding maxAgeMillis
     * unchanged. The PLAYLIST_LOADED and PLAYLIST_NOT_LOADED answers are handled by
     * Audio149694PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        final Intent loadIntent = new Intent(
                "com.ralronix.kultumbulanramadhan.Audio149694.PlaylistManager.action.LOAD",
                         null,
                         this, Audio149694_PlaylistManager.class);
        loadIntent.putExtra(
                "com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
        loadIntent.putExtra(
                "com.ralronix.kultumbulanramadhan.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(loadIntent);
    }
    
    /**
     * Creates the adapter the first time and afterwards only swaps in the current playlist. It
     * then restores the saved scroll position and, on the first load, decides whether to start
     * playback. Passing null does nothing.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(Audio149694.this, 
                        playlist, 
                        R.layout.audio_list_row_audio149694));
            } else {
                final PlaylistAdapter adapter = 
                    (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            
            // Both keys default to 0, so with no saved position the list opens at the top.
            final SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                final int listIndex = settings.getInt(
                                CURRENT_POSITION_LIST_INDEX_KEY, 0);
                final int listTop = settings.getInt(
                        CURRENT_POSITION_LIST_TOP_KEY, 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            
            // When the service is not bound yet, initialLoad stays true, so a later call made
            // after binding can still make the autoplay decision.
            if (initialLoad && playlist != null && audioService != null) {
                // Determine whether we need to start playing based on the
                // playback mode preference:
                final boolean playlistIsPlaying = 
                    playlist.isSamePlaylist(audioService.getPlaylist());
                // Plays track 0 when the service always autoplays, or when it plays new playlists
                // and this playlist is not the one it holds. A playlist already in the service is
                // never restarted by the second rule.
                if (audioService.shouldAlwaysAutoPlay() 
                        || (audioService.shouldPlayNewPlaylist()
                            && !playlistIsPlaying)) {
                    playTrack(0);
                }
                
                initialLoad = false;
            }
        }
    }

    /**
     * Builds the dialog strings from the item and an optional stream result. LoadResult.empty() is
     * compared by reference as a "no data" marker. Artist, album and year are always cleared here,
     * so only title, stream status and description can show.
     */
    void setTrackInfo(AudioItem audioItem, LoadResult loadResult) {
        if (loadResult != null && loadResult != LoadResult.empty()) {
            final String lineSeparator = System.getProperty("line.separator");
            // A non-empty song title is placed after a blank line. For example, station "S" and
            // song "T" give "S", two line separators, then "T".
            if (loadResult.getSongTitle().length() > 0) {
                trackInfoTitle = audioItem.getTitle() + lineSeparator 
                        + lineSeparator + loadResult.getSongTitle();
            } else {
                trackInfoTitle = audioItem.getTitle();
            }
            // Five lines, in order: online or offline (online when status is non-zero), current
            // and unique listeners, peak listeners, maximum listeners and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(loadResult.getStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(loadResult.getCurrentListeners()), 
                    Integer.valueOf(loadResult.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(loadResult.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(loadResult.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(loadResult.getBitrate()))).toString();
        } else {
            trackInfoTitle = audioItem.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.getDescription();
    }

    /**
     * Clears the pending-fetch state before posting, so a rotation after this point does not save
     * trackInfoItem and restart the fetch. Posting moves the display work onto the handler's
     * thread whichever thread delivers the result.
     */
    void showTrackInfo(final AudioItem audioItem, 
            LoadResult loadResult) {
        trackInfoLoader = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new TrackInfoResultRunnable(this, audioItem, loadResult));
        }
    }
    
    /**
     * SHUFFLE shows the "on" drawable and every other order shows "off". A layout without the
     * indicator is tolerated.
     */
    private void updateShuffleIndicator(PlayOrder playMode) {
        final ImageView shuffleIndicator 
            = (ImageView) findViewById(R.id.indicator_shuffle);
        switch (playMode) {
            case SEQUENTIAL:
                if (shuffleIndicator != null) {
                    shuffleIndicator.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_shuffle_off));
                }
                break;
                
            case SHUFFLE:
                if (shuffleIndicator != null) {
                    shuffleIndicator.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_shuffle_on));
                }
                break;
                
            default:
                if (shuffleIndicator != null) {
                    shuffleIndicator.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_shuffle_off));
                }
                break;
        }
    }
    
    /**
     * Applies the order to both the on-screen playlist and the service's playlist, so a shuffle
     * takes effect right away if this playlist is playing. The choice is saved by enum name and a
     * toast is shown only for non-empty text.
     */
    private void setPlaylistMode(PlayOrder playOrder, String text) {
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        final Playlist audioServicePlaylist 
            = (audioService != null) 
                ? audioService.getPlaylist() : null;
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlayOrder(playOrder);
            // The service copy is shuffled only when hasSameOrder reports that its order differs
            // from the on-screen playlist, or when there is no on-screen playlist; otherwise it
            // keeps the order it already has.
            if (playOrder == PlayOrder.SHUFFLE
                    && (playlist != null 
                        ? !audioServicePlaylist.hasSameOrder(playlist) 
                        : true)) {
                audioServicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(playOrder);
        
        final SharedPreferences settings = 
            getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor prefEditor = settings.edit();
            if (prefEditor != null) {
                // Stored by enum name and read back with valueOf, so renaming a PlayOrder constant
                // makes a stored value fail to parse.
                prefEditor.putString("PLAYLIST_MODE",
                        playOrder.name());
                // commit writes synchronously, so getPlaylistMode called right after this sees the
                // new value.
                prefEditor.commit();
            }
        }
        
        if (text != null && text.length() > 0) {
            showToast(text);
        }
    }
    
    /**
     * Maps OFF, ONE_TRACK and ALL_TRACKS to their drawables; anything else falls back to the "off"
     * drawable.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        final ImageView repeatIndicator 
            = (ImageView) findViewById(R.id.indicator_repeat);
        switch (repeatMode) {
            case OFF:
                if (repeatIndicator != null) {
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_repeat_off));
                }
                break;
                
            case ONE_TRACK:
                if (repeatIndicator != null) {
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_repeat_one));
                }
                break;
                
            case ALL_TRACKS:
                if (repeatIndicator != null) {
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_repeat_all));
                }
                break;
                
            default:
                if (repeatIndicator != null) {
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_repeat_off));
                }
                break;
        }
    }
    
    /**
     * Sets the mode in the service first, then in the on-screen playlist, so playback follows the
     * new mode even if no playlist is loaded. The indicator is updated and the mode saved in
     * preferences.
     */
    private void setRepeatMode(RepeatMode repeatMode, String text) {
        // Set mode in the service:
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        
        // Set mode in the UI
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        
        final SharedPreferences settings = 
            getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor prefEditor = settings.edit();
            if (prefEditor != null) {
                prefEditor.putString("REPEAT_MODE", 
                        repeatMode.name());
                prefEditor.commit();
            }
        }
        
        if (text != null && text.length() > 0) {
            showToast(text);
        }
    }
    
    /**
     * A true argument shows the pause button only when this playlist is the one loaded in the
     * service. Another playlist playing in the service leaves the play button showing. Exactly one
     * of the two is visible after each call.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        final boolean playing;
        if (isPlaying) {
            playing = isPlaylistPlaying();
        } else {
            playing = false;
        }
        if (playButton == null) {
            playButton =
                (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);                    
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton =
                (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the service reports for it.
     */
    boolean isCachedLocally(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * True for any non-null value that differs from lastBadHtml; null is never treated as new.
     */
    boolean hasNewBadHtml(String description) {
        return description != null && !description.equals(lastBadHtml);
    }

    /**
     * The list adapter must already be set, because the item is looked up through it. The index is
     * used for both the adapter and the playlist, so callers pass an index that already includes
     * playlistOffset. A missing item or an unbound service leaves playback unchanged apart from
     * the playlist's current index.
     */
    void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        final AudioItem trackItem = (AudioItem) getListAdapter().getItem(trackIndex);
        if (trackItem != null && audioService != null) {
            // The service gets this playlist and saves it before the play intent arrives, so the
            // track index in the intent refers to this list.
            audioService.setPlaylist(playlist);
            audioService.saveState();
            audioService.setAutoPlay(false);

            final Intent startIntent = new Intent(
                    audioService.getPlayAction(), 
                    null, 
                    this, 
                    audioService.getClass());
            startIntent.putExtra(
                    "com.ralronix.kultumbulanramadhan.extra.TRACK_INDEX", 
                    trackIndex);
            startService(startIntent);
            // Clearing the cached view makes updateSeekBar fetch the new now-playing text on its
            // next pass.
            trackTitle = null;

            // Binds when needed so the connection can update the UI once the service is up. When
            // already bound, the seek bar is refreshed right away.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Gives a freshly loaded playlist to the service, keeping its current track.
     * Playlist.resetComparison runs before equals. If the service holds neither this activity's
     * playlist nor the same playlist as newPlaylist, the method returns without changes. The
     * service's index is kept when it still points at its current item; otherwise the item is
     * searched for in newPlaylist, first by identity and then by URI.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.resetComparison();
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // This index is taken from the service's copy and used directly in
                    // newPlaylist, so the two lists must be in the same order. For example, if
                    // index 4 no longer matches the current item and indexOf finds it at 2, index
                    // 2 is used.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(
                            servicePlaylist.getItem(index), 
                            audioService.getCurrentItem())) {
                        final AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // -1 and other out-of-range results are skipped, so newPlaylist keeps its own
                    // current index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copying the state lets the list show the correct play or pause state for the
                // current entry.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.saveState();
        }
    }

    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast =
                    Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Label for toast messages. Any value other than the three RingtoneManager types throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneManagerType) {
        switch (ringtoneManagerType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
        
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            
            default:
                throw new IllegalArgumentException("Invalid type: " 
                        + ringtoneManagerType);
        }
    }

    private void setTimeTotal(String text) {
        if (timeTotal == null) {
            timeTotal = (TextView) findViewById(R.id.time_total);
        }
        
        if (timeTotal != null) {
            timeTotal.setText(text);
        }
    }

    final void setTimeCurrent(String text) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        
        if (timeCurrent != null) {
            timeCurrent.setText(text);
        }
    }

    /**
     * Builds an empty playlist with the folder and current modes and hands it to the manager
     * through its static setLoadedPlaylist. It then sends EXPAND with the four resource array ids.
     * The manager fills the playlist and saves it; the result comes back as a PLAYLIST_EXPANDED
     * broadcast.
     */
    final void expandPlaylist() {
        final Intent expandIntent = new Intent(
                "com.ralronix.kultumbulanramadhan.Audio149694.PlaylistManager.action.EXPAND",
                         null,
                         getApplicationContext(),
                         Audio149694_PlaylistManager.class); 
        
        // This local shadows the field, so the field keeps the old list until the manager's
        // broadcast delivers the new one.
        final Playlist playlist = 
            new PlaylistBuilder(Audio149694.this)
                .setFolder(PLAYLIST_ID)
                .setExpandPolicy(PlaylistExpandPolicy.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setActivityClassName(getClass().getName())
                .build();
        if (playlist != null) {
            // Must come before startService, because the manager reads the playlist from this
            // static handoff when it handles the intent.
            Audio149694_PlaylistManager.setLoadedPlaylist(playlist);
            
            expandIntent.putExtra(
                    "com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILES_RES_ID", 
                    R.array.Audio149694_track_files); 
            expandIntent.putExtra(
                    "com.ralronix.kultumbulanramadhan.PlaylistManager.extra.TITLES_RES_ID", 
                    R.array.Audio149694_track_titles); 
            expandIntent.putExtra(
                    "com.ralronix.kultumbulanramadhan.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
                    R.array.Audio149694_track_descriptions); 
            expandIntent.putExtra(
                    "com.ralronix.kultumbulanramadhan.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
                    R.array.Audio149694_track_types);
            expandIntent.putExtra(
                    "com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME",
                    PLAYLIST_FILENAME);
            expandIntent.putExtra(
                    "com.ralronix.kultumbulanramadhan.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
                    true);
            startService(expandIntent);
            
            // If the menu is not created yet, the spinner request is stored and replayed in
            // onCreateOptionsMenu.
            showRefreshProgress();
        } else {
            Toast.makeText(Audio149694.this,
                    R.string.unable_to_expand_playlist, 
                    Toast.LENGTH_LONG).show();
            // On failure the list is re-bound to the existing playlist, so the screen stays
            // usable.
            Audio149694.this.updateListAdapter(getListView());
        }
    }

    final void setTrackTitle(String text) {
        statusText = text;

        if (trackTitle == null) {
            trackTitle = (TextView) findViewById(R.id.track_title);
        }
        
        if (trackTitle != null) {
            trackTitle.setText(text);
        }
    }

    /**
     * Reads the saved name, defaulting to OFF. valueOf never returns null, so the fallback chain
     * below is used only when getSharedPreferences returns null; it then tries the playlist, the
     * service and finally OFF.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        final SharedPreferences settings = 
            getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            final String repeatModeText = 
                settings.getString("REPEAT_MODE",
                        RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(repeatModeText);
        }
        
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else {
                if (audioService != null) {
                    repeatMode = audioService.getRepeatMode();
                } else {
                    repeatMode = RepeatMode.OFF;
                }
            }
        }
        
        return repeatMode;
    }
    
    /**
     * Same lookup as getRepeatMode with SEQUENTIAL as the default. A saved name that is not a
     * PlayOrder constant makes valueOf throw.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playlistMode = null;
        final SharedPreferences settings = 
            getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            final String playlistModeText = 
                settings.getString("PLAYLIST_MODE",
                        PlayOrder.SEQUENTIAL.name());
            playlistMode = PlayOrder.valueOf(playlistModeText);
        }
        
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlayOrder();
            } else {
                if (audioService != null) {
                    playlistMode = audioService.getPlayOrder();
                } else {
                    playlistMode = PlayOrder.SEQUENTIAL;
                }
            }
        }
        
        return playlistMode;
    }
    
    /**
     * Records the first visible row and the pixel top of its view, which is negative when the row
     * is partly scrolled off. For example, row 12 shown 30 px above the top saves 12 and -30, and
     * setSelectionFromTop reproduces that view.
     */
    private void saveListPosition() {
        final int listIndex = getListView().getFirstVisiblePosition();
        final View view = getListView().getChildAt(0);
        final int top = view == null ? 0 : view.getTop();
        final SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor prefsEdit = settings.edit();
            if (prefsEdit != null) {
                prefsEdit.putInt(CURRENT_POSITION_LIST_INDEX_KEY, listIndex);
                prefsEdit.putInt(CURRENT_POSITION_LIST_TOP_KEY, top);
                
                // Also saves the playlist's player state name and current index under their own
                // keys when a playlist exists.
                if (playlist != null) {
                    prefsEdit.putString("playerState", 
                            playlist.getPlayerState().name());
                    prefsEdit.putInt("currentTrack", 
                            playlist.getCurrentIndex());
                }
                
                prefsEdit.commit();
            }
        }
    }
    
    /**
     * True when the service holds the same playlist as this screen, tested with isSamePlaylist
     * rather than object identity.
     */
    final boolean isPlaylistPlaying() {
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Does nothing until the current-time view has been found, because it has to be made visible
     * again after the blinking stops.
     */
    void hideLoadingIndicator() {
        if (loadingIndicator != null && timeCurrent != null) {
            loadingIndicator.stop();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * True when no TelephonyManager is returned or the phone type is anything other than
     * PHONE_TYPE_NONE. Ringtone options are therefore withheld only on devices that report no
     * phone radio.
     */
    private boolean isGsmPhone() {
        final TelephonyManager telephonyManager =
            (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null 
            || telephonyManager.getPhoneType() 
                != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Prefers the service's now-playing text, unless it equals the no_track string, plus the
     * current item's shareable URI. Without a service track it uses the on-screen playlist's
     * current item. If the text is still empty, the app name is shared instead.
     */
    private Intent createShareIntent() {
        String nowListeningNotice = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            final String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0
                    && !trackTitle.equals(
                        getString(R.string.no_track))) {
                nowListeningNotice = 
                    getString(R.string.listening_to, trackTitle);
            }
            final AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.hasShareableUri()) {
                if (nowListeningNotice.length() > 0) {
                    nowListeningNotice += " ";
                }
                nowListeningNotice += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowListeningNotice = buildNowPlayingText(
                    playlist.getCurrentItem());
        }

        String shareText = nowListeningNotice;
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, 
                    ActionBarHelper.getAppName(Audio149694.this,
                            themeIndex));
        }
        
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        
        return sendIntent;
    }

    /**
     * Shows the spinner in the refresh item if it exists; otherwise it records the request for
     * onCreateOptionsMenu to apply.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(
                    R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Puts the bar back to 0 and the current time to "0:00", finding the bar first if it has not
     * been cached.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeCurrent("0:00");
    }
    
    /**
     * Also clears the pending request, so a menu created later does not show a spinner for
     * finished work.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Unlike the other lazy lookups, this one finds the seek bar again on every call. The bar is
     * enabled only while this playlist is the one in the service; otherwise it is disabled and
     * left unchanged. A position or duration of -1 is shown as "0:00".
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlaylistPlaying()) {
                seekBar.setEnabled(true);
                
                if (audioService.hasCurrentTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is taken from the service only when no view is cached, which is
                    // the case after playTrack or onStop cleared it.
                    if (trackTitle == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    final int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setTimeCurrent(TimeFormatter.format(
                                seekPosition));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    final int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTimeTotal(
                                TimeFormatter.format(
                                        duration));
                    } else {
                        setTimeTotal("0:00");
                    }
                    // The one-second update is scheduled only while the service is playing; a
                    // paused track keeps its position until the next refresh.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                
                // A new listener is attached on each refresh, replacing the previous one on the
                // same bar.
                seekBar.setOnSeekBarChangeListener(
                        new Audio149694SeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The playlist goes through the same static handoff as expandPlaylist, set before the SAVE
     * intent is sent. Completion arrives as a PLAYLIST_SAVED broadcast.
     */
    void savePlaylist() {
        final Intent saveIntent = new Intent(
                "com.ralronix.kultumbulanramadhan.Audio149694.PlaylistManager.action.SAVE",
                null,
                this, Audio149694_PlaylistManager.class);
        saveIntent.putExtra(
                "com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
        Audio149694_PlaylistManager.setLoadedPlaylist(playlist);
        startService(saveIntent);
    }

    void showLoadingIndicator() {
        if (loadingIndicator != null) {
            loadingIndicator.start();
        }
    }

    /**
     * Refreshes both indicators from the saved preferences rather than from the playlist objects.
     */
    void updateIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        // The helper runs before super, while the activity has not started finishing yet.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Null views are ignored, and ids without a case do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        // Play gives this playlist to the service first, so the index sent refers
                        // to this list. With no playlist, index 0 is sent.
                        audioService.setPlaylist(playlist);
                        audioService.saveState();

                        final Intent startIntent = new Intent(
                                audioService.getPlayAction(), 
                                null, 
                                Audio149694.this, 
                                audioService.getClass());
                        startIntent.putExtra(
                                "com.ralronix.kultumbulanramadhan.extra.TRACK_INDEX", 
                                    playlist != null 
                                        ? playlist.getCurrentIndex() : 0);
                        startIntent.putExtra(
                                "com.ralronix.kultumbulanramadhan.extra.PLAYER_TYPE", 0);
                        startService(startIntent);
                    }
                    break;
                    
                case R.id.pause:
                    if (audioService != null) {
                        final Intent pauseIntent = new Intent(
                                audioService.getPauseAction(), 
                                null, 
                                Audio149694.this, 
                                audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;
                    
                case R.id.stop:
                    if (audioService != null) {
                        final Intent stopIntent = new Intent(
                                audioService.getStopAction(), 
                                null, 
                                Audio149694.this, 
                                audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                    
                // While this playlist plays, previous and next go to the service. Otherwise only
                // the on-screen cursor moves and the list is redrawn, without starting playback.
                case R.id.prev:
                    if (isPlaylistPlaying()) {
                        final Intent intent = new Intent(
                                audioService.getPreviousAction(), 
                                null, 
                                Audio149694.this, 
                                audioService.getClass());
                        startService(intent);
                    } else {
                        if (playlist != null) {
                            playlist.previous();
                            
                            final BaseAdapter listAdapter = 
                                (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(Audio149694.this,
                                    R.string.error_no_playlist, 
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                    
                case R.id.next:
                    if (isPlaylistPlaying()) {
                        final Intent intent = new Intent(
                                audioService.getNextAction(), 
                                null, 
                                Audio149694.this, 
                                audioService.getClass());
                        startService(intent);
                    } else {
                        if (playlist != null) {
                            playlist.next(AdvanceReason.MANUAL);
                            
                            final BaseAdapter listAdapter = 
                                (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(Audio149694.this,
                                    R.string.error_no_playlist, 
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                   
                case R.id.indicator_shuffle_box:
                    // The shuffle box toggles: SEQUENTIAL becomes SHUFFLE, and any other order
                    // becomes SEQUENTIAL.
                    if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                        setPlaylistMode(PlayOrder.SHUFFLE, 
                                getString(R.string.audio_shuffle_is_on));
                    } else {
                        setPlaylistMode(PlayOrder.SEQUENTIAL, 
                                getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                    
                case R.id.indicator_repeat_box:
                    // The repeat box cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again,
                    // with a toast at each step.
                    final RepeatMode repeatMode = getRepeatMode();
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
                    break;
            }
        }
    }

    /**
     * The item id is the list row that onCreateContextMenu stored, so adding playlistOffset gives
     * the playlist index. Groups without a case go straight to super, and an invalid item id also
     * goes to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        final int index = item.getItemId();
        if (index != AdapterView.INVALID_POSITION) {
            final int absoluteIndex = index + playlistOffset;
            switch (item.getGroupId()) {
            case RINGTONE_CONTEXT_MENU_GROUP:
                if (ringtoneMenuEnabled) {
                    setRingtone(absoluteIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
                
            case NOTIFICATION_CONTEXT_MENU_GROUP:
                if (notificationMenuEnabled) {
                    setRingtone(absoluteIndex, 
                            RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
                
            case ALARM_CONTEXT_MENU_GROUP:
                if (alarmMenuEnabled) {
                    setRingtone(absoluteIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
                
            case SHARE_CONTEXT_MENU_GROUP:
                if (shareMenuEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        // The share item calls getItem directly without an isValidIndex check,
                        // relying on the row coming from a valid menu.
                        final AudioItem audioItem = playlist.getItem(absoluteIndex);
                        if (audioItem != null) {
                            final String nowPlayingText = buildNowPlayingText(
                                    audioItem);
                            String shareText = nowPlayingText;
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, 
                                        ActionBarHelper.getAppName(Audio149694.this,
                                                themeIndex));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(Audio149694.this, 
                                    R.string.error_could_not_get_selected_item, 
                                        Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(Audio149694.this,
                                R.string.error_no_playlist, Toast.LENGTH_LONG)
                                .show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
                
            case TRACK_INFO_CONTEXT_MENU_GROUP:
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(absoluteIndex);
                    if (audioItem != null) {
                        audioItem.getTrackType().isLiveStream();
                        // The item is kept in the field so that onPrepareDialog, which runs when
                        // the dialog is shown, knows what to fetch.
                        trackInfoItem = audioItem;
                        Audio149694.this.showDialog(
                                GET_TRACK_INFO_PROGRESS_DIALOG_ID);
                    }
                }
                break;
                
            // Download items skip live streams and items not marked downloadable. When the cache
            // service is not bound, the same request is sent as a DOWNLOAD intent, and the
            // AUTOPLAY extra matches the third argument of download().
            case DOWNLOAD_AND_PLAY_CONTEXT_MENU_GROUP:
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(absoluteIndex);
                    if (audioItem != null && audioItem.isDownloadable()
                            && !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), 
                                false, true);
                        } else {
                            final Intent intent = new Intent(
                                    "com.ralronix.kultumbulanramadhan.AudioCache.action.DOWNLOAD",
                                             null, 
                                             getApplicationContext(),
                                             AudioCacheService.class); 
                            intent.putExtra(
                                    "com.ralronix.kultumbulanramadhan.extra.FROM_URI", 
                                    audioItem.getUri());
                            intent.putExtra(
                                    "com.ralronix.kultumbulanramadhan.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
                
            case DOWNLOAD_ONLY_CONTEXT_MENU_GROUP:
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(absoluteIndex);
                    if (audioItem != null && audioItem.isDownloadable()
                            && !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(
                                        audioItem.getUri(), false, false);
                        } else {
                            final Intent intent = new Intent(
                                    "com.ralronix.kultumbulanramadhan.AudioCache.action.DOWNLOAD",
                                        null, 
                                        getApplicationContext(),
                                        AudioCacheService.class); 
                            intent.putExtra(
                                    "com.ralronix.kultumbulanramadhan.extra.FROM_URI", 
                                    audioItem.getUri());
                            intent.putExtra(
                                    "com.ralronix.kultumbulanramadhan.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
                
            // Cancelling works only when the cache service is bound; there is no intent fallback
            // as there is for downloads.
            case CANCEL_DOWNLOAD_CONTEXT_MENU_GROUP:
                if (playlist != null && audioCacheService != null) {
                    final AudioItem audioItem = playlist.getItem(absoluteIndex);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;

            // The play and "more" groups both start the chosen track.
            case CHAPTER_PLAY_CONTEXT_MENU_GROUP:
                playTrack(absoluteIndex);
                break;
                
            case CHAPTER_MORE_CONTEXT_MENU_GROUP:
                playTrack(absoluteIndex);
                break;
                
            // Acts only when the chosen row is the current track of the playlist now playing. It
            // saves the service state, turns autoplay off and sends the pause action.
            case CHAPTER_PLAY_NEXT_CONTEXT_MENU_GROUP:
                if (audioService != null && playlist != null) {
                    final boolean playlistIsPlaying = playlist.isSamePlaylist(
                            audioService.getPlaylist());
                    if (playlistIsPlaying && playlist.isCurrentIndex(absoluteIndex)) {
                        audioService.saveState();
                        audioService.setAutoPlay(false);
                        final Intent startIntent = new Intent(
                                audioService.getPauseAction(), 
                                null, 
                                Audio149694.this, 
                                audioService.getClass());
                        startService(startIntent);
                    }
                }
                break;
               
            // Same condition as the play-next group, but it sends the stop action.
            case CHAPTER_ADD_TO_END_CONTEXT_MENU_GROUP:
                if (audioService != null && playlist != null) {
                    final boolean playlistIsPlaying = playlist.isSamePlaylist(
                            audioService.getPlaylist());
                    if (playlistIsPlaying && playlist.isCurrentIndex(absoluteIndex)) {
                        audioService.saveState();
                        audioService.setAutoPlay(false);
                        final Intent startIntent = new Intent(
                                audioService.getStopAction(), 
                                null, 
                                Audio149694.this, 
                                audioService.getClass());
                        startService(startIntent);
                    }
                }
                break;
                
            case CHAPTER_DELETE_CONTEXT_MENU_GROUP:
                if (audioService != null && playlist != null) {
                     final boolean playlistIsPlaying = playlist.isSamePlaylist(
                             audioService.getPlaylist()); 
                     boolean changedHead = false;
                     // For the current track of the playing playlist, the service also seeks back to
                     // the start and the list is always redrawn. In the other branch the entry's
                     // cache state is set, and the list redrawn, only when a cache service is
                     // bound.
                     if (playlistIsPlaying && playlist.isCurrentIndex(absoluteIndex)) {
                         audioService.saveState();
                         audioService.setAutoPlay(false);
                         
                         audioService.seekTo(0);
                         
                         if (audioCacheService != null) {
                             audioCacheService.setProgress(
                                     playlist.getItemUri(absoluteIndex), 0);
                         }
                         changedHead = true;
                     } else {
                         if (audioCacheService != null) {
                             audioCacheService.setProgress(
                                     playlist.getItemUri(absoluteIndex), 0);
                             changedHead = true;
                         }
                     }
                     
                     if (changedHead) {
                         final BaseAdapter listAdapter = 
                             (BaseAdapter) getListAdapter();
                         if (listAdapter != null) {
                             listAdapter.notifyDataSetChanged();
                         }
                     }
                 }
                break;
                
            // Deletes the cached download, through the bound service or else through a DELETE
            // intent to the cache service.
            case CHAPTER_RELOAD_CONTEXT_MENU_GROUP:
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(absoluteIndex);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteDownload(audioItem.getUri());
                        } else {
                            final Intent intent = new Intent(
                                    "com.ralronix.kultumbulanramadhan.AudioCache.action.DELETE",
                                     null, 
                                     getApplicationContext(),
                                     AudioCacheService.class); 
                            intent.putExtra(
                                    "com.ralronix.kultumbulanramadhan.extra.FROM_URI", 
                                    audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
                
            default:
                return super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds the controls, action bar and background, then restores bundle state and gets the
     * playlist. It asks the manager only when the manager is idle; otherwise it waits for the
     * broadcast from work already running.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);

        final ViewStub controlstub = (ViewStub) findViewById(
                R.id.music_controls);
        if (controlstub != null) {
            controlstub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated controls keep the id from their own layout, so lookups such
            // as R.id.play still find them.
            controlstub.setInflatedId(View.NO_ID);
            final View musicControlsView = controlstub.inflate();
            if (musicControlsView == null) {
                controlstub.setVisibility(View.GONE);
            } else {
                final TextView trackTitle = (TextView) 
                musicControlsView.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        trackTitle.setTextColor(ColorParser.parse("#07d7f7"));
                    } catch (IllegalArgumentException e) {
                        // Keep the default colour.
                    }
                }
            }
        }
        
        if (playButton == null) {
            playButton = 
                (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
 
        if (pauseButton == null) {
            pauseButton = 
                (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
         
        final ImageButton prevButton = 
            (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
          
        final ImageButton nextButton = 
            (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
           
        final View indicatorShuffleView 
            = findViewById(R.id.indicator_shuffle_box);
        if (indicatorShuffleView != null) {
            indicatorShuffleView.setOnClickListener(this);
        }
            
        final View indicatorRepeatView 
            = findViewById(R.id.indicator_repeat_box);
        if (indicatorRepeatView != null) {
            indicatorRepeatView.setOnClickListener(this);
        }

        if (this.themeIndex == -1) {
            this.themeIndex = ActionBarHelper.getThemeIndex(Audio149694.this);
        }
        
        final ActionBar actionBar = 
            getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, 
                    homeAsUpDecider.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(Audio149694.this,
                    actionBar, this.themeIndex);
        }
        
        final ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageHelper.loadImage(backgroundImage, getResources(), 
                    R.drawable.audio149694_background_image);
        }
        
        final View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            // The value is an ARGB colour whose alpha byte is 0x7f, so the frosting is about half
            // transparent over the background image.
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }
        
        boolean loadingTrackInfo = false;
        // The track-info fields restored here are shown again when the dialog system re-creates
        // the dialog and calls onPrepareDialog.
        if (savedInstanceState != null) {
            // Restore pre-rotate UI state:
            
            showingTrackInfo = savedInstanceState.getBoolean(
                    SHOWING_TRACK_INFO_KEY);
            lastBadHtml = savedInstanceState.getString(LAST_BAD7_HTML_KEY);
                
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable(
                    TRACK_INFO_ITEM_KEY);
            if (trackInfoItem != null) {
                loadingTrackInfo = true;
            }
            trackInfoTitle 
                = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            trackInfoAlbum 
                = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist 
                = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            trackInfoYear 
                = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast = 
                savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription 
                = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
            trackInfoScrollY = 
                savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);

            statusText = 
                savedInstanceState.getString(STATUS_TEXT_KEY);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            
            startProgressWhenReady 
                = savedInstanceState.getBoolean(START_PROGRESS_WHEN_READY_KEY);
            
            needRefreshAction
                = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
            
            playlistExpandable = 
                savedInstanceState
                    .getBoolean(PLAYLIST_IS_EXPANDABLE_KEY); 
        }
        
        initialLoad = (savedInstanceState == null); 
       
        if (!Audio149694_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = 
                Playlist.isExpandable(this, R.array.Audio149694_track_types,
                        R.array.Audio149694_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A 0 maximum age is passed instead of one day while track info was showing or
                // loading.
                loadPlaylist(
                        !showingTrackInfo && !loadingTrackInfo 
                        ? DEFAULT_MAX_AGE_MILLIS : 0L);
            } else {
                // A non-expandable playlist is built in place from the four resource arrays and
                // bound right away, with no service round trip.
                playlist = new PlaylistBuilder(this)
                        .setFolder(PLAYLIST_ID)
                        .addTracks(this, 
                                R.array.Audio149694_track_files, 
                                R.array.Audio149694_track_titles, 
                                R.array.Audio149694_track_descriptions, 
                                R.array.Audio149694_track_types)
                        .setExpandPolicy(PlaylistExpandPolicy.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setActivityClassName(getClass().getName())
                        .build();
                updateListAdapter(listView);
            }
        } else {
            // While the manager is busy the restored flags are kept. Only a fresh start, which has
            // no bundle, checks expandability again to decide whether to keep the refresh item.
            if (savedInstanceState == null) {
                playlistExpandable = 
                    Playlist.isExpandable(this, R.array.Audio149694_track_types,
                        R.array.Audio149694_track_files);
                needRefreshAction = playlistExpandable;
            }

            // Restore the refresh progress if an expansion is still running:
            if (Audio149694_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityLifecycleHelper.onCreate(this, 
                (LinearLayout) findViewById(R.id.contentLayout));
        
        ScreenHelper.init(this);
        
        final WindowManager windowManager 
            = (WindowManager) getSystemService(WINDOW_SERVICE);
        final Display display 
            = windowManager.getDefaultDisplay();
        if (display != null) {
            // Rotation when the activity was created. The shown code stores it here and does not
            // read it.
            lastRotation = display.getRotation();
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, 
            View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        final AdapterView.AdapterContextMenuInfo info = 
            (AdapterView.AdapterContextMenuInfo) menuInfo;

        // The context menu is registered only on the list view, so menuInfo is always
        // AdapterContextMenuInfo here.
        final int activeIndex = info.position + playlistOffset;
        
        // Rows outside the playlist get no menu items. Each item keeps the raw row position as its
        // id, and onContextItemSelected adds the offset again.
        if (playlist != null && playlist.isValidIndex(activeIndex)) {
            final AudioItem audioItem = playlist.getItem(activeIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(TRACK_INFO_CONTEXT_MENU_GROUP, 
                        info.position, 0, 
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            // The ringtone entry also requires isGsmPhone, matching the check setRingtone makes.
            if (ringtoneMenuEnabled && isGsmPhone()) {
                menu.add(RINGTONE_CONTEXT_MENU_GROUP, info.position, 0, 
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(NOTIFICATION_CONTEXT_MENU_GROUP, info.position, 0, 
                    R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(ALARM_CONTEXT_MENU_GROUP, info.position, 0, 
                    R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(SHARE_CONTEXT_MENU_GROUP, info.position, 0, 
                    R.string.audio_context_menu_share);
            }
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case ABOUT_DIALOG_ID: 
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            
            // The view is kept in a field because onPrepareDialog and onSaveInstanceState read it
            // after creation. Both the OK button and cancelling go to the same dismiss listener.
            case TRACK_INFO_DIALOG_ID: 
                trackInfoView 
                    = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, 
                                null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(
                         android.R.string.ok, new Audio149694TrackInfoDismissListener(this))
                    .setOnCancelListener(new Audio149694TrackInfoDismissListener(this))
                    .create();
                break;
                
            case GET_TRACK_INFO_PROGRESS_DIALOG_ID:
                final ProgressDialog progressDialog 
                    = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(
                        getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog is handled by TrackInfoProgressCancelListener.
                progressDialog.setOnCancelListener(
                        new TrackInfoProgressCancelListener(this));
                break;
                
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        
        return dialog;
    }
    
    /**
     * Inflates the list menu and then the default menu into the same Menu. The share provider gets
     * an intent built when the menu is created, so it reflects the track playing at that moment.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        if (shareOptionEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                final ShareActionProvider mShareActionProvider = 
                    (ShareActionProvider) shareItem.getActionProvider();
                if (mShareActionProvider != null) {
                    mShareActionProvider.setShareHistoryFileName("share_history.xml");
                    mShareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when needRefreshAction is set, and a spinner request made
        // earlier is replayed on it.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        
        // The loader is cancelled after super.onDestroy, so its result no longer reaches this
        // activity.
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        trackInfoItem = null;
        audioService = null;

        // Removes both drawables from the background view so the loaded image can be released
        // together with the activity.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The offset is added before the range check, so any row that gives a non-negative index
        // starts playback.
        final int absolutePosition = position + playlistOffset;
        if (absolutePosition >= 0) {
            playTrack(absolutePosition);
        }
        
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    final Intent stopIntent = new Intent(
                            audioService.getStopAction(), 
                            null, 
                            Audio149694.this, 
                            audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
                
            case R.id.refresh: 
                // The scroll position is saved first, so the expanded list can be scrolled back to
                // the same place.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
                
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
                
            // The shuffle items leave handled false, so after the mode is applied the item is also
            // offered to ActionBarHelper and then to super.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;

            // The repeat items are applied and reported as handled only when a playlist is loaded.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
                
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
                
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
                
            // This item always answers with a no_current_track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, 
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;

            default:
                break;
        }
        
        if (!handled) {
            handled = ActionBarHelper.handleMenuItem(Audio149694.this, item);
            if (!handled) {
                handled = super.onOptionsItemSelected(item);
            }
        }
        
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // Saving on every pause keeps the scroll position for the next updateListAdapter, even if
        // the process is killed while in the background.
        saveListPosition();
        retainingConfig = false;
    }
    
    /**
     * Runs each time a dialog is shown. For track info, it fills the rows and hides any whose text
     * is empty. For the progress dialog, it starts the fetch matching trackInfoItem: live streams
     * use MetadataFetchTask, assets use AssetInfoTask and other items use StreamInfoTask. Without
     * an item, an error notifier is posted instead.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        if (id == TRACK_INFO_DIALOG_ID) {
            // The dialog is filled only while showingTrackInfo is set and the view exists.
            // Heading, divider line and text of each section are shown or hidden together,
            // depending on whether their string is empty.
            if (showingTrackInfo && trackInfoView != null) {
                final TextView titleText = 
                    (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty or null title shows the track_has_no_title placeholder instead of a
                    // blank row.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(
                                R.string.track_has_no_title));
                    }
                }
                
                final View artistHeading 
                    = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine 
                    = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText
                    = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null 
                        && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                
                final View albumHeading 
                    = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine 
                    = trackInfoView.findViewById(R.id.album_line);
                final TextView albumText
                    = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null 
                        && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                
                final View yearHeading 
                    = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine 
                    = trackInfoView.findViewById(R.id.year_line);
                final TextView yearText
                    = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null 
                        && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                
                final View shoutcastHeading 
                    = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine 
                    = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText
                    = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null 
                        && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                
                final View descriptionHeading 
                    = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine 
                    = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText
                    = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null 
                        && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        
                        // The scroll is restored in a post, so it runs after the new text has been
                        // laid out.
                        final ScrollView scrollView 
                            = (ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(
                                    new TrackInfoScrollRestorer(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == GET_TRACK_INFO_PROGRESS_DIALOG_ID) {
            final AudioItem audioItemToUse = trackInfoItem;
            if (audioItemToUse != null) {
                if (audioItemToUse.getTrackType().isLiveStream()) {
                    // Live stream item
                    if (hasNewBadHtml(audioItemToUse.getUri())) {
                        trackInfoItem = audioItemToUse;
                        final LiveStreamInfoListener listener 
                            = new LiveStreamInfoListener(this, audioItemToUse);
                        final MetadataFetchTask liveStreamTask 
                            = new MetadataFetchTask(listener);
                        trackInfoLoader = liveStreamTask;
                        liveStreamTask.execute(new String[] {audioItemToUse.getUri()});
                    } else {
                        showTrackInfo(audioItemToUse, LoadResult.empty());
                    }
                } else {
                    // mp3 item
                    trackInfoItem = audioItemToUse;
                    final TrackInfoLoadedListener listener 
                        = new TrackInfoLoadedListener(this, audioItemToUse);
                    if (audioItemToUse.isAsset()) {
                        final AssetInfoTask assetTask = new AssetInfoTask(listener);
                        trackInfoLoader = assetTask;
                        
                        // MP3 will be in assets folder, so use asset loading:
                        try {
                            final String parentFolderPath = 
                                audioItemToUse.getUri();
                            final String folder = (playlist != null) ? playlist.getFolder() : null;
                            final String assetFilePath;
                            // An empty or missing folder uses the URI as the asset path; otherwise
                            // folder and URI are joined with "/". For example, folder "f" and URI
                            // "a.mp3" give "f/a.mp3".
                            if (folder == null || "".equals(folder)) {
                                assetFilePath = parentFolderPath;
                            } else {
                                assetFilePath = folder + "/" + parentFolderPath;
                            }
                            assetTask.execute(new AssetFileDescriptor[] {
                                    getAssets().openFd(assetFilePath)});
                        } catch (IOException e) {
                            // If openFd fails, the pending state is cleared so no task is left
                            // recorded, and an error notifier is posted in place of the result.
                            e.printStackTrace();
                            
                            trackInfoLoader = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new AssetInfoErrorNotifier(
                                        this, audioItemToUse));
                            }
                        }
                    } else {
                        final StreamInfoTask streamTask = new StreamInfoTask(listener);
                        trackInfoLoader = streamTask;
                        
                        // Assume at this point that the URI is a stream:
                        streamTask.execute(new String[] {audioItemToUse.getUri()});
                    }
                }
            } else {
                // Without a pending item, an error notifier is posted instead of leaving the
                // progress dialog up with nothing running.
                if (handler != null) {
                    handler.post(new TrackInfoErrorNotifier(this));
                }
            }
        }
    }

    /**
     * Checks the shuffle and repeat submenu entries that match the saved preferences each time the
     * menu is prepared. Any repeat mode without its own entry checks "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem shuffleModeMenuItem 
            = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeMenuItem != null) {
            final SubMenu shuffleModeMenu = shuffleModeMenuItem.getSubMenu();
            if (shuffleModeMenu != null) {
                final int itemId;
                final PlayOrder playlistMode = getPlaylistMode();
                if (playlistMode == PlayOrder.SEQUENTIAL) {
                    itemId = R.id.shuffle_mode_off;
                } else {
                    itemId = R.id.shuffle_mode_on;
                }
                final MenuItem menuItem = 
                    shuffleModeMenu.findItem(itemId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        
        final MenuItem repeatModeMenuItem 
            = menu.findItem(R.id.repeat_mode);
        if (repeatModeMenuItem != null) {
            final SubMenu repeatModeMenu = repeatModeMenuItem.getSubMenu();
            if (repeatModeMenu != null) {
                final int itemId;
                final RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        itemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    default:
                        itemId = R.id.repeat_mode_off;
                        break;
                }
                final MenuItem menuItem = 
                    repeatModeMenu.findItem(itemId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        
        // For expandable playlists, an EXPANDED status runs the expansion again and a SAVED status
        // reloads with the one-day maximum age. Other statuses do nothing.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            final PlaylistStatus playlistStatus = 
                Audio149694_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(DEFAULT_MAX_AGE_MILLIS);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        // The list state is held until onResume, where it is applied after the adapter may have
        // been set.
        listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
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
        // The flag is set before super is called and cleared again in onPause; the value super
        // returns is passed through unchanged.
        retainingConfig = true;
        
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // The ListView state is saved together with track-info data. The item goes in only while a
        // fetch is pending, which tells onCreate to treat the info as still loading.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE_KEY, listState);
        
        if (trackInfoItem != null) {
            outState.putParcelable(TRACK_INFO_ITEM_KEY, trackInfoItem);
        }
        outState.putString(LAST_BAD7_HTML_KEY, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        // The scroll position is read from the live dialog view only while it is showing.
        // Otherwise the key is left out and restoring gives 0.
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                
                outState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
        
        outState.putBoolean(START_PROGRESS_WHEN_READY_KEY, 
                startProgressWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable); 
        outState.putString(STATUS_TEXT_KEY, statusText);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        
        ActionBarHelper.updateTheme(getSupportActionBar(),
                themeIndex);
        
        // Update the playback mode preference:
        playbackMode = PodcastPreferences.getPlaybackMode(this);
        
        // Binds the player and the cache service together, at most once per start. The player is
        // bound with its START action and player type 0.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            
            final Intent startIntent = new Intent(
                    "com.ralronix.kultumbulanramadhan.audio.action.START", 
                            null, 
                Audio149694.this, AudioService.class);
            startIntent.putExtra(
                    "com.ralronix.kultumbulanramadhan.extra.PLAYER_TYPE", 0);
            bindService(startIntent, playerConnection, 
                    Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        
        if (audioServiceReceiver == null) {
            final IntentFilter filter 
                = new IntentFilter(
                        "com.ralronix.kultumbulanramadhan.broadcast.STATE_CHANGED");
            filter.addAction(
                    "com.ralronix.kultumbulanramadhan.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction(
                    "com.ralronix.kultumbulanramadhan.broadcast.POSITION_CHANGED");
            filter.addAction(
                    "com.ralronix.kultumbulanramadhan.broadcast.TRACK_CHANGED");
            filter.addAction(
                    "com.ralronix.kultumbulanramadhan.broadcast.ERROR");
            // Each filter adds CATEGORY_DEFAULT, so broadcasts sent for these actions must carry a
            // matching category for the receiver to get them.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio149694AudioServiceReceiver(
                    Audio149694.this);
            if (audioServiceReceiver != null) {
                registerReceiver(
                       audioServiceReceiver, filter);
            }
        }
        
        if (setRingtoneReceiver == null) {
            final IntentFilter filter 
                = new IntentFilter(
                        "com.ralronix.kultumbulanramadhan.SetRingtoneService.RINGTONE_SET");
            filter.addAction(
                    "com.ralronix.kultumbulanramadhan.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio149694SetRingtoneReceiver(
                Audio149694.this);
            if (setRingtoneReceiver != null) {
                registerReceiver(
                   setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            final IntentFilter filter 
                = new IntentFilter(
                    "com.ralronix.kultumbulanramadhan.Audio149694.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.ralronix.kultumbulanramadhan.Audio149694.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.ralronix.kultumbulanramadhan.Audio149694.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.ralronix.kultumbulanramadhan.Audio149694.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                    "com.ralronix.kultumbulanramadhan.Audio149694.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio149694PlaylistManagerReceiver(
                Audio149694.this);
            if (playlistManagerReceiver != null) {
                registerReceiver(
                   playlistManagerReceiver, filter);
            }
        }

        // The seek bar is refreshed on each start. It stays disabled until the service connection
        // reports in, if the service is not bound yet.
        updateSeekBar();
    }
    
    @Override
    protected void onStop() {
        super.onStop();

        // Save an expandable playlist unless the manager is already busy with it:
        if (playlistExpandable
                && !Audio149694_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        
        // Both connections are unbound together, matching the paired bind in onStart. Both flags
        // are then cleared so the next onStart binds again.
        if (serviceBound || serviceBindRequested) {
            unbindService(playerConnection);
            unbindService(cacheServiceConnection);
            serviceBound = false;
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
        
        // Clearing these cached views makes the next updateSeekBar and setTrackTitle look them up
        // again.
        trackTitle = null;
        seekBar = null;
        
        hideRefreshProgress();
 
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
