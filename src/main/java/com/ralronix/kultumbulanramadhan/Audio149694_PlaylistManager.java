/*
 * Handles playlist jobs on a single IntentService worker thread: LOAD reads a playlist file and
 * accepts it only within a maximum age, EXPAND builds a longer playlist from the one in the static
 * loadedPlaylist plus four string-array resources, and SAVE writes the shared playlist to a file.
 * Each stage persists its PlaylistStatus under "STATUS" in this class's own preferences file,
 * which the static status helpers read. Results are broadcast under actions containing
 * Audio149694, while the extra keys match those used by Audio149689_PlaylistManager, so receivers
 * tell the two apart by action. CANCEL takes effect in onStartCommand on the main thread. EXPAND
 * and SAVE rely on a playlist set by an earlier LOAD, EXPAND or setLoadedPlaylist.
 */
package com.ralronix.kultumbulanramadhan;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio149694_PlaylistManager extends IntentService {

    /**
     * Belongs to this class alone, separate from the one in Audio149689_PlaylistManager, and lasts
     * from one service instance to the next; LOAD and EXPAND overwrite it.
     */
    private static Playlist loadedPlaylist;
    /**
     * Written by the worker thread on each load or save and touched by onStartCommand and
     * onDestroy on the main thread, hence volatile.
     */
    private volatile PlaylistFile store;
    /**
     * Created fresh by each EXPAND; the main thread may cancel it, so it is volatile like the
     * other instance fields.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Only a CANCEL sets it and nothing resets it, so every later LOAD and EXPAND request on this
     * instance is treated as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Holds what setStatus last wrote; its name is what the ERROR and PLAYLIST_NOT_LOADED
     * broadcasts carry.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    public Audio149694_PlaylistManager () {
        super("Audio149694_PlaylistManager");
    }


    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Returns the playlist only when it was read and is fresh; otherwise returns null and leaves
     * the reason in the status. A cancelled store sets no status here; a failed one ends as
     * ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    	Playlist playlist = null;
    	
        this.store = new PlaylistFile();
        if (this.store != null) {
            try {
                // get the playlist data first
                // but only take it if it's fresh
    			long timeNow = System.currentTimeMillis();
    			
                // The clock is read before load, so the reading time does not add to the measured
                // age.
                this.store.load(this, filename);
                if (!this.store.isCancelled() && !this.store.isFailed()) {
    				// A timestamp 30 hours before now gives 108,000,000 ms, above the one-day
    				// default of 86,400,000, so the result is STALE. A timestamp 2 hours old gives
    				// 7,200,000 and FRESH.
    				long lastModified = timeNow - this.store.timestamp;
    				// Passing zero or a negative maximum accepts a file of any age. A timestamp
    				// ahead of the clock yields a negative age and is treated as stale.
    				if (maxAgeMillis > 0 && 
    					(lastModified < 0 || lastModified > maxAgeMillis)) {
    					this.setStatus(PlaylistStatus.STALE);
    				} else {
    					// This is the only assignment to playlist, so every outcome other than
    					// FRESH returns null.
    					playlist = this.store.getPlaylist(this);
    					this.setStatus(PlaylistStatus.FRESH);
    				}
    			}
    			// A file that cannot be read as a playlist is a failed load.
    			if (this.store.isFailed()) {
    				this.setStatus(PlaylistStatus.ERROR_LOADING);
    			}

            } catch (FileNotFoundException e) {
                // Listed ahead of the IOException handler because it is a subclass, which keeps a
                // missing file apart as NOT_FOUND.
                this.setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);

            }

        }

        return playlist;
	}


	/**
	 * Looks up the committed status in this class's preferences file from any ContextWrapper, and
	 * returns UNKNOWN if no status was ever stored.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        // look up the last known status of Playlist Manager
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPreferences = contextWrapper
        	.getSharedPreferences(
        		"com.ralronix.kultumbulanramadhan.Audio149694.PlaylistManager", 
        		Context.MODE_PRIVATE
        	);
        
    	if (sharedPreferences != null) {
    		if (sharedPreferences.contains("STATUS")) {
    			status = PlaylistStatus.valueOf(sharedPreferences.getString(
    				"STATUS", PlaylistStatus.UNKNOWN.name()));
    		}
        }

        return status;
    }


    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }


	/**
	 * Saves only with a playlist and a non-empty filename. Any other input, or an IOException,
	 * falls through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {

        if (playlist != null &&
        	filename != null && !"".equals(filename)
        ) {
            setStatus(PlaylistStatus.SAVING);

            // save playlist to the file system
            this.store = new PlaylistFile(playlist);
            if (this.store == null) {
                return;
            }
            try {
                this.store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                // let everyone know that the playlist was saved
                Intent broadcast = new Intent();
                broadcast.setAction("com.ralronix.kultumbulanramadhan.Audio149694" +
                	".PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager" +
                	".extra.FILENAME", filename);
                sendBroadcast(broadcast);

                // Leaving here keeps a finished save from reaching the error path below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // something went wrong with saving
        setStatus(PlaylistStatus.ERROR_SAVING);
        // The ERROR broadcast reads the status field, which is why setStatus must come before it.
        broadcastError(filename, null);

    }


    /**
     * The field is updated first, then persisted, so broadcasts from this thread and getStatus
     * callers agree.
     */
    private void setStatus(PlaylistStatus status) {
		// save the status so it can be looked up later
		this.status = status;

        SharedPreferences sharedPreferences = getSharedPreferences(
			"com.ralronix.kultumbulanramadhan.Audio149694.PlaylistManager", 
        	Context.MODE_PRIVATE
        );
	
		if (sharedPreferences != null) {
			SharedPreferences.Editor sharedPreferencesEditor = 
                sharedPreferences.edit();
			
			if (sharedPreferencesEditor != null) {
				sharedPreferencesEditor.putString("STATUS", status.name());
                // commit() is synchronous, so the new status is on record before the caller moves
                // on.
                sharedPreferencesEditor.commit();
			}
			
        }
    }


    /**
     * Expects the failing status to be set already. The filename and playlist id extras appear
     * only when those arguments are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        // let everyone know that something went wrong
        Intent broadcast = new Intent();
        broadcast.setAction("com.ralronix.kultumbulanramadhan.Audio149694.PlaylistManager" +
			".broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager" +
			".extra.STATUS", status.name());
        if (filename != null) {
            broadcast.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager" +
                ".extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcast.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager" +
                ".extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcast);
    }


    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (Audio149694_PlaylistManager.getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }


	/**
	 * Answers from the persisted status alone, so it needs no reference to the running service.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistManagerStatus = Audio149694_PlaylistManager.getStatus(contextWrapper);

        return (playlistManagerStatus == PlaylistStatus.LOADING ||
        	playlistManagerStatus == PlaylistStatus.EXPANDING);
    }


	/**
	 * SAVING comes both from a SAVE request and from an EXPAND that saves afterwards.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistManagerStatus = Audio149694_PlaylistManager.getStatus(contextWrapper);

        return (playlistManagerStatus == PlaylistStatus.SAVING ||
        	playlistManagerStatus == PlaylistStatus.EXPANDING);
    }


    @Override
    public void onCreate() {
	    super.onCreate();
    }


    /**
     * Called on the main thread when the service is stopped, for instance by stopSelf after a
     * CANCEL. It flags any store or builder that is still pending or running.
     */
    @Override
    public void onDestroy() {
        // cancel a pending or running load, unless it is saving
        if (status != PlaylistStatus.SAVING &&
            store != null && (store.isPending() || store.isRunning())
        ) {
            store.state = CancelState.CANCELLED;
        }

        // cancel a pending or running expansion
        if (expander != null && 
        	(expander.isPending() || expander.isRunning())
        ) {
            expander.cancel();
        }

        super.onDestroy();
    }


    /**
     * IntentService hands intents to this method one by one on its worker thread, so the three
     * actions never run side by side in one instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            if ("com.ralronix.kultumbulanramadhan.Audio149694.PlaylistManager.action.LOAD"
            	.equals(action)
            ) {
                // Persisted before the filename is checked, so isLoadingOrExpanding reports true
                // even for a request that then fails on a missing filename.
                setStatus(PlaylistStatus.LOADING);
				
                String loadFilename = intent.getStringExtra(
                    "com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME");
				// 24*60*60*1000 is 86,400,000 ms, one day, computed within int range and then
				// widened to long.
				long maxAgeMillis = intent.getLongExtra(
					"com.ralronix.kultumbulanramadhan.PlaylistManager.extra.MAX_AGE_MILLISECS", 
					24*60*60*1000);
				
				if (loadFilename != null && !"".equals(loadFilename)) {
                    Playlist loadedPlaylist = 
						loadPlaylist(loadFilename, maxAgeMillis);

                    // Any cancel recorded while loadPlaylist ran, by the flag or by the store's
                    // state, wins over the returned playlist.
                    if (cancelled || 
                    	(this.store != null && this.store.isCancelled()) ||
                    	(this.expander != null && this.expander.isCancelled())
                    ) {
                        // loading was cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(loadFilename, null);
                    } else if (loadedPlaylist != null) {
                        // let everyone know that the playlist was loaded
                        if (loadedPlaylist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.ralronix.kultumbulanramadhan.Audio149694" +
                            	".PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							
                            // Set ahead of sendBroadcast so that a receiver calling
                            // getLoadedPlaylist gets this playlist; the status remains FRESH from
                            // loadPlaylist.
                            setLoadedPlaylist(loadedPlaylist);
                            broadcast.putExtra("com.ralronix.kultumbulanramadhan" +
                            	".PlaylistManager.extra.FILENAME", loadFilename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        // let everyone know that the playlist was not loaded
                        Intent broadcast = new Intent();
                        // Read outcomes use this action; a request without a filename goes to the
                        // ERROR broadcast below instead.
                        broadcast.setAction("com.ralronix.kultumbulanramadhan.Audio149694" +
                        	".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is STALE, NOT_FOUND or ERROR_LOADING, as left
                        // by loadPlaylist.
                        broadcast.putExtra("com.ralronix.kultumbulanramadhan" +
                        	".PlaylistManager.extra.STATUS", status.name());
                        broadcast.putExtra("com.ralronix.kultumbulanramadhan" +
                        	".PlaylistManager.extra.FILENAME", loadFilename);
						sendBroadcast(broadcast);
                    }

                } else {
                    // something went wrong with loading
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(loadFilename, null);
                }

            } else if ("com.ralronix.kultumbulanramadhan.Audio149694.PlaylistManager.action.EXPAND"
                .equals(action)
            ) {
                // Persisted ahead of the source check, so isExpanding holds through the whole
                // request, including one that has no playlist to expand.
                setStatus(PlaylistStatus.EXPANDING);

                // get the currently loaded playlist
                Playlist sourcePlaylist = loadedPlaylist;

                // The static field was read once into sourcePlaylist, so every later step uses
                // that reference even if setLoadedPlaylist runs meanwhile.
                if (sourcePlaylist != null) {
                    String sourcePlaylistId = sourcePlaylist.getId();

                    // All four ids are passed to getStringArray, so each must name a string-array
                    // resource; the default 0 names none.
                    int filesResId = intent.getIntExtra(
                        "com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra(
                        "com.ralronix.kultumbulanramadhan.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra(
                        "com.ralronix.kultumbulanramadhan.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                        0);
                    int trackTypesResId = intent.getIntExtra(
                        "com.ralronix.kultumbulanramadhan.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                        0);
                    String filename = intent.getStringExtra(
                        "com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME");

                    boolean saveAfterExpanding = false;

                    // A null filename, from a missing extra, passes this test. savePlaylist later
                    // refuses it and reports ERROR_SAVING.
                    if (!"".equals(filename) &&
                        intent.getBooleanExtra(
                            "com.ralronix.kultumbulanramadhan.PlaylistManager" +
                            ".extra.SAVE_AFTER_EXPANDING", false)
                    ) {

                        // do saving after expanding
                        saveAfterExpanding = true;
                    }

                    Playlist playlist = null;

                    // try to expand the playlist
                    if (cancelled) {
                        // When a CANCEL has already reached this instance, nothing is built and
                        // the cancel is reported right away.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                    } else if (sourcePlaylist != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            // Assigned to the field before the build, so the main thread can
                            // cancel it mid-build through onStartCommand or onDestroy.
                            this.expander = new PlaylistBuilder(
                                sourcePlaylist.getId(),
                                sourcePlaylist.getTitle()
                            );

                        if (this.expander != null) {
                            String[] resourceUrls = resources.getStringArray(filesResId);
                            String[] resourceTitles = resources.getStringArray(titlesResId);
                            String[] resourceDescriptions = resources.getStringArray(
                                descriptionsResId);
                            String[] resourceTrackTypes = resources.getStringArray(trackTypesResId);

                            // Tracks, repeat mode, play order and current index come from the
                            // source first, and then the resource tracks are added. A null build
                            // result leads to ERROR_EXPANDING below unless cancelled.
                            playlist = expander
                                .withTracks(sourcePlaylist.getTracks())
                                .setRepeatMode(sourcePlaylist.getRepeatMode())
                                .setPlayOrder(sourcePlaylist.getPlayOrder())
                                .withCurrentIndex(sourcePlaylist.getCurrentIndex())
                                .addTracks(resourceUrls, resourceTitles, 
                                    resourceDescriptions, resourceTrackTypes)
                                .build();
                        }
				
                        }
                    }

                    // Tested ahead of the result, so a build cancelled while running counts as a
                    // cancel even when a playlist came back.
                    if (this.expander != null && this.expander.isCancelled()) {
                        // expanding was cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylistId);
                    } else if (playlist != null) {
                        // the playlist was successfully expanded
                        setStatus(PlaylistStatus.EXPANDED);

                        // let everyone know that the playlist was expanded
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.ralronix.kultumbulanramadhan.Audio149694" +
                                ".PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						
                            // Replaces the shared playlist before receivers are told, so later
                            // EXPAND or SAVE requests start from the expanded one.
                            setLoadedPlaylist(playlist);
                            broadcast.putExtra("com.ralronix.kultumbulanramadhan" +
                                ".PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcast);
                        }
					
                        // save the expanded playlist, if indicated in extras
                        if (saveAfterExpanding) {
                            // Comes after the EXPANDED broadcast, so the status then passes
                            // through SAVING to SAVED or ERROR_SAVING.
                            savePlaylist(playlist, filename);
                        }

                    } else if (!cancelled) {
                        // something went wrong with expanding; a cancel was reported above
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, sourcePlaylistId);
                    }
                } else {
                    // there is no loaded playlist to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ("com.ralronix.kultumbulanramadhan.Audio149694.PlaylistManager.action.SAVE"
                .equals(action)
            ) {
                setStatus(PlaylistStatus.SAVING);
				
                String saveFilename =
                    intent.getStringExtra("com.ralronix.kultumbulanramadhan" +
                    	".PlaylistManager.extra.FILENAME");
                // Uses the shared playlist, so a SAVE with nothing loaded ends as ERROR_SAVING.
                Playlist loadedPlaylist = getLoadedPlaylist();
                savePlaylist(loadedPlaylist, saveFilename);

            } else if ("com.ralronix.kultumbulanramadhan.Audio149694.PlaylistManager.action.CANCEL"
                .equals(action)
            ) {
            	// cancelling is handled in onStartCommand
            }
        }
    }
	
	
    /**
     * Called on the main thread for each start, before the intent is queued, which lets a CANCEL
     * reach the job now running instead of waiting its turn.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
    		if (
    			"com.ralronix.kultumbulanramadhan.Audio149694.PlaylistManager.action.CANCEL"
    			.equals(intent.getAction())
    		) {
				// Raised first, because onHandleIntent reads it after a load and before an
				// expansion.
				this.cancelled = true;
				
				if (this.store != null) {
					this.store.state = CancelState.CANCELLED; 
				}

				if (this.expander != null) {
					this.expander.cancel();
				}

				// Stopping also leads to onDestroy, which flags whatever store or builder is still
				// pending or running.
				stopSelf();
			}
		}
		
        // super still queues this intent; the CANCEL branch of onHandleIntent then does nothing.
        return super.onStartCommand(intent, flags, startId);		
    }


}
