/*
 * Handles queued playlist requests on the IntentService worker thread. A LOAD intent reads a
 * PlaylistFile and accepts it only if it is recent enough. An EXPAND intent rebuilds the cached
 * playlist through a PlaylistBuilder, adding tracks from string-array resources, and may save it.
 * A SAVE intent writes the cached playlist to a file. Progress is kept by setStatus both in a
 * volatile field and in a private SharedPreferences file that the static readStatus family reads
 * from other components. Results go out as broadcasts. The current playlist sits in a static
 * field, and a CANCEL intent is acted on in onStartCommand before it reaches the queue.
 */
package com.ralronix.kultumbulanramadhan;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio149644_PlaylistManager extends IntentService {
    /**
     * Most recent status from setStatus. The STATUS extra of the error and NOT_LOADED broadcasts
     * is read from here. It is volatile because onDestroy checks it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * File object of the current load or save. A cancel from the main thread sets its state to
     * CANCELLED while the worker uses it.
     */
    private volatile PlaylistFile playlistFile;
    /**
     * Builder of the latest expand, held so onStartCommand and onDestroy can cancel it mid-build.
     * A later LOAD still checks it for a cancel.
     */
    private volatile PlaylistBuilder playlistExpander;
    /**
     * Raised by a CANCEL intent. A LOAD or EXPAND handled while it is set reports a cancelled
     * status instead of a result.
     */
    private volatile boolean cancelled;
    /**
     * Static cache shared across service instances and exposed through getCurrentPlaylist and
     * setCurrentPlaylist. It is replaced after a successful LOAD or EXPAND, and read by EXPAND and
     * SAVE.
     */
    private static Playlist currentPlaylist;

    /**
     * The name handed to super becomes the name of the worker thread.
     */
    public Audio149644_PlaylistManager() {
        super("Audio149644_PlaylistManager");
    }

    // Gets the Playlist Service's cached version of the current Playlist:
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Gives null for a stale, missing or unreadable file, or when open reports cancelled or
     * failed. A cancelled load sets no status here; a failed one ends as ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filePath, long maxAge) {
        Playlist result = null;
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // The time is taken before the load, so the age is measured from when the request
                // began.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filePath);
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    long age = now - playlistFile.timestamp;
                    // Example: with maxAge 86400000 ms, a file written 3600000 ms ago has age
                    // 3600000 and is fresh, while one written 100000000 ms ago is STALE. A
                    // negative age, from a future timestamp, also counts as STALE. Any maxAge of
                    // zero or less accepts every age.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // The Playlist is built only for a fresh file; a stale file returns null.
                        result = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                // A file that cannot be read as a playlist is a failed load, not one still running.
                if (playlistFile.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // NOT_FOUND is kept apart from ERROR_LOADING so receivers of NOT_LOADED can tell a
                // missing file from a broken one.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                // Other I/O errors are logged and stored as ERROR_LOADING; the method returns
                // null.
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    // Asks the Playlist Service what its status is, returning PlaylistStatus.UNKNOWN if not available:
    static PlaylistStatus readStatus(ContextWrapper context) {
        // UNKNOWN is the answer when the preferences hold no STATUS key yet. valueOf needs the
        // stored text to be a PlaylistStatus name, which setStatus guarantees by writing name().
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Must use the same preferences name and key as setStatus, otherwise readers only ever see
        // UNKNOWN.
        SharedPreferences prefs = context.getSharedPreferences("com.ralronix.kultumbulanramadhan.Audio149644.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    // Updates the Playlist Service's cached version of the current Playlist:
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filePath) {
        // A null playlist or a null or empty path bypasses the write and ends in ERROR_SAVING plus
        // an error broadcast.
        if (playlist != null && filePath != null && !"".equals(filePath)) {
            // SAVING is set again here because the EXPAND path enters this method straight after
            // EXPANDED.
            setStatus(PlaylistStatus.SAVING);
            // The new file object replaces playlistFile, so cancels now target this save, which
            // onDestroy spares while status is SAVING.
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile == null) return;
            try {
                playlistFile.save(this, filePath);
                setStatus(PlaylistStatus.SAVED);

                // Broadcast the fact that a new playlist has been saved.  Any listeners that need to do something with 
                // a saved playlist can set up a Broadcast Receiver to get the news:
                Intent saveCompleteIntent = new Intent();
                saveCompleteIntent.setAction("com.ralronix.kultumbulanramadhan.Audio149644.PlaylistManager.broadcast.PLAYLIST_SAVED");
                saveCompleteIntent.addCategory(Intent.CATEGORY_DEFAULT);
                saveCompleteIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME", filePath);
                sendBroadcast(saveCompleteIntent);

                // The early return stops a successful save from reaching the ERROR_SAVING lines.
                return;
            } catch (IOException e) {
                // A failed write falls through to ERROR_SAVING below.
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filePath, null);
    }

    /**
     * The field is set before the preferences, because broadcastError reads the field while
     * readStatus reads the preferences.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.ralronix.kultumbulanramadhan.Audio149644.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit is synchronous, so the stored status is in place before the caller's next
                // broadcast.
                editor.commit();
            }
        }
    }

    /**
     * Builds the ERROR broadcast from the status just set by the caller. The file name and
     * playlist id extras are optional and left out when null, so receivers must not rely on them.
     */
    private void broadcastError(String filePath, String playlistName) {
        // Broadcast details of any error encountered:
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.ralronix.kultumbulanramadhan.Audio149644.PlaylistManager.broadcast.ERROR");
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
     * An expand also reports as loading, so callers that wait on a load wait through an expand
     * too.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * An expand also reports as saving, because one with SAVE_AFTER_EXPANDING continues into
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
        // Cancels a load still pending or running so it ends as CANCELLED_LOADING. A save in
        // progress is left alone because status is SAVING.
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = CancelState.CANCELLED;
        }
        // A builder still pending or running is cancelled too.
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
            playlistExpander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the single IntentService worker thread, one intent at a time in the order
        // received, so the three actions never overlap within an instance.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.ralronix.kultumbulanramadhan.Audio149644.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is set first, so isLoading is true throughout the attempt, including a
                // quick failure on a bad path.
                setStatus(PlaylistStatus.LOADING);
                final String filePath = intent.getStringExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME");
                // Without a MAX_AGE extra the limit is 86400000 ms, one day.
                final long maxAge = intent.getLongExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A null or empty FILENAME is an immediate ERROR_LOADING, and no PlaylistFile is
                // created.
                if (filePath == null || "".equals(filePath)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filePath, null);
                } else {
                    Playlist result = loadPlaylist(filePath, maxAge);
                    // Any of three cancel signals overrides the result: the cancelled flag, a
                    // cancelled file, or a cancelled builder from an earlier expand. The load then
                    // ends as CANCELLED_LOADING and the cache is not touched.
                    if (!cancelled &&
                        (playlistFile == null || !playlistFile.isCancelled()) &&
                        (playlistExpander == null || !playlistExpander.isCancelled())) {
                        if (result != null) {
                            Intent loadCompleteIntent = new Intent();
                            loadCompleteIntent.setAction("com.ralronix.kultumbulanramadhan.Audio149644.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadCompleteIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The cache is set before sending, so a receiver of PLAYLIST_LOADED
                            // can read it via getCurrentPlaylist.
                            currentPlaylist = result;
                            loadCompleteIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME", filePath);
                            sendBroadcast(loadCompleteIntent);
                        } else {
                            Intent loadCompleteIntent = new Intent();
                            loadCompleteIntent.setAction("com.ralronix.kultumbulanramadhan.Audio149644.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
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
            } else if ("com.ralronix.kultumbulanramadhan.Audio149644.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPANDING is stored first, which makes isLoading, isSaving and isExpanding all
                // true during the expand.
                setStatus(PlaylistStatus.EXPANDING);
                // Reads the static cache once into a local, so a concurrent setCurrentPlaylist
                // cannot switch playlists mid-expand.
                Playlist current = currentPlaylist;
                // An empty cache fails at once with ERROR_EXPANDING, and the broadcast carries no
                // file name or playlist id.
                if (current == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String playlistName = current.getId();
                    // Missing resource-id extras fall back to 0. getStringArray throws
                    // Resources.NotFoundException for an id that does not exist, so the four
                    // extras are needed.
                    int filesResId = intent.getIntExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
	                int trackTypesResId = intent.getIntExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String resultFile = intent.getStringExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME");
                    // Example: SAVE_AFTER_EXPANDING true with FILENAME "" gives false here, so
                    // nothing is saved. With FILENAME absent it gives true, and savePlaylist then
                    // fails with ERROR_SAVING on the null path.
                    final boolean saveAfterwards = !"".equals(resultFile) &&
                        intent.getBooleanExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    final Playlist result;
                    // A cancel already received skips the build and reports CANCELLED_EXPANDING
                    // with the playlist id.
                    if (cancelled) {
                        result = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.getId());
                    } else if (current != null) {
                        // Call the PlaylistBuilder to add the new sound files to the playlist...
                        Resources resources = getResources();
                        if (resources != null) {
                            // Kept in the field before building, so a cancel arriving on the main
                            // thread during build can reach it.
                            playlistExpander = new PlaylistBuilder(current.getId(), current.getTitle());
                            if (playlistExpander == null)
                                result = null;
                            else {
                                String[] files = resources.getStringArray(filesResId);
	                            String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
	                            String[] trackTypes = resources.getStringArray(trackTypesResId);

								// The builder copies the current tracks, repeat mode, play order
								// and current index, then appends the tracks from the four
								// resource arrays.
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

                    // A cancel on the builder takes priority, so a playlist completed just before
                    // it is thrown away and the cache keeps its old value.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistName);
                    } else if (result == null && cancelled) {
                        // The cancel was reported above.
                    } else if (result == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistName);
                    } else {
                        // EXPANDED is stored and broadcast before any save, so the expand is
                        // reported even if the later save fails.
                        setStatus(PlaylistStatus.EXPANDED);
                        
                        if (result != null) {
                            Intent expandCompleteIntent = new Intent();
                            expandCompleteIntent.setAction("com.ralronix.kultumbulanramadhan.Audio149644.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandCompleteIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The cache holds the expanded playlist before PLAYLIST_EXPANDED is
                            // sent.
                            currentPlaylist = result;
                            expandCompleteIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.PLAYLIST_ID", result.getId());
                            sendBroadcast(expandCompleteIntent);
                        }

                        // Saving runs inline on this worker thread, moving the status on from
                        // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterwards)
                            savePlaylist(result, resultFile);
                    }
                }
            } else if ("com.ralronix.kultumbulanramadhan.Audio149644.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever is cached; an empty cache ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME"));
            } else if ("com.ralronix.kultumbulanramadhan.Audio149644.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on the main thread as each intent arrives and before it is queued, so a cancel
        // reaches a running job without waiting behind it.
        if (intent != null && "com.ralronix.kultumbulanramadhan.Audio149644.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null) {
                playlistFile.state = CancelState.CANCELLED;
            }
            if (playlistExpander != null)
                playlistExpander.cancel();
            this.stopSelf();
        }
        // The CANCEL intent is still passed to super and queued, and onHandleIntent ignores it
        // when its turn comes.
        return super.onStartCommand(intent, flags, startId);
    }

}
