/*
 * Shows a playlist of audio tracks with playback controls and drives the playback and download
 * services from it. onStart binds AudioService and AudioCacheService and registers receivers for
 * player, ringtone and playlist-manager broadcasts; onStop saves an expandable playlist, unbinds
 * and unregisters, so service calls here only take effect between those two callbacks. The
 * playlist is either built at once from resource arrays in onCreate or requested from
 * Audio149566_PlaylistManager, whose answer arrives later by broadcast; updatePlaylistView then
 * binds it to the list and may start the first track. Shuffle and repeat choices are persisted as
 * enum names in shared preferences and pushed to both the activity's playlist and the service's.
 * Track info uses two managed dialogs: dialog 3 shows progress while a loader runs, and dialog 2
 * displays whatever setTrackInfo has put into the trackInfo fields.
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
import android.widget.ListAdapter;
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

public class Audio149566 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Named preference file holding the shuffle and repeat modes; the list scroll position and
     * player state go instead to the activity's own getPreferences(0) file, written by
     * saveListPosition.
     */
    private static final String PREFS_NAME = "com.ralronix.kultumbulanramadhan.AudioActivity";
    private static final String PREFERENCE_REPEAT_MODE = "REPEAT_MODE";
    private static final String PREFERENCE_PLAYLIST_MODE = "PLAYLIST_MODE";
    /**
     * File name given to the playlist manager for load, save and expand requests, so all three act
     * on the same stored playlist.
     */
    private static final String PLAYLIST_FILENAME = "Audio149566_playlist.json";

    private static boolean sTrackInfoPending = true;

    /**
     * Shared by all instances; onCreate asks it whether the action bar home button acts as up for
     * the "list" screen.
     */
    private static HomeAsUpDecider homeAsUpDecider = new HomeAsUpDecider();

    /**
     * The playlist shown in the list. It is null until it is built or the playlist manager
     * answers, so each use is null-checked; the service holds its own playlist reference, which
     * the play paths replace with this one.
     */
    Playlist playlist;
    private PlaybackMode sourceType = PlaybackMode.STREAM;

    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private Toast toast = null;
    String statusText;

    /**
     * serviceConnected marks a live connection and serviceBindRequested a bind in flight. onStart
     * binds only when both are false, and onStop unbinds when either is true and then clears both.
     */
    boolean serviceConnected = false;
    private boolean serviceBindRequested = false;

    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;

    PendingOperation shareTask;
    boolean showTimeOnNextBlink = false;

    /**
     * Created with the activity on the main thread, so posted runnables run there; track info
     * results, fallbacks and the no-item case are delivered through it.
     */
    private final Handler uiHandler = new Handler();

    private int displayRotation = -1;

    private static final String ACTION_LOAD_PLAYLIST = "com.ralronix.kultumbulanramadhan.Audio149566.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND_PLAYLIST = "com.ralronix.kultumbulanramadhan.Audio149566.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE_PLAYLIST = "com.ralronix.kultumbulanramadhan.Audio149566.PlaylistManager.action.SAVE";

    private static final String ACTION_START_AUDIO = "com.ralronix.kultumbulanramadhan.audio.action.START";

    /**
     * Null until a bind has delivered the service and again after onDestroy. Every use is
     * null-checked: while null the play, pause and stop controls do nothing and updateSeekBar
     * leaves the seek bar disabled.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;

    /**
     * Each receiver is non-null exactly while registered: onStart creates and registers it, onStop
     * unregisters it and sets the field back to null.
     */
    private Audio149566AudioServiceReceiver audioServiceReceiver;
    private Audio149566PlaylistManagerReceiver playlistManagerReceiver;
    private Audio149566SetRingtoneReceiver ringtoneReceiver;

    /**
     * Both connections are bound in onStart and unbound together in onStop; playTrack may also
     * bind playbackConnection when no connection is up.
     */
    private ServiceConnection playbackConnection = new PlaybackServiceConnection(this);
    private ServiceConnection cacheConnection = new Audio149566CacheConnection(this);

    /**
     * Blinks the current time label through the blink runnable; blinkCurrentTime starts it and
     * showCurrentTime stops it.
     */
    LoadingIndicator loadingIndicator = new LoadingIndicator(
            new Audio149566BlinkRunnable(this));

    /**
     * Theme index read once in onCreate, with -1 meaning not read yet; it sets the action bar
     * theme and supplies the app name used in fallback share text.
     */
    int lastDisplayIndex = -1;

    /**
     * The action bar refresh entry, kept only when needRefreshAction is set. refreshInProgress
     * records that a spinner was asked for before this item existed, so onCreateOptionsMenu can
     * apply it later.
     */
    private MenuItem refreshMenuItem = null;
    private boolean refreshInProgress = false;
    private boolean needRefreshAction = false;

    /**
     * True when the resource track arrays describe a playlist that the playlist manager must
     * expand instead of one built directly; it decides loading in onCreate, reloading in onRestart
     * and saving in onStop.
     */
    private boolean playlistExpandable = false;
    /**
     * True only when the activity started without saved state; updatePlaylistView clears it after
     * its single autoplay check.
     */
    boolean firstLoad;

    private boolean retainingConfig = false;

    boolean serviceBound = false;
    /**
     * Added to list positions to get playlist indexes, both when building context menu entries and
     * when handling them or list clicks.
     */
    private int listOffset = 0;

    /**
     * Track info dialog state. These strings are what onPrepareDialog shows in dialog 2, and they
     * are saved and restored across recreation together with the dialog's scroll position.
     */
    boolean showingTrackInfo = false;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Item whose info is being fetched, saved as GettingTrackInfo while set and cleared by
     * showTrackInfo; trackInfoLoader is the running fetch, cancelled in onDestroy.
     */
    AudioItem pendingTrackItem;
    TrackInfoTask trackInfoLoader;
    /**
     * URI compared by isNewTrack: a live stream whose URI equals it is shown without fetching
     * metadata. It is saved and restored under the key LastBad7Html.
     */
    volatile String lastBadHtml;

    /**
     * List scroll state taken in onRestoreInstanceState and applied once in onResume, then
     * cleared.
     */
    private Parcelable savedListState;
    private AsyncTask trackInfoTask;
    private View trackInfoView;

    /**
     * Builds the share text for one item: the title, then a parenthesised list of whichever of
     * artist, album and year are non-empty, then the URI when hasShareableUri is true. Example:
     * title T, artist A, album B and no year give "T (A, B)". Without a title only the URI is
     * used, or an empty label when that is empty too. A null item also yields an empty label, and
     * the label is always wrapped in the listening_to format before it is returned.
     */
    private String buildTrackLabel(AudioItem item) {
        String label = "";
        if (item != null) {
            label = item.getTitle();
            if (label != null && label.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    label += " (";
                    if (hasArtist) {
                        label += artist;
                        if (hasAlbum) {
                            label += ", " + album;
                        }
                        if (hasYear) {
                            label += ", " + year;
                        }
                    } else if (hasAlbum) {
                        label += album;
                        if (hasYear) {
                            label += ", " + year;
                        }
                    } else if (hasYear) {
                        label += year;
                    }
                    label += ")";
                }
                // This branch only runs with a non-empty title, so the URI is always appended
                // after a separating space.
                if (item.hasShareableUri()) {
                    if (label.length() > 0) {
                        label += " ";
                    }
                    label += item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    label = item.getUri();
                } else {
                    label = "";
                }
            }
        }
        return getString(R.string.listening_to, label);
    }

    /**
     * Hands the item to SetRingtoneService. type must be a RingtoneManager type that
     * ringtoneTypeName accepts.
     * The checks run in order, and each failure shows a long toast and
     * stops: storage not mounted, no playlist, invalid index or null item, live stream, ringtone
     * on a device without telephony. The outcome comes back as a broadcast to SetRingtoneReceiver.
     */
    private void setAsRingtone(int index, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG)
                                .show();
                        return;
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ralronix.kultumbulanramadhan.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.ralronix.kultumbulanramadhan.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.ralronix.kultumbulanramadhan.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                        return;
                    }
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                        .show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this,
                getString(R.string.unable_to_set_no_external_storage,
                        ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
    }

    /**
     * Asks the playlist manager service to load the stored playlist file, passing maxAgeMillis as
     * its age limit; onCreate passes 0 while restoring track info and one day otherwise. The
     * answer comes back as a playlist-manager broadcast, handled by the receiver registered in
     * onStart.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, this, Audio149566_PlaylistManager.class);
        intent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Binds the current playlist to the list, creating the adapter on the first call and swapping
     * its playlist on later calls, then restores the scroll position saved by saveListPosition. On
     * the first load of a freshly created activity it may also start track 0 through playTrack.
     */
    void updatePlaylistView(ListView listView) {
        if (listView != null) {
            ListAdapter adapter = getListAdapter();
            if (adapter == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio149566));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            // listIndex and listTop come from saveListPosition; with nothing saved both default to
            // 0, the top of the list.
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // The autoplay check needs both playlists. While the service is not bound yet this
            // returns before clearing firstLoad, so a later call after binding still gets its one
            // chance.
            if (!firstLoad || playlist == null || audioService == null) {
                return;
            }
            boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
            // Autoplay when the service always wants it, or when it wants new playlists and the
            // one it holds is not this one.
            if (audioService.shouldAlwaysAutoPlay() || (audioService.shouldPlayNewPlaylist() && !isSame)) {
                playTrack(0);
            }
            firstLoad = false;
        }
    }

    // Fills the track info fields from a stream metadata result, or from the item alone.
    void setTrackInfo(AudioItem item, LoadResult result) {
        // LoadResult.empty() is compared by identity and handled like null: only the item's own
        // title is shown and the stream status section stays empty.
        if (result != null && result != LoadResult.empty()) {
            String separator = System.getProperty("line.separator");
            if (result.getSongTitle().length() > 0) {
                // The stream's current song follows the item title after a blank line: title,
                // separator, separator, song title.
                trackInfoTitle = item.getTitle() + separator + separator + result.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Status 0 reads as offline and any other value as online; the listener counts and
            // bitrate follow, one per line.
            trackInfoShoutcast = new StringBuilder()
                    .append(result.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(result.getCurrentListeners()),
                            Integer.valueOf(result.getUniqueListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(result.getPeakListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(result.getMaxListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(result.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are cleared for every result, so onPrepareDialog hides those
        // three sections whenever this method filled the fields.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Takes a loader's result. It clears the loader and pending item at once, so a later
     * onSaveInstanceState no longer stores GettingTrackInfo, and defers the display to the UI
     * handler's queue.
     */
    void showTrackInfo(AudioItem item, LoadResult result) {
        trackInfoLoader = null;
        pendingTrackItem = null;
        if (uiHandler != null) {
            uiHandler.post(new Audio149566ShowTrackInfoRunnable(this, item, result));
        }
    }

    /**
     * Any order other than SHUFFLE shows the shuffle-off icon; a missing indicator view is
     * skipped.
     */
    private void updateShuffleIndicator(PlayOrder mode) {
        ImageView shuffleBox = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleBox != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleBox.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    return;
                case SHUFFLE:
                    shuffleBox.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    return;
                default:
                    shuffleBox.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    return;
            }
        }
    }

    /**
     * Applies a play order to both playlists, persists it and optionally shows a toast. The local
     * playlist is reshuffled every time SHUFFLE is chosen, even if it was already shuffled.
     */
    private void setPlaylistMode(PlayOrder mode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(mode);
            // The service's playlist is reshuffled only when hasSameOrder says its order differs
            // from the local one, or when there is no local playlist to compare with.
            if (mode == PlayOrder.SHUFFLE
                    && (playlist != null ? !servicePlaylist.hasSameOrder(playlist)
                            : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored as the enum name; getPlaylistMode reads it back with valueOf, so the
                // stored text must stay a PlayOrder constant name.
                editor.putString(PREFERENCE_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }
        // Menu selections pass null and get no toast; the indicator tap passes a message.
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatBox = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatBox != null) {
            switch (mode) {
                case OFF:
                    repeatBox.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    return;
                case ONE_TRACK:
                    repeatBox.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    return;
                case ALL_TRACKS:
                    repeatBox.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    return;
                default:
                    repeatBox.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    return;
            }
        }
    }

    /**
     * Same steps as setPlaylistMode, except that the service takes the repeat mode directly
     * instead of through its playlist, and nothing is shuffled.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFERENCE_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Shows exactly one of play and pause, looking both up on first use. Pause appears only when
     * the caller reports a playing state and the service holds this activity's playlist; a service
     * playing some other playlist leaves play visible.
     */
    void updatePlayPauseButtons(boolean isStartOperation) {
        boolean isPlaying = isStartOperation && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service gives for that URI.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Null is never new. Any other URI is new unless it equals lastBadHtml, so a null lastBadHtml
     * makes every non-null URI new.
     */
    boolean isNewTrack(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Starts the track at index through the service. The item is read from the list adapter, so
     * updatePlaylistView must have set the adapter first. The service gets this playlist, saves
     * its state and has autoplay turned off before it receives the play intent carrying
     * TRACK_INDEX.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // A null item or an unbound service leaves only the local current index changed.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.saveState();
                audioService.setAutoPlay(false);
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                playIntent.putExtra("com.ralronix.kultumbulanramadhan.extra.TRACK_INDEX", index);
                startService(playIntent);
                // Clearing the cached title view makes the next updateSeekBar look it up again and
                // rewrite the now-playing text, since updateSeekBar sets the title only while this
                // field is null.
                trackTitleView = null;
                // With no connection up yet, bind with flag 1, Context.BIND_AUTO_CREATE, and
                // return; the seek bar is refreshed here only when already connected.
                if (!serviceConnected) {
                    serviceBindRequested = true;
                    bindService(playIntent, playbackConnection, 1);
                    return;
                }
                updateSeekBar();
            }
        }
    }

    // Hands a freshly loaded playlist to the service, keeping the service's current track selected.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.resetComparison();
                // When the service already holds the activity's own playlist, index reconciliation
                // is skipped and the new playlist is handed over directly.
                if (!servicePlaylist.equals((Object) playlist)) {
                    // A service playing a different playlist is left alone: nothing is handed over
                    // and its state is not saved.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Keep the service's index while it still points at the item being played;
                    // otherwise search the new playlist for that item, first by item and then by
                    // URI. Example: the service's index 2 no longer matches its current item X and
                    // the new playlist has X at 5, so index becomes 5; with no current item, index
                    // is -1 and no index is set.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied whenever the service had a playlist, whichever branch
                // ran above.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.saveState();
        }
    }

    /**
     * True when the service is bound and holds a playlist that isSamePlaylist matches with this
     * one; the transport buttons, seek bar and play/pause display depend on it.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * One Toast is reused so a new message replaces the text being shown instead of queuing
     * another toast; null or empty messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Maps TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM to the ringtone, notification and
     * alarm names. Any other value throws IllegalArgumentException, so callers must pass only these.
     */
    private String ringtoneTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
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

    /**
     * Looks up the total-time label on first use and keeps it; a missing view is skipped.
     */
    private void setTotalTime(String totalText) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalText);
        }
    }

    final void setCurrentTime(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * Stops the blinking and shows the time label. Does nothing until setCurrentTime has looked
     * up currentTimeView, because the label is made visible when the indicator stops.
     */
    void showCurrentTime() {
        if (loadingIndicator != null && currentTimeView != null) {
            loadingIndicator.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /** Blinks the time label, as while paused. */
    void blinkCurrentTime() {
        if (loadingIndicator != null) {
            loadingIndicator.start();
        }
    }

    /**
     * Puts the seek bar at 0 and the time label at 0:00, looking the seek bar up again when onStop
     * has cleared it.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Both icons follow the persisted modes, not the playlists.
     */
    void updateModeIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Dispatches the transport buttons and the two mode indicators. Play, pause and stop go to the
     * service as intents and do nothing while it is unbound; previous and next drive the service
     * only when it holds this playlist, and otherwise move the local playlist's cursor and redraw
     * the list.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The service receives this playlist before every play, so play always applies
                    // to the list shown here.
                    audioService.setPlaylist(playlist);
                    audioService.saveState();
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    // Plays the local current index, or index 0 without a playlist; PLAYER_TYPE 0
                    // matches the value onStart sends when binding.
                    playIntent.putExtra("com.ralronix.kultumbulanramadhan.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.ralronix.kultumbulanramadhan.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    // Without the service the move is only local, so the adapter is told to redraw
                    // its rows.
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The shuffle box toggles between the two orders; any order other than SEQUENTIAL
                // switches to SEQUENTIAL.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, so three taps
                // restore the starting mode.
                switch (getRepeatMode()) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        return;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        return;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Item id -1 and unknown group ids go to the superclass. Group 3 sets TYPE_ALARM: group ids number
     * the menu entries, while the types follow ringtoneTypeName. Groups 1 to 4 and 6 are added by
     * onCreateContextMenu.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;
        int itemId = item.getItemId();
        if (itemId != -1) {
            // The group id selects the action, the item id carries the list position.
            int index = listOffset + itemId;
            AudioItem audioItem;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        // Share text comes from buildTrackLabel for the chosen row, with the app
                        // name as fallback; a missing playlist or item shows an error toast and
                        // starts nothing.
                        Intent shareTextIntent = null;
                        if (playlist != null) {
                            audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String trackLabel = buildTrackLabel(audioItem);
                                if (trackLabel.length() == 0) {
                                    trackLabel = getString(R.string.listening_to,
                                            ActionBarHelper.getAppName(this, lastDisplayIndex));
                                }
                                shareTextIntent = new Intent("android.intent.action.SEND");
                                shareTextIntent.setType("text/plain");
                                shareTextIntent.putExtra("android.intent.extra.TEXT", trackLabel);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (shareTextIntent != null) {
                            startActivity(shareTextIntent);
                            break;
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // Records the item and opens dialog 3, whose onPrepareDialog starts
                            // the loader that suits it.
                            pendingTrackItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        // Downloads apply only to downloadable items that are not live streams.
                        // With the cache service bound the call goes straight to it; otherwise an
                        // intent starts AudioCacheService for the same URI. Group 11 asks for
                        // autoplay after download and group 12 does not.
                        if (!(audioItem == null || !audioItem.isDownloadable() || audioItem.getTrackType().isLiveStream())) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                                break;
                            }
                            Intent downloadIntent = new Intent("com.ralronix.kultumbulanramadhan.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            downloadIntent.putExtra("com.ralronix.kultumbulanramadhan.extra.FROM_URI",
                                    audioItem.getUri());
                            downloadIntent.putExtra("com.ralronix.kultumbulanramadhan.extra.AUTOPLAY", true);
                            startService(downloadIntent);
                            break;
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        if (!(audioItem == null || !audioItem.isDownloadable() || audioItem.getTrackType().isLiveStream())) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                                break;
                            }
                            Intent downloadIntent2 = new Intent("com.ralronix.kultumbulanramadhan.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            downloadIntent2.putExtra("com.ralronix.kultumbulanramadhan.extra.FROM_URI",
                                    audioItem.getUri());
                            downloadIntent2.putExtra("com.ralronix.kultumbulanramadhan.extra.AUTOPLAY", false);
                            startService(downloadIntent2);
                            break;
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs both a playlist and the bound cache service; without either
                    // the entry does nothing.
                    if (!(playlist == null || audioCacheService == null)) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both play the chosen row.
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                case 16:
                    // Pause and stop apply only while the service holds this playlist and the
                    // row is its current track; otherwise the entry does nothing.
                    if (audioService != null && playlist != null &&
                            (playlist.isSamePlaylist(audioService.getPlaylist())
                                    && playlist.isCurrentIndex(index))) {
                        audioService.saveState();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null &&
                            (playlist.isSamePlaylist(audioService.getPlaylist())
                                    && playlist.isCurrentIndex(index))) {
                        audioService.saveState();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass()));
                    }
                    break;
                case 18:
                    // Rewind: for the row the service is playing it seeks to 0 and resets the
                    // cache service's progress for that URI; for any other row it only resets that
                    // progress, which needs the cache service. The list redraws only when
                    // something was reset.
                    if (audioService != null && playlist != null) {
                        boolean needsRefresh = false;

                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index)) {
                            audioService.saveState();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                            needsRefresh = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            needsRefresh = true;
                        }
                        if (needsRefresh) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // Deleting goes to the bound cache service, or to an intent for
                            // AudioCacheService when it is unbound.
                            if (audioCacheService != null) {
                                audioCacheService.deleteDownload(audioItem.getUri());
                                break;
                            }
                            Intent deleteIntent = new Intent("com.ralronix.kultumbulanramadhan.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            deleteIntent.putExtra("com.ralronix.kultumbulanramadhan.extra.FROM_URI",
                                    audioItem.getUri());
                            startService(deleteIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Keeps the text in statusText, which is saved as StatusText and reapplied in onCreate, even
     * when the view is missing.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * The persisted name is the first source, defaulting to OFF when none is stored. The playlist,
     * service and OFF fallbacks are reached only when getSharedPreferences returns null, because
     * valueOf either returns a constant or throws.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs.getString(PREFERENCE_REPEAT_MODE, RepeatMode.OFF
                    .name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same lookup as getRepeatMode for the play order, defaulting to SEQUENTIAL when nothing is
     * stored.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder mode = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null) {
            mode = PlayOrder.valueOf(prefs.getString(PREFERENCE_PLAYLIST_MODE,
                    PlayOrder.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlayOrder();
            } else if (audioService != null) {
                mode = audioService.getPlayOrder();
            } else {
                mode = PlayOrder.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Builds the screen, restores saved state and gets a playlist one of three ways: wait for a
     * load already running in the playlist manager, request a load for an expandable playlist, or
     * build it directly from the resource arrays.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id of their own layout root.
            stub.setInflatedId(-1);
            View controlsView = stub.inflate();
            if (controlsView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView) controlsView.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    // A color string the parser rejects leaves the default text color.
                    try {
                        trackTitleView.setTextColor(ColorParser.parse("#07e5f5"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View indicator = findViewById(R.id.indicator_shuffle_box);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }
        indicator = findViewById(R.id.indicator_repeat_box);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }
        // Read only once; -1 means not read yet.
        if (lastDisplayIndex == -1) {
            lastDisplayIndex = ActionBarHelper.getThemeIndex((Context) this);
        }
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            ActionBarHelper.configure(supportActionBar, false, homeAsUpDecider
                    .shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, supportActionBar, lastDisplayIndex);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        this.backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageHelper.loadImage(this.backgroundImage, getResources(),
                     R.drawable.audio149566_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }
        boolean gettingInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) savedInstanceState
                    .getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                gettingInfo = true;
            }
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
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // True only for a fresh start; updatePlaylistView uses it for its one autoplay decision.
        firstLoad = savedInstanceState == null;
        // A load already running in the manager is not started again; its result arrives through
        // the playlist-manager receiver. Expandability is recomputed only on a fresh start, since
        // a restored bundle already holds it, and the refresh spinner is requested if the running
        // job is an expansion.
        if (Audio149566_PlaylistManager.isLoading(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio149566_track_types,
                        R.array.Audio149566_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio149566_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio149566_track_types,
                    R.array.Audio149566_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A saved playlist younger than one day is reused unless track info is being restored.
                loadPlaylist((showingTrackInfo || gettingInfo) ? 0L : 86400000L);
            } else {
                // Non-expandable tracks are built here synchronously from the files, titles,
                // descriptions and types arrays with the persisted modes, and shown at once.
                playlist = new PlaylistBuilder(this)
                                      .setFolder("Audio149566/playlist_615184_611519_149566")
                                       .addTracks(this,
                                                     R.array.Audio149566_track_files,
                                                     R.array.Audio149566_track_titles,
                                                     R.array.Audio149566_track_descriptions,
                                                     R.array.Audio149566_track_types)
                        .setExpandPolicy(PlaylistExpandPolicy.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setActivityClassName(getClass().getName())
                        .build();
                updatePlaylistView(listView);
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.init(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu for a row. Each entry's group id names the action and its item id
     * is the row's list position, to which onContextItemSelected adds listOffset. Rows outside the
     * playlist get no entries of their own.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = adapterInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, adapterInfo.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony as hasTelephony reports it; notification,
            // alarm and share need only their flags.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, adapterInfo.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, adapterInfo.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, adapterInfo.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates the managed dialogs: 0 about, 2 track info, 3 progress while fetching track info.
     * Android calls this once per id and onPrepareDialog before every showing, so content that
     * changes is filled in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case 2:
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Audio149566TrackInfoDismissListener(this))
                        .setOnCancelListener(new Audio149566TrackInfoDismissListener(this))
                        .create();
                break;
            case 3:
                ProgressDialog dlg = new ProgressDialog(this);
                dialog = dlg;
                dlg.setMessage(getString(R.string.getting_track_info));
                dlg.setIndeterminate(true);
                dlg.setOnCancelListener(new PendingInfoCancelListener(this));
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
        // The share provider gets its intent when the menu is created, so its text reflects the
        // track playing at that moment; sharing history is kept in share_history.xml.
        if (shareActionEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item survives only for expandable playlists. If showRefreshProgress ran
        // before the menu existed, refreshInProgress is still true and the spinner is applied now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * With a current service track, the text is the service's now-playing text, unless empty or
     * equal to the no_track string, plus a shareable URI; otherwise it is buildTrackLabel of the
     * local current item. If both give nothing, the app name is shared instead.
     */
    private Intent createShareIntent() {
        String trackLabel = "";
        if (audioService == null
                || !audioService.hasCurrentTrack()) {
            if (!(playlist == null || playlist.getCurrentIndex() == -1)) {
                trackLabel = buildTrackLabel(playlist.getCurrentItem());
            }
        } else {
            String trackTitle = audioService.getNowPlayingText();
            if (!(trackTitle == null ||
                    trackTitle.length() <= 0 ||
                    trackTitle.equals(getString(R.string.no_track)))) {
                trackLabel = getString(R.string.listening_to, trackTitle);
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.hasShareableUri()) {
                if (trackLabel.length() > 0) {
                    trackLabel = trackLabel + " ";
                }
                trackLabel = trackLabel + currentItem.getUri();
            }
        }
        if (trackLabel.length() == 0) {
            trackLabel = getString(R.string.listening_to,
                    ActionBarHelper.getAppName(this, lastDisplayIndex));
        }
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", trackLabel);
        return shareIntent;
    }

    /**
     * Phone type 0 is TelephonyManager.PHONE_TYPE_NONE, so only that value counts as no telephony;
     * a missing TelephonyManager is treated as having telephony.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != 0;
    }

    /**
     * Cancels a running track info fetch and releases the service, the pending item and the
     * background image drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService audioService = this.audioService;
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        pendingTrackItem = null;
        this.audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * List positions are shifted by listOffset; a negative result is ignored.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Shows the spinner in the refresh item if it exists; otherwise records the request in
     * refreshInProgress for onCreateOptionsMenu. The flag is false after a spinner is applied, so
     * it marks a pending request rather than a running refresh.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
            return;
        }
        refreshInProgress = true;
    }

    /**
     * Clears both the spinner and any pending spinner request.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Items that set handled go no further; the rest are offered to ActionBarHelper and then to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first so updatePlaylistView can return to it when
                // the expanded playlist is shown.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            // The shuffle entries change the mode but still report unhandled, so ActionBarHelper
            // and the superclass also see them.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                // Repeat entries change the mode only when a playlist exists; otherwise they
                // report unhandled.
                handled = true;
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return (handled || ActionBarHelper.handleMenuItem(this, item)) ? true : super.onOptionsItemSelected(item);
    }

    /**
     * The list position is saved on every pause so updatePlaylistView can restore it.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Fills dialog 2 from the track info fields and, for dialog 3, starts the loader that suits
     * pendingTrackItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Each section of dialog 2 is hidden together with its heading and divider when its
            // text is null or empty; an empty title shows the no-title text instead.
            if (showingTrackInfo && trackInfoView != null) {
                ScrollView scrollView;
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                        textView.setText(getString(R.string.track_has_no_title));
                    } else {
                        textView.setText(trackInfoTitle);
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // Audio149566ScrollRestoreRunnable is posted on the scroll view so it runs
                        // only after the new text has been laid out.
                        scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Audio149566ScrollRestoreRunnable(this, scrollView));
                        }
                    }
                }
            }
        } else if (id == 3) {
            AudioItem item = pendingTrackItem;
            if (item != null) {
                // Live streams fetch stream metadata unless the URI matches lastBadHtml, in which
                // case the item is shown with an empty result and nothing is fetched.
                if (item.getTrackType().isLiveStream()) {
                    if (isNewTrack(item.getUri())) {
                        pendingTrackItem = item;
                        StreamInfoListener streamInfoTaskListener = new StreamInfoListener(this, item);
                        MetadataFetchTask streamInfoTask = new MetadataFetchTask(streamInfoTaskListener);
                        trackInfoLoader = streamInfoTask;
                        streamInfoTask.execute(new String[] {
                                item.getUri()
                        });
                    } else {
                        showTrackInfo(item, LoadResult.empty());
                    }
                } else {
                    pendingTrackItem = item;
                    TrackInfoListener trackInfoListener = new TrackInfoListener(this, item);
                    // Assets are opened from the playlist folder joined with the item URI: folder
                    // F and URI a.mp3 give F/a.mp3, while a null or empty folder gives a.mp3. If
                    // opening fails, the loader and pending item are dropped and
                    // Audio149566TrackInfoFallback is posted with the item.
                    if (item.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(trackInfoListener);
                        trackInfoLoader = assetInfoTask;
                        try {
                            String name = item.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            String path = folder != null && !"".equals(folder) ? folder + "/" + name : name;
                            assetInfoTask.execute(new AssetFileDescriptor[] {
                                    getAssets().openFd(path)
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoLoader = null;
                            pendingTrackItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Audio149566TrackInfoFallback(this, item));
                            }
                        }
                    } else {
                        // Other non-stream items are read from their URI by StreamInfoTask.
                        StreamInfoTask openFollowingImageTask = new StreamInfoTask(
                                trackInfoListener);
                        trackInfoLoader = openFollowingImageTask;
                        openFollowingImageTask.execute(new String[] {
                                item.getUri()
                        });
                    }
                }
            } else if (uiHandler != null) {
                // With no pending item, NoTrackInfoRunnable is posted instead of starting a
                // loader.
                uiHandler.post(new NoTrackInfoRunnable(this));
            }
        }
    }

    /**
     * Checks the submenu entries that match the persisted modes, so the menu agrees with the
     * indicators.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                MenuItem shuffleItem;
                PlayOrder mode = getPlaylistMode();
                if (mode == PlayOrder.SEQUENTIAL) {
                    shuffleItem = subMenu.findItem(R.id.shuffle_mode_off);
                } else {
                    shuffleItem = subMenu.findItem(R.id.shuffle_mode_on);
                }
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                MenuItem repeatItem;
                RepeatMode repeatMode = getRepeatMode();
                int itemId;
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
                repeatItem = subMenu.findItem(itemId);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists react: the manager's recorded status decides whether to repeat the
     * expansion (EXPANDED) or reload the saved file (SAVED) with an age limit of 86400000 ms,
     * which is 24 × 60 × 60 × 1000, one day.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            PlaylistStatus status;
            ActivityLifecycleHelper.onRestart();
            status = Audio149566_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedListState = savedInstanceState.getParcelable("listState");
    }

    /**
     * The saved list state is applied once and then cleared, so a later resume keeps the current
     * scroll.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll, track info dialog state, refresh flags and status text under the keys
     * onCreate and onRestoreInstanceState read back. GettingTrackInfo is written only while a
     * fetch is pending.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View tempScrollView = trackInfoView.findViewById(R.id.scrollview);
            if (tempScrollView != null) {
                // The scroll offset is read from the live dialog view and replaces the stored
                // field only while the dialog is showing.
                trackInfoScrollY = tempScrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds both services and registers the three receivers; onStop undoes each of these steps.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), lastDisplayIndex);
        sourceType = PodcastPreferences.getPlaybackMode(this);
        // Flag 1 is Context.BIND_AUTO_CREATE, which creates the services if needed.
        // serviceBindRequested prevents a second bind while the first one is pending.
        if (!(serviceConnected || serviceBindRequested)) {
            serviceBindRequested = true;
            Intent startIntent = new Intent(ACTION_START_AUDIO, null, this, AudioService.class);
            startIntent.putExtra("com.ralronix.kultumbulanramadhan.extra.PLAYER_TYPE", 0);
            bindService(startIntent, playbackConnection, 1);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, 1);
        }
        // Each receiver is registered only when none is held, so a repeated start does not
        // register it twice.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.ralronix.kultumbulanramadhan.broadcast.STATE_CHANGED");
            filter
                    .addAction("com.ralronix.kultumbulanramadhan.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ralronix.kultumbulanramadhan.broadcast.POSITION_CHANGED");
            filter.addAction("com.ralronix.kultumbulanramadhan.broadcast.TRACK_CHANGED");
            filter.addAction("com.ralronix.kultumbulanramadhan.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Audio149566AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ralronix.kultumbulanramadhan.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ralronix.kultumbulanramadhan.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Audio149566SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ralronix.kultumbulanramadhan.Audio149566.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ralronix.kultumbulanramadhan.Audio149566.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ralronix.kultumbulanramadhan.Audio149566.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ralronix.kultumbulanramadhan.Audio149566.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ralronix.kultumbulanramadhan.Audio149566.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Audio149566PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Refreshes the seek bar with whatever service is bound now; it stays disabled until
        // audioService is set.
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless a save is already running, cancels trackInfoTask,
     * unbinds, unregisters and drops cached views so the next start looks them up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Audio149566_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        // Unbinding uses the same flags onStart checks, and clearing them lets the next onStart
        // bind again.
        if (serviceConnected || serviceBindRequested) {
            unbindService(playbackConnection);
            unbindService(cacheConnection);
            serviceConnected = false;
            serviceBindRequested = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Asks the playlist manager to expand the playlist and save the result. A playlist with no
     * tracks but the same folder and persisted modes is handed over as a template through
     * setCurrentPlaylist, and the resource array ids tell the manager where to read tracks; the
     * spinner stays until hideRefreshProgress runs.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(ACTION_EXPAND_PLAYLIST, null,
                getApplicationContext(),
                Audio149566_PlaylistManager.class);
        Playlist currentPlaylist = new PlaylistBuilder(this)
                                          .setFolder("Audio149566/playlist_615184_611519_149566")
                .setExpandPolicy(PlaylistExpandPolicy.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setActivityClassName(getClass().getName())
                .build();
        if (currentPlaylist != null) {
            Audio149566_PlaylistManager.setCurrentPlaylist(currentPlaylist);
            intent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio149566_track_files);
            intent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio149566_track_titles);
            intent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio149566_track_descriptions);
            intent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio149566_track_types);
            intent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
            return;
        }
        // Without a template the user gets a toast and the current playlist is shown again.
        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        updatePlaylistView(getListView());
    }

    /**
     * Records the first visible row and its top offset in pixels. Example: with row 7 at the top
     * and 12 pixels of it scrolled off, index 7 and top -12 are stored, and setSelectionFromTop(7,
     * -12) in updatePlaylistView brings the same view back. The player state name and current
     * track are stored too when a playlist exists.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = v == null ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * The playlist reaches the manager through the static setCurrentPlaylist, so it is set before
     * the intent is sent; only the file name travels in the intent.
     */
    final void savePlaylist() {
        Intent intent = new Intent(ACTION_SAVE_PLAYLIST, null,
                this,
                Audio149566_PlaylistManager.class);
        intent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio149566_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Looks up the seek bar anew on every call and enables it only while the service holds this
     * playlist.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null
                    || !isPlayingPlaylist()) {
                seekBar.setEnabled(false);
                return;
            }
            seekBar.setEnabled(true);
            // Without a current track the bar sits at 0; a position or duration of -1 shows 0:00.
            if (audioService.hasCurrentTrack()) {
                seekBar.setMax(audioService.getDuration());
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getPosition();
                if (pos != -1) {
                    seekBar.setProgress(pos);
                    setCurrentTime(TimeFormatter.format(pos));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int dur = audioService.getDuration();
                if (dur != -1) {
                    setTotalTime(TimeFormatter.format(dur));
                } else {
                    setTotalTime("0:00");
                }
                // While playing, progressRunnable is posted on the seek bar to run 1000 ms later.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressRunnable, 1000L);
                }
            } else {
                seekBar.setProgress(0);
            }
            // A new listener is attached on every call, and the play/pause buttons are then set
            // from the service's playing state.
            seekBar.setOnSeekBarChangeListener(new Audio149566SeekBarListener(this));
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Created with this activity; updateSeekBar posts it on the seek bar each time it finds the
     * service playing.
     */
    Runnable progressRunnable = new Audio149566ProgressUpdater(this);

}
