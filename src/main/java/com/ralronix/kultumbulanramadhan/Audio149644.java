/*
 * Drives a list screen for one playlist of audio tracks. It binds to AudioService for playback and
 * to AudioCacheService for downloads, and mirrors the service's position, duration and play state
 * in a seek bar, time labels and play/pause buttons. The playlist is either built at once from
 * resource arrays or, when expandable, loaded, expanded and saved by starting
 * Audio149644_PlaylistManager with LOAD, EXPAND and SAVE intents, whose broadcasts a registered
 * receiver picks up. Shuffle and repeat choices are stored in a shared preferences file and pushed
 * to both the activity's playlist and the service's copy. Binding and receiver registration happen
 * in onStart and are undone in onStop, so service calls are guarded by null checks or by
 * isPlayingCurrentPlaylist, which is false without a service.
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

public class Audio149644 extends SherlockListActivity implements View.OnClickListener {
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Vertical scroll offset of the track info dialog. It is written to the saved state when the
     * dialog is showing, read back in onCreate, and zeroed through resetScrollY.
     */
    int trackInfoScrollY;
    /**
     * Item whose details are being fetched for dialog 3. It is set before showDialog(3), saved
     * under "GettingTrackInfo" so a recreated activity knows a fetch was pending, and cleared when
     * a fetch finishes or fails.
     */
    AudioItem trackInfoItem;
    /**
     * URI that onPrepareDialog compares against before starting a live stream metadata fetch; a
     * match skips the network call. It is volatile so a write made on another thread is seen by
     * the UI thread.
     */
    volatile String lastBadHtml;
    /**
     * The indicator is built around a blink runnable for the current time label; blinkCurrentTime
     * starts it and showCurrentTime stops it and makes the label visible again.
     */
    LoadingIndicator loadingIndicator = new LoadingIndicator(new Audio149644BlinkRunnable(this));
    /**
     * True only when onCreate ran without saved state, so the auto-play decision in updateList is
     * made once per fresh launch and then cleared.
     */
    boolean needsListUpdate;
    /**
     * Background fetch for the track info dialog, kept so onDestroy can cancel it; showMetadata
     * and the error path reset it to null.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Whether the info dialog (id 2) is up; onPrepareDialog fills the dialog only when this is
     * set, and onSaveInstanceState then records its scroll offset.
     */
    boolean showingTrackInfo;
    PendingOperation pendingOperation;
    SeekBar seekBar;
    /**
     * Null until the player connection supplies the bound service, and reset to null in onDestroy;
     * every direct use either checks it or relies on isPlayingCurrentPlaylist, which returns false
     * while it is null.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    TextView timeCurrentView;
    /**
     * Last text shown in the title label, kept so it can be put into the saved state and shown
     * again after recreation.
     */
    String statusText;
    Playlist playlist;
    /**
     * -1 means no theme chosen yet; onCreate resolves it once through ActionBarHelper and the
     * value is reused for theming and the app name in share text.
     */
    int themeIndex = -1;
    boolean serviceBound = false;
    boolean cacheServiceBound;
    boolean showTimeOnNextBlink = false;
    private Audio149644AudioServiceReceiver audioServiceReceiver;
    private Audio149644SetRingtoneReceiver ringtoneReceiver;
    private Audio149644PlaylistManagerReceiver playlistReceiver;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View trackInfoView;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingInstance;
    /**
     * List scroll state captured in onSaveInstanceState, read in onRestoreInstanceState and
     * applied once in onResume, after which it is dropped.
     */
    private Parcelable listState;
    /**
     * Refresh action item from the options menu; null whenever the menu has not been built or the
     * refresh action was removed, which is why showProgress has to defer.
     */
    private MenuItem refreshItem;
    private ImageView backgroundImage;
    /**
     * True when the resource arrays describe a playlist that must be expanded; it switches
     * onCreate, onRestart and onStop between the manager path and the static playlist.
     */
    private boolean playlistExpandable;
    private AsyncTask playlistExpandTask;
    private PlaybackMode playbackMode = PlaybackMode.STREAM;
    /**
     * One Toast is reused by showToast so quick repeated toggles replace the text instead of
     * queuing several messages.
     */
    private Toast toast = null;
    /**
     * These flags gate which context menu entries are added and whether the matching handlers act;
     * the share flag below them separately controls the action bar share provider.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Set when a bind has been issued but the connection may not have reported yet; it stops
     * onStart and playTrack from binding twice, and onStop unbinds when either this or
     * serviceBound is set.
     */
    private boolean bindRequested = false;
    /**
     * Whether the options menu keeps its refresh item; true for expandable playlists and carried
     * across recreation in the saved state.
     */
    private boolean needRefreshAction;
    /**
     * Records a request to show the spinner made before the refresh item existed;
     * onCreateOptionsMenu honours it once the item is found.
     */
    private boolean startProgressWhenReady;
    private int lastRotation = -1;
    /**
     * Added to adapter positions to turn them into playlist indexes in the click and context menu
     * handlers.
     */
    private int listOffset;
    private static HomeAsUpDecider homeAsUpDecider = new HomeAsUpDecider();
    private static boolean enabled = true;
    /**
     * Created during construction on the UI thread, so runnables posted to it from fetch callbacks
     * run on the UI thread.
     */
    private final Handler handler = new Handler();
    private ServiceConnection playerConnection = new Audio149644ServiceConnection(this);
    private ServiceConnection cacheConnection = new Audio149644CacheConnection(this);
    /**
     * Posted by updateSeekBar one second later while the service is playing, to keep the seek bar
     * and time label moving.
     */
    Runnable progressRunnable = new ProgressRunnable(this);

    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Builds share text for one item. With title T, artist A and year Y the text is "T (A, Y)";
     * with only album B it is "T (B)"; if the item has a shareable URI, a space and the URI
     * follow. Without a title the URI alone is used. The result is always wrapped in the
     * listening_to string, even when the description is empty.
     */
    private String describeItem(AudioItem item) {
        String desc = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                desc = title;
                String artist = item.getArtist(), album = item.getAlbum(), year = item.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0),
                        hasAlbum = (album != null && album.length() > 0),
                        hasYear = (year != null && year.length() > 0);
                // The parenthesis is written only if at least one of artist, album or year is
                // present, and the first present field takes no leading comma.
                if (hasArtist || hasAlbum || hasYear) {
                    desc += " (";
                    if (hasArtist) {
                        desc += artist;
                        if (hasAlbum) {
                            desc += ", " + album;
                        }
                        if (hasYear) {
                            desc += ", " + year;
                        }
                    } else if (hasAlbum) {
                        desc += album;
                        if (hasYear) {
                            desc += ", " + year;
                        }
                    } else if (hasYear) {
                        desc += year;
                    }
                    desc += ")";
                }
                if (item.hasShareableUri()) {
                    if (desc.length() > 0) {
                        desc += " ";
                    }
                    desc += item.getUri();
                }
            } else {
                String url = item.getUri();
                if (url != null && url.length() > 0) {
                    desc = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, desc);
    }

    /**
     * Hands the item at the given playlist index to SetRingtoneService for the given
     * RingtoneManager type. Each failed precondition shows its own toast instead: external storage
     * not mounted, no playlist, invalid index, a live stream, or a ringtone request on a device
     * without telephony. The service reports back through broadcasts picked up by the ringtone
     * receiver registered in onStart.
     */
    private void setRingtone(int position, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                // An out-of-range index leaves item null and falls through to the
                // could-not-get-item toast rather than throwing.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        String m = getString(R.string.unable_to_set_live_stream, getTypeLabel(type));
                        Toast.makeText(this, m, Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ralronix.kultumbulanramadhan.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.ralronix.kultumbulanramadhan.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.ralronix.kultumbulanramadhan.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String m = getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type));
            Toast.makeText(this, m, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Asks the playlist manager to load the saved playlist file, passing how old a saved copy may
     * be in milliseconds; callers pass 86400000 (24 hours) or 0.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent("com.ralronix.kultumbulanramadhan.Audio149644.PlaylistManager.action.LOAD", null,
                this, Audio149644_PlaylistManager.class);
        intent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME", "Audio149644_playlist.json");
        intent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
    /**
     * Attaches the playlist to the list, creating the adapter on first use and otherwise swapping
     * the playlist into the existing one. It then restores the scroll position written by
     * saveListPosition, and on a fresh launch starts track 0 if the service always auto-plays, or
     * if it plays new playlists and holds a different one.
     */
    private void updateList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio149644));
            }
            else {
                PlaylistAdapter pla = (PlaylistAdapter)getListAdapter();
                if (pla != null) {
                    pla.setPlaylist(playlist);
                }
            }
            // getPreferences(0) opens the same private file as
            // getPreferences(Context.MODE_PRIVATE) in saveListPosition, since MODE_PRIVATE is 0;
            // both default to 0 when nothing is stored yet.
            SharedPreferences sp = getPreferences(0);
            if (sp != null) {
                int listIndex = sp.getInt("listIndex", 0), listTop = sp.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Runs only once the service is bound; if the service is still missing, the flag stays
            // set so a later call can make the decision.
            if (needsListUpdate && playlist != null && audioService != null) {
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.shouldAlwaysAutoPlay() || (audioService.shouldPlayNewPlaylist() && !sameList)) {
                    playTrack(0);
                }
                needsListUpdate = false;
            }
        }
    }

    static void showPlaylist(Audio149644 activity, ListView list) {
        activity.updateList(list);
    }

    /**
     * Copies fetched details for item into the fields that onPrepareDialog shows. With a non-empty
     * result the title gains two line breaks and the current song title, and the stream text lists
     * status, listeners, peak, maximum and bitrate on separate lines. Otherwise only the item
     * title is used and the stream text is emptied. Artist, album and year are always cleared
     * here.
     */
    static void applyTrackInfo(Audio149644 activity, AudioItem item, LoadResult result) {
        // LoadResult.empty() is compared by identity, so only that exact object is treated as no
        // data.
        if (result != null && result != LoadResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (result.getSongTitle().length() > 0) {
                activity.trackTitle = item.getTitle() + lineSeparator + lineSeparator + result.getSongTitle();
            } else {
                activity.trackTitle = item.getTitle();
            }
            activity.trackShoutcast = new StringBuilder()
                    .append(result.getStatus() != 0
                    ? activity.getString(R.string.metadata_status_online)
                    : activity.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_current_listeners,
                    result.getCurrentListeners(), result.getUniqueListeners())).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                    result.getPeakListeners())).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_max_listeners,
                    result.getMaxListeners())).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_bitrate,
                    result.getBitrate())).toString();
        } else {
            activity.trackTitle = item.getTitle();
            activity.trackShoutcast = "";
        }
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackDescription = item.getDescription();
    }

    /**
     * Ends the fetch state first so a later dialog request starts fresh, then posts the display
     * work to the UI thread handler instead of running it inline.
     */
    private void showMetadata(final AudioItem item, final LoadResult lr) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Audio149644TrackInfoPoster(this, item, lr));
        }
    }
    @SuppressWarnings("deprecation")
    private void updatePlayOrderIndicator(PlayOrder mode) {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }
    /**
     * Applies the order to the activity's playlist and to the service's playlist, updates the
     * indicator, stores the enum name under PLAYLIST_MODE, and shows toastText when it is
     * non-empty.
     */
    private void setPlayOrder(PlayOrder playOrder, String toastText) {
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        if (audioService != null) {
            Playlist list = audioService.getPlaylist();
            if (list != null) {
                list.setPlayOrder(playOrder);
                // The service copy is shuffled only when hasSameOrder says it differs from the
                // activity's list; when the activity has no playlist it is always shuffled.
                if (playOrder == PlayOrder.SHUFFLE) {
                    boolean shuffle = true;
                    if (playlist != null) {
                        shuffle = !list.hasSameOrder(playlist);
                    }
                    if (shuffle) {
                        list.shuffle();
                    }
                }
            }
        }
        updatePlayOrderIndicator(playOrder);
        // getPlayOrder reads this same file and key back with PlayOrder.valueOf, so the stored
        // value must stay an enum constant name.
        SharedPreferences pref = getSharedPreferences("com.ralronix.kultumbulanramadhan.AudioActivity", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }
    @SuppressWarnings("deprecation")
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }
    /**
     * Pushes the mode to the service and to the playlist when they exist, updates the indicator,
     * and stores the name under REPEAT_MODE for getRepeatMode to read back.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences pref = getSharedPreferences("com.ralronix.kultumbulanramadhan.AudioActivity", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }
    /**
     * Exactly one of play and pause is visible. Pause shows only when active is true and the
     * service is playing this activity's playlist; if the service holds another playlist, play
     * stays visible even while audio is running.
     */
    private void updatePlayButtons(boolean active) {
        boolean sp = active && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (sp) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (sp) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Fixed flag; callers ignore the result.
    static boolean logPlayingEnabled() {
        return true;
    }

    /**
     * True only with a bound cache service, a non-empty URL, and a file already present at the
     * path the cache service maps the URL to.
     */
    static boolean isCached(Audio149644 activity, String url) {
        return activity.audioCacheService != null && url != null && url.length() > 0
                && new File(activity.audioCacheService.getFilePath(url)).exists();
    }

    /**
     * A null URI counts as already seen, which sends onPrepareDialog to the empty result instead
     * of a fetch.
     */
    private boolean isNewBadHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }
    /**
     * Starts playback of the track at position. It sets the playlist cursor, gives the service
     * this playlist and saves its state, then sends the play action with the index. The adapter
     * must already be set because the item is read from it. Clearing trackTitleView makes the next
     * updateSeekBar fetch the now-playing text from the service again; if the service is not bound
     * yet, the same intent is used to bind.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.saveState();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ralronix.kultumbulanramadhan.extra.TRACK_INDEX", position);
            startService(intent);
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    static void postTrackInfo(Audio149644 activity, AudioItem item, LoadResult result) {
        activity.showMetadata(item, result);
    }

    /**
     * Gives the service a freshly supplied playlist while keeping its place. If the service's
     * current list differs from the activity's list and is not the same playlist as list, nothing
     * changes. Otherwise the current index is taken from the old list when it still points at the
     * service's current item, and else found in list by item and then by URI. For example, if the
     * service plays the item at old index 4, which now sits at index 6, list gets index 6. The
     * player state is then copied across before the service takes the list.
     */
    static void syncPlaylist(Audio149644 activity, Playlist list) {
        if (activity.audioService != null && list != null) {
            Playlist oldList = activity.audioService.getPlaylist();
            if (oldList != null) {
                // Comparison state is reset before the equals call below relies on it.
                Playlist.resetComparison();
                if (!oldList.equals(activity.playlist)) {
                    if (!oldList.isSamePlaylist(list)) {
                        return;
                    }
                    int currentIndex = oldList.getCurrentIndex();
                    if (currentIndex == -1 || !AudioItem.isSameItem(oldList.getItem(currentIndex),
                            activity.audioService.getCurrentItem())) {
                        AudioItem currentItem = activity.audioService.getCurrentItem();
                        if (currentItem != null) {
                            int index = list.indexOf(currentItem);
                            if (index == -1) {
                                currentIndex = list.indexOfUri(currentItem.getUri());
                            } else {
                                currentIndex = index;
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    if (list.isValidIndex(currentIndex)) {
                        list.setCurrentIndex(currentIndex);
                    }
                }
                // Runs whenever the service had a list, including the case where it equals the
                // activity's list and no index is carried over.
                list.setPlayerState(activity.audioService.getState());
            }
            activity.audioService.setPlaylist(list);
            activity.audioService.saveState();
        }
    }

    static void showPlayButtons(Audio149644 activity, boolean active) {
        activity.updatePlayButtons(active);
    }

    /**
     * Empty or null messages are ignored; otherwise the shared Toast gets the new text, so a
     * second call while the first is still showing replaces it.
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

    // Fixed flag; callers ignore the result.
    static boolean logProgressEnabled() {
        return false;
    }

    static boolean checkNewBadHtml(Audio149644 activity, String html) {
        return activity.isNewBadHtml(html);
    }

    /**
     * Only TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM are valid; any other value throws
     * IllegalArgumentException. The context menu maps its group 3 to TYPE_ALARM.
     */
    private String getTypeLabel(int type) {
        String label = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }
    /**
     * The label is looked up once and cached; onStop does not clear this cache, unlike the title
     * and seek bar references.
     */
    private void setTimeTotal(String time) {
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }

    // Fixed flag; callers ignore the result.
    static boolean logNowPlayingEnabled() {
        return true;
    }

    /**
     * Zeroes the saved dialog scroll offset and returns the new value, 0.
     */
    static int resetScrollY(Audio149644 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Caches the current time label on first use; showCurrentTime and loadingIndicator rely on
     * this same reference.
     */
    final void setTimeCurrent(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    // Fixed flag; callers ignore the result.
    static boolean logCacheEnabled() {
        return false;
    }

    static AudioItem clearTrackInfoItem(Audio149644 activity) {
        activity.trackInfoItem = null;
        return null;
    }

    /**
     * Starts an expansion of the expandable playlist. It builds an empty playlist with the folder,
     * expand policy, and the stored order and repeat mode, hands it to the manager through a
     * static setter, and sends the resource array ids for files, titles, descriptions and types
     * with a request to save when done. The refresh spinner is shown until hideProgress. If the
     * builder returns null, the current list is shown again with an error toast.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.ralronix.kultumbulanramadhan.Audio149644.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio149644_PlaylistManager.class);
        Playlist list = new PlaylistBuilder(this).setFolder("Audio149644/playlist_615184_611519_149644")
                .setExpandPolicy(PlaylistExpandPolicy.AUTOMATIC).setPlayOrder(getPlayOrder())
                .setRepeatMode(getRepeatMode())
                .setActivityClassName(getClass().getName()).build();
        if (list != null) {
            Audio149644_PlaylistManager.setCurrentPlaylist(list);
            intent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio149644_track_files);
            intent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio149644_track_titles);
            intent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio149644_track_descriptions);
            intent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio149644_track_types);
            intent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME",
                    "Audio149644_playlist.json");
            intent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Keeps the text in statusText as well as the label, so it survives recreation through the
     * saved state even while the label is not found.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    static TrackInfoTask clearTrackInfoTask(Audio149644 activity) {
        activity.trackInfoTask = null;
        return null;
    }

    /**
     * The stored name under REPEAT_MODE wins, defaulting to OFF when nothing is stored. The
     * playlist, then the service, then OFF are consulted only when the preferences object itself
     * is null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences pref = getSharedPreferences("com.ralronix.kultumbulanramadhan.AudioActivity", Context.MODE_PRIVATE);
        if (pref != null) {
            mode = RepeatMode.valueOf(pref.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }
    /**
     * Same lookup as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL.
     */
    final PlayOrder getPlayOrder() {
        PlayOrder mode = null;
        SharedPreferences pref = getSharedPreferences("com.ralronix.kultumbulanramadhan.AudioActivity", Context.MODE_PRIVATE);
        if (pref != null) {
            mode = PlayOrder.valueOf(pref.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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
     * Records the first visible row and its pixel offset from the top, so updateList can restore
     * the exact scroll with setSelectionFromTop. For example, row 12 scrolled up by 30 pixels is
     * saved as index 12 and top -30. The player state and current track are stored too when a
     * playlist exists.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View firstVisibleView = getListView().getChildAt(0);
        int top = (firstVisibleView == null) ? 0 : firstVisibleView.getTop();
        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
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
     * True only when the service is bound and holds the same playlist as this activity; it does
     * not check whether audio is actually playing.
     */
    final boolean isPlayingCurrentPlaylist() {
        boolean playing = false;
        if (audioService != null && playlist != null){
            if (playlist.isSamePlaylist(audioService.getPlaylist())) {
               playing = true;
            }
        }
        return playing;
    }

    static void showCurrentTime(Audio149644 activity) {
        if (activity.loadingIndicator != null && activity.timeCurrentView != null) {
            activity.loadingIndicator.stop();
            activity.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Treats a missing TelephonyManager as telephony present, so ringtone options are withheld
     * only on devices reporting PHONE_TYPE_NONE.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }
    /**
     * Builds plain-text share content in order of preference: the service's now-playing text
     * (unless it is the no_track string) plus the current item's shareable URI; otherwise
     * describeItem for the activity's current item; and if both give nothing, a listening_to line
     * with the app name.
     */
    private Intent buildShareIntent() {
        String desc = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String s = audioService.getNowPlayingText();
            if (s != null && s.length() > 0 && !s.equals(getString(R.string.no_track))) {
                desc = getString(R.string.listening_to, s);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasShareableUri()) {
                if (desc.length() > 0) {
                    desc += " ";
                }
                desc += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            desc = describeItem(playlist.getCurrentItem());
        }
        if (desc.length() == 0) {
            desc = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, desc);
        return sendIntent;
    }
    /**
     * If the refresh item does not exist yet, the request is remembered so onCreateOptionsMenu can
     * show the spinner once the menu is built.
     */
    private void showProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Finds the seek bar on demand because onStop clears the cached reference, then shows position
     * 0 and "0:00".
     */
    static void resetSeekBar(Audio149644 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setTimeCurrent("0:00");
    }

    /**
     * Also cancels any deferred request, so a menu built later does not show a stale spinner.
     */
    final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }
    /**
     * Refreshes the seek bar from the service each time it is called. It is disabled unless the
     * service plays this activity's playlist. With a current track, the maximum is the duration
     * and the progress is the position, with -1 shown as 0 and "0:00". While playing,
     * progressRunnable is scheduled one second later. A fresh change listener and the play buttons
     * are then updated.
     */
    final void updateSeekBar() {
        // Looked up again on each call because onStop nulls the field.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    int duration = audioService.getDuration();
                    seekBar.setMax(duration);
                    // Only fills the title when no label is cached, which playTrack and onStop
                    // force by clearing trackTitleView.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeCurrent(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    duration = audioService.getDuration();
                    if (duration != -1) {
                        setTimeTotal(TimeFormatter.format(duration));
                    } else {
                        setTimeTotal("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekListener(this));
                updatePlayButtons(audioService.isPlaying());
            }
        }
    }
    /**
     * Hands the current playlist to the manager through its static setter before starting the
     * save, so the service has the list when it handles the intent.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.ralronix.kultumbulanramadhan.Audio149644.PlaylistManager.action.SAVE", null,
                this, Audio149644_PlaylistManager.class);
        intent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME", "Audio149644_playlist.json");
        Audio149644_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void blinkCurrentTime(Audio149644 activity) {
        if (activity.loadingIndicator != null) {
            activity.loadingIndicator.start();
        }
    }

    /**
     * Reads the stored order and repeat mode and redraws both indicators.
     */
    static void updateIndicators(Audio149644 activity) {
        activity.updatePlayOrderIndicator(activity.getPlayOrder());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    static void playFirstTrack(Audio149644 activity) {
        activity.playTrack(0);
    }

    static boolean clearNeedsListUpdate(Audio149644 activity) {
        activity.needsListUpdate = false;
        return false;
    }

    static PendingOperation clearPendingOperation(Audio149644 activity) {
        activity.pendingOperation = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
    /**
     * Handles the control buttons. Play re-sends this playlist with its current index (0 without a
     * playlist); pause and stop just send the service action. Prev and next go to the service when
     * it plays this playlist, and otherwise move only the local cursor and redraw the list. The
     * shuffle box toggles the order, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back
     * to OFF, with a toast for each change.
     */
    @Override
    public void onClick(View button) {
        if (button != null) {
            int id = button.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.saveState();
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    intent.putExtra("com.ralronix.kultumbulanramadhan.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ralronix.kultumbulanramadhan.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service plays another playlist, stepping here changes only which row is
                // marked current and starts nothing.
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlayOrder po = getPlayOrder();
                if (po == PlayOrder.SEQUENTIAL) {
                    setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode rm = getRepeatMode();
                switch (rm) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }
    /**
     * The item id is the adapter position set in onCreateContextMenu, and listOffset turns it into
     * a playlist index. The group id selects the action; group 3 maps to TYPE_ALARM. A known
     * group counts as handled even when its feature is disabled, so the superclass is not asked.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int index = item.getItemId();
        if (index != -1) {
            // The item id carries the adapter position given in onCreateContextMenu; adding
            // listOffset gives the playlist index.
            index += listOffset;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case 2:
                    if (notificationEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case 3:
                    if (alarmEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem trackItem = playlist.getItem(index);
                            if (trackItem != null) {
                                String desc = describeItem(trackItem);
                                if (desc.length() == 0) {
                                    desc = getString(R.string.listening_to,
                                            ActionBarHelper.getAppName(this, themeIndex));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, desc);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    handled = true;
                    break;
                // Remembers the item and opens the spinner dialog; onPrepareDialog for id 3 starts
                // the actual fetch.
                case 6:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            trackItem.getTrackType().isLiveStream();
                            trackInfoItem = trackItem;
                            showDialog(3);
                        }
                    }
                    handled = true;
                    break;
                // Group 11 asks for a download with autoplay and group 12 without it. Both skip
                // live streams and items that are not downloadable. Without a bound cache service
                // the request is sent as a DOWNLOAD intent instead.
                case 11:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null && trackItem.isDownloadable()
                                && !trackItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(trackItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.ralronix.kultumbulanramadhan.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ralronix.kultumbulanramadhan.extra.FROM_URI", trackItem.getUri());
                                intent.putExtra("com.ralronix.kultumbulanramadhan.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null && trackItem.isDownloadable()
                                && !trackItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(trackItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.ralronix.kultumbulanramadhan.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ralronix.kultumbulanramadhan.extra.FROM_URI", trackItem.getUri());
                                intent.putExtra("com.ralronix.kultumbulanramadhan.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                // Cancelling needs the bound cache service; without it the selection does nothing.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            audioCacheService.cancelDownload(trackItem.getUri());
                        }
                    }
                    handled = true;
                    break;
                case 14:
                    playTrack(index);
                    handled = true;
                    break;
                case 15:
                    playTrack(index);
                    handled = true;
                    break;
                // Pause, stop and restart act on the service only when index is the current item
                // of the playlist the service is playing, so a row from an inactive playlist
                // cannot pause other audio.
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean sameList = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            sameList = true;
                        }
                        if (sameList) {
                            audioService.saveState();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(),
                                    null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    handled = true;
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean sameList = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            sameList = true;
                        }
                        if (sameList) {
                            audioService.saveState();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    handled = true;
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean sameList = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            sameList = true;
                        }
                        // Restart seeks the current track to 0 and clears its stored progress. For
                        // another track, only the stored progress is reset, and only when the
                        // cache service is bound; the list is redrawn after either change.
                        boolean changed = false;
                        if (sameList) {
                            audioService.saveState();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            changed = true;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                // Deletes the cached copy, directly when the cache service is bound and otherwise
                // through a DELETE intent.
                case 19:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteDownload(trackItem.getUri());
                            } else {
                                Intent intent = new Intent("com.ralronix.kultumbulanramadhan.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ralronix.kultumbulanramadhan.extra.FROM_URI", trackItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
            }
        }
        if (!handled) {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }
    /**
     * Builds the screen and chooses how the playlist arrives. Controls are inflated from the stub
     * and wired to onClick, theme and background are applied, and saved dialog, title and progress
     * state is restored. If the manager is idle, an expandable playlist is requested from it, and
     * any other playlist is built at once from resource arrays and shown. If the manager is busy,
     * only the expandable and refresh flags are set, plus the spinner while expanding. Finally the
     * volume keys are tied to the music stream and the display rotation is recorded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated != null) {
                TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
                if (titleView != null) {
                    // ColorParser throws IllegalArgumentException for text it cannot parse; the
                    // title then keeps the layout's color.
                    try {
                        titleView.setTextColor(ColorParser.parse("#0d00be"));
                    } catch (IllegalArgumentException e) {
                        // keep the default text color
                    }
                }
            } else {
                stub.setVisibility(View.GONE);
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
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleButton = findViewById(R.id.indicator_shuffle_box);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        View repeatButton = findViewById(R.id.indicator_repeat_box);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, homeAsUpDecider.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }
        ListView list = getListView();
        registerForContextMenu(list);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageHelper.loadImage(backgroundImage, getResources(), R.drawable.audio149644_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB value with alpha 0x7F, about half opacity, laid over the background image.
            frosting.setBackgroundColor(0x7F333333);
        }
        boolean gettingTrackInfo;
        if (savedInstanceState != null) {
            boolean showing = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending fetch saved under "GettingTrackInfo" counts as getting info even if the
            // dialog was not showing.
            gettingTrackInfo = trackInfoItem != null ? true : showing;
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            gettingTrackInfo = false;
        }
        // Only a fresh launch may auto-play in updateList; a recreated activity keeps whatever the
        // service is doing.
        needsListUpdate = (savedInstanceState == null);
        if (!Audio149644_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio149644_track_types, R.array.Audio149644_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = 86400000L;
                // When the info dialog was showing or a fetch was pending, 0 is passed instead of
                // the 24-hour allowance.
                if (showingTrackInfo || gettingTrackInfo) {
                    maxAge = 0;
                }
                requestPlaylistLoad(maxAge);
            } else {
                playlist = new PlaylistBuilder(this).setFolder("Audio149644/playlist_615184_611519_149644")
                        .addTracks(this, R.array.Audio149644_track_files,
                                R.array.Audio149644_track_titles,
                                R.array.Audio149644_track_descriptions,
                                R.array.Audio149644_track_types)
                        .setExpandPolicy(PlaylistExpandPolicy.AUTOMATIC).setPlayOrder(getPlayOrder())
                        .setRepeatMode(getRepeatMode())
                        .setActivityClassName(getClass().getName()).build();
                updateList(list);
            }
        } else {
            // After recreation these flags came from the saved state, so they are recomputed only
            // on a fresh launch.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio149644_track_types,
                        R.array.Audio149644_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio149644_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ScreenHelper.init(this);
        WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }
    /**
     * Offers actions for the long-pressed row when its playlist index is valid. Every entry uses
     * the adapter position as its item id and a group id that onContextItemSelected maps to an
     * action: 6 info, 1 ringtone, 2 notification sound, 3 alarm sound, 4 share. The ringtone entry
     * appears only on devices with telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + listOffset;
        Playlist list = playlist;
        if (list != null && list.isValidIndex(index)) {
            AudioItem trackItem = list.getItem(index);
            if (trackItem != null) {
                menu.setHeaderTitle(trackItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    /**
     * Dialog ids used here: 0 is the about dialog, 2 the track info view and 3 a cancellable
     * spinner while details are fetched. The info view is kept in trackInfoView because
     * onPrepareDialog fills it and onSaveInstanceState reads its scroll position.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        LayoutInflater factory;
        switch (id) {
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case 2:
                factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView).setPositiveButton(android.R.string.ok,
                        new Audio149644InfoDialogListener(this))
                    .setOnCancelListener(new Audio149644InfoDialogListener(this)).create();
                break;
            case 3:
                ProgressDialog spinner = new ProgressDialog(this);
                dialog = spinner;
                spinner.setMessage(getString(R.string.getting_track_info));
                spinner.setIndeterminate(true);
                spinner.setOnCancelListener(new ProgressCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    /**
     * Adds the share provider unless disabled, then the default menu. The refresh item is kept
     * only when needRefreshAction is set, and a spinner request that arrived before the menu
     * existed is applied here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Cancels any running info fetch, drops item and service references, and removes the
     * background image drawables from the view before releasing it.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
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
    /**
     * Converts the adapter index to a playlist position; a negative result is ignored instead of
     * starting playback.
     */
    @Override
    protected void onListItemClick(ListView list, View selView, int index, long id) {
        int position = index + listOffset;
        if (position >= 0) {
            playTrack(position);
        }
        super.onListItemClick(list, selView, index, id);
    }
    /**
     * Shuffle items leave handled false, so after changing the order they are still passed to
     * ActionBarHelper and the superclass. Repeat items count as handled only when a playlist
     * exists. The refresh action saves the list position first because the expanded list will be
     * rebuilt.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                startService(intent);
            }
            handled = true;
        } else if (id == R.id.refresh) {
            saveListPosition();
            expandPlaylist();
            handled = true;
        } else if (id == R.id.share) {
            startActivity(buildShareIntent());
            handled = true;
        } else if (id == R.id.shuffle_mode_on) {
            setPlayOrder(PlayOrder.SHUFFLE, null);
            handled = false;
        } else if (id == R.id.shuffle_mode_off) {
            setPlayOrder(PlayOrder.SEQUENTIAL, null);
            handled = false;
        } else if (id == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        } else if (id == R.id.goto_current_track) {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
        }
        return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }
    /**
     * Saves the list position on every pause so updateList can restore it when the list is
     * rebuilt.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }
    /**
     * For id 2, fills the info dialog from the track fields; each of artist, album, year, stream
     * and description shows its heading, line and text only when non-empty and hides all three
     * otherwise. For id 3, it starts the fetch that matches trackInfoItem, and the result later
     * comes back through showMetadata.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackTitle != null && trackTitle.length() > 0) {
                        textView.setText(trackTitle);
                    } else {
                        // An empty title still shows a placeholder, so this section never hides,
                        // unlike the ones below.
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackArtist != null && trackArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackAlbum != null && trackAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackYear != null && trackYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackShoutcast != null && trackShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackDescription != null && trackDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the saved scroll offset is applied after the new text has
                            // been laid out.
                            scrollView.post(new Audio149644ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem item = trackInfoItem;
            if (item != null) {
                // For a live stream whose URI equals lastBadHtml, no fetch starts and an empty
                // result is shown directly.
                if (item.getTrackType().isLiveStream()) {
                    if (isNewBadHtml(item.getUri())) {
                        trackInfoItem = item;
                        Audio149644MetadataCallback cr = new Audio149644MetadataCallback(this, item);
                        MetadataFetchTask metadataTask = new MetadataFetchTask(cr);
                        trackInfoTask = metadataTask;
                        metadataTask.execute(item.getUri());
                    } else {
                        showMetadata(item, LoadResult.empty());
                    }
                } else {
                    trackInfoItem = item;
                    Audio149644InfoCallback cr = new Audio149644InfoCallback(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask aTask = new AssetInfoTask(cr);
                        trackInfoTask = aTask;
                        AssetFileDescriptor fd = null;
                        try {
                            // Asset names are relative to the playlist folder; for folder "F" and
                            // URI "a.mp3" the asset opened is "F/a.mp3".
                            String fname = item.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                fname = folder + "/" + fname;
                            }
                            fd = getAssets().openFd(fname);
                            aTask.execute(fd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new InfoErrorCallback(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask task = new StreamInfoTask(cr);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // With no item recorded, an empty-info callback is posted so the spinner does not
                // stay up.
                if (handler != null) {
                    handler.post(new InfoEmptyCallback(this));
                }
            }
        }
    }
    /**
     * Checks the submenu entries that match the stored order and repeat mode each time the menu
     * opens, so they match changes made with the on-screen toggles.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item;
        SubMenu subMenu;
        int itemId;
        item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {
                itemId = (getPlayOrder() == PlayOrder.SEQUENTIAL) ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                item = subMenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {
                RepeatMode rm = getRepeatMode();
                switch (rm) {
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
                item = subMenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    /**
     * For expandable playlists, re-reads the manager's status on return: an expanded list is
     * expanded again, and a saved one is reloaded with the 24-hour age limit.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Audio149644_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
            }
        }
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }
    /**
     * The list state saved before recreation is applied once and then dropped.
     */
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
    /**
     * Writes the list scroll state, the pending fetch item, dialog texts and scroll offset, title
     * text and progress flags; onCreate reads the same keys back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    /**
     * Reads the playback mode, binds both services once, and registers receivers for player,
     * ringtone and playlist manager broadcasts unless they are already registered. The seek bar is
     * refreshed at the end, which only shows live values if the service is already bound.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
        playbackMode = PodcastPreferences.getPlaybackMode(this);
        Intent intent;
        // bindRequested stops a second pair of binds when onStart runs again before onStop has
        // unbound.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            intent = new Intent("com.ralronix.kultumbulanramadhan.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ralronix.kultumbulanramadhan.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ralronix.kultumbulanramadhan.broadcast.STATE_CHANGED");
            filter.addAction("com.ralronix.kultumbulanramadhan.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ralronix.kultumbulanramadhan.broadcast.POSITION_CHANGED");
            filter.addAction("com.ralronix.kultumbulanramadhan.broadcast.TRACK_CHANGED");
            filter.addAction("com.ralronix.kultumbulanramadhan.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio149644AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ralronix.kultumbulanramadhan.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ralronix.kultumbulanramadhan.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio149644SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.ralronix.kultumbulanramadhan.Audio149644.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ralronix.kultumbulanramadhan.Audio149644.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ralronix.kultumbulanramadhan.Audio149644.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ralronix.kultumbulanramadhan.Audio149644.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ralronix.kultumbulanramadhan.Audio149644.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio149644PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        updateSeekBar();
    }
    /**
     * Undoes onStart: saves an expandable playlist unless the manager is already saving, cancels
     * any expand task, unbinds both services, and unregisters the receivers. Cached title and seek
     * bar views are dropped so they are looked up again, and the refresh spinner is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            boolean isManagerSaving = Audio149644_PlaylistManager.isSaving(this);
            if (!isManagerSaving) {
                savePlaylist();
            }
        }
        if (playlistExpandTask != null) {
            playlistExpandTask.cancel(true);
            playlistExpandTask = null;
        }
        // Both connections are unbound together because onStart always binds them as a pair.
        if (serviceBound || bindRequested) {
            unbindService(playerConnection);
            unbindService(cacheConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideProgress();
        ActivityLifecycleHelper.onStop(this);
    }
    @Override
    protected void onUserLeaveHint() {
    }
}
