/*
 * Lists the tracks of one playlist and controls a bound audio service that plays them, keeping the
 * play/pause buttons, seek bar and status line in step with that service. onCreate either asks a
 * playlist-manager service to load or expand the playlist, or builds it directly from resource
 * arrays. The manager's results, the player's state changes and ringtone results arrive through
 * receivers registered in onStart and removed in onStop. List clicks and context-menu and
 * options-menu choices become intents sent to the audio, cache or ringtone services. Shuffle and
 * repeat modes persist in shared preferences and are applied to both the local playlist and the
 * service's playlist.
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

public class Audio149689 extends SherlockListActivity implements View.OnClickListener {
    
    private static boolean contextMenuEnabled = true;
    /**
     * Shared by every instance of the activity; onCreate asks it whether the action bar should
     * offer up navigation for the "list" screen.
     */
    private static HomeAsUpDecider homeAsUpDecider = new HomeAsUpDecider();
    
    /**
     * File name sent to the playlist manager with the load, save and expand requests, so all three
     * work on the same stored playlist.
     */
    private static final String PLAYLIST_FILENAME = "Audio149689_playlist.json";
    /**
     * Folder given to both playlist builders in this class; for asset tracks the playlist's folder
     * is also the prefix used to open the asset when gathering track info.
     */
    static final String PLAYLIST_NAME = "Audio149689/playlist_615184_611519_149689";
    /**
     * Dialog ids for showDialog, onCreateDialog and onPrepareDialog. PREPARING_DIALOG is an
     * indeterminate progress shown while track info is fetched, and TRACK_INFO_DIALOG shows the
     * result.
     */
    private static final int ABOUT_DIALOG = 0;
    static final int TRACK_INFO_DIALOG = 2;
    static final int PREPARING_DIALOG = 3;
    /**
     * Each receiver field is null while its receiver is not registered; onStart creates and
     * registers one only when the field is null, and onStop unregisters it and nulls it again.
     */
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * A background task that onStop cancels and clears.
     */
    private PlayerCacheTask cacheUpdateTask;
    /**
     * Content view of the track-info dialog, inflated in onCreateDialog; onPrepareDialog fills its
     * fields and onSaveInstanceState reads its scroll offset.
     */
    private View infoView;
    /**
     * Vertical scroll offset of the track-info scroll view, written to the saved state only while
     * the dialog is showing and read back in onCreate.
     */
    int infoScrollY;
    /**
     * The info strings are filled by setTrackInfo or restored from saved state and rendered by
     * onPrepareDialog; a null or empty value hides that section of the dialog.
     */
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    /**
     * Track whose info is being fetched. It is non-null while a fetch is pending, is written to
     * the saved state so a recreated activity knows a fetch was under way, and is cleared by
     * postTrackInfo.
     */
    AudioItem trackInfoItem;
    /**
     * Background task fetching track info; onDestroy cancels it.
     */
    TrackInfoTask infoTask;
    /**
     * Compared with a live stream's URI by hasTrackChanged, so stream metadata is fetched again
     * only when the URI differs; volatile because it is shared with code outside the main thread's
     * normal flow.
     */
    volatile String lastTrackHtml;
    /**
     * True when the resource arrays describe a playlist that the manager service must expand; it
     * decides whether onCreate loads through the manager, and gates the reload in onRestart and
     * the save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * True only for a creation without saved state; refreshList uses it once to decide whether to
     * start playing, then clears it.
     */
    boolean freshStart;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    /**
     * List view state captured in onSaveInstanceState and applied once in onResume.
     */
    private Parcelable listState;
    /**
     * Refresh item of the action bar; null before the options menu exists or when the refresh
     * entry was removed.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a request to show progress that arrived before the refresh item existed;
     * onCreateOptionsMenu applies it, and it is carried across recreation in the saved state.
     */
    private boolean progressShowing;
    /**
     * Whether the options menu keeps the refresh entry; set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog is on screen; it controls whether onPrepareDialog fills the
     * dialog and whether its scroll offset is saved.
     */
    boolean showingTrackInfo;
    /**
     * Added to adapter positions to turn them into playlist indices in the click and context-menu
     * handlers.
     */
    private int listOffset;
    /**
     * Playlist shown in the list; replaced by the manager's playlist when a load or expand
     * broadcast arrives.
     */
    Playlist playlist;
    PendingOperation metadataTask;
    /**
     * View references are looked up lazily with findViewById when null; onStop clears the seek bar
     * and title references so they are found again after a restart.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text put in the status line; kept even when the view is missing so it survives into the
     * saved state, and compared against the "no track" text before clearing.
     */
    String statusText;
    /**
     * Set through the service connection once bound; null before that and after onDestroy, so
     * every use checks it.
     */
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    boolean cacheBound;
    AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 means the theme has not been read yet; onCreate reads the theme index once.
     */
    int themeId = -1;
    /**
     * Refreshed from the podcast preferences in onStart.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;
    /**
     * One toast reused by showToast so a new message replaces the visible one rather than queueing
     * behind it.
     */
    private Toast toast = null;
    /**
     * serviceBound and bindRequested together prevent a second bind: onStart binds only when both
     * are false, and onStop unbinds when either is true and then resets both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Switches that decide which context-menu entries are added and honoured, and whether the
     * share item stays in the options menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuVisible = true;
    boolean showTimeOnNextBlink = false;
    /**
     * Created on the thread that constructs the activity, so runnables posted to it from
     * background callbacks run on the UI thread.
     */
    private final Handler handler = new Handler();   
    /**
     * Display rotation captured at creation.
     */
    private int rotation = -1;
    /**
     * Connection objects wrap this activity and fill in its service references when the services
     * connect.
     */
    private ServiceConnection serviceConnection = new Audio149689ServiceConnection(this);
    private ServiceConnection cacheConnection = new Audio149689CacheConnection(this);
    /**
     * Blinks the current-time view while playback is paused; showCurrentTime stops it.
     */
    LoadingIndicator loadingIndicator = new LoadingIndicator(new Audio149689BlinkRunnable(this));
    /**
     * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
     */
    Runnable seekUpdater = new Audio149689ProgressUpdater(this);
    
    /**
     * Builds the "listening to" share text for one track. For an item titled "Intro" with artist
     * "A" and album "B" and no year, the text inside the resource string is "Intro (A, B)",
     * followed by a space and the URI when the item has a shareable URI. A null item gives an
     * empty title.
     */
    private String describeItem(AudioItem item) {
        
        String desc = "";
        
        String trackTitle = "";
        if ( item != null ) {
            trackTitle = item.getTitle();
        }
        // Without a title the URI stands in, and the artist, album, year and shareable-URI parts
        // are skipped.
        if ( (trackTitle == null) || (trackTitle.length() == 0) ) {
            trackTitle = item == null ? "" : item.getUri();
            if ( trackTitle == null ) {
                trackTitle = "";
            }
        }
        else {
            
            String artist = item.getArtist();
            String album = item.getAlbum();
            String year = item.getYear();

            boolean hasArtist = (artist != null) && (artist.length() > 0);
            boolean hasAlbum = (album != null) && (album.length() > 0);
            boolean hasYear = (year != null) && (year.length() > 0);

            // Parentheses appear only when at least one of artist, album or year is present, and
            // the parts are joined with ", " in that order.
            if ( hasArtist || hasAlbum || hasYear ) {
                trackTitle += " (";

                if ( hasArtist ) {
                    trackTitle += artist;
                    if ( hasAlbum ) {
                        trackTitle += ", " + album;
                    }
                    if ( hasYear ) {
                        trackTitle += ", " + year;
                    }
                }
                else if ( hasAlbum ) {
                    trackTitle += album;
                    if ( hasYear ) {
                        trackTitle += ", " + year;
                    }
                }
                else if ( hasYear ) {
                    trackTitle += year;
                }
                trackTitle += ")";
            }
            
            if ( item.hasShareableUri() ) {
                if ( trackTitle.length() > 0 ) {
                    trackTitle += " ";
                }
                trackTitle += item.getUri();
            }
        }
        
        // The title is wrapped in the listening_to resource string, so the result is not empty
        // even when the title is.
        desc = getString(R.string.listening_to,trackTitle);
        return desc;
    }
    
    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the position is
     * valid, the track is not a live stream, and a ringtone is not requested on a device without
     * telephony; the first failed check shows a long toast. When all pass, the item, folder and
     * ringtone type go to SetRingtoneService, whose result comes back as a broadcast to
     * SetRingtoneReceiver.
     */
    private void setAsRingtone(int position,int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem item = null;
            if ( playlist != null ) {
                // An invalid index leaves item null, which ends in the "could not get selected
                // item" toast.
                if ( playlist.isValidIndex(position) ) {
                    item = playlist.getItem(position);
                }
                if ( item != null ) {
                    if ( item.getTrackType().isLiveStream() ) {
                        Toast.makeText(
                            this,
                            getString(R.string.unable_to_set_live_stream,getRingtoneTypeName(type)),
                            Toast.LENGTH_LONG).show();
                    }
                    else if ( !hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE) ) {
                        Toast.makeText(this,R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();                        
                    }
                    else {
                        Intent intent = new Intent(this,SetRingtoneService.class);
                        intent.putExtra("com.ralronix.kultumbulanramadhan.SetRingtoneService.AUDIO_ITEM",item);
                        intent.putExtra("com.ralronix.kultumbulanramadhan.SetRingtoneService.AUDIO_FOLDER",playlist.getFolder());
                        intent.putExtra("com.ralronix.kultumbulanramadhan.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this,R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();                    
                }
            }
            else {
                Toast.makeText(this,R.string.error_no_playlist, Toast.LENGTH_LONG).show();                
            }
        }
        else {
            Toast.makeText(
                this,
                getString(R.string.unable_to_set_no_external_storage,getRingtoneTypeName(type)),
                Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the playlist manager to load the stored playlist file. maxAge is in milliseconds:
     * onCreate and onRestart pass 86400000, which is 24 × 60 × 60 × 1000, one day. The answer
     * arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which starts an expansion.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.ralronix.kultumbulanramadhan.Audio149689.PlaylistManager.action.LOAD",null,this,Audio149689_PlaylistManager.class);
        intent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME",PLAYLIST_FILENAME);
        intent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.MAX_AGE_MILLISECS",maxAge);
        startService(intent);                  
    }
    
    /**
     * Installs the adapter on the first call and afterwards only swaps the playlist into it, then
     * restores the scroll position that savePlaylistState stored. Returns at once when no list
     * view is given.
     */
    void refreshList(ListView listView) {
        
        if ( listView == null ) {
            return;
        }
        
        if ( getListAdapter() == null ) {
            setListAdapter(new PlaylistAdapter(this,playlist,R.layout.audio_list_row_audio149689));
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            if ( adapter != null ) {
                adapter.setPlaylist(playlist);
            }
        }
        
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if ( prefs != null ) {
            // These keys live in the activity's private preferences written by savePlaylistState,
            // not in the shared file that holds the shuffle and repeat modes.
            int index = prefs.getInt("listIndex",0);
            int top = prefs.getInt("listTop",0);
            ListView lst = getListView();
            lst.setSelectionFromTop(index,top);
        }
        
        if ( freshStart && (playlist != null) && (audioService != null) ) {
            // Despite its name, newPlaylist is true when the service already holds this same
            // playlist. Playback starts when the service always auto-plays, or when it plays new
            // playlists and its current list is a different one; for example, if it holds another
            // playlist and shouldPlayNewPlaylist is true, track 0 starts.
            boolean newPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            boolean play = audioService.shouldAlwaysAutoPlay() || (audioService.shouldPlayNewPlaylist() && !newPlaylist);
            if ( play ) {
                playTrack(0);
            }
            // Cleared so auto-play is decided at most once per creation, even though refreshList
            // runs again on later playlist broadcasts.
            freshStart = false;
        }
    }
    
    // fills the track info fields from the item and its stream metadata
    void setTrackInfo(AudioItem item,LoadResult metadata) {
        // LoadResult.empty() is compared by reference, so the empty result that is posted for an
        // unchanged live stream takes the else branch. With a song title, the title shown is the
        // item title, two line breaks, then the song title. A non-zero status counts as online,
        // and the listener counts and bitrate each get their own line.
        if ( (metadata != null) && (metadata != LoadResult.empty()) ) {
            String lineSeparator = System.getProperty("line.separator");
            if ( metadata.getSongTitle().length() > 0 ) {
                infoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else {
                infoTitle = item.getTitle();
            }
            infoShoutcast = new StringBuilder()
                .append(metadata.getStatus() != 0 ?
                    getString(R.string.metadata_status_online) :
                    getString(R.string.metadata_status_offline))
                .append(lineSeparator)
                .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                .append(lineSeparator)
                .append(getString(R.string.metadata_peak_listeners,Integer.valueOf(metadata.getPeakListeners())))
                .append(lineSeparator)
                .append(getString(R.string.metadata_max_listeners,Integer.valueOf(metadata.getMaxListeners())))
                .append(lineSeparator)
                .append(getString(R.string.metadata_bitrate,Integer.valueOf(metadata.getBitrate())))
                .toString();
        }
        else {
            infoTitle = item.getTitle();
            infoShoutcast = "";
        }
        // Artist, album and year are reset to empty here, which hides those sections when
        // onPrepareDialog fills the dialog.
        infoArtist = "";
        infoAlbum = "";
        infoYear = "";
        infoDescription = item.getDescription();
    }
    
    /**
     * Called when a fetch finishes. Clearing infoTask and trackInfoItem first means a later
     * onSaveInstanceState no longer records a pending fetch; the result is handed to the UI thread
     * through the handler.
     */
    void postTrackInfo(AudioItem item,LoadResult result) {
        infoTask = null;
        trackInfoItem = null;
        if ( handler != null ) {
            handler.post(new PlayTrackRunnable(this,item,result));
        }        
    }    
    
    /**
     * Any order other than SHUFFLE shows the shuffle-off icon.
     */
    private void updateShuffleIcon(PlayOrder playOrder) {
        ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
        if ( imageView != null ) {
            switch ( playOrder ) {
            case SHUFFLE:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            case SEQUENTIAL:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            default:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }        
    }
    
    /**
     * Applies the order to the local playlist, reshuffling it when shuffle is chosen, then to the
     * service's playlist, updates the icon and stores the mode name under PLAYLIST_MODE. The
     * options-menu callers pass a null message, so no toast appears for them.
     */
    private void setPlaylistMode(PlayOrder playOrder,String toastMessage) {
        
        if ( playlist != null ) {
            playlist.setPlayOrder(playOrder);
            if ( playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist serviceList = null;
        if ( audioService != null ) {
            serviceList = audioService.getPlaylist();
        }
        if ( serviceList != null ) {
            serviceList.setPlayOrder(playOrder);
            if ( playOrder == PlayOrder.SHUFFLE) {
                // shuffle the service's list unless it matches this one
                boolean newList = playlist == null ? true : !serviceList.hasSameOrder(playlist);
                if ( newList ) {
                    serviceList.shuffle();
                }
            }
        }
        
        updateShuffleIcon(playOrder);
        
        // The same preferences file name is read by getRepeatMode and getPlaylistMode; a change
        // here must be made there too or the saved modes are lost.
        SharedPreferences prefs = getSharedPreferences(
            "com.ralronix.kultumbulanramadhan.AudioActivity",
            MODE_PRIVATE);
        if ( prefs != null ) {
            SharedPreferences.Editor editor = prefs.edit();
            if ( editor != null ) {
                editor.putString("PLAYLIST_MODE",playOrder.name());
                // commit writes synchronously, so getPlaylistMode reads the new value right after
                // this call.
                editor.commit();
            }
        }
    
        if ( (toastMessage != null) && (toastMessage.length() > 0) ) {
            showToast(toastMessage);
        }        
    }
    
    /**
     * Any mode other than ONE_TRACK or ALL_TRACKS shows the repeat-off icon.
     */
    private void updateRepeatIcon(RepeatMode repeatMode) {
        ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
        if ( imageView != null ) {
            switch ( repeatMode ) {
            case OFF:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }        
    }
    
    /**
     * Sets the mode on the service and the local playlist when present, updates the icon and
     * stores the mode name under REPEAT_MODE in the shared modes file.
     */
    private void setRepeatMode(RepeatMode repeatMode,String toastMessage) {       
        if ( audioService != null ) {
            audioService.setRepeatMode(repeatMode);
        }
        if ( playlist != null ) {
            playlist.setRepeatMode(repeatMode);
        }
        
        updateRepeatIcon(repeatMode);
        
        SharedPreferences prefs = getSharedPreferences(
            "com.ralronix.kultumbulanramadhan.AudioActivity",
            MODE_PRIVATE);
        if ( prefs != null ) {
            SharedPreferences.Editor editor = prefs.edit();
            if ( editor != null ) {
                editor.putString("REPEAT_MODE",repeatMode.name());
                editor.commit();
            }
        }
        
        if ( (toastMessage != null) && (toastMessage.length() > 0) ) {
            showToast(toastMessage);
        }
    }
    
    /**
     * Exactly one of the two buttons is visible: pause only when showPause is true and the service
     * is playing this activity's playlist, play in every other case.
     */
    private void updatePlayPauseButtons(boolean showPause) {
        boolean playlistPlaying = showPause && isServicePlayingPlaylist();
        if ( playButton == null ) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if ( playButton != null ) {
            if ( playlistPlaying ) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if ( pauseButton == null ) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if ( pauseButton != null ) {
            if ( playlistPlaying ) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service gives for that URI.
     */
    boolean isCached(String uri) {
        return (cacheService != null) && (uri != null) && (uri.length() > 0)
            && new File(cacheService.getFilePath(uri)).exists();
    }
    
    /**
     * A null URI counts as unchanged, so a live stream without a URI is handed the empty metadata
     * result instead of a fetch.
     */
    private boolean hasTrackChanged(String uri) {
        return (uri != null) && !uri.equals(lastTrackHtml);
    }
    
    /**
     * Makes the chosen index current, hands the whole playlist to the service, saves the service
     * state, turns auto-play off and starts the service's play action with the index. If the
     * service is not bound yet, it is bound with the same intent; otherwise the seek bar is
     * refreshed at once.
     */
    private void playTrack(int trackIndex) {

        if ( playlist != null ) {
            playlist.setCurrentIndex(trackIndex);
        }
        
        // The item is read through the list adapter, which refreshList installs.
        AudioItem trackObject = (AudioItem)getListAdapter().getItem(trackIndex);
        if ( trackObject != null ) {
            
            if ( audioService != null ) {
                audioService.setPlaylist(playlist);
                audioService.saveState();
                audioService.setAutoPlay(false);
                Intent intent = new Intent(
                    audioService.getPlayAction(),
                    null,
                    this,audioService.getClass());
                intent.putExtra("com.ralronix.kultumbulanramadhan.extra.TRACK_INDEX",trackIndex);
                startService(intent);
                // Clearing the cached title view makes the next updateSeekBar set the status line
                // from the service's now-playing text.
                trackTitleView = null;
                if ( !serviceBound ) {
                    bindRequested = true;
                    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    updateSeekBar();
                }
            }
        }
    }
    
    // brings the service's playlist in line with the loaded one
    private void updateServicePlaylist(Playlist list) {
        
        // If the service already holds this activity's playlist, only the player state is copied.
        // If it holds another version of the same playlist, its current track is carried into the
        // loaded list; if it holds a different playlist, the method returns and the service keeps
        // it. Otherwise the loaded list becomes the service's playlist and the state is saved.
        if ( (audioService != null) && (list != null) ) {
            
            Playlist serviceList = audioService.getPlaylist();
            if ( serviceList != null ) {
                
                Playlist.resetComparison();
                
                if ( !serviceList.equals(playlist) ) {
                    
                    if ( !serviceList.isSamePlaylist(list) ) {
                        // The early return skips both setPlaylist and saveState, so a service
                        // playing another playlist is left alone.
                        return;
                    }
                    
                    // check the current track index
                    int oldIndex = serviceList.getCurrentIndex();
                    
                    // if the index does not contain the current track, look the track up in the loaded list
                    if ( (oldIndex == -1) ||
                        !AudioItem.isSameItem(serviceList.getItem(oldIndex),audioService.getCurrentItem()) ) {
                        
                        // Searching by item first and by URI second lets the current track be
                        // found even when the loaded list has different item objects; for example,
                        // if the service's index is -1 but it is playing the track at loaded index
                        // 4, index 4 becomes current.
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if ( currentTrack != null ) {
                            oldIndex = list.indexOf(currentTrack);
                            if ( oldIndex == -1 ) {
                                oldIndex = list.indexOfUri(currentTrack.getUri());
                            }
                        }
                        else {
                            oldIndex = -1;
                        }
                    }

                    // A track not found in either search leaves -1, which is not a valid index, so
                    // the loaded list keeps its own current index.
                    if ( list.isValidIndex(oldIndex) ) {
                        list.setCurrentIndex(oldIndex);
                    }
                }
                
                list.setPlayerState(audioService.getState());
            }
            
            audioService.setPlaylist(list);
            audioService.saveState();
        }
    }
    
    /**
     * Empty or null messages are ignored.
     */
    private void showToast(String msg) {
        
        if ( (msg != null) && (msg.length() > 0) ) {
            if ( toast == null ) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if ( toast != null ) {
                toast.setText(msg);
                toast.show();
            }
        }        
    }
    
    private void setTotalTime(String msg) {
        if ( totalTimeView == null ) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if ( totalTimeView != null ) {
            totalTimeView.setText(msg);
        }
    }
    
    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException, so callers pass only these constants.
     */
    private String getRingtoneTypeName(int type) {
        String result = null;
        switch ( type ) {
        case RingtoneManager.TYPE_ALARM:
            result = getString(R.string.alarm_sound);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            result = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_RINGTONE:
            result = getString(R.string.ringtone);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return result;
    }
    
    /**
     * Receives the playlist manager's broadcasts. A loaded or expanded playlist is taken from the
     * manager, given the persisted modes, synchronised with the service and shown; a loaded one is
     * also saved back. "Not loaded" starts an expansion, and an expansion error hides the progress
     * indicator.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        
        final Audio149689 activity;
        
        public PlaylistManagerReceiver(Audio149689 activity) {
            super();
            this.activity = activity;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            
            if  ( "com.ralronix.kultumbulanramadhan.Audio149689.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) ){

                // Computed before activity.playlist is replaced, so it compares the service's list
                // with the previous playlist; it is false when no service is bound, which keeps
                // the setPlaylist call below from running without a service.
                boolean newPlaylist = (activity.audioService != null)
                    && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                
                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder playOrder = activity.getPlaylistMode();
                // The manager exposes the playlist it loaded through a static accessor, and the
                // activity adopts that object itself.
                Playlist serviceList = Audio149689_PlaylistManager.getLoadedPlaylist();
                if ( serviceList != null ) {
                    activity.playlist = serviceList;
                    // The persisted repeat and shuffle modes override whatever the loaded playlist
                    // carried.
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(playOrder);
                    activity.updateServicePlaylist(activity.playlist);
                    activity.refreshList(activity.getListView());
                    activity.updateModeIcons();
                    // Hands the playlist back to the manager to be written to the playlist file.
                    activity.savePlaylist();
                    
                    if ( newPlaylist ) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.saveState();
                    }
                    
                    activity.updateSeekBar();
                    
                    // if the service is playing this playlist, but is paused - blink the current time
                    if ( (activity.audioService != null) && activity.isServicePlayingPlaylist()
                        && (activity.audioService.getState() == PlayerState.Paused) ) {
                        activity.blinkCurrentTime();
                    }
                }
            }
            else if ( "com.ralronix.kultumbulanramadhan.Audio149689.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                activity.expandPlaylist();
            }
            else if ( "com.ralronix.kultumbulanramadhan.Audio149689.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                
                boolean newPlaylist = (activity.audioService != null)
                    && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                
                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder playOrder = activity.getPlaylistMode();
                Playlist serviceList = Audio149689_PlaylistManager.getLoadedPlaylist();
                if ( serviceList != null ) {
                    activity.playlist = serviceList;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(playOrder);
                    activity.updateServicePlaylist(activity.playlist);
                    activity.refreshList(activity.getListView());
                    activity.updateModeIcons();

                    if ( newPlaylist ) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.saveState();
                    }
                }
                
                // Progress is hidden even when the manager returns no playlist.
                activity.hideProgressIndicator();
            }
            else if ( "com.ralronix.kultumbulanramadhan.Audio149689.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ( "com.ralronix.kultumbulanramadhan.Audio149689.PlaylistManager.broadcast.ERROR".equals(action) ) {
                
                String status = intent.getStringExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.STATUS");
                
                if ( status != null ) {
                    
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant, so the STATUS extra must be an exact constant name.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch ( playlistStatus ) {
                    case ERROR_EXPANDING:
                        activity.hideProgressIndicator();
                        break;
                    default:
                        break;                        
                    }
                }
            }
        }
    }
    
    /**
     * Receives the ringtone service's result broadcasts while the activity is started; registered
     * in onStart and removed in onStop.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        
        final Audio149689 activity;
        
        public SetRingtoneReceiver(Audio149689 activity) {
            super();
            this.activity = activity;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            
            final String action = intent.getAction();
            
            if ( !"com.ralronix.kultumbulanramadhan.SetRingtoneService.RINGTONE_SET".equals(action) ) {
                "com.ralronix.kultumbulanramadhan.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Looks the time view up only on first use and skips the update while the view cannot be
     * found.
     */
    final void setCurrentTime(String msg) {
        if ( currentTimeView == null ) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if ( currentTimeView != null ) {
            currentTimeView.setText(msg);
        }
    }

    /**
     * Receives the audio service's broadcasts. Every broadcast is ignored unless the service is
     * playing this activity's playlist, so events for another playlist leave this screen
     * untouched.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        
        final Audio149689 activity;
        
        public AudioServiceReceiver(Audio149689 activity) {
            super();
            this.activity = activity;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if ( activity.isServicePlayingPlaylist() ) {
                if ( "com.ralronix.kultumbulanramadhan.broadcast.STATE_CHANGED".equals(action) ) {
                    String state = intent.getStringExtra("com.ralronix.kultumbulanramadhan.extra.STATE");
                    intent.getIntExtra("com.ralronix.kultumbulanramadhan.extra.PLAYER_TYPE",0);
                    // valueOf throws IllegalArgumentException unless the STATE extra names a
                    // PlayerState constant.
                    PlayerState playerState = PlayerState.valueOf(state);
                    switch ( playerState ) {
                        // While preparing, the pause button shows, the blinking stops and the
                        // position is reset to 0:00 before playback begins.
                        case Preparing:
                            if ( activity.audioService != null ) {
                                activity.setStatusText(activity.audioService.getNowPlayingText());
                            }
                            activity.updatePlayPauseButtons(true);
                            activity.showCurrentTime();
                            if ( activity.seekBar != null ) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTime("0:00");
                            break;
                        case Stopped:
                            activity.resetSeekBar();
                            activity.updatePlayPauseButtons(false);
                            activity.showCurrentTime();
                            // do not clear the "no track" message
                            if ( (activity.statusText != null)
                                && !activity.statusText.equals(activity.getString(R.string.no_track)) ) {
                                activity.setStatusText("");
                            }
                            break;
                        case Playing:
                            // updateSeekBar also re-posts the progress updater, so the time starts
                            // advancing again after a pause.
                            activity.updateSeekBar();
                            activity.updatePlayPauseButtons(true);
                            activity.showCurrentTime();
                            break;
                        case Paused:
                            activity.updatePlayPauseButtons(false);
                            activity.blinkCurrentTime();
                            break;
                        default: break;
                    }
                    // Rows are redrawn after each state change so the list's per-track indicators
                    // follow the player.
                    BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                    if ( adapter != null ) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else if ( "com.ralronix.kultumbulanramadhan.broadcast.POSITION_CHANGED".equals(action) ) {
                    if ( activity.seekBar != null ) {
                        // The position is used both as seek-bar progress and as input to
                        // TimeFormatter, so it is in the same units as the maximum that
                        // updateSeekBar sets from getDuration.
                        int position = intent.getIntExtra("com.ralronix.kultumbulanramadhan.extra.SEEK_POSITION",0); 
                        activity.seekBar.setProgress(position);
                        activity.setCurrentTime(TimeFormatter.format(position));
                    }                
                }
                else if ( "com.ralronix.kultumbulanramadhan.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) ) {
                    String text = intent.getStringExtra("com.ralronix.kultumbulanramadhan.extra.NOW_PLAYING_TEXT");
                    // An empty now-playing text shows the "no track" message. When the player is
                    // stopped and the status line holds something other than that message, the
                    // line is blanked instead.
                    if ( (text == null) || (text.length() == 0) ) {
                        text = activity.getString(R.string.no_track);
                    }
                    else if ( (activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped)
                        && (activity.statusText != null)
                        && !activity.statusText.equals(activity.getString(R.string.no_track)) ) {
                        // do not clear the "no track" message
                        text = "";
                    }
                    activity.setStatusText(text);
                }
                else if ( "com.ralronix.kultumbulanramadhan.broadcast.TRACK_CHANGED".equals(action) ) {
                }
                else if ( "com.ralronix.kultumbulanramadhan.broadcast.ERROR".equals(action) ) {
                    String errorMessage = intent.getStringExtra("com.ralronix.kultumbulanramadhan.extra.ERROR_MESSAGE");
                    if ( errorMessage != null ) {
                        activity.setStatusText(errorMessage);
                    }
                }
            }
        }
    }
    
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        
        Audio149689 activity;
        
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
    
    /**
     * Builds an empty playlist shell with the folder, expand policy, modes and activity class,
     * stores it as the manager's loaded playlist, and asks the manager to expand it from the four
     * resource arrays and save it afterwards. The result arrives as PLAYLIST_EXPANDED or as an
     * ERROR broadcast. If no shell could be built, a toast shows and the current list is
     * refreshed.
     */
    final void expandPlaylist() {
        
        Intent intent = new Intent("com.ralronix.kultumbulanramadhan.Audio149689.PlaylistManager.action.EXPAND",null,getApplicationContext(),Audio149689_PlaylistManager.class);
        Playlist loadedPlaylist = new PlaylistBuilder(this)
            .setFolder(PLAYLIST_NAME)
            .setExpandPolicy(PlaylistExpandPolicy.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setActivityClassName(getClass().getName())
            .build();
        if ( loadedPlaylist != null ) {
            // Stored before startService so the manager finds the shell when it handles the expand
            // request.
            Audio149689_PlaylistManager.setLoadedPlaylist(loadedPlaylist);
            intent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILES_RES_ID",R.array.Audio149689_track_files);
            intent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.TITLES_RES_ID",R.array.Audio149689_track_titles);
            intent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.DESCRIPTIONS_RES_ID",R.array.Audio149689_track_descriptions);
            intent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.TRACK_TYPES_RES_ID",R.array.Audio149689_track_types);
            intent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME",PLAYLIST_FILENAME);
            intent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.SAVE_AFTER_EXPANDING",true);
            startService(intent);
            showProgressIndicator();
        }
        else {
            Toast.makeText(this,R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }
    
    /**
     * The text is stored even when the view is missing, so onSaveInstanceState still keeps it.
     */
    final void setStatusText(String text) {
        statusText = text;
        if ( trackTitleView == null ) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if ( trackTitleView != null ) {
            trackTitleView.setText(text);
        }        
    }
    
    /**
     * Reads the mode from the shared modes file, defaulting to OFF. valueOf either returns a
     * constant or throws, so the fallback to the playlist, then the service, then OFF runs only
     * when no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        
        SharedPreferences prefs = getSharedPreferences(
            "com.ralronix.kultumbulanramadhan.AudioActivity",
            MODE_PRIVATE);
        if ( prefs != null ) {
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",RepeatMode.OFF.name()));
        }
        
        if ( repeatMode == null ) {
            
            if ( playlist != null ) {
                repeatMode = playlist.getRepeatMode();
            }
            else if ( audioService != null ) {
                repeatMode = audioService.getRepeatMode();
            }
            else {
                // off is default
                repeatMode = RepeatMode.OFF;
            }
        }
        
        return repeatMode;
    }
    
    /**
     * Same lookup as getRepeatMode for the play order, defaulting to SEQUENTIAL; the fallbacks run
     * only when no preferences object is returned.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playOrder = null;
        
        SharedPreferences prefs = getSharedPreferences(
            "com.ralronix.kultumbulanramadhan.AudioActivity",
            MODE_PRIVATE);
        if ( prefs != null ) {
            playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE",PlayOrder.SEQUENTIAL.name()));
        }
        
        if ( playOrder == null ) {
            
            if ( playlist != null ) {
                playOrder = playlist.getPlayOrder();
            }
            else if ( audioService != null ) {
                playOrder = audioService.getPlayOrder();
            }
            else {
                // order is default
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }
        
        return playOrder;
    }
    
    /**
     * Stores the first visible position and the top pixel offset of the first visible row (0 when
     * the list has no rows); for example, row 5 scrolled 12 pixels past the top stores 5 and -12,
     * which refreshList hands to setSelectionFromTop. The player state and current index are
     * stored too when a playlist exists.
     */
    private void savePlaylistState() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if ( prefs != null ) {
            SharedPreferences.Editor editor = prefs.edit();
            if ( editor != null ) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if ( playlist != null ) {
                    editor.putString("playerState",playlist.getPlayerState().name());
                    editor.putInt("currentTrack",playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }        
    }
    
    /**
     * False whenever the service or the playlist is missing; otherwise the playlist's
     * isSamePlaylist decides.
     */
    final boolean isServicePlayingPlaylist() {
        
        boolean match = false;
        if ( (audioService != null) && (playlist != null) ) {
            Playlist servicePlaylist = audioService.getPlaylist();
            match = playlist.isSamePlaylist(servicePlaylist);
        }
        return match;
    }    
    
    // stops the blinking of the current time and shows it
    private void showCurrentTime() {
        // The blinking is stopped only when the time view has already been looked up.
        if ( (loadingIndicator != null) && (currentTimeView != null) ) {
            loadingIndicator.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Defaults to true when no TelephonyManager is available; PHONE_TYPE_NONE means the device has
     * no voice radio.
     */
    private boolean hasTelephony() {
        boolean hasTelephony = true;
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if ( manager != null ) {
            hasTelephony = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return hasTelephony;
    }
    
    /**
     * Chooses share text in order: the service's now-playing text plus the current track's
     * shareable URI; otherwise the description of the playlist's current item; otherwise
     * "listening to" with the app name. The result is a plain-text ACTION_SEND intent.
     */
    private Intent buildShareIntent() {
        
        Intent shareIntent = null;
        String title = "";
        if ( (audioService != null) && audioService.hasCurrentTrack() ) {
            String nowPlayingText = audioService.getNowPlayingText();
            if ( (nowPlayingText != null) && (nowPlayingText.length() > 0) ) {
                // The "no track" placeholder is not shared as a title.
                if ( !nowPlayingText.equals(getString(R.string.no_track)) ) {
                    title = getString(R.string.listening_to,nowPlayingText);
                }
            }
            
            AudioItem trackItem = audioService.getCurrentItem();
            if ( (trackItem != null) && trackItem.hasShareableUri() ) {
                if ( title.length() > 0 ) {
                    title += " ";
                }
                title += trackItem.getUri();
            }
        }
        else if ( playlist != null ) {
            if ( playlist.getCurrentIndex() != -1 ) {
                AudioItem track = playlist.getCurrentItem();
                title = describeItem(track);
            }
        }
        if ( title.length() == 0 ) {
            title = getString(R.string.listening_to,ActionBarHelper.getAppName(this,themeId));
        }
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, title);
        
        return shareIntent;
    }
    
    /**
     * With a refresh item, its icon becomes an indeterminate progress view and no request is left
     * pending; without one, the request is remembered so onCreateOptionsMenu can show it once the
     * menu exists.
     */
    private void showProgressIndicator() {
        if ( refreshItem != null ) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressShowing = false;
        }
        else {
            progressShowing = true;
        }
    }
    
    /**
     * Returns the bar to zero and the time to 0:00; the total time is left as it is.
     */
    private void resetSeekBar() {
        if ( seekBar == null ) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if ( seekBar != null ) {
            seekBar.setProgress(0); 
        }
        setCurrentTime("0:00");
    }
    
    /**
     * Also drops any pending request so a later menu creation does not show progress.
     */
    final void hideProgressIndicator() {
        if ( refreshItem != null ) {
            refreshItem.setActionView(null);
        }
        progressShowing = false;
    }
    
    /**
     * Looks the seek bar up again on every call. It is enabled only while the service plays this
     * playlist; the maximum is the track duration and the progress the current position, with -1
     * from the service shown as 0:00. While playing, the progress updater is posted again one
     * second later.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if ( seekBar != null ) {
            if ( (audioService != null) && isServicePlayingPlaylist() ) {
                seekBar.setEnabled(true);
                boolean playing = audioService.hasCurrentTrack();
                if ( playing ) {
                    seekBar.setMax(audioService.getDuration());
                    
                    // The status line is set from the service only when the cached title view is
                    // null, which is the case after playTrack or onStop cleared it.
                    if ( trackTitleView == null ) {                    
                        setStatusText(audioService.getNowPlayingText());
                    }
                    
                    int currentTime = audioService.getPosition();
                    if ( currentTime != -1 ) {
                        seekBar.setProgress(currentTime); 
                        setCurrentTime(TimeFormatter.format(currentTime));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    
                    int totalTime = audioService.getDuration();
                    if ( totalTime != -1 ) {
                        setTotalTime(TimeFormatter.format(totalTime));
                    }
                    else {
                        setTotalTime("0:00");
                    }
                    
                    if ( audioService.isPlaying() ) {
                        seekBar.postDelayed(seekUpdater,1000L);
                    }
                }
                else {
                    seekBar.setProgress(0); 
                }
                // A new listener is attached on each call, so it always refers to this activity.
                seekBar.setOnSeekBarChangeListener(new Audio149689SeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The manager reads the playlist to save from its static loaded playlist, so that is set
     * before the request starts; the answer comes back as PLAYLIST_SAVED.
     */
    final void savePlaylist() {

        Intent intent = new Intent("com.ralronix.kultumbulanramadhan.Audio149689.PlaylistManager.action.SAVE",null,this,Audio149689_PlaylistManager.class);
        intent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME",PLAYLIST_FILENAME);
        Audio149689_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }
    
    /**
     * Starts the loading indicator that blinks the current-time display, as done while paused.
     */
    void blinkCurrentTime() {
        if ( loadingIndicator != null ) {
            loadingIndicator.start();
        }
    }
    
    /**
     * Both icons follow the persisted modes rather than the playlist's own settings.
     */
    void updateModeIcons() {
        updateShuffleIcon(getPlaylistMode());
        updateRepeatIcon(getRepeatMode());
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * The lifecycle helper sees the back press before the activity finishes.
     */
    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
    
    /**
     * Play hands the playlist to the service and starts it at the current index, or 0 without a
     * playlist. Previous and next go to the service when it plays this playlist; otherwise they
     * only move the local playlist's current track and redraw the list, without starting playback.
     * Shuffle toggles between sequential and shuffle, and repeat cycles OFF, ONE_TRACK,
     * ALL_TRACKS, then OFF again, each with a toast.
     */
    @Override
    public void onClick(View v) {
        if ( v != null ) {
            int id = v.getId();
            if ( id == R.id.play ) {
                if ( audioService != null ) {
                    
                    audioService.setPlaylist(playlist);
                    audioService.saveState();
                    Intent intent = new Intent(
                        audioService.getPlayAction(),
                        null,
                        this,
                        audioService.getClass());
                    intent.putExtra("com.ralronix.kultumbulanramadhan.extra.TRACK_INDEX",(playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ralronix.kultumbulanramadhan.extra.PLAYER_TYPE",0);
                    startService(intent);
                }
            }
            else if ( id == R.id.pause ) {
                if ( audioService != null ) {
                    startService(new Intent(
                        audioService.getPauseAction(),
                        null,
                        this,
                        audioService.getClass()));                            
                }
            }
            else if ( id == R.id.stop ) {
                if ( audioService != null ) {
                    startService(new Intent(
                        audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass()));                            
                }
            }
            else if ( id == R.id.prev ) {
                if ( isServicePlayingPlaylist() ) {
                    startService(new Intent(
                        audioService.getPreviousAction(),
                        null,
                        this,
                        audioService.getClass()));
                }
                else if ( playlist != null ) { 
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if ( adapter != null ) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this,R.string.error_no_playlist,Toast.LENGTH_LONG).show();
                }
            }
            else if ( id == R.id.next ) {
                if ( isServicePlayingPlaylist() ) {
                    startService(new Intent(
                        audioService.getNextAction(),
                        null,
                        this,
                        audioService.getClass()));
                }
                else if ( playlist != null ) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if ( adapter != null ) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this,R.string.error_no_playlist,Toast.LENGTH_LONG).show();
                }
            }
            else if ( id == R.id.indicator_shuffle_box ) {
                PlayOrder playOrder = getPlaylistMode();
                if ( playOrder == PlayOrder.SEQUENTIAL ) {
                    playOrder = PlayOrder.SHUFFLE;
                    setPlaylistMode(playOrder,getString(R.string.audio_shuffle_is_on));
                }
                else {
                    playOrder = PlayOrder.SEQUENTIAL;
                    setPlaylistMode(playOrder,getString(R.string.audio_shuffle_is_off));
                }
            }
            else if ( id == R.id.indicator_repeat_box ) {
                RepeatMode repeatMode = getRepeatMode();
                switch ( repeatMode ) {
                case OFF:
                    repeatMode = RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode,getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    repeatMode = RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode,getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    repeatMode = RepeatMode.OFF;
                    setRepeatMode(repeatMode,getString(R.string.repeat_is_off));
                    break;
                default: break;
                }
            }
        }
    }

    /**
     * The item id carries the list position and the group id selects the action; Menu.NONE is 0,
     * so groups 1, 2, 3, 4 and 6 match the entries added in onCreateContextMenu. An id of -1 goes
     * straight to the superclass, which also handles any group not listed.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        
        boolean result = true;
        
        int selectedIndex = item.getItemId();
        if ( selectedIndex != -1 ) {
            
            // Positions from the menu are adapter positions, so the offset turns them into
            // playlist indices.
            selectedIndex += listOffset;           
            
            switch ( item.getGroupId() ) {
            case (Menu.NONE + 1):
                if ( ringtoneEnabled ) {
                    setAsRingtone(selectedIndex,RingtoneManager.TYPE_RINGTONE);
                }                
                break;
            case (Menu.NONE + 2):
                if ( notificationEnabled ) {
                    setAsRingtone(selectedIndex,RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case (Menu.NONE + 3):
                if ( alarmEnabled ) {
                    setAsRingtone(selectedIndex,RingtoneManager.TYPE_ALARM);
                }
                break;
            case (Menu.NONE + 4):
                if ( shareEnabled ) {
                    
                    Intent intent = null;
                    
                    if ( playlist != null ) {
                        AudioItem audioItem = playlist.getItem(selectedIndex);
                        if ( audioItem != null ) {
                            String desc = describeItem(audioItem);
                            if ( desc.length() == 0 ) {
                                desc = getString(R.string.listening_to,ActionBarHelper.getAppName(this,themeId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, desc);
                        }
                        else {
                            Toast.makeText(this,R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this,R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    
                    if ( intent != null ) {
                        startActivity(intent);
                    }
                }
                break;
            // Only records the track and shows the progress dialog; onPrepareDialog starts the
            // actual fetch.
            case (Menu.NONE + 6):
                if ( playlist != null ) {
                    AudioItem audioItem = playlist.getItem(selectedIndex);
                    if ( audioItem != null ) {
                        audioItem.getTrackType().isLiveStream();
                        trackInfoItem = audioItem;
                        showDialog(PREPARING_DIALOG);
                    }
                }
                break;
            // Downloads through the bound cache service when available, else through a DOWNLOAD
            // intent; group 11 asks for playback afterwards and group 12 does not. Items that are
            // not downloadable or are live streams are skipped.
            case (Menu.NONE + 11):
                if ( playlist != null ) {
                    AudioItem audioItem = playlist.getItem(selectedIndex);
                    if ( (audioItem != null) && audioItem.isDownloadable() ) {
                        if ( !audioItem.getTrackType().isLiveStream() ) {
                            if ( cacheService != null ) {
                                cacheService.download(audioItem.getUri(),false,true);
                            }
                            else {
                                Intent intent = new Intent(
                                    "com.ralronix.kultumbulanramadhan.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),AudioCacheService.class);
                                intent.putExtra("com.ralronix.kultumbulanramadhan.extra.FROM_URI",audioItem.getUri());
                                intent.putExtra("com.ralronix.kultumbulanramadhan.extra.AUTOPLAY",true);
                                startService(intent);                              
                            }
                        }
                    }
                }
                break;
            case (Menu.NONE + 12):
                if ( playlist != null ) {
                    AudioItem audioItem = playlist.getItem(selectedIndex);
                    if ( (audioItem != null) && audioItem.isDownloadable() ) {
                        if ( !audioItem.getTrackType().isLiveStream() ) {
                            if ( cacheService != null ) {
                                cacheService.download(audioItem.getUri(),false,false);
                            }
                            else {
                                Intent intent = new Intent(
                                    "com.ralronix.kultumbulanramadhan.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),AudioCacheService.class);
                                intent.putExtra("com.ralronix.kultumbulanramadhan.extra.FROM_URI",audioItem.getUri());
                                intent.putExtra("com.ralronix.kultumbulanramadhan.extra.AUTOPLAY",false);
                                startService(intent);                              
                            }
                        }
                    }
                }
                break;      
            // Cancelling needs the bound cache service; without it nothing happens.
            case (Menu.NONE + 13):
                if ( (playlist != null) && (cacheService != null) ) {
                    AudioItem audioItem = playlist.getItem(selectedIndex);
                    if ( audioItem != null ) {
                        cacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            case (Menu.NONE + 14):
                playTrack(selectedIndex);
                break;
            case (Menu.NONE + 15):
                playTrack(selectedIndex);
                break;
            // Pause, stop and restart act only when the chosen row is the current track of the
            // playlist the service holds.
            case (Menu.NONE + 16):
                if ( (audioService != null) && (playlist != null) ) {
                    boolean playListItem = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex);
                    if ( playListItem ) {
                        audioService.saveState();
                        audioService.setAutoPlay(false);
                        startService(new Intent(
                            audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass()));                        
                    }
                }
                break;
            case (Menu.NONE + 17):
                if ( (audioService != null) && (playlist != null) ) {
                    boolean playListItem = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex);
                    if ( playListItem ) {
                        audioService.saveState();
                        audioService.setAutoPlay(false);
                        startService(new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass()));                        
                    }
                }
                break;
            // For the current track, playback seeks to the start and the cached progress is set to
            // 0; for any other track only the cached progress is reset, which needs the cache
            // service. The list is redrawn when something changed.
            case (Menu.NONE + 18):
                if ( (audioService != null) && (playlist != null) ) {

                    boolean refresh = false;
                    boolean playListItem = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex);
                    if ( playListItem ) {
                        
                        audioService.saveState();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);                        
                        if ( cacheService != null ) {
                            cacheService.setProgress(playlist.getItemUri(selectedIndex),0);
                        }
                        refresh = true;
                    }
                    else {
                        if ( cacheService != null ) {
                            cacheService.setProgress(playlist.getItemUri(selectedIndex),0);
                            refresh = true;
                        }
                    }
                    if ( refresh ) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if ( adapter != null ) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the downloaded copy through the bound cache service or, when not bound,
            // through a DELETE intent.
            case (Menu.NONE + 19):
                if ( playlist != null ) {
                    AudioItem audioItem = playlist.getItem(selectedIndex);
                    if ( audioItem != null ) {
                        if ( cacheService != null ) {
                            cacheService.deleteDownload(audioItem.getUri());
                        }
                        else {
                            Intent intent = new Intent(
                                "com.ralronix.kultumbulanramadhan.AudioCache.action.DELETE",
                                null,
                                getApplicationContext(),AudioCacheService.class);
                            intent.putExtra("com.ralronix.kultumbulanramadhan.extra.FROM_URI",audioItem.getUri());
                            startService(intent);                             
                        }
                    }
                }
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
            }
            
        }
        else {
            result = super.onContextItemSelected(item);
        }
        
       return result;
    }
    
    /**
     * Sets up the controls, listeners, theme, action bar and background, restores saved state,
     * then chooses how the playlist is obtained: loaded through the manager when expandable, built
     * directly from resource arrays otherwise, or left to a manager already at work.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
       
        setContentView(R.layout.audio_list);
        
        ViewStub itemStub = (ViewStub)findViewById(R.id.music_controls);
        if ( itemStub != null ) {
            itemStub.setLayoutResource(R.layout.music_controls);
            // View.NO_ID (-1) makes the inflated controls keep the id from their own layout
            // instead of taking the stub's.
            itemStub.setInflatedId(-1);
            View itemView = itemStub.inflate();
            if ( itemView == null ) {
                itemStub.setVisibility(View.GONE);
            }
            else {
                TextView statusText = (TextView)itemView.findViewById(R.id.track_title);
                if ( statusText != null ) {
                    try {
                        // If the color cannot be parsed, the exception is caught and the default
                        // text color stays.
                        statusText.setTextColor(ColorParser.parse("#ecfc0d"));
                    }
                    catch ( IllegalArgumentException e ) {
                    }
                }
            }
        }
        
        if ( playButton == null ) {
            playButton=(ImageButton)findViewById(R.id.play);
        }
        if ( playButton != null ) {
            playButton.setOnClickListener(this);
        }
        if ( pauseButton == null ) {
            pauseButton=(ImageButton)findViewById(R.id.pause);
        }
        if ( pauseButton != null ) {
            pauseButton.setOnClickListener(this);
        }
        
        ImageButton prev = (ImageButton)findViewById(R.id.prev);
        if ( prev != null ) {
            prev.setOnClickListener(this);
        }
        ImageButton next = (ImageButton)findViewById(R.id.next);
        if ( next != null ) {
            next.setOnClickListener(this);
        }
        
        View v = findViewById(R.id.indicator_shuffle_box);
        if ( v != null ) {
            v.setOnClickListener(this);
        }

        v = findViewById(R.id.indicator_repeat_box);
        if ( v != null ) {
            v.setOnClickListener(this);
        }

        if ( themeId == -1 ) {
            themeId = ActionBarHelper.getThemeIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();        
        if ( actionBar != null ) {
            boolean upNavigation = homeAsUpDecider.shouldUseHomeAsUp(this,"list");
            ActionBarHelper.configure(actionBar,false,upNavigation);
            ActionBarHelper.applyTheme(this,actionBar,themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if ( backgroundImage != null ) {
            ImageHelper.loadImage(backgroundImage,getResources(),R.drawable.audio149689_background_image);
        }
        
        View frostingView = findViewById(R.id.background_frosting);
        if ( frostingView != null ) {
            // An ARGB value whose alpha byte 0x7F makes the frosting about half transparent over
            // the background image.
            frostingView.setBackgroundColor(0x7F333333);
        }
        
        // if possible, restore state
        boolean gettingTrackInfo = false;
        // Restores the track-info dialog fields, status text and menu flags written by
        // onSaveInstanceState.
        if ( savedInstanceState != null ) {

            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastTrackHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // Whether a fetch was pending or the info dialog was showing; it only changes the
            // maximum age passed to loadPlaylist.
            gettingTrackInfo = (trackInfoItem != null) || showingTrackInfo;
            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY",0);
            statusText = savedInstanceState.getString("StatusText");
            if ( statusText != null ) {
                setStatusText(statusText);
            }

            progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        freshStart = savedInstanceState == null;
        
        // When the manager is idle, an expandable playlist is loaded from its stored file with a
        // one-day maximum age, or 0 while track info was involved; a non-expandable playlist is
        // built from the resource arrays and shown at once.
        if ( !Audio149689_PlaylistManager.isLoadingOrExpanding(this) ) {
            
            playlistExpandable = Playlist.isExpandable(this,R.array.Audio149689_track_types,R.array.Audio149689_track_files);                
            if ( playlistExpandable ) {
                needRefreshAction = true;
                long maxAge = ((!showingTrackInfo) && (!gettingTrackInfo)) ? 86400000L : 0; 
                loadPlaylist(maxAge);
            }
            else {
                // the playlist is not expandable, so build it from the resource arrays
                playlist = new PlaylistBuilder(this)
                    .setFolder(PLAYLIST_NAME)
                    .addTracks(this,R.array.Audio149689_track_files,R.array.Audio149689_track_titles,R.array.Audio149689_track_descriptions,R.array.Audio149689_track_types)
                    .setExpandPolicy(PlaylistExpandPolicy.AUTOMATIC)
                    .setPlayOrder(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setActivityClassName(getClass().getName())
                    .build();
                refreshList(listView);
            }
        }
        else {
            // The manager is already busy, so its result will reach the receiver; expandability is
            // recomputed only on a fresh start because otherwise the saved state already carries
            // it.
            if ( savedInstanceState == null ) {
                playlistExpandable = Playlist.isExpandable(this,R.array.Audio149689_track_types,R.array.Audio149689_track_files);
                needRefreshAction = playlistExpandable;
            }
            if ( Audio149689_PlaylistManager.isExpanding(this) ) {
                showProgressIndicator();
            }
        }
        
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityLifecycleHelper.onCreate(this,(LinearLayout)findViewById(R.id.contentLayout));
        
        ScreenHelper.init(this);
    
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if ( display != null ) {
            rotation = display.getRotation();
        }
    }
    
    /**
     * Every entry uses the adapter position as its item id, and onContextItemSelected adds the
     * list offset back. The track-info entry needs a non-null item, the ringtone entry also needs
     * telephony, and no entries are added for an index outside the playlist.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        
        super.onCreateContextMenu(menu, v, menuInfo);
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        
        int itemIndex = info.position + listOffset;
        
        if ( (playlist != null) && playlist.isValidIndex(itemIndex) ) {
            
            AudioItem item = playlist.getItem(itemIndex);
            if ( item != null ) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6,info.position,0,R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            if ( ringtoneEnabled && hasTelephony() ) {
                menu.add(1,info.position,0,R.string.audio_context_menu_ringtone);
            }
            if ( notificationEnabled ) {
                menu.add(2,info.position,0,R.string.audio_context_menu_notification_sound);
            }
            if ( alarmEnabled ) {
                menu.add(3,info.position,0,R.string.audio_context_menu_alarm_sound);
            }
            if ( shareEnabled ) {
                menu.add(4,info.position,0,R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * Each dialog is created once per id and reused; onPrepareDialog refreshes its content every
     * time it is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case PREPARING_DIALOG:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new PlayerCancelListener(this));
            break;
        case ABOUT_DIALOG:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
        case TRACK_INFO_DIALOG:
            LayoutInflater inflater = LayoutInflater.from(this);
            infoView = inflater.inflate(R.layout.audio_track_info, null);
            AlertDialog.Builder infoBuilder =  new AlertDialog.Builder(this);
            infoBuilder.setTitle(R.string.track_info_dialog_title)
                .setView(infoView)
                .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
                .setOnCancelListener(new DismissFlagListener(this));
            AlertDialog infoDialog = infoBuilder.create();
            dialog = infoDialog;
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    
    /**
     * The share intent is built when the menu is created, so it reflects the track playing at that
     * moment. The refresh entry stays only when needRefreshAction is set, and a progress request
     * that arrived before the menu existed is applied now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        if ( shareMenuVisible ) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if ( shareItem != null ) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                if ( shareProvider != null ) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(buildShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
        
        if ( needRefreshAction ) {
            refreshItem = menu.findItem(R.id.refresh);
            if ( progressShowing ) {
                showProgressIndicator();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Cancels a running info fetch, drops the service reference and releases the background image
     * drawables.
     */
    @Override
    protected void onDestroy() {
        
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        if ( infoTask != null ) {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;
        
        audioService = null;
        if ( backgroundImage != null ) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    /**
     * Any click on a row with a non-negative playlist index starts that track.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;
        if ( index >= 0 ) {
            playTrack(index);
        }
        super.onListItemClick(l,v,position,id);
    }

    /**
     * The shuffle entries leave handled false, so ActionBarHelper and then the superclass also see
     * them. The repeat entries count as handled only when a playlist exists, and the current-track
     * entry only shows a toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        boolean handled = false;
                
        // Handle item selection
        int itemId = item.getItemId();
        if ( itemId == R.id.stop) {
            if ( audioService != null ) {
                startService(new Intent(
                    audioService.getStopAction(),
                    null,
                    this,audioService.getClass()));                            
            }
            handled = true;
        }
        else if ( itemId == R.id.refresh ) {
            savePlaylistState();
            expandPlaylist();
            handled = true;
        }
        else if ( itemId == R.id.share ) {
            
            Intent sendIntent = buildShareIntent();
            startActivity(sendIntent);               
            handled = true;
        }

        // shuffle mode
        else if ( itemId == R.id.shuffle_mode_on ) {
            setPlaylistMode(PlayOrder.SHUFFLE,null);
            handled = false;
        }
        else if ( itemId == R.id.shuffle_mode_off ) {
            setPlaylistMode(PlayOrder.SEQUENTIAL,null);
            handled = false;
        }

        // repeat mode
        else if ( itemId == R.id.repeat_mode_off ) {
            if ( playlist != null ) {
                setRepeatMode(RepeatMode.OFF,null);
                handled = true;
            }
            else {
                handled = false;
            }
        }
        else if ( itemId == R.id.repeat_mode_single ) {
            if ( playlist != null ) {
                setRepeatMode(RepeatMode.ONE_TRACK,null);
                handled = true;
            }
            else {
                handled = false;
            }
        }
        else if ( itemId == R.id.repeat_mode_all ) {
            if ( playlist != null ) {
                setRepeatMode(RepeatMode.ALL_TRACKS,null);
                handled = true;
            }
            else {
                handled = false;
            }
        }
        else if ( itemId == R.id.goto_current_track ) {
            Toast.makeText(this,R.string.no_current_track,Toast.LENGTH_LONG).show();
            handled = true;
        }

        if ( !handled ) {
            handled = ActionBarHelper.handleMenuItem(this,item);
        }

        return ( handled ) ? true : super.onOptionsItemSelected(item);
    }
    
    /**
     * Saves the list's scroll position and the player state every time the activity leaves the
     * foreground.
     */
    @Override
    protected void onPause() {
        
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        savePlaylistState();
        retainingConfig = false;
    }
    
    /**
     * For the info dialog, the title is shown with a fallback text, and each of artist, album,
     * year, stream status and description shows its heading, divider and text only when non-empty.
     * For the preparing dialog, the fetch for trackInfoItem starts here.
     */
    @Override
    protected void onPrepareDialog(int id,Dialog dialog) {
        
        super.onPrepareDialog(id,dialog);
        if ( id == TRACK_INFO_DIALOG ) {
            if ( showingTrackInfo && (infoView != null) ) {
                TextView textView = (TextView)infoView.findViewById(R.id.title_text);
                if ( textView != null ) {
                    if ( (infoTitle != null) && (infoTitle.length() > 0) ) {
                        textView.setText(infoTitle);
                    }
                    else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                View heading = infoView.findViewById(R.id.artist_heading);
                View line = infoView.findViewById(R.id.artist_line);
                textView = (TextView)infoView.findViewById(R.id.artist_text);
                if ( (infoArtist != null) && (infoArtist.length() > 0) ) {
                    if ( heading != null ) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if ( line != null ) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if ( textView != null ) {
                        textView.setText(infoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if ( heading != null ) {
                        heading.setVisibility(View.GONE);
                    }
                    if ( line != null ) {
                        line.setVisibility(View.GONE);
                    }
                    if ( textView != null ) {
                        textView.setVisibility(View.GONE);
                    }
                }
                
                heading = infoView.findViewById(R.id.album_heading);
                line = infoView.findViewById(R.id.album_line);
                textView = (TextView)infoView.findViewById(R.id.album_text);
                if ( (infoAlbum != null) && (infoAlbum.length() > 0) ) {
                    if ( heading != null ) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if ( line != null ) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if ( textView != null ) {
                        textView.setText(infoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if ( heading != null ) {
                        heading.setVisibility(View.GONE);
                    }
                    if ( line != null ) {
                        line.setVisibility(View.GONE);
                    }
                    if ( textView != null ) {
                        textView.setVisibility(View.GONE);
                    }
                }
                
                heading = infoView.findViewById(R.id.year_heading);
                line = infoView.findViewById(R.id.year_line);
                textView = (TextView)infoView.findViewById(R.id.year_text);
                if ( (infoYear != null) && (infoYear.length() > 0) ) {
                    if ( heading != null ) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if ( line != null ) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if ( textView != null ) {
                        textView.setText(infoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if ( heading != null ) {
                        heading.setVisibility(View.GONE);
                    }
                    if ( line != null ) {
                        line.setVisibility(View.GONE);
                    }
                    if ( textView != null ) {
                        textView.setVisibility(View.GONE);
                    }
                }
                
                heading = infoView.findViewById(R.id.shoutcast_heading);
                line = infoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)infoView.findViewById(R.id.shoutcast_text);
                if ( (infoShoutcast != null) && (infoShoutcast.length() > 0) ) {
                    if ( heading != null ) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if ( line != null ) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if ( textView != null ) {
                        textView.setText(infoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if ( heading != null ) {
                        heading.setVisibility(View.GONE);
                    }
                    if ( line != null ) {
                        line.setVisibility(View.GONE);
                    }
                    if ( textView != null ) {
                        textView.setVisibility(View.GONE);
                    }
                }
                
                heading = infoView.findViewById(R.id.description_heading);
                line = infoView.findViewById(R.id.description_line);
                textView = (TextView)infoView.findViewById(R.id.description_text);
                if ( (infoDescription != null) && (infoDescription.length() > 0) ) {
                    if ( heading != null ) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if ( line != null ) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if ( textView != null ) {
                        textView.setText(infoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)infoView.findViewById(R.id.scrollview);
                        if ( scrollView != null ) {
                            // Posted so the saved scroll offset is applied after the description
                            // text has been laid out.
                            scrollView.post(new PlayerScrollRunnable(this,scrollView));
                        }
                    }
                }
                else {
                    if ( heading != null ) {
                        heading.setVisibility(View.GONE);
                    }
                    if ( line != null ) {
                        line.setVisibility(View.GONE);
                    }
                    if ( textView != null ) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if ( id == PREPARING_DIALOG ) {
            // A live stream's metadata is fetched only when its URI differs from lastTrackHtml;
            // otherwise the empty result is posted at once. Assets are opened from the playlist
            // folder, so folder "F" and file "a.mp3" give "F/a.mp3", and an empty or null folder
            // uses the file name alone. Other tracks are read from their URI.
            final AudioItem target = trackInfoItem;
            if ( target != null ) {
                
                if ( target.getTrackType().isLiveStream() ) {
                    if ( hasTrackChanged(target.getUri()) ) {
                        trackInfoItem = target;
                        TrackLoadCallback callback = new TrackLoadCallback(this,target);
                        MetadataFetchTask metadataLoader = new MetadataFetchTask(callback);
                        infoTask = metadataLoader;
                        metadataLoader.execute(new String[]{ target.getUri() });
                    }
                    else {
                        postTrackInfo(target,LoadResult.empty());
                    }
                }
                else {
                    trackInfoItem = target;
                    final Audio149689TrackInfoCallback callback = new Audio149689TrackInfoCallback(this,target);
                    if ( target.isAsset() ) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        infoTask = assetTask;
                        try {
                            String fileName = target.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            String path = ((folder == null) || "".equals(folder)) ?
                                fileName :
                                folder + "/" + fileName;
                            assetTask.execute(new AssetFileDescriptor[]{ getAssets().openFd(path) });
                        }
                        catch ( IOException e ) {
                            // If the asset cannot be opened, the pending fetch is cleared and the
                            // dialog is handed the item without any fetched data.
                            e.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;
                            if ( handler != null ) {
                                handler.post(new ShowTrackInfoRunnable(this,target));
                            }
                        }
                    }
                    else {
                        StreamInfoTask streamTask = new StreamInfoTask(callback);
                        infoTask = streamTask;
                        streamTask.execute(new String[]{ target.getUri() });                    
                    }
                }
            }
            else {
                // With no target, a runnable reporting that the info cannot be obtained is posted.
                if ( handler != null ) {
                    handler.post(new UnableTrackInfoRunnable(this));
                }
            }
        }
    }

    /**
     * Checks the submenu entries that match the persisted modes each time the menu is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        
        // Shuffle mode:
        MenuItem groupItem = menu.findItem(R.id.shuffle_mode);
        if ( groupItem != null ) {
            SubMenu submenu = groupItem.getSubMenu();
            if ( submenu != null ) {

                int modeItemId = (getPlaylistMode() == PlayOrder.SEQUENTIAL) ?
                    R.id.shuffle_mode_off :
                    R.id.shuffle_mode_on;
                MenuItem modeItem = submenu.findItem(modeItemId);
                if ( modeItem != null ) {
                    modeItem.setChecked(true);
                }
            }
        }
        
        // Repeat mode:
        groupItem = menu.findItem(R.id.repeat_mode);
        if ( groupItem != null ) {
            SubMenu submenu = groupItem.getSubMenu();
            if ( submenu != null ) {
                
                int modeItemId = R.id.repeat_mode_off;
                RepeatMode mode = getRepeatMode();
                switch ( mode ) {
                case OFF:
                    modeItemId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    modeItemId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    modeItemId = R.id.repeat_mode_all;
                    break;
                default: modeItemId = R.id.repeat_mode_off;
                break;
                }
                MenuItem modeItem = submenu.findItem(modeItemId);
                if ( modeItem != null ) {
                    modeItem.setChecked(true);
                }
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * For an expandable playlist, the manager's status decides the resync: an expanded playlist is
     * expanded again, a saved one is loaded with the one-day maximum age, and any other status
     * does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if ( playlistExpandable ) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Audio149689_PlaylistManager.getStatus(this);
            if ( status == PlaylistStatus.EXPANDED ) {
                expandPlaylist();
            }
            else if ( status == PlaylistStatus.SAVED ) {
                loadPlaylist(86400000L);
            }
        }
    }
    
    /**
     * The list state is only stored here and applied in onResume.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if ( listState != null ) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    /**
     * Marks that the activity is being recreated for a configuration change; onPause clears the
     * mark.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * The keys written here are the ones onCreate reads, so a key renamed on one side must be
     * renamed on the other. The scroll offset is taken only while the info dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState",listState);
        
        if ( trackInfoItem != null ) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastTrackHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if ( showingTrackInfo ) {
            if ( infoView != null ) {
                View v = infoView.findViewById(R.id.scrollview);
                if ( v != null ) {
                    infoScrollY = v.getScrollY();
                    outState.putInt("TrackInfoScrollY",infoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle",infoTitle);
        outState.putString("TrackInfoAlbum",infoAlbum);
        outState.putString("TrackInfoArtist",infoArtist);
        outState.putString("TrackInfoYear",infoYear);
        outState.putString("TrackInfoShoutcast",infoShoutcast);
        outState.putString("TrackInfoDescription",infoDescription);
        outState.putBoolean("StartProgressWhenActionReady",progressShowing);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    
    /**
     * Binds the audio and cache services together when neither a bind nor a request is
     * outstanding, registers each receiver once, and refreshes the seek bar.
     */
    @Override
    protected void onStart() {
        
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(),themeId);
        playerType = PodcastPreferences.getPlaybackMode(this);
        if ( !serviceBound && !bindRequested ) {
            bindRequested = true;
            Intent intent = new Intent("com.ralronix.kultumbulanramadhan.audio.action.START",null,this,AudioService.class);
            intent.putExtra("com.ralronix.kultumbulanramadhan.extra.PLAYER_TYPE",0);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            // The cache service is bound under the same guard, so onStop can unbind both
            // connections together.
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if ( audioServiceReceiver == null ) {
            IntentFilter filter = new IntentFilter("com.ralronix.kultumbulanramadhan.broadcast.STATE_CHANGED");
            filter.addAction("com.ralronix.kultumbulanramadhan.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ralronix.kultumbulanramadhan.broadcast.POSITION_CHANGED");
            filter.addAction("com.ralronix.kultumbulanramadhan.broadcast.TRACK_CHANGED");
            filter.addAction("com.ralronix.kultumbulanramadhan.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if ( audioServiceReceiver != null ) {
                registerReceiver(audioServiceReceiver,filter);
            }
        }
        if ( ringtoneReceiver == null ) {
            IntentFilter filter = new IntentFilter("com.ralronix.kultumbulanramadhan.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ralronix.kultumbulanramadhan.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if ( ringtoneReceiver != null ) {
                registerReceiver(ringtoneReceiver,filter);
            }
        }
        if ( playlistReceiver == null ) {
            IntentFilter filter = new IntentFilter("com.ralronix.kultumbulanramadhan.Audio149689.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ralronix.kultumbulanramadhan.Audio149689.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ralronix.kultumbulanramadhan.Audio149689.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ralronix.kultumbulanramadhan.Audio149689.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ralronix.kultumbulanramadhan.Audio149689.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if ( playlistReceiver != null ) {
                registerReceiver(playlistReceiver,filter);
            }
        }
        updateSeekBar();
    }
    
    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
     * the cache task, unbinds both services, unregisters the receivers and clears cached views and
     * the progress indicator.
     */
    @Override
    protected void onStop() {
        
        super.onStop();
        if ( playlistExpandable && !Audio149689_PlaylistManager.isSavingOrExpanding(this) ) {
            savePlaylist();
        }
        if ( cacheUpdateTask != null ) {
            cacheUpdateTask.cancel(true);
            cacheUpdateTask = null;
        }
        if ( serviceBound || bindRequested ) {
            unbindService(serviceConnection);
            unbindService(cacheConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if ( audioServiceReceiver != null ) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if ( ringtoneReceiver != null ) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if ( playlistReceiver != null ) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cleared so onStart and the next updates find these views again.
        trackTitleView = null;
        seekBar = null;
        hideProgressIndicator();
        ActivityLifecycleHelper.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
    }
}
