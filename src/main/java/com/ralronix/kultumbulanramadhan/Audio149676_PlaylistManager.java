/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * It reports each outcome both as a broadcast and as a status name kept in private preferences. A
 * LOAD reads a file through PlaylistFile, rejects it as STALE when too old, and publishes it as
 * the process-wide current playlist; an EXPAND copies that playlist into a PlaylistBuilder and
 * appends tracks from string-array resources; a SAVE writes the current playlist back through
 * PlaylistFile. A CANCEL is caught in onStartCommand on the main thread, which flags the service
 * and cancels the store and builder the worker may be using. Static helpers let other components
 * query the persisted status without a running instance.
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

public class Audio149676_PlaylistManager
                               extends IntentService
{
  public Audio149676_PlaylistManager()
  {
    super("Audio149676_PlaylistManager");
  }

  /**
   * Shared by every instance of this class in the process and kept after the service is destroyed,
   * so a later EXPAND or SAVE works on what an earlier LOAD or EXPAND put here; it is null until
   * one of them, or setCurrentPlaylist, sets it.
   */
  private static Playlist currentPlaylist = null;
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }


  /**
   * Written on the worker thread and read on the main thread by onStartCommand and onDestroy,
   * hence volatile; store holds the PlaylistFile of the latest load or save, expander the builder
   * of the latest expand.
   */
  private volatile PlaylistFile store;
  private volatile PlaylistBuilder expander;

  /**
   * In-memory copy of the last value passed to setStatus; broadcastError and the
   * PLAYLIST_NOT_LOADED broadcast read it, so the status must be set before those are sent.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Set only by a CANCEL in onStartCommand and never cleared, so later LOAD and EXPAND requests
   * handled by this instance are also reported as cancelled.
   */
  private volatile boolean cancelled;


  /**
   * Returns the playlist only when the file loads, is neither cancelled nor failed, and is not
   * older than maxAgeMillisecs; otherwise it returns null and leaves the reason in status. A
   * maxAgeMillisecs of zero or less turns the age check off. Example: with 86400000 and a file
   * stamped 90000000 ms before the call, age is 90000000 > 86400000, so the result is STALE and
   * null.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
  {
    Playlist playlist = null;

    // Stored in the field before load starts, so a CANCEL arriving meanwhile marks this same
    // object cancelled.
    store = new PlaylistFile();
    if(store != null)
    {
      try
      {
        // Taken before load, so time spent reading the file does not count toward its age.
        final long timestamp = System.currentTimeMillis();
        store.load(this, filename);
        // A cancelled load sets no status here and returns null. A file that cannot be read as a
        // playlist ends as ERROR_LOADING below.
        if(!store.isCancelled() && !store.isFailed())
        {
          final long age = timestamp - store.timestamp;
          // An age below zero means the stored timestamp is later than now, and such a file is
          // also treated as STALE.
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
        // Caught ahead of IOException, its superclass, so a missing file reports NOT_FOUND rather
        // than ERROR_LOADING.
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
   * Reads the value setStatus wrote under the same preferences name and key, so it reflects the
   * latest step of whichever instance wrote last; preferences without the key yield UNKNOWN.
   */
  static PlaylistStatus readStatus(ContextWrapper context)
  {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;

    SharedPreferences sp = context.getSharedPreferences("com.ralronix.kultumbulanramadhan.Audio149676.PlaylistManager", Context.MODE_PRIVATE);
    if((sp != null) && (sp.contains("STATUS")))
    {
      result = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    return result;
  }


  /**
   * Replaces the shared playlist that later EXPAND and SAVE requests read.
   */
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }



  /**
   * Needs a playlist and a non-empty filename. On success it ends as SAVED with a PLAYLIST_SAVED
   * broadcast carrying the filename; on rejected input or an IOException it ends as ERROR_SAVING
   * with an ERROR broadcast. Example: a SAVE before any playlist exists passes null here and ends
   * as ERROR_SAVING.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    boolean saved = false;

    if((playlist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);

      // Kept in the field so onDestroy can see it; onDestroy leaves the store alone while status
      // is SAVING.
      store = new PlaylistFile(playlist);
      if(store != null)
      {
        try
        {
          store.save(this, filename);
          // Set only after save returns without throwing, so the !saved branch covers both
          // rejected input and a failed write.
          saved = true;
          setStatus(PlaylistStatus.SAVED);

          Intent intent = new Intent();
          intent.setAction("com.ralronix.kultumbulanramadhan.Audio149676.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
   * Updates the field first and then the preferences entry read by readStatus; commit writes
   * synchronously, so readStatus sees the new value once this returns.
   */
  private void setStatus(PlaylistStatus s)
  {
    status = s;

    SharedPreferences sp = getSharedPreferences("com.ralronix.kultumbulanramadhan.Audio149676.PlaylistManager", Context.MODE_PRIVATE);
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
   * Sends the ERROR broadcast with the current status name, adding the filename and playlist id
   * extras only when they are non-null; callers set the status first.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.ralronix.kultumbulanramadhan.Audio149676.PlaylistManager.broadcast.ERROR");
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
   * These checks read the persisted status rather than the field, so they work from any
   * ContextWrapper even when no instance is running.
   */
  static boolean isExpanding(ContextWrapper context)
  {
    final PlaylistStatus status = Audio149676_PlaylistManager.readStatus(context);
    final boolean result = (PlaylistStatus.EXPANDING == status);

    return result;
  }

  static boolean isLoadingOrExpanding(ContextWrapper context)
  {
    final PlaylistStatus status = Audio149676_PlaylistManager.readStatus(context);
    final boolean result = ((PlaylistStatus.LOADING == status) || (PlaylistStatus.EXPANDING == status));

    return result;
  }

  static boolean isSavingOrExpanding(ContextWrapper context)
  {
    final PlaylistStatus status = Audio149676_PlaylistManager.readStatus(context);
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
    // A save in progress is not cancelled here; a load store that is still running or pending is
    // marked CANCELLED.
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
    // IntentService hands queued intents to this method one at a time on its worker thread; a null
    // intent does nothing.
    if(intent != null)
    {
      final String action = intent.getAction();
      if("com.ralronix.kultumbulanramadhan.Audio149676.PlaylistManager.action.LOAD".equals(action))
      {
        // Written before the filename is checked, so isLoadingOrExpanding reports true from here
        // until loadPlaylist or the error branch overwrites it.
        setStatus(PlaylistStatus.LOADING);

        final String filename = intent.getStringExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME");
        // defaults to one day
        final long maxAgeMillisecs = intent.getLongExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

        if((filename != null) && (!"".equals(filename)))
        {
          final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
          // Any of the three cancel signals outweighs the load result; even a playlist already
          // read is dropped and reported as CANCELLED_LOADING.
          if(!cancelled && ((store == null) || !store.isCancelled()) && ((expander == null) || !expander.isCancelled()))
          {
            if(playlist != null)
            {
              if(playlist != null)
              {
                Intent newIntent = new Intent();
                newIntent.setAction("com.ralronix.kultumbulanramadhan.Audio149676.PlaylistManager.broadcast.PLAYLIST_LOADED");
                newIntent.addCategory(Intent.CATEGORY_DEFAULT);

                // Published before the broadcast goes out, so receivers that call
                // getCurrentPlaylist see the new playlist.
                currentPlaylist = playlist;
                newIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(newIntent);
              }
            }
            else
            {
              Intent newIntent = new Intent();
              newIntent.setAction("com.ralronix.kultumbulanramadhan.Audio149676.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
              newIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Carries whatever loadPlaylist last set, such as STALE or NOT_FOUND, telling
              // receivers why no playlist came back.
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

      else if("com.ralronix.kultumbulanramadhan.Audio149676.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);

        // Works on the shared playlist; with none set, the request ends as ERROR_EXPANDING with no
        // filename or id.
        Playlist oldPlaylist = currentPlaylist;
        if(oldPlaylist != null)
        {
          final String oldPlaylistId = oldPlaylist.getId();

          // A missing extra gives 0 as the resource id.
          final int filesResId        = intent.getIntExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILES_RES_ID",        0);
          final int titlesResId       = intent.getIntExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.TITLES_RES_ID",       0);
          final int descriptionsResId = intent.getIntExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          final int trackTypesResId   = intent.getIntExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.TRACK_TYPES_RES_ID",  0);

          final String filename = intent.getStringExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME");
          // A null filename passes this test, so with SAVE_AFTER_EXPANDING set the save step still
          // runs and savePlaylist reports ERROR_SAVING.
          final boolean saveAfterExpanding = (!"".equals(filename)
                            && intent.getBooleanExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

          Playlist newPlaylist = null;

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
              // The result keeps the old id, title, tracks, repeat mode, play order and current index before
              // the new tracks are appended.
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

          // Checked after build, so a CANCEL arriving during the build is reported as
          // CANCELLED_EXPANDING and the built playlist is dropped.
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
              newIntent.setAction("com.ralronix.kultumbulanramadhan.Audio149676.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              newIntent.addCategory(Intent.CATEGORY_DEFAULT);

              // Replaces the shared playlist before the broadcast, so receivers read the expanded
              // one.
              currentPlaylist = newPlaylist;
              newIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
              sendBroadcast(newIntent);
            }

            // Runs after EXPANDED is broadcast, so the status then moves on to SAVING and ends as
            // SAVED or ERROR_SAVING.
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

      else if("com.ralronix.kultumbulanramadhan.Audio149676.PlaylistManager.action.SAVE".equals(action))
      {
        // Set before the input is checked, so isSavingOrExpanding turns true at once.
        setStatus(PlaylistStatus.SAVING);

        final Playlist playlist = currentPlaylist;
        final String filename = intent.getStringExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME");
        savePlaylist(playlist, filename);
      }

      else if("com.ralronix.kultumbulanramadhan.Audio149676.PlaylistManager.action.CANCEL".equals(action))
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
      // Handled here on the main thread because onHandleIntent sees an intent only after earlier
      // ones finish; it flags the service, cancels the store and builder in use, then calls
      // stopSelf.
      if("com.ralronix.kultumbulanramadhan.Audio149676.PlaylistManager.action.CANCEL".equals(intent.getAction()))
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

    // Passing the intent on still queues a CANCEL for onHandleIntent, which ignores it.
    return super.onStartCommand(intent, flags, startId);
  }

}
