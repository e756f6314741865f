/*
 * Turns AudioService broadcasts into Audio149694 UI updates. STATE_CHANGED maps each PlayerState
 * to the play/pause buttons, the loading indicator, the seek bar and the title, then redraws the
 * list. POSITION_CHANGED moves the seek bar and the time label, NOW_PLAYING_TEXT_CHANGED sets the
 * title, and ERROR shows the message. The seek bar and the status text are null-checked before
 * use; title and button updates go straight to activity methods.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the controls from AudioService broadcasts. Every broadcast is ignored unless this
 * activity's playlist is the one the service holds, so playback of another playlist leaves this
 * screen unchanged.
 */
public class Audio149694AudioServiceReceiver extends BroadcastReceiver {
    final Audio149694 activity;
    
    public Audio149694AudioServiceReceiver(Audio149694 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (activity.isPlaylistPlaying()) {
            if ("com.ralronix.kultumbulanramadhan.broadcast.STATE_CHANGED".equals(action)) {
                // Example: a state extra of "Playing" selects the Playing case; the name must
                // match a PlayerState constant exactly, including case.
                final String newState = intent.getStringExtra(
                        "com.ralronix.kultumbulanramadhan.extra.STATE");
                intent.getIntExtra(
                        "com.ralronix.kultumbulanramadhan.extra.PLAYER_TYPE", 0);
                // valueOf throws on an unknown or null state name.
                switch (PlayerState.valueOf(newState)) {
                    case Preparing:
                        // Preparing treats the player as active: the title shows the service's
                        // now-playing text, the buttons go to playing mode, the loading indicator
                        // is hidden, and the seek bar and time label return to the start.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(
                                    activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.hideLoadingIndicator();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeCurrent("0:00");
                        break;
    
                    case Stopped:
                        // Stopped resets the seek bar through resetSeekBar rather than setProgress
                        // and puts the buttons in not-playing mode.
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.hideLoadingIndicator();
                        
                        // On stop, the title is blanked unless it already shows the no_track
                        // placeholder.
                        if (activity.statusText != null
                                && !activity.statusText.equals(
                                        activity.getString(
                                                R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                        
                    case Playing:
                        // Playing re-reads the service position through updateSeekBar instead of
                        // trusting the last POSITION_CHANGED value.
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        activity.hideLoadingIndicator();
                        break;
    
                    case Paused:
                        // Paused shows the loading indicator with the buttons in not-playing mode,
                        // the same indicator the player connection shows when it binds to a paused
                        // service.
                        activity.updatePlayPauseButtons(false);
                        activity.showLoadingIndicator();
                        break;

                    // States not listed above leave the controls alone but still reach the list
                    // refresh below.
                    default:
                        break;
                }
                // The list is redrawn after every state change so its rows reflect the new player
                // state.
                final BaseAdapter listAdapter 
                    = (BaseAdapter) activity.getListAdapter();
                // The adapter is cast to BaseAdapter, so any adapter set on the list must extend
                // it.
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
    
            } else if ("com.ralronix.kultumbulanramadhan.broadcast.POSITION_CHANGED"
                            .equals(action)) {
                // Without a seek bar the whole broadcast is dropped, so the time label is not
                // updated either.
                if (activity.seekBar != null) {
                    // The position defaults to 0 when the extra is missing. It sets both the seek
                    // bar progress and the time text.
                    final int position = intent.getIntExtra(
                            "com.ralronix.kultumbulanramadhan.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent(TimeFormatter.format(position));
                }
            } else if ("com.ralronix.kultumbulanramadhan.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                final String text = 
                    intent.getStringExtra(
                            "com.ralronix.kultumbulanramadhan.extra.NOW_PLAYING_TEXT");
                final String newText;
                // Empty text becomes the no_track placeholder. A title that arrives after a stop
                // is blanked while anything other than the placeholder is showing.
                if (text == null || text.length() == 0) {
                    // So both null and "" show the placeholder, never a blank title.
                    newText = activity.getString(R.string.no_track);
                } else {
                    // Conditionally blank it out if we've been stopped:
                    if (activity.audioService != null 
                            && activity.audioService.getState() 
                                == PlayerState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(
                                    activity.getString(R.string.no_track))) {
                        // Example: with the service Stopped and the title showing an earlier
                        // track, new text yields ""; with the title already at the placeholder,
                        // the new text is shown.
                        newText = "";
                    } else {
                        newText = text;
                    }
                }
                
                // Every NOW_PLAYING_TEXT_CHANGED ends in exactly one setTrackTitle call, with the
                // placeholder, an empty string or the received text.
                activity.setTrackTitle(newText);
            } else if ("com.ralronix.kultumbulanramadhan.broadcast.ERROR".equals(action)) {
                final String message = 
                    intent.getStringExtra(
                            "com.ralronix.kultumbulanramadhan.extra.ERROR_MESSAGE");
                // An error broadcast without a message leaves the title unchanged.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
