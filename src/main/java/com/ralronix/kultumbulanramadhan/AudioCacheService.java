/*
 * Runs an Android service that owns an in-memory audio download cache and forwards every
 * AudioCacheStore call to it, giving empty defaults once the cache is gone. Downloads, cache saves
 * and cache loads are handed to separate services (FileDownloader, AudioCacheSaver,
 * AudioCacheLoader) with startService. Their results come back as broadcasts to three nested
 * receivers registered in onCreate. The receivers update the cache or the service's state and
 * re-broadcast under this service's own action names. The loadingFile and savingFile fields match
 * each report to the request that started it. requestLoad saves the current cache file
 * (pendingSaveFile) before it loads the next one (pendingLoadFile), and the saver receiver starts
 * that load once the save reports back.
 */
package com.ralronix.kultumbulanramadhan;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Each AudioCacheStore method below delegates to cache. When cache is null, which happens after
 * onDestroy, getters return an empty string, false, CacheStatus.NONE or CacheItem.empty(), and
 * setters do nothing.
 */
public class AudioCacheService extends Service implements AudioCacheStore {
	
	final private Handler handler = new Handler();

    /**
     * Only stored by setListener. Change events from the cache go to the CacheListener attached in
     * onCreate and after each load.
     */
    AudioCacheListener listener;

    /**
     * Replaced by the map that arrives with a loader LOADED broadcast, and set to null in
     * onDestroy. saveCache casts it to AudioCacheMap, so any replacement must be of that type.
     */
    AudioCacheStore cache = new AudioCacheMap();
    /**
     * Name of the file the current cache was loaded from, set when a load completes. Empty means
     * nothing has been loaded yet, so requestLoad loads directly and onDestroy saves nothing.
     */
    String pendingSaveFile = "";
    /**
     * File to load once the save of pendingSaveFile reports back. Empty when no load is queued.
     */
    String pendingLoadFile = "";

    /**
     * Set while a load is running. loadingFile holds the requested name, and loader broadcasts for
     * any other name are ignored. onCreate sets it to the empty string; before that it is null.
     */
    boolean loading;
    String loadingFile;
    /**
     * Mirrors loading/loadingFile for the saver: savingFile is matched against saver broadcasts
     * and cleared when one of them arrives.
     */
    boolean saving;
    String savingFile;

    /**
     * Null means not registered. onCreate registers a receiver only when its field is null, and
     * onDestroy unregisters it and sets the field back to null.
     */
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private FileDownloaderReceiver downloaderReceiver;

    /* 
     * Store current cache to disk.
     */
    private void saveCache(String filename) {
        // An empty name also covers the case where no cache has been loaded, since pendingSaveFile
        // is then empty.
        if (filename == null || filename.length()==0 || cache==null) return;
        // The check only catches a repeat of the same name. A different name starts a second save,
        // and savingFile moves to the new name, so reports for the first save are then ignored.
        if (filename.equals(savingFile)) return; // already busy saving this file
        Intent cacheSaver = new Intent(this, AudioCacheSaver.class);
        // The cast throws if cache is some other AudioCacheStore. Both the map built in onCreate
        // and the one from the loader are AudioCacheMap instances.
        AudioCacheMap cacheImpl = (AudioCacheMap) cache;
        cacheSaver.putExtra(EXTRA_AUDIO_CACHE, cacheImpl);
        cacheSaver.putExtra(EXTRA_FILENAME, filename);
        // Recorded before startService so the saver receiver can match the SAVED, CANCELLED or
        // ERROR report to this request.
        saving = true;
        savingFile = filename;
        startService(cacheSaver);
    }

    /*
     * Start the loader service to load the cache from disk, replacing the current cache.
     */
    final void loadCache(String filename) {
        if (filename == null || filename.length()==0 || cache==null) return;
        if (filename.equals(loadingFile)) return; // already busy loading this file
        Intent cacheLoader = new Intent(this, AudioCacheLoader.class);
        cacheLoader.putExtra(EXTRA_FILENAME, filename);
        loading = true;
        loadingFile = filename;
        startService(cacheLoader);
        // Starting the queued file consumes the queue entry, so the saver receiver will not load
        // it a second time.
        if (filename.equals(pendingLoadFile)) pendingLoadFile = "";
    }

    @Override
    public final CacheItem getItem(String fromURI) {
        return (cache != null ? cache.getItem(fromURI) : CacheItem.empty());
    }

    @Override
    public final String getCacheFolder() {
        return (cache != null ? cache.getCacheFolder() : "");
    }

    @Override
    public final void setListener(AudioCacheListener listener) {
        this.listener = listener;
    }

    @Override
    public final void setProgress(String fromURI, int pctLoaded) {
        if (cache != null) cache.setProgress(fromURI, pctLoaded);
    }

    @Override
    public final void setProgressStatus(String fromURI, int pctLoaded, CacheStatus status) {
        if (cache != null) cache.setProgressStatus(fromURI, pctLoaded, status);
    }

    @Override
    public final void setStatus(String fromURI, CacheStatus status) {
        if (cache != null) cache.setStatus(fromURI, status);
    }

    @Override
    public final void setFilePath(String fromURI, String filePath) {
        if (cache != null) cache.setFilePath(fromURI, filePath);
    }

    @Override
    public final void setDownloaded(String fromURI, boolean isDownloaded) {
        if (cache != null) cache.setDownloaded(fromURI, isDownloaded);
    }

    @Override
    public final boolean contains(String fromURI) {
        return (cache != null ? cache.contains(fromURI) : false);
    }

    @Override
    public final boolean isCached(String fromURI) {
        return (cache != null ? cache.isCached(fromURI) : false);
    }

    @Override
    public final String getFilePath(String fromURI) {
        return (cache != null ? cache.getFilePath(fromURI) : "");
    }

    @Override
    public final String getFileName(String fromURI) {
        return (cache != null ? cache.getFileName(fromURI) : "");
    }

    @Override
    public final CacheStatus getStatus(String fromURI) {
        return (cache != null ? cache.getStatus(fromURI) : CacheStatus.NONE);
    }

    @Override
    public final String createFilePath(String fromURI) {
        return (cache != null ? cache.createFilePath(fromURI) : "");
    }

    /*
     * Request cache to be reloaded from storage.
     * The current cache is saved first if necessary.
     */
    public final void requestLoad(String filename) {
        // Worked cases: with pendingSaveFile "a.dat", requestLoad("b.dat") queues b.dat and saves
        // a.dat, and the saver receiver then loads b.dat whether the save succeeds, is cancelled
        // or fails. requestLoad("a.dat") only clears the queue, because a.dat is already loaded.
        // With pendingSaveFile empty, the load starts at once.
        if (filename == null || filename.length()==0) return;
        if (pendingSaveFile == null || pendingSaveFile.length()==0) {
            loadCache(filename);  // no current cache file to save first; just load the new one
        } else {
            if (! filename.equals(pendingSaveFile)) {
                pendingLoadFile = filename; 
                saveCache(pendingSaveFile);
            } else {
                pendingLoadFile = "";
            }
        }
    }

    /* 
     * Cancel the item's download if it is in progress.
     */
    public final void cancelDownload(String fromURI) {
        // Only items whose status is DOWNLOADING get a cancel request, so a QUEUED item is left
        // alone. The downloader receiver sets DOWNLOADING when FileDownloader reports progress.
        if (cache==null || fromURI == null || fromURI.length()==0) return;
        CacheStatus status = cache.getStatus(fromURI);
        if (status == CacheStatus.DOWNLOADING) {
            // An explicit intent to FileDownloader with a cancel action, so only that service
            // receives it.
            Intent cancel = new Intent("com.ralronix.kultumbulanramadhan.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
            cancel.putExtra(FROM_URI, fromURI);
            startService(cancel);
        }
    }

    /*
     * Download an item to cache
     * @param fromURI The item's original URI
     * @param overwrite True to force download even if the item is already in cache.
     * @param autoPlay True to start playing when the download is finished.
     * @return True if the item was already in cache or the download was started; false if not.
     */
    public final boolean download(String fromURI, boolean overwrite, boolean autoPlay) {
        // Returns true when the item was already present or a download was started. The download
        // result arrives later through FileDownloaderReceiver.
        if (cache==null || fromURI == null || fromURI.length()==0) return false;
    	// The cached flag alone is not trusted. The file must also exist on disk before the
    	// download is skipped.
    	if (!overwrite && cache.isCached(fromURI)) {
            String filePath = cache.getFilePath(fromURI);
            File f = new File(filePath);
            if (f.exists()) {
                // Reports the item as READY and sends ALREADY_IN_CACHE with the path and the
                // autoPlay flag, so a listener can play the file without a download.
                cache.setStatus(fromURI, CacheStatus.READY);
                Intent alreadyIn = new Intent();
                alreadyIn.setAction(BROADCAST_ALREADY_IN_CACHE);
                alreadyIn.addCategory(Intent.CATEGORY_DEFAULT);
                alreadyIn.putExtra(FROM_URI, fromURI);
                alreadyIn.putExtra(TO_PATH, filePath);
                alreadyIn.putExtra(EXTRA_AUTOPLAY, autoPlay);
                sendBroadcast(alreadyIn);
                return true;
            }
            // cache says the file is downloaded, but it isn't there: download it again
        }
        // When offline nothing is queued and false is returned, so the cache entry keeps its
        // previous status.
        if (ConnectivityChecker.isOnline()) {
            cache.setStatus(fromURI, CacheStatus.QUEUED);
            (new File(cache.getCacheFolder())).mkdirs();
            // A fresh path is created and stored in the entry, then read back from the cache for
            // the TO_PATH extra.
            String filePath = cache.createFilePath(fromURI);
            cache.setFilePath(fromURI, filePath);
            Intent getDownload = new Intent(this, FileDownloader.class);
            getDownload.putExtra(FROM_URI, fromURI);
            getDownload.putExtra(TO_PATH, cache.getFilePath(fromURI));
            getDownload.putExtra("com.ralronix.kultumbulanramadhan.extra.ACCEPT_HEADER", "audio/*");
            getDownload.putExtra(EXTRA_AUTOPLAY, autoPlay);
            // The overwrite decision was already made above, so the downloader is told not to
            // overwrite.
            getDownload.putExtra(EXTRA_OVERWRITE, false); // we take care of that
            ArrayList<String> unacceptable = new ArrayList<String>();
            unacceptable.add("text/html");
            getDownload.putStringArrayListExtra("com.ralronix.kultumbulanramadhan.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
            startService(getDownload);
            return true;
        }
        return false;
    }

    /*
     * Delete a cached item's file, or just reset the item if its file is already gone.
     */
    public final boolean deleteDownload(String fromURI) {
        // Returns false for a null or empty URI, an uncached item, or while ConnectivityChecker
        // reports offline. In those cases nothing changes.
        if (cache==null || fromURI == null || fromURI.length()==0 || !ConnectivityChecker.isOnline() || !cache.isCached(fromURI)) 
            return false;
        String file = cache.getFilePath(fromURI);
        // A cached item with no recorded path is reported as handled without any change.
        if (file==null || file.length()==0) return true;
    	File f = new File(file);
    	if (f.exists()) {
            // When the file exists, the path is passed to a FileCheckTask along with a
            // FileCheckCallback that holds this service, the URI and the path. The method returns
            // true before that task finishes.
            FileCheckCallback callback = new FileCheckCallback(this, fromURI, file);
            FileCheckTask task = new FileCheckTask(callback);
            task.execute(file);
        } else {
            // When the file is already gone, the entry is marked as not downloaded and set back to
            // READY.
            cache.setDownloaded(fromURI, false);
            cache.setStatus(fromURI, CacheStatus.READY);
        }
        return true;
    }

    /** Constants */
    private static final String PACKAGE_NAME = "com.ralronix.kultumbulanramadhan";
    /**
     * Actions and broadcast names below are built from these prefixes. Receivers elsewhere must
     * use the same full strings to match.
     */
    public static final String BROADCAST_PREFIX = PACKAGE_NAME + ".AudioCache.broadcast";
    public static final String ACTION_PREFIX = PACKAGE_NAME + ".AudioCache.action";
    public static final String FROM_URI = PACKAGE_NAME + ".extra.FROM_URI";
    public static final String TO_PATH = PACKAGE_NAME + ".extra.TO_PATH";
    public static final String EXTRA_STATUS = PACKAGE_NAME + ".extra.STATUS";
    public static final String EXTRA_AUDIO_FILE = PACKAGE_NAME + ".extra.FILE";
    public static final String EXTRA_ERROR_MESSAGE = PACKAGE_NAME + ".extra.ERROR_MESSAGE";
    public static final String EXTRA_AUTOPLAY = PACKAGE_NAME + ".extra.AUTOPLAY";
    public static final String EXTRA_OVERWRITE = PACKAGE_NAME + ".extra.OVERWRITE";

    public static final String BROADCAST_DOWNLOADED = BROADCAST_PREFIX + ".DOWNLOADED";
    public static final String BROADCAST_DOWNLOADING = BROADCAST_PREFIX + ".DOWNLOADING";
    public static final String BROADCAST_STATUS_CHANGE = BROADCAST_PREFIX + ".STATUS_CHANGE";
    public static final String ACTION_DOWNLOAD = ACTION_PREFIX + ".DOWNLOAD";
    public static final String BROADCAST_ALREADY_IN_CACHE = BROADCAST_PREFIX + ".ALREADY_IN_CACHE";
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + ".ERROR";
    public static final String ACTION_DELETE = ACTION_PREFIX + ".DELETE";
    public static final String BROADCAST_DELETED = BROADCAST_PREFIX + ".DELETED";
    public static final String EXTRA_FILENAME = PACKAGE_NAME + ".extra.FILENAME";
    public static final String ACTION_START = ACTION_PREFIX + ".START";
    public static final String ACTION_SAVE_CACHE = ACTION_PREFIX + ".SAVE_CACHE";
    public static final String ACTION_LOAD_CACHE = ACTION_PREFIX + ".LOAD_CACHE";
    public static final String BROADCAST_CANCELLED = BROADCAST_PREFIX + ".CANCELLED";
    public static final String BROADCAST_SAVED = BROADCAST_PREFIX + ".SAVED";
    public static final String BROADCAST_LOADED = BROADCAST_PREFIX + ".LOADED";

    public static final String ACTION_SET_ITEM = ACTION_PREFIX + ".SET_ITEM";
    /**
     * Key for the cache map, both when it is sent to the saver and when it comes back in the
     * loader's LOADED broadcast.
     */
    public static final String EXTRA_AUDIO_CACHE = PACKAGE_NAME + ".extra.AUDIO_CACHE";

    /*
     * start download of an item to cache
     */
    private void startDownload(Intent intent) {
        // Missing boolean extras default to false. A missing URI comes back null, and download
        // rejects it. The result of download is dropped here.
        String fromURI = intent.getStringExtra(FROM_URI);
        boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
        boolean autoPlay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
        download(fromURI, overwrite, autoPlay); 
    }

    /*
     * initiate deletion of a cached item
     */
    private void startDelete(Intent intent) {
        String fromURI = intent.getStringExtra(FROM_URI);
        deleteDownload(fromURI); 
    }

    /*
     * Broadcasts
     */
    final void broadcastLoaded(String filename) {
        // Each broadcast helper sends an implicit broadcast with CATEGORY_DEFAULT and no target
        // package.
        Intent loaded = new Intent();
        loaded.setAction(BROADCAST_LOADED);
        loaded.addCategory(Intent.CATEGORY_DEFAULT);
        loaded.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(loaded);
    }

    final void broadcastCancelled(String filename) {
        Intent cancelled = new Intent();
        cancelled.setAction(BROADCAST_CANCELLED);
        cancelled.addCategory(Intent.CATEGORY_DEFAULT);
        cancelled.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(cancelled);
    }

    final void broadcastSaved(String filename) {
        Intent saved = new Intent();
        saved.setAction(BROADCAST_SAVED);
        saved.addCategory(Intent.CATEGORY_DEFAULT);
        saved.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(saved);
    }

    /**
     * The audio-file extra is the empty string here, unlike in broadcastErrorFile.
     */
    final void broadcastError() {
        Intent error = new Intent();
        error.setAction(BROADCAST_ERROR);
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra(EXTRA_AUDIO_FILE, "");
        sendBroadcast(error);
    }

    final void broadcastErrorFile(String file) {
        Intent error = new Intent();
        error.setAction(BROADCAST_ERROR);
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra(EXTRA_AUDIO_FILE, file);
        sendBroadcast(error);
    }

    final void broadcastErrorMessage(String fromURI, String message) {
        Intent error = new Intent();
        error.setAction(BROADCAST_ERROR);
        error.addCategory(Intent.CATEGORY_DEFAULT);
        // The URI is sent under the EXTRA_AUDIO_FILE key, next to the message.
        error.putExtra(EXTRA_ERROR_MESSAGE, message);
        error.putExtra(EXTRA_AUDIO_FILE, fromURI);
        sendBroadcast(error);
    }

    final void broadcastDeleted(String fromURI, String toPath) {
        Intent deleted = new Intent();
        deleted.setAction(BROADCAST_DELETED);
        deleted.addCategory(Intent.CATEGORY_DEFAULT);
        deleted.putExtra(FROM_URI, fromURI);
        deleted.putExtra(TO_PATH, toPath);
        sendBroadcast(deleted);
    }

    final void broadcastDownloaded(String fromURI, String toPath, boolean autoPlay) {
        Intent downloaded = new Intent();
        downloaded.setAction(BROADCAST_DOWNLOADED);
        downloaded.addCategory(Intent.CATEGORY_DEFAULT);
        downloaded.putExtra(FROM_URI, fromURI);
        downloaded.putExtra(TO_PATH, toPath);
        downloaded.putExtra(EXTRA_AUTOPLAY, autoPlay);
        sendBroadcast(downloaded);
    }

    final void broadcastDownloading(String fromURI, String toPath) {
        Intent downloading = new Intent();
        downloading.setAction(BROADCAST_DOWNLOADING);
        downloading.addCategory(Intent.CATEGORY_DEFAULT);
        downloading.putExtra(FROM_URI, fromURI);
        downloading.putExtra(TO_PATH, toPath);
        sendBroadcast(downloading);
    }

    final void broadcastStatusChange(String filePath, CacheStatus status) {
        Intent statusChange = new Intent();
        statusChange.setAction(BROADCAST_STATUS_CHANGE);
        statusChange.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is sent as the enum constant's name string, not as the enum itself.
        statusChange.putExtra(EXTRA_STATUS, status.name());
        statusChange.putExtra(EXTRA_AUDIO_FILE, filePath);
        sendBroadcast(statusChange);
    }

    /*
     * constructor
     */
    public AudioCacheService() {
        
    }
    
    /* (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent arg0) {
        // Returns a new ServiceBinder on each bind.
        return new ServiceBinder(this);
	}

    /* (non-Javadoc)
     * Called by the system when the service is first created.
     */
    @Override
    public void onCreate() {
        // The AudioCacheMap.EMPTY instance is also replaced, so the service starts with a cache it
        // can write to.
        if (cache==null || cache == AudioCacheMap.EMPTY) cache = new AudioCacheMap();
        // Initialised before any request can reach download or deleteDownload, since both call
        // ConnectivityChecker.isOnline.
        ConnectivityChecker.init(this);
        // cacheRoot is static, so this sets the audio_cache folder under the app's private files
        // directory for every AudioCacheMap instance.
        AudioCacheMap.cacheRoot = new File(getFilesDir(), "audio_cache").getPath();
        cache.setListener(new CacheListener(this));
        if (downloaderReceiver == null) {
            IntentFilter loaderFilter = new IntentFilter("com.ralronix.kultumbulanramadhan.FileDownloader.broadcast.DOWNLOADED");
            loaderFilter.addAction("com.ralronix.kultumbulanramadhan.FileDownloader.broadcast.DOWNLOADING");
            loaderFilter.addAction("com.ralronix.kultumbulanramadhan.FileDownloader.broadcast.CANCELLED");
            loaderFilter.addAction("com.ralronix.kultumbulanramadhan.FileDownloader.broadcast.ERROR");
            // The filter must list CATEGORY_DEFAULT, or incoming broadcasts that carry this
            // category would not match it.
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT); 
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) registerAppReceiver(downloaderReceiver, loaderFilter);
        }
        if (saverReceiver == null) {
            IntentFilter saverFilter = new IntentFilter("com.ralronix.kultumbulanramadhan.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.ralronix.kultumbulanramadhan.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.ralronix.kultumbulanramadhan.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory(Intent.CATEGORY_DEFAULT); 
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, saverFilter);
                // Save state starts out idle once the saver receiver is in place.
                saving = false;
                savingFile = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter loaderFilter = new IntentFilter("com.ralronix.kultumbulanramadhan.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.ralronix.kultumbulanramadhan.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.ralronix.kultumbulanramadhan.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT); 
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, loaderFilter);
                loading = false;
                loadingFile = "";
            }
        }
    }

    /*
     * Register a receiver for broadcasts sent by this app's own services.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it. Older versions use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /* (non-Javadoc)
     * Called when the media management service is being shut down.
     */
    @Override    
    public void onDestroy() {
        // Receivers are removed first, so later downloader, saver or loader reports are not
        // handled by this instance.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            // savingFile is cleared before the final save, so the duplicate check in saveCache
            // cannot skip it. The SAVED report for that save arrives after the receiver is gone.
            savingFile = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }
        // Saves the cache under the name it was loaded from. This must run before cache is set to
        // null, because saveCache returns early on a null cache.
        saveCache(pendingSaveFile);
        if (cache != null) cache.setListener(null);
        cache = null;
    }

    /* (non-Javadoc)
     * Called for each start request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        // Every branch returns START_NOT_STICKY, so the system does not restart the service with
        // these commands after killing it.
        String action = intent.getAction();
        if (action.equals(ACTION_START)) return START_NOT_STICKY;
        if (action.equals(ACTION_SAVE_CACHE)) {
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // When no filename is given, saves and loads fall back to the same default file name.
            if (filename == null || filename.length()==0) filename = "com.ralronix.kultumbulanramadhan_cache.dat";
            saveCache(filename);
            return START_NOT_STICKY;
        }
        if (action.equals(ACTION_LOAD_CACHE)) {
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            if (filename == null || filename.length()==0) filename = "com.ralronix.kultumbulanramadhan_cache.dat";
            loadCache(filename);
            return START_NOT_STICKY;
        }
        // SET_ITEM is accepted but has no effect here.
        if (action.equals(ACTION_SET_ITEM)) {
            return START_NOT_STICKY;
        }
        if (action.equals(ACTION_DOWNLOAD)) {
            startDownload(intent);
            return START_NOT_STICKY;
        }
        if (action.equals(ACTION_DELETE)) {
            startDelete(intent);
            return START_NOT_STICKY;
        }
        return START_NOT_STICKY;
    }

    /** Unbind the service.
     * True to call for onRebind() 
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again, instead of
        // onBind.
        return true;
    }

    public static class AudioCacheLoaderReceiver extends BroadcastReceiver  {

        final AudioCacheService service;
        public AudioCacheLoaderReceiver(AudioCacheService service) {
            this.service = service;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each branch first checks that the report names the file in loadingFile, then clears
            // the loading state after re-broadcasting.
            if ("com.ralronix.kultumbulanramadhan.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
                if (filename == null || !filename.equals(service.loadingFile)) return; // this is a delayed report of someone else's loaded file
                // The loaded file becomes the one saved when the next requestLoad switches files
                // or when the service is destroyed.
                service.pendingSaveFile = filename;
                AudioCacheMap audioCache = intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
                // The whole cache is swapped for the received map, and getter and setter calls use
                // the new map from here on.
                service.cache = audioCache;
                if (filename.equals(service.pendingLoadFile)) service.pendingLoadFile = "";
                // The new map gets its own CacheListener so its changes are reported like those of
                // the previous map.
                audioCache.setListener(new CacheListener(service));
                service.broadcastLoaded(filename);
                service.loading = false;
                service.loadingFile = "";
            } else if ("com.ralronix.kultumbulanramadhan.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
                if (filename == null || !filename.equals(service.loadingFile)) return; // this is a delayed report of someone else's loaded file
                service.broadcastCancelled(filename);
                service.loading = false;
                service.loadingFile = "";
            } else if ("com.ralronix.kultumbulanramadhan.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
                if (filename == null || !filename.equals(service.loadingFile)) return; // this is a delayed report of someone else's loaded file
                service.broadcastError();
                service.loading = false;
                service.loadingFile = "";
            } 
        }
    }

    public static class AudioCacheSaverReceiver extends BroadcastReceiver  {
        final AudioCacheService service;
        public AudioCacheSaverReceiver(AudioCacheService service) {
            this.service = service;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ralronix.kultumbulanramadhan.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
                // Each branch checks that the report names the file in savingFile, re-broadcasts,
                // and clears the save state.
                if (filename == null || !filename.equals(service.savingFile)) return; // this is a delayed report of someone else's saved file
                service.broadcastSaved(filename);
                service.saving = false;
                service.savingFile = "";
                // A load queued by requestLoad runs after the save ends, whether the save
                // succeeded, was cancelled or failed.
                if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
                    service.loadCache(service.pendingLoadFile);
                    service.pendingLoadFile = "";
                }
            } else if ("com.ralronix.kultumbulanramadhan.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
                if (filename == null || !filename.equals(service.savingFile)) return; // this is a delayed report of someone else's saved file
                service.broadcastCancelled(filename);
                service.saving = false;
                service.savingFile = "";
                if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
                    service.loadCache(service.pendingLoadFile);
                    service.pendingLoadFile = "";
                }
            } else if ("com.ralronix.kultumbulanramadhan.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
                if (filename == null || !filename.equals(service.savingFile)) return; // this is a delayed report of someone else's saved file
                service.broadcastError();
                service.saving = false;
                service.savingFile = "";
                if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
                    service.loadCache(service.pendingLoadFile);
                    service.pendingLoadFile = "";
                }
            } 
        }
    }

    /**
     * Receiver to respond to changes in downloader status
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver  {
        final AudioCacheService service;
        public FileDownloaderReceiver(AudioCacheService service) {
            this.service = service;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ralronix.kultumbulanramadhan.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                // URIs that are empty or not in the current cache are ignored in every branch.
                // After a load replaces the cache, reports for entries missing from the new map
                // are dropped.
                String fromURI = intent.getStringExtra(AudioCacheService.FROM_URI);
                if (fromURI == null || fromURI.length()==0) return;
                if (!service.cache.contains(fromURI)) return;
                String filePath = intent.getStringExtra(AudioCacheService.TO_PATH);
                // The DOWNLOADING status set here is the status that cancelDownload checks for.
                service.cache.setStatus(fromURI, CacheStatus.DOWNLOADING);
                service.broadcastDownloading(fromURI, filePath);
            } 
            if ("com.ralronix.kultumbulanramadhan.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromURI = intent.getStringExtra(AudioCacheService.FROM_URI);
                if (fromURI == null || fromURI.length()==0) return;
                if (!service.cache.contains(fromURI)) return;
                // The path reported by the downloader is forwarded, not the one stored in the
                // cache entry.
                String filePath = intent.getStringExtra(AudioCacheService.TO_PATH);
                // Marks the item as downloaded so that isCached and the file check in download can
                // skip later downloads.
                service.cache.setDownloaded(fromURI, true);
                service.cache.setStatus(fromURI, CacheStatus.DOWNLOADED);
                boolean autoPlay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
                service.broadcastDownloaded(fromURI, filePath, autoPlay);
            } else if ("com.ralronix.kultumbulanramadhan.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromURI = intent.getStringExtra(AudioCacheService.FROM_URI);
                if (fromURI == null || fromURI.length()==0) return;
                if (!service.cache.contains(fromURI)) return;
                // A cancelled download only changes the status here. No broadcast is sent from
                // this receiver.
                service.cache.setStatus(fromURI, CacheStatus.CANCELLED);
            } else if ("com.ralronix.kultumbulanramadhan.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromURI = intent.getStringExtra(AudioCacheService.FROM_URI);
                if (fromURI == null || fromURI.length()==0) return;
                if (!service.cache.contains(fromURI)) return;
                service.cache.setStatus(fromURI, CacheStatus.ERROR);
                String message = intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
                // Without a message the generic error broadcast is sent, with an empty file extra.
                // Otherwise the URI and the message are broadcast.
                if (message == null || message.length()==0) {
                    service.broadcastError();
                } else {
                    service.broadcastErrorMessage(fromURI, message);
                }
            } 
        }
    }
}
