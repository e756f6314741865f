/*
 * Keeps Audio149676's controls in step with AudioService broadcasts. STATE_CHANGED parses the
 * STATE extra into a PlayerState, updates the buttons, the time label, the seek bar and the title,
 * and then redraws the list rows. POSITION_CHANGED moves the seek bar and the label, and
 * NOW_PLAYING_TEXT_CHANGED and ERROR set the title. The receiver calls the activity's instance
 * methods and reads its audioService, seekBar and statusText fields, null-checking each one.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Handles intent filters for service-related broadcasts
 */
public class Audio149676AudioServiceReceiver extends BroadcastReceiver 
{
	final Audio149676 activity;
	
	public Audio149676AudioServiceReceiver (Audio149676 activity)
	{
		super ();
		
		this.activity = activity;
	}
	
	@Override
	public void onReceive (Context context, Intent intent) 
	{
		String action = intent.getAction ();
		// Every broadcast is ignored unless the service holds this playlist, so playback from
		// another list never moves these controls.
		boolean isCurrent = activity.isPlayingCurrentPlaylist ();
		
		if (isCurrent)
		{
	        if ("com.ralronix.kultumbulanramadhan.broadcast.STATE_CHANGED".equals (action)) 
	        {
	            String state = 
	               intent.getStringExtra ("com.ralronix.kultumbulanramadhan.extra.STATE");
	
	    	    intent.getIntExtra ("com.ralronix.kultumbulanramadhan.extra.PLAYER_TYPE", 0);
	    	    
	            // valueOf throws for a missing or unknown state name.
	            switch (PlayerState.valueOf (state)) 
	            {
	            	// Preparing starts from zero: the bar goes to 0 and the label to "0:00". The
	            	// title comes from the service's now-playing text only if a service is bound.
	            	case Preparing:
		        		if (activity.audioService != null)
		        		{
			        		String text = activity.audioService.getNowPlayingText ();
			        		
		        			activity.setTrackTitle (text);
		        		}
		        	
	            		activity.updatePlayPauseButtons (true);
	            		
	            		activity.showCurrentTime ();
		       	        	
					    if (activity.seekBar != null)
					    	activity.seekBar.setProgress (0);
						
					    activity.setCurrentTime ("0:00");
						
					    break;
	                // Stopped resets the seek bar and passes false to the buttons as Paused does,
	                // but it keeps the time label steady instead of blinking it.
	                case Stopped:
	                	activity.resetSeekBar ();
						
	        	        activity.updatePlayPauseButtons (false);
	        	        
	        	        activity.showCurrentTime ();
				        
				        // On stop the title is blanked unless it already shows the no_track
				        // placeholder.
				        if (activity.statusText != null &&
				        	! activity.statusText.equals (activity.getString (R.string.no_track)))
				        {
							activity.setTrackTitle ("");
				        }
	            		break;
	                // Playing redraws the controls from the service through refreshControls, not
	                // from any extra in this intent.
	                case Playing: 
	        	        activity.refreshControls ();
	        	        
	        	        activity.updatePlayPauseButtons (true);
	        	        
	        	        activity.showCurrentTime ();
				        
	                    break;
	                // Paused is the only state that blinks the time label.
	                case Paused:
	        	        activity.updatePlayPauseButtons (false);
	        	        
	        	        activity.blinkCurrentTime ();
				        
	            		break;
	                default:
	                	break;
	        	}
	        	
	  	  		// The list is redrawn after every state change so row state follows the player.
	  	  		BaseAdapter adapter = (BaseAdapter) activity.getListAdapter ();
	
	  	  		if (adapter != null)
	  	  			adapter.notifyDataSetChanged ();
	        }
	        else if ("com.ralronix.kultumbulanramadhan.broadcast.POSITION_CHANGED".equals (action)) 
	        {
	            // Without a seek bar the position is dropped, and the label is not updated either.
	            if (activity.seekBar != null) 
	            {
	               	int position = intent.getIntExtra ("com.ralronix.kultumbulanramadhan.extra.SEEK_POSITION", 0);
	                
	                activity.seekBar.setProgress (position);
	                // The label is derived from the same value given to the bar. A missing extra
	                // gives 0 for both.
	                activity.setCurrentTime (TimeFormatter.format (position));
	            }
	        }
	        else if ("com.ralronix.kultumbulanramadhan.broadcast.NOW_PLAYING_TEXT_CHANGED".equals (action)) 
	        {
	        	// Example: null or "" shows no_track, and "Track 2" while Playing shows "Track 2".
	        	// "Track 2" while Stopped, with a title other than no_track, shows "".
	        	String text = intent.getStringExtra ("com.ralronix.kultumbulanramadhan.extra.NOW_PLAYING_TEXT");

	        	// Empty text becomes the placeholder. While stopped, any other text is blanked,
	        	// matching the Stopped handling.
	        	if (text == null || text.length () == 0)
	        	{
		            text = activity.getString (R.string.no_track);
	        	}
	        	else if (activity.audioService != null &&
	        		activity.audioService.getState() == PlayerState.Stopped &&
	        		activity.statusText != null &&
	        		! activity.statusText.equals (activity.getString (R.string.no_track)))
	        	{
	        		text = "";
	        	}

	        	activity.setTrackTitle (text);
	        }
	        else if ("com.ralronix.kultumbulanramadhan.broadcast.TRACK_CHANGED".equals (action)) 
	        {
	        	// Don't need to change now-playing text because we now get it
	        	// from NOW_PLAYING_TEXT_CHANGED broadcasts
	        }
	        else if ("com.ralronix.kultumbulanramadhan.broadcast.ERROR".equals (action)) 
	        {
	            // A null message leaves the title as it was, while an empty message blanks it.
	            String status = 
	               intent.getStringExtra ("com.ralronix.kultumbulanramadhan.extra.ERROR_MESSAGE");

	            if (status != null)
	            	activity.setTrackTitle (status);
	        }
		}
	}
}
