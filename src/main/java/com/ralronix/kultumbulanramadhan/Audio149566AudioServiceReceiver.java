/*
 * Mirrors AudioService broadcasts in Audio149566's controls, once the receiver has checked that
 * the service plays this activity's playlist. It then dispatches on the action. STATE_CHANGED
 * updates the buttons, seek bar, time label and title for each PlayerState and redraws the list.
 * POSITION_CHANGED moves the bar and label, NOW_PLAYING_TEXT_CHANGED sets the title and ERROR
 * shows its message. TRACK_CHANGED and unknown actions do nothing.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Registered in onStart for the state, position, now-playing text, track and error broadcasts, and
 * unregistered in onStop.
 */
public class Audio149566AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and audioService this receiver reads and updates.
     */
    final Audio149566 activity;

    public Audio149566AudioServiceReceiver(Audio149566 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Ignores everything unless the service holds this activity's playlist, so another
        // playlist's events leave these controls alone.
        if (!this.activity.isPlayingPlaylist()) {
            return;
        }
        if ("com.ralronix.kultumbulanramadhan.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.ralronix.kultumbulanramadhan.extra.STATE");
            intent.getIntExtra("com.ralronix.kultumbulanramadhan.extra.PLAYER_TYPE", 0);

            // valueOf throws when the STATE extra is missing or is not a PlayerState name, so
            // senders must always include a valid one.
            switch (PlayerState.valueOf(state)) {
                case Playing:
                    this.activity.updateSeekBar();
                    this.activity.updatePlayPauseButtons(true);
                    this.activity.showCurrentTime();
                    break;

                // Paused hands the time label to blinkCurrentTime instead of showCurrentTime.
                case Paused:
                    this.activity.updatePlayPauseButtons(false);
                    this.activity.blinkCurrentTime();
                    break;

                // Preparing resets the bar to 0 and the label to 0:00 for the new track. When a
                // service is bound, it also shows the service's now-playing text as the title.
                case Preparing:
                    if (this.activity.audioService != null) {
                        this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                    }
                    this.activity.updatePlayPauseButtons(true);
                    this.activity.showCurrentTime();
                    if (this.activity.seekBar != null) {
                        this.activity.seekBar.setProgress(0);
                    }
                    this.activity.setCurrentTime("0:00");
                    break;

                case Stopped:
                    this.activity.resetSeekBar();
                    this.activity.updatePlayPauseButtons(false);
                    this.activity.showCurrentTime();
                    // After a stop the title is cleared, unless it already shows the no_track
                    // text.
                    if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        this.activity.setTrackTitle("");
                    }
                    break;

                default:
                    break;
            }

            // Redraws the list so the rows follow the new state.
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

        }
        else if ("com.ralronix.kultumbulanramadhan.broadcast.POSITION_CHANGED".equals(action)) {
            if (this.activity.seekBar != null) {
                // A missing SEEK_POSITION extra reads as 0, so the bar goes to 0 and the label
                // shows TimeFormatter's text for 0.
                int position = intent.getIntExtra("com.ralronix.kultumbulanramadhan.extra.SEEK_POSITION", 0);
                this.activity.seekBar.setProgress(position);
                this.activity.setCurrentTime(TimeFormatter.format(position));
            }
        }
        else if ("com.ralronix.kultumbulanramadhan.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String text = intent.getStringExtra("com.ralronix.kultumbulanramadhan.extra.NOW_PLAYING_TEXT");
            // Null or empty text becomes the no_track string; for example, an empty extra shows
            // no_track rather than a blank title.
            if ((text == null) || (text.length() == 0)) {
                text = this.activity.getString(R.string.no_track);

            }
            else if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlayerState.Stopped) && (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
                // Non-empty text is dropped while the service is stopped and statusText holds
                // something other than no_track. This matches the Stopped case above, which also
                // blanks the title.
                text = "";
            }

            this.activity.setTrackTitle(text);
        }
        else if (!"com.ralronix.kultumbulanramadhan.broadcast.TRACK_CHANGED".equals(action)) {
            // Reached for any action except TRACK_CHANGED. Only ERROR acts, and a missing message
            // leaves the title as it is.
            if ("com.ralronix.kultumbulanramadhan.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.ralronix.kultumbulanramadhan.extra.ERROR_MESSAGE");
                if (message != null)
                    this.activity.setTrackTitle(message);
            }
        }
    }
}
