/*
 * Runs playlist work on the IntentService worker thread. Each LOAD, EXPAND or SAVE intent is
 * handled in turn by onHandleIntent, which does one of three things: reads a PlaylistFile from
 * disk, grows the cached playlist with tracks taken from string-array resources through a
 * PlaylistBuilder, or writes the cached playlist back out. Every step records its progress through
 * setStatus. That keeps the status in a volatile field and also commits it to a private
 * SharedPreferences file, so the static readStatus, isLoading, isSaving and isExpanding helpers
 * can query it from any context. Outcomes leave as broadcasts carrying a file name, playlist id or
 * status name. A CANCEL intent takes effect in onStartCommand, on the calling thread, before it is
 * queued.
 */
package com.ralronix.kultumbulanramadhan;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio149566_PlaylistManager extends IntentService {
    /**
     * Last value passed to setStatus. broadcastError and the NOT_LOADED broadcast read it, so
     * their STATUS extra matches what was just stored. It is volatile because onDestroy reads it
     * from the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * File object of the load or save now in progress. onStartCommand and onDestroy may mark it
     * CANCELLED from the main thread while the worker is using it.
     */
    private volatile PlaylistFile playlistFile;
    /**
     * Builder of the latest expand, kept in a field so a cancel can reach it while build runs. It
     * stays set afterwards, so a later LOAD also checks whether it was cancelled.
     */
    private volatile PlaylistBuilder playlistExpander;
    /**
     * Set by a CANCEL intent. While it is true, a LOAD ends as CANCELLED_LOADING and an EXPAND
     * ends as CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives any one service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist. A successful LOAD or EXPAND replaces it; EXPAND
     * and SAVE read it.
     */
    private static Playlist currentPlaylist;

    /**
     * The name passed to super names the worker thread that runs onHandleIntent.
     */
    public Audio149566_PlaylistManager() {
        super("Audio149566_PlaylistManager");
    }

    // Gets the Playlist Service's cached version of the current Playlist:
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null when the file is stale, missing or unreadable, or when open reports cancelled
     * or failed. A cancelled load sets no status here; a failed one ends as ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filePath, long maxAge) {
        Playlist result = null;
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // The clock is read before the file is loaded, so the time spent reading is not
                // counted in the age.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filePath);
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    long age = now - playlistFile.timestamp;
                    // Example with the default maxAge of 86400000 ms: a file stamped 90000000 ms
                    // ago gives an age above the limit and is STALE. A timestamp in the future
                    // gives a negative age and is also STALE. A maxAge of zero or less skips the
                    // age test.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Only a fresh file is turned into a Playlist. A stale file is read but
                        // result stays null.
                        result = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                // A file that cannot be read as a playlist is a failed load, not one still running.
                if (playlistFile.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // A missing file is stored as NOT_FOUND rather than ERROR_LOADING, so the
                // NOT_LOADED broadcast lets receivers tell the two apart.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                // Any other I/O failure is logged and stored as ERROR_LOADING; result stays null.
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    // Asks the Playlist Service what its status is, returning PlaylistStatus.UNKNOWN if not available:
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Starts as UNKNOWN, so a service that never ran, or a preferences file without a STATUS
        // key, reads as UNKNOWN. The stored string is turned back with valueOf, so it must be a
        // PlaylistStatus name, which is what setStatus writes.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // This preferences name and the STATUS key must match those in setStatus, or callers will
        // only ever see UNKNOWN.
        SharedPreferences prefs = context.getSharedPreferences("com.ralronix.kultumbulanramadhan.Audio149566.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    // Updates the Playlist Service's cached version of the current Playlist:
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filePath) {
        // A null playlist, or a null or empty path, skips the write and drops to ERROR_SAVING with
        // an error broadcast.
        if (playlist != null && filePath != null && !"".equals(filePath)) {
            // SAVING is stored here as well because the EXPAND path calls this method directly
            // after EXPANDED.
            setStatus(PlaylistStatus.SAVING);
            // Replacing playlistFile points later cancels at this save. onDestroy leaves the file
            // alone while status is SAVING.
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile == null) return;
            try {
                playlistFile.save(this, filePath);
                setStatus(PlaylistStatus.SAVED);

                // Broadcast the fact that a new playlist has been saved.  Any listeners that need to do something with 
                // a saved playlist can set up a Broadcast Receiver to get the news:
                Intent saveCompleteIntent = new Intent();
                saveCompleteIntent.setAction("com.ralronix.kultumbulanramadhan.Audio149566.PlaylistManager.broadcast.PLAYLIST_SAVED");
                saveCompleteIntent.addCategory(Intent.CATEGORY_DEFAULT);
                saveCompleteIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME", filePath);
                sendBroadcast(saveCompleteIntent);

                // Returning here keeps a successful save from falling through to the ERROR_SAVING
                // lines below.
                return;
            } catch (IOException e) {
                // After a failed write, execution falls through to ERROR_SAVING and the error
                // broadcast.
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filePath, null);
    }

    /**
     * Updates the in-memory field first, then stores the enum name under STATUS. The order
     * matters: broadcastError reads the field, and readStatus reads the preferences.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.ralronix.kultumbulanramadhan.Audio149566.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so the status is stored before the broadcast that
                // usually follows this call.
                editor.commit();
            }
        }
    }

    /**
     * Sends the ERROR action with the current status name; callers set that status just before
     * calling. The file path and playlist id are added only when non-null, so a receiver must
     * allow either extra to be absent.
     */
    private void broadcastError(String filePath, String playlistName) {
        // Broadcast details of any error encountered:
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.ralronix.kultumbulanramadhan.Audio149566.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.STATUS", status.name());
        if (filePath != null)
            errorIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME", filePath);
        if (playlistName != null)
            errorIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.PLAYLIST_ID", playlistName);
        sendBroadcast(errorIntent);
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as loading, so a caller waiting for a load also waits out an expand.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING also counts as saving, since an expand with SAVE_AFTER_EXPANDING goes on into
     * savePlaylist.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A load still pending or running is marked CANCELLED so the LOAD path reports
        // CANCELLED_LOADING. A save is left to finish because status is SAVING.
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = CancelState.CANCELLED;
        }
        // An expand still in progress is cancelled through its builder.
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
            playlistExpander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on one worker thread, one intent at a time in arrival order, so
        // LOAD, EXPAND and SAVE never overlap within an instance.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.ralronix.kultumbulanramadhan.Audio149566.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before the path is checked, so isLoading reports true for the
                // whole attempt.
                setStatus(PlaylistStatus.LOADING);
                final String filePath = intent.getStringExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME");
                // Defaults to 86400000 ms, one day, when the caller sends no MAX_AGE extra.
                final long maxAge = intent.getLongExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A missing or empty FILENAME fails at once with ERROR_LOADING, without creating a
                // PlaylistFile.
                if (filePath == null || "".equals(filePath)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filePath, null);
                } else {
                    Playlist result = loadPlaylist(filePath, maxAge);
                    // Any cancel signal wins, even over a playlist that loaded fine: the flag, the
                    // file's state, or a cancelled builder left from an earlier expand. The result
                    // is then dropped and the cache keeps its old value.
                    if (!cancelled &&
                        (playlistFile == null || !playlistFile.isCancelled()) &&
                        (playlistExpander == null || !playlistExpander.isCancelled())) {
                        if (result != null) {
                            Intent loadCompleteIntent = new Intent();
                            loadCompleteIntent.setAction("com.ralronix.kultumbulanramadhan.Audio149566.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadCompleteIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The cache is updated before the broadcast is sent, so a receiver
                            // calling getCurrentPlaylist sees the new playlist.
                            currentPlaylist = result;
                            loadCompleteIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME", filePath);
                            sendBroadcast(loadCompleteIntent);
                        } else {
                            Intent loadCompleteIntent = new Intent();
                            loadCompleteIntent.setAction("com.ralronix.kultumbulanramadhan.Audio149566.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            loadCompleteIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                            loadCompleteIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.STATUS", status.name());
                            loadCompleteIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME", filePath);
                            sendBroadcast(loadCompleteIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filePath, null);
                    }
                }
            } else if ("com.ralronix.kultumbulanramadhan.Audio149566.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPANDING is stored first, so isLoading, isSaving and isExpanding all report
                // true while the expand runs.
                setStatus(PlaylistStatus.EXPANDING);
                // A local copy of the static cache keeps this expand on one playlist even if
                // setCurrentPlaylist is called meanwhile.
                Playlist current = currentPlaylist;
                // With nothing cached there is nothing to grow, so the error broadcast carries
                // neither a file name nor a playlist id.
                if (current == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String playlistName = current.getId();
                    // Each resource id defaults to 0 when its extra is absent, so all four must be
                    // sent. getStringArray throws Resources.NotFoundException for an id that does
                    // not exist.
                    int filesResId = intent.getIntExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
	                int trackTypesResId = intent.getIntExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String resultFile = intent.getStringExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME");
                    // Example: with SAVE_AFTER_EXPANDING true and FILENAME absent, resultFile is
                    // null, the test here passes, and savePlaylist then ends in ERROR_SAVING. An
                    // empty FILENAME turns the save off instead.
                    final boolean saveAfterwards = !"".equals(resultFile) &&
                        intent.getBooleanExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    final Playlist result;
                    // A cancel received before this point skips building and reports
                    // CANCELLED_EXPANDING with the playlist id.
                    if (cancelled) {
                        result = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.getId());
                    } else if (current != null) {
                        // Call the PlaylistBuilder to add the new sound files to the playlist...
                        Resources resources = getResources();
                        if (resources != null) {
                            // The builder is stored in the field before build runs, so a CANCEL
                            // handled in onStartCommand during the build can reach it.
                            playlistExpander = new PlaylistBuilder(current.getId(), current.getTitle());
                            if (playlistExpander == null)
                                result = null;
                            else {
                                String[] files = resources.getStringArray(filesResId);
	                            String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
 	                            String[] trackTypes = resources.getStringArray(trackTypesResId);

								// The builder starts from the current tracks, repeat mode, play
								// order and position, then appends the four resource arrays.
								result = (playlistExpander
                                    .withTracks(current.getTracks())
                                    .setRepeatMode(current.getRepeatMode())
                                    .setPlayOrder(current.getPlayOrder())
                                    .withCurrentIndex(current.getCurrentIndex())
                                    .addTracks(files, titles, descriptions, trackTypes))
                                .build();
                            }
						} else
							result = null;
                    } else
                        result = null;

                    // A builder cancelled during build wins over any result, so a playlist
                    // finished just before the cancel is dropped and the cache keeps the old one.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistName);
                    } else if (result == null && cancelled) {
                        // The cancel was reported above.
                    } else if (result == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistName);
                    } else {
                        // EXPANDED is stored and broadcast before any save, so listeners learn of
                        // the new playlist even if the save that follows fails.
                        setStatus(PlaylistStatus.EXPANDED);
                        
                        if (result != null) {
                            Intent expandCompleteIntent = new Intent();
                            expandCompleteIntent.setAction("com.ralronix.kultumbulanramadhan.Audio149566.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandCompleteIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The cache takes the expanded playlist before the broadcast goes out.
                            currentPlaylist = result;
                            expandCompleteIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.PLAYLIST_ID", result.getId());
                            sendBroadcast(expandCompleteIntent);
                        }

                        // The save runs on this same worker thread, so status moves on from
                        // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterwards)
                            savePlaylist(result, resultFile);
                    }
                }
            } else if ("com.ralronix.kultumbulanramadhan.Audio149566.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes whatever the static cache holds. With nothing cached, savePlaylist
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME"));
            } else if ("com.ralronix.kultumbulanramadhan.Audio149566.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android calls this on the main thread as each intent arrives, before it is queued. That
        // lets a cancel take effect while onHandleIntent is still busy with earlier work.
        if (intent != null && "com.ralronix.kultumbulanramadhan.Audio149566.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null) {
                playlistFile.state = CancelState.CANCELLED;
            }
            if (playlistExpander != null)
                playlistExpander.cancel();
            this.stopSelf();
        }
        // The CANCEL intent still goes to super, which queues it, and onHandleIntent then does
        // nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

}
