/*
 * Serves playlist requests for its own preferences file and broadcast actions, one request at a
 * time on the IntentService worker thread. LOAD reads a PlaylistFile, treats a file older than the
 * allowed age as STALE, and makes an accepted playlist the current one for the process; EXPAND
 * rebuilds the current playlist with PlaylistBuilder and appends tracks named by string-array
 * resources; SAVE writes the current playlist to a file. Every step is stored as a status name in
 * preferences and announced by broadcast. A CANCEL is intercepted in onStartCommand, on the main
 * thread, to stop work the worker thread is doing.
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

public class Audio149680_PlaylistManager
                               extends IntentService
{
  public Audio149680_PlaylistManager()
  {
    super("Audio149680_PlaylistManager");
  }

  /**
   * Static, so it outlives each service instance and is shared by them all; LOAD and EXPAND write
   * it, EXPAND and SAVE read it, and it stays null until something sets it.
   */
  private static Playlist currentPlaylist = null;
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }


  /**
   * Both fields are assigned by the worker thread and read by the main thread during a cancel or
   * destroy; volatile makes the latest object visible there.
   */
  private volatile PlaylistFile store;
  private volatile PlaylistBuilder expander;

  /**
   * Mirrors the last status written; error and not-loaded broadcasts copy its name, which is why
   * each branch calls setStatus before broadcasting.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Once a CANCEL sets it, nothing resets it, so any later LOAD or EXPAND in this instance ends as
   * cancelled.
   */
  private volatile boolean cancelled;


  /**
   * Yields a playlist only for a load that is neither cancelled nor failed and lies within
   * maxAgeMillisecs; every other outcome returns null with status saying why. A limit of 0 or
   * below skips the age test. Example: a limit of 3600000 and a file saved 1800000 ms earlier
   * gives age 1800000, within the limit, so the playlist is read and marked FRESH.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
  {
    Playlist playlist = null;

    // Assigned to the field before loading, so onStartCommand can mark this object cancelled
    // mid-load.
    store = new PlaylistFile();
    if(store != null)
    {
      try
      {
        final long timestamp = System.currentTimeMillis();
        store.load(this, filename);
        // A cancelled load sets no status here and returns null. A file that cannot be read as a
        // playlist ends as ERROR_LOADING below.
        if(!store.isCancelled() && !store.isFailed())
        {
          final long age = timestamp - store.timestamp;
          // A negative age, from a timestamp after the current time, counts as STALE too.
          if((maxAgeMillisecs > 0) && ((age < 0) || (age > maxAgeMillisecs)))
          {
            setStatus(PlaylistStatus.STALE);
          }
          else
          {
            playlist = store.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        }
        if(store.isFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      catch(FileNotFoundException fnfe)
      {
        // This catch precedes the IOException one, since FileNotFoundException is a subclass and
        // would otherwise be reported as ERROR_LOADING.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch(IOException ioe)
      {
        ioe.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return playlist;
  }



  /**
   * Looks up the key setStatus writes; with no entry yet, the result stays UNKNOWN.
   */
  static PlaylistStatus readStatus(ContextWrapper context)
  {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;

    SharedPreferences sp = context.getSharedPreferences("com.ralronix.kultumbulanramadhan.Audio149680.PlaylistManager", Context.MODE_PRIVATE);
    if((sp != null) && (sp.contains("STATUS")))
    {
      result = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    return result;
  }


  /**
   * Lets other code set the playlist that EXPAND and SAVE will use.
   */
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }



  /**
   * A null playlist or a null or empty filename skips the write and ends as ERROR_SAVING; a write
   * that throws IOException ends the same way. Only a completed save yields SAVED and a
   * PLAYLIST_SAVED broadcast with the filename.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    boolean saved = false;

    if((playlist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);

      // Held in the field so onDestroy sees it, though onDestroy skips cancelling while status is
      // SAVING.
      store = new PlaylistFile(playlist);
      if(store != null)
      {
        try
        {
          store.save(this, filename);
          // Reached only when save did not throw, so a failed write falls through to the error
          // branch below.
          saved = true;
          setStatus(PlaylistStatus.SAVED);

          Intent intent = new Intent();
          intent.setAction("com.ralronix.kultumbulanramadhan.Audio149680.PlaylistManager.broadcast.PLAYLIST_SAVED");
          intent.addCategory(Intent.CATEGORY_DEFAULT);
          intent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME", filename);
          sendBroadcast(intent);
        }
        catch(IOException ioe)
        {
          ioe.printStackTrace();
        }
      }
    }

    if(!saved)
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }



  /**
   * Changes the in-memory status and then commits the same name to preferences; commit is
   * synchronous, so readStatus sees the change after this returns.
   */
  private void setStatus(PlaylistStatus s)
  {
    status = s;

    SharedPreferences sp = getSharedPreferences("com.ralronix.kultumbulanramadhan.Audio149680.PlaylistManager", Context.MODE_PRIVATE);
    if(sp != null)
    {
      SharedPreferences.Editor editor = sp.edit();
      if(editor != null)
      {
        editor.putString("STATUS", s.name());
        editor.commit();
      }
    }
  }


  /**
   * Reports the current status on the ERROR action; filename and playlist id are added only when
   * given.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.ralronix.kultumbulanramadhan.Audio149680.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.STATUS", status.name());
    if(fileName != null)
    {
      intent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME", fileName);
    }
    if(playlistId != null)
    {
      intent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    sendBroadcast(intent);
  }


  /**
   * Each query reads the persisted status, so it can be asked from any ContextWrapper without a
   * live instance.
   */
  static boolean isExpanding(ContextWrapper context)
  {
    final PlaylistStatus status = Audio149680_PlaylistManager.readStatus(context);
    final boolean result = (PlaylistStatus.EXPANDING == status);

    return result;
  }

  static boolean isLoadingOrExpanding(ContextWrapper context)
  {
    final PlaylistStatus status = Audio149680_PlaylistManager.readStatus(context);
    final boolean result = ((PlaylistStatus.LOADING == status) || (PlaylistStatus.EXPANDING == status));

    return result;
  }

  static boolean isSavingOrExpanding(ContextWrapper context)
  {
    final PlaylistStatus status = Audio149680_PlaylistManager.readStatus(context);
    final boolean result = ((PlaylistStatus.SAVING == status) || (PlaylistStatus.EXPANDING == status));

    return result;
  }


  @Override
  public void onCreate()
  {
    super.onCreate();
  }

  @Override
  public void onDestroy()
  {
    // While saving, the store is not cancelled; otherwise a running or pending store is set to
    // CANCELLED.
    if(status != PlaylistStatus.SAVING)
    {
      if((store != null) && (store.isRunning() || store.isPending()))
      {
        store.state = CancelState.CANCELLED;
      }
    }

    if((expander != null) && (expander.isRunning() || expander.isPending()))
    {
      expander.cancel();
    }

    super.onDestroy();
  }


  @Override
  protected void onHandleIntent(Intent intent)
  {
    // Intents arrive here in order on the IntentService worker thread; null is ignored.
    if(intent != null)
    {
      final String action = intent.getAction();
      if("com.ralronix.kultumbulanramadhan.Audio149680.PlaylistManager.action.LOAD".equals(action))
      {
        // Persisted first, so status reads LOADING even when the filename then proves missing and
        // ERROR_LOADING replaces it.
        setStatus(PlaylistStatus.LOADING);

        final String filename = intent.getStringExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME");
        // defaults to one day
        final long maxAgeMillisecs = intent.getLongExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

        if((filename != null) && (!"".equals(filename)))
        {
          final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
          // A cancel from the flag, the store or the builder takes precedence, and the loaded
          // playlist, if any, is discarded as CANCELLED_LOADING.
          if(!cancelled && ((store == null) || !store.isCancelled()) && ((expander == null) || !expander.isCancelled()))
          {
            if(playlist != null)
            {
              if(playlist != null)
              {
                Intent newIntent = new Intent();
                newIntent.setAction("com.ralronix.kultumbulanramadhan.Audio149680.PlaylistManager.broadcast.PLAYLIST_LOADED");
                newIntent.addCategory(Intent.CATEGORY_DEFAULT);

                // Set ahead of the broadcast, so a receiver calling getCurrentPlaylist gets this
                // playlist.
                currentPlaylist = playlist;
                newIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(newIntent);
              }
            }
            else
            {
              Intent newIntent = new Intent();
              newIntent.setAction("com.ralronix.kultumbulanramadhan.Audio149680.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
              newIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // The status name explains the null result, such as STALE or NOT_FOUND, as left by
              // loadPlaylist.
              newIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.STATUS", status.name());
              newIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME", filename);
              sendBroadcast(newIntent);
            }
          }
          else
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      }

      else if("com.ralronix.kultumbulanramadhan.Audio149680.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);

        // Requires a current playlist; when none is set the request fails as ERROR_EXPANDING
        // without an id.
        Playlist oldPlaylist = currentPlaylist;
        if(oldPlaylist != null)
        {
          final String oldPlaylistId = oldPlaylist.getId();

          // Missing extras default the resource ids to 0.
          final int filesResId        = intent.getIntExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILES_RES_ID",        0);
          final int titlesResId       = intent.getIntExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.TITLES_RES_ID",       0);
          final int descriptionsResId = intent.getIntExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          final int trackTypesResId   = intent.getIntExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.TRACK_TYPES_RES_ID",  0);

          final String filename = intent.getStringExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME");
          // A null filename is not equal to the empty string, so it passes; with
          // SAVE_AFTER_EXPANDING true, savePlaylist then ends as ERROR_SAVING.
          final boolean saveAfterExpanding = (!"".equals(filename)
                            && intent.getBooleanExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

          Playlist newPlaylist = null;

          // A CANCEL that came before this request skips the build.
          if(cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, oldPlaylist.getId());
          }
          else if(oldPlaylist != null)
          {
            final Resources resources = getResources();
            if(resources != null)
            {
              // Starts from the old id and title and then copies tracks, repeat mode, play order
              // and current index before appending resource tracks.
              expander = new PlaylistBuilder(oldPlaylist.getId(), oldPlaylist.getTitle());
              if(expander != null)
              {
                final String[] files        = resources.getStringArray(filesResId);
                final String[] titles       = resources.getStringArray(titlesResId);
                final String[] descriptions = resources.getStringArray(descriptionsResId);
                final String[] trackTypes   = resources.getStringArray(trackTypesResId);

                newPlaylist = expander
                              .withTracks(oldPlaylist.getTracks())
                              .setRepeatMode(oldPlaylist.getRepeatMode())
                              .setPlayOrder(oldPlaylist.getPlayOrder())
                              .withCurrentIndex(oldPlaylist.getCurrentIndex())
                              .addTracks(files, titles, descriptions, trackTypes)
                              .build();
              }
            }
          }

          // Tested after build, so a cancel during the build drops its result as
          // CANCELLED_EXPANDING.
          if((expander != null) && expander.isCancelled())
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, oldPlaylistId);
          }
          else if(newPlaylist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);

            if(newPlaylist != null)
            {
              Intent newIntent = new Intent();
              newIntent.setAction("com.ralronix.kultumbulanramadhan.Audio149680.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              newIntent.addCategory(Intent.CATEGORY_DEFAULT);

              // Becomes the shared playlist before PLAYLIST_EXPANDED is sent.
              currentPlaylist = newPlaylist;
              newIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
              sendBroadcast(newIntent);
            }

            // The save follows the EXPANDED broadcast, moving status through SAVING to SAVED or
            // ERROR_SAVING.
            if(saveAfterExpanding)
            {
              savePlaylist(newPlaylist, filename);
            }
          }
          // A cancel before the build was reported above.
          else if(!cancelled)
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, oldPlaylistId);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }

      else if("com.ralronix.kultumbulanramadhan.Audio149680.PlaylistManager.action.SAVE".equals(action))
      {
        // Marked before savePlaylist validates anything, so isSavingOrExpanding is true right
        // away.
        setStatus(PlaylistStatus.SAVING);

        final Playlist playlist = currentPlaylist;
        final String filename = intent.getStringExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME");
        savePlaylist(playlist, filename);
      }

      else if("com.ralronix.kultumbulanramadhan.Audio149680.PlaylistManager.action.CANCEL".equals(action))
      {
        // do nothing - cancellation should be handled by onStartCommand()
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if(intent != null)
    {
      // Runs on the main thread, where it can reach work already under way on the worker thread;
      // it sets the flag, cancels the store and builder, and calls stopSelf.
      if("com.ralronix.kultumbulanramadhan.Audio149680.PlaylistManager.action.CANCEL".equals(intent.getAction()))
      {
        cancelled = true;
        if(store != null)
        {
          store.state = CancelState.CANCELLED;
        }
        if(expander != null)
        {
          expander.cancel();
        }
        stopSelf();
      }
    }

    // The CANCEL intent is still queued by IntentService and reaches onHandleIntent, which does
    // nothing with it.
    return super.onStartCommand(intent, flags, startId);
  }

}
