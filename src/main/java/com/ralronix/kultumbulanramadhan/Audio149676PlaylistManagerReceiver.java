/*
 * Applies playlist-manager results to Audio149676. LOADED and EXPANDED both take the list from
 * Audio149676_PlaylistManager's static getter, give it the activity's repeat mode and play order,
 * pass it through applyPlaylistToService, and redraw the list and the mode indicators. Each moves
 * the audio service onto the new list only when the service was already on the same list. LOADED
 * also saves the list and refreshes the controls, while EXPANDED hides the progress spinner.
 * NOT_LOADED starts expandPlaylist, and SAVED is ignored.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles intent filters for playlist set/get-related broadcasts
 */
public class Audio149676PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio149676 activity;
	
	public Audio149676PlaylistManagerReceiver (Audio149676 activity)
	{
		super ();
		
		this.activity = activity;
	}
	
	@Override
	public void onReceive (Context context, Intent intent)
  	{
  		String action = intent.getAction ();
  		
  		if ("com.ralronix.kultumbulanramadhan.Audio149676.PlaylistManager.broadcast.PLAYLIST_LOADED".equals (action))
  		{
  			// Computed before activity.playlist is replaced, so it compares against the old list.
  			// A service with no playlist also counts.
  			boolean isCurrent = 
  				activity.audioService != null && 
	  	       	(activity.audioService.getPlaylist () == null || 
	  	       	 activity.audioService.getPlaylist ().isSamePlaylist(activity.playlist));
  			// Both modes are read before the list is swapped. The play order comes from
  			// getPlaylistMode.
  			RepeatMode repeatMode = activity.getRepeatMode ();
  			PlayOrder playOrder = activity.getPlaylistMode ();
  			// The new list comes from the manager's static getter, not from the intent. When it is
  			// null, nothing below runs.
  			Playlist updatedPlaylist = Audio149676_PlaylistManager.getCurrentPlaylist ();
  			
  			if (updatedPlaylist != null)
  			{
  				activity.playlist = updatedPlaylist;
  				// The stored modes override whatever the loaded file carried.
  				activity.playlist.setRepeatMode (repeatMode);
  				activity.playlist.setPlayOrder (playOrder);
  				
  				activity.applyPlaylistToService (activity.playlist);
				activity.updateListAdapter (activity.getListView ());
				activity.updateModeIndicators ();
				// Written back at once, so the file carries the modes just applied.
				activity.savePlaylist ();
				
	  			// Example: if the service holds an older copy of this same list, isCurrent is true
	  			// and the service switches to the new object. If the service holds another list,
	  			// only the screen changes.
	  			if (isCurrent)
	  			{
	    			activity.audioService.setPlaylist (activity.playlist);
	      			activity.audioService.saveState();
	  			}
	  			
			    // Controls are refreshed after the service may have switched lists, so they read
			    // its new state.
			    activity.refreshControls ();
			    
			    // The blink restarts only when this list is the one playing and the service is
			    // paused.
			    if (activity.audioService != null &&
			    	activity.isPlayingCurrentPlaylist () &&
			    	activity.audioService.getState() == PlayerState.Paused)
			    {
					activity.blinkCurrentTime ();
			    }
  			}
  		}
  		else if ("com.ralronix.kultumbulanramadhan.Audio149676.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals (action))
  		{
  			// When the saved copy cannot be used, the list is rebuilt by expanding.
  			activity.expandPlaylist ();
  		}
  		else if ("com.ralronix.kultumbulanramadhan.Audio149676.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals (action))
  		{
  			// Same test as for LOADED, again made against the list about to be replaced.
  			boolean isCurrent = 
  				activity.audioService != null && 
	  	       	(activity.audioService.getPlaylist () == null || 
	  	       	 activity.audioService.getPlaylist ().isSamePlaylist(activity.playlist));
  			RepeatMode repeatMode = activity.getRepeatMode ();
  			PlayOrder playOrder = activity.getPlaylistMode ();
  			Playlist updatedPlaylist = Audio149676_PlaylistManager.getCurrentPlaylist ();
  			
  			if (updatedPlaylist != null)
  			{
  				activity.playlist = updatedPlaylist;
  				activity.playlist.setRepeatMode (repeatMode);
  				activity.playlist.setPlayOrder (playOrder);
  				
  				activity.applyPlaylistToService (activity.playlist);
				activity.updateListAdapter (activity.getListView ());
				activity.updateModeIndicators ();
				
	  			// Unlike LOADED, this path neither saves the list nor refreshes the controls.
	  			if (isCurrent)
	  			{
	    			activity.audioService.setPlaylist (activity.playlist);
	      			activity.audioService.saveState();
	  			}
  			}
  			
  			// Runs even when no playlist was delivered, so the spinner never stays on.
  			activity.hideProgress ();
  		}
  		else if ("com.ralronix.kultumbulanramadhan.Audio149676.PlaylistManager.broadcast.PLAYLIST_SAVED".equals (action))
  		{
  		}
  		else if ("com.ralronix.kultumbulanramadhan.Audio149676.PlaylistManager.broadcast.ERROR".equals (action))
  		{
  	       	// A missing STATUS extra means nothing is done.
  	       	String stateName = 
  	           intent.getStringExtra ("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.STATUS");
  	       	
  	       	if (stateName != null)
  	       	{
  	          	// valueOf throws for an unknown status; only ERROR_EXPANDING hides the spinner.
  	          	PlaylistStatus state = PlaylistStatus.valueOf (stateName);
  	          	
  	    		switch (state)
  	    		{
  	    			case ERROR_EXPANDING:
  	    				activity.hideProgress ();
  	    				break;
  	    			default:
  	    				break;
  	    		}
  	       	}
  		}
  	}
}
