/*
 * Drives an Audio149565 screen from AudioService broadcasts by updating its play and pause
 * buttons, seek bar, elapsed time, track title and loading indicator. STATE_CHANGED sets the
 * buttons and indicator by PlayerState and then refreshes the list. POSITION_CHANGED moves the
 * seek bar, and NOW_PLAYING_TEXT_CHANGED and ERROR set the title. TRACK_CHANGED is accepted but
 * changes nothing. Action and extra names are written out as literals, so they must match the
 * strings the service sends.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * This receives state broadcasts from the AudioService.
 */
public class Audio149565AudioServiceReceiver extends
		BroadcastReceiver {
	final Audio149565 activity;

	/**
	 * This is the constructor for the receiver.
	 * It stores a reference to the containing activity.
	 */
	public Audio149565AudioServiceReceiver(Audio149565 audio) {
		super();
		activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null action matches none of the branches, so such a broadcast is ignored.
		String action = intent.getAction();
		// Every broadcast is ignored unless the service is playing this activity's playlist. With
		// the service unbound the check is false, so nothing updates.
		if (activity.isPlayingCurrentPlaylist()) {
			if ("com.ralronix.kultumbulanramadhan.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.ralronix.kultumbulanramadhan.extra.STATE");
				intent.getIntExtra("com.ralronix.kultumbulanramadhan.extra.PLAYER_TYPE", 0);
				// A missing or unknown STATE name makes valueOf throw.
				PlayerState state = 
					PlayerState.valueOf(stateName);
				// Any other state only refreshes the list below.
				switch (state) {
				case Stopped:
					/**
					 * The seek bar, "time so far" and title are cleared and the 
					 * play button enabled.
					 */
					activity.resetSeekBar();
					// false shows play and true shows pause, going by the cases below.
					activity.updatePlayPauseButtons(false);
					activity.stopLoadingIndicator();
					// On Stopped, the title is cleared unless it already shows the no-track text.
					if (activity.statusText != null) {
						if (!activity.statusText.equals(
							activity.getString(
								R.string.no_track))) {
							activity.setTrackTitle("");
						}
					}
					break;

				case Preparing:
					// With no bound service the title is left unchanged, while the buttons and
					// seek bar are still reset.
					if (activity.audioService != null) {
						activity.setTrackTitle(
							activity.audioService.getNowPlayingText());
					}
					/**
					 * Change button to "pause"
					 */
					activity.updatePlayPauseButtons(true);
					activity.stopLoadingIndicator();
					// Preparing starts the new track from zero on the bar and the label, whatever
					// the previous track showed.
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;

			    case Playing:
					activity.updateSeekBar();
					/**
					 * Change button to "pause"
					 */
					activity.updatePlayPauseButtons(true);
					activity.stopLoadingIndicator();
					break;

				case Paused:
					/**
					 * Change button to "play"
					 */
					activity.updatePlayPauseButtons(false);
					// Paused starts the indicator that toggles the elapsed time view; the other
					// states stop it.
					activity.startLoadingIndicator();
					break;
					
				default:
					break;
				}

				// The list is refreshed after any state change so rows can show the new state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.ralronix.kultumbulanramadhan.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing position extra reads as 0, which moves the bar back to the start
					// and shows the formatted zero time.
					int value = intent.getIntExtra("com.ralronix.kultumbulanramadhan.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(value);
					String timeString = TimeFormatter.format(value);
					activity.setCurrentTime(timeString);
				}
			}
			else if ("com.ralronix.kultumbulanramadhan.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String message = intent.getStringExtra("com.ralronix.kultumbulanramadhan.extra.NOW_PLAYING_TEXT");
				// Empty text becomes no_track. Text arriving while Stopped is blanked unless the
				// title already shows no_track.
				if ((message == null) || (message.length() == 0)) {
					message = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null) {
					// The service's own state decides the blanking, so with no service bound any
					// non-empty text is shown as it came.
					PlayerState state = activity.audioService.getState();
					if (state == PlayerState.Stopped) {
						if (activity.statusText != null) {
							if (!activity.statusText.equals(
								activity.getString(R.string.no_track))) {
								/**
								 * Text arriving after playback stopped is not shown.
								 */
								message = "";
							}
						}
					}
				}
				activity.setTrackTitle(message);
			}
			else if ("com.ralronix.kultumbulanramadhan.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do in this case
			}
			else if ("com.ralronix.kultumbulanramadhan.broadcast.ERROR".equals(action)) {
				// A missing message leaves the title unchanged; no other data from this broadcast
				// is used.
				String message = intent.getStringExtra("com.ralronix.kultumbulanramadhan.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
