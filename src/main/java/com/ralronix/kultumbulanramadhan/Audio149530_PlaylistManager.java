/*
 * Handles playlist requests for load, expand and save on the IntentService worker thread, one
 * intent at a time, and reports each outcome by broadcast. LOAD reads a playlist file and, if it
 * is fresh enough, makes it the process-wide current playlist. EXPAND builds a new playlist from
 * the current one plus four string-array resources, and may then save it. SAVE writes the current
 * playlist to a file. Each step records a PlaylistStatus in a field and in private shared
 * preferences, so other components can poll it through the static helpers. A CANCEL is acted on in
 * onStartCommand on the main thread, setting volatile marks that the worker checks after loading
 * or building.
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

public class Audio149530_PlaylistManager extends IntentService {
	
	/**
	 * Each action string holds this manager's own segment, so intents meant for
	 * Audio149565_PlaylistManager do not match here.
	 */
	public static final String ACTION_LOAD = 
			"com.ralronix.kultumbulanramadhan.Audio149530.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = 
			"com.ralronix.kultumbulanramadhan.Audio149530.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = 
			"com.ralronix.kultumbulanramadhan.Audio149530.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = 
			"com.ralronix.kultumbulanramadhan.Audio149530.PlaylistManager.action.CANCEL";
	
	/**
	 * Each broadcast is sent with CATEGORY_DEFAULT. BROADCAST_ERROR carries the status name in
	 * EXTRA_STATUS, plus EXTRA_FILENAME or EXTRA_PLAYLIST_ID when they are known.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = 
			"com.ralronix.kultumbulanramadhan.Audio149530.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = 
			"com.ralronix.kultumbulanramadhan.Audio149530.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = 
			"com.ralronix.kultumbulanramadhan.Audio149530.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = 
			"com.ralronix.kultumbulanramadhan.Audio149530.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR =
			"com.ralronix.kultumbulanramadhan.Audio149530.PlaylistManager.broadcast.ERROR";
		
	/**
	 * Extra keys use the same strings as Audio149565_PlaylistManager's, unlike the action and
	 * broadcast strings.
	 */
	public static final String EXTRA_FILENAME =
			"com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_STATUS =
			"com.ralronix.kultumbulanramadhan.PlaylistManager.extra.STATUS";
	public static final String EXTRA_MAX_AGE_MILLISECS =
			"com.ralronix.kultumbulanramadhan.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.ralronix.kultumbulanramadhan.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID =
			"com.ralronix.kultumbulanramadhan.PlaylistManager.extra.PLAYLIST_ID";


	/**
	 * Ids of four string-array resources that EXPAND passes to addTracks.
	 */
	public static final String EXTRA_FILES_RES_ID =
			"com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID =
			"com.ralronix.kultumbulanramadhan.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.ralronix.kultumbulanramadhan.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.ralronix.kultumbulanramadhan.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	/**
	 * Private preferences file that mirrors the status, so readStatus can answer from any
	 * ContextWrapper without a service instance.
	 */
	public static String SHARED_PREFERENCES_FILE =
			"com.ralronix.kultumbulanramadhan.Audio149530.PlaylistManager";
	public static String STATUS_KEY = "STATUS";

	/**
	 * The playlist last loaded, expanded or set from outside. It is static, so it is shared across
	 * the process and stays after this service instance is destroyed.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * These fields are written on the worker thread in onHandleIntent and read or changed on the
	 * main thread in onStartCommand and onDestroy; volatile makes each write visible across those
	 * threads.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced on each load and save, so a cancel or destroy reaches the file operation currently
	 * in progress.
	 */
	private volatile PlaylistFile fileStore;
	private volatile PlaylistBuilder expander;
	private volatile boolean cancelled;
	
	/**
	 * The name passed to IntentService names its worker thread.
	 */
	public Audio149530_PlaylistManager() {
		super(Audio149530_PlaylistManager.class.getSimpleName());
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns the playlist only when the file loads and is fresh enough. Otherwise it returns null
	 * and leaves the reason in status as STALE, NOT_FOUND or ERROR_LOADING. A cancelled load
	 * returns null without setting a new status here.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;

		fileStore = new PlaylistFile();
		if (fileStore != null) {
			try {
				// The clock is read before loading, so the time the read takes is not counted in
				// the age.
				long now = System.currentTimeMillis();
				fileStore.load(this, filename);
				
				// A cancelled load sets no status here and returns null; the caller reports it. A
				// file that cannot be read as a playlist ends as ERROR_LOADING below.
				if (!fileStore.isCancelled() && !fileStore.isFailed()) {
					long actualAge = now - fileStore.timestamp;
					// A maxAgeMillis of zero or less skips the age check. Example: with a limit of
					// 86400000 and a file stamped 90000000 ms ago, the age is over the limit, so
					// the status is STALE and null is returned. A timestamp ahead of the clock
					// gives a negative age and is also STALE.
					if (maxAgeMillis > 0 && 
							(actualAge < 0 || actualAge > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = fileStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				if (fileStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// A missing file is NOT_FOUND rather than an error, and the caller reports it with
				// PLAYLIST_NOT_LOADED.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}
	
	/**
	 * Returns UNKNOWN until setStatus has stored a value. The stored string must be a
	 * PlaylistStatus constant name, because valueOf throws IllegalArgumentException for any other.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sharedPref = 
				context.getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
		if (sharedPref != null && sharedPref.contains(STATUS_KEY)) {	
			status = PlaylistStatus.valueOf(
					sharedPref.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	/**
	 * Lets other code supply the source playlist that EXPAND and SAVE use.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Audio149530_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist, a null or empty filename, or an IOException all end as ERROR_SAVING with
	 * BROADCAST_ERROR instead of PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		PlaylistStatus errorStatus = PlaylistStatus.ERROR_SAVING;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// While the status is SAVING, onDestroy does not cancel this file object.
			fileStore = new PlaylistFile(playlist);
			if (fileStore == null) {
				return;
			}
			try {
				fileStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				
				Intent broadcast = new Intent();
				broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(broadcast);
				
				return; // success!
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// error preparing/writing the file:
		setStatus(errorStatus);
		// This must follow setStatus, because broadcastError copies the status field into
		// EXTRA_STATUS.
		broadcastError(filename, null);
	}
	
	/**
	 * Updates both the field that broadcasts read and the preferences copy that readStatus reads.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences sharedPref = 
				getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
		if (sharedPref != null) {
			SharedPreferences.Editor ed = sharedPref.edit();
			if (ed != null) {
				ed.putString(STATUS_KEY, status.name());
				// commit writes synchronously, so readStatus sees the new value once this returns.
				ed.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent error = new Intent();
		error.setAction(BROADCAST_ERROR);
		error.addCategory(Intent.CATEGORY_DEFAULT);
		error.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			error.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(error);
	}
	
	/**
	 * These helpers read the persisted status, not the field, so they work whether or not the
	 * service is running.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// When destroyed, the service cancels a pending or running load but not a save in
		// progress. It cancels the expander in either case.
		if (status != PlaylistStatus.SAVING) {
			if (fileStore != null) {
				if (fileStore.isPending() || fileStore.isRunning()) {
					fileStore.state = CancelState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}
	
	/**
	 * IntentService calls this on its worker thread, one queued intent at a time.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
						86400000L);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is tested first, so a CANCEL that arrives during the load
					// outranks a playlist that loaded.
					if (cancelled || 
							(fileStore != null && fileStore.isCancelled()) || 
							(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is stored before the broadcast, so receivers that call
							// getCurrentPlaylist get the new one.
							currentPlaylist = playlist;
							broadcast.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcast);
						}
					} else {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The status is whatever loadPlaylist left, such as STALE or NOT_FOUND,
						// which tells receivers why nothing loaded.
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcast);
					}
				} else { // filename == null or empty string
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				Playlist source = currentPlaylist;
				if (source != null) {
					String playlistId = source.getId();
					// Each id defaults to 0. Resources.getStringArray cannot resolve 0 and throws
					// NotFoundException, so callers must send all four ids.
					final int filesResourceId = 
							intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResourceId =
							intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResourceId =
							intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResourceId =
							intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename does not turn the flag off: "".equals(null) is false, so the
					// save is still tried and savePlaylist then reports ERROR_SAVING. Only an
					// empty name turns it off.
					boolean saveAfterExpanding = 
							(!("".equals(filename)) && 
									intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.getId());
					} else if (source != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The builder gets the source's id and title, then its tracks, repeat
							// mode, play order and current index, before the resource arrays are
							// passed in.
							expander = new PlaylistBuilder(source.getId(), source.getTitle());
							if (expander != null) {
								String[] files = resources.getStringArray(filesResourceId);
								String[] titles = resources.getStringArray(titlesResourceId);
								String[] descriptions = resources.getStringArray(descriptionsResourceId);
								String[] trackTypes = resources.getStringArray(trackTypesResourceId);
								playlist = 
										expander.withTracks(source.getTracks()).
										setRepeatMode(source.getRepeatMode()).
										setPlayOrder(source.getPlayOrder()).
										withCurrentIndex(source.getCurrentIndex()).
										addTracks(files, titles, descriptions, trackTypes).
										build();
							}
						}
					}
					
					// A cancel that reached the builder outranks any playlist it returned.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is assigned before sendBroadcast, so receivers and the
							// save that follows both see the expanded playlist as current.
							currentPlaylist = playlist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(broadcast);
						}
						// The save runs on this worker thread after the EXPANDED broadcast and
						// moves the status on to SAVING, then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else if (!cancelled) { // playlist == null; a cancel was reported above
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else { // currentPlaylist == null
					// With no current playlist there is nothing to expand, so the error carries
					// neither a filename nor a playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Setting SAVING here lets isSavingOrExpanding report it before savePlaylist
				// checks its input.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * This runs on the main thread before the intent is queued, so a CANCEL takes effect while the
	 * worker is still handling an earlier intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				// This flag and the cancel marks on the file and the builder are what
				// onHandleIntent tests after loading or building.
				cancelled = true;
				if (fileStore != null) {
					fileStore.state = CancelState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// super still queues the intent, so a CANCEL also reaches onHandleIntent, which does
		// nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

}
