/*
 * Turns the player service's broadcasts into updates of Audio149644's title text, play/pause
 * buttons, current-time label, seek bar and list rows. Each intent is dispatched by its action
 * string. STATE_CHANGED picks a case by parsing the STATE extra into a PlayerState, and each other
 * action reads one extra. The receiver reads the activity's shared fields (audioService, seekBar,
 * statusText) directly and null-checks each one before use. TRACK_CHANGED is matched, but its
 * branch does nothing.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Registered in onStart for state, now-playing, position, track and error broadcasts from the
 * player service.
 */
public class Audio149644AudioServiceReceiver extends BroadcastReceiver {
    final Audio149644 activity;

    /**
     * Keeps the activity passed in at construction, and every branch below writes to that
     * activity.
     */
    public Audio149644AudioServiceReceiver(Audio149644 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every broadcast is ignored unless the service is playing this activity's playlist.
        if (activity.isPlayingCurrentPlaylist()) {
            if ("com.ralronix.kultumbulanramadhan.broadcast.STATE_CHANGED".equals(action)) {
                String playerState = intent.getStringExtra("com.ralronix.kultumbulanramadhan.extra.STATE");
                intent.getIntExtra("com.ralronix.kultumbulanramadhan.extra.PLAYER_TYPE", 0);
                // A missing or unknown STATE extra makes valueOf throw.
                switch (PlayerState.valueOf(playerState)) {
                    // A new track is starting. The title comes from the service's now-playing text
                    // when a service is bound, and the seek bar and time label go back to zero so
                    // the previous track's position is not left on screen.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        Audio149644.showPlayButtons(activity, true);
                        Audio149644.showCurrentTime(activity);
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeCurrent("0:00");
                        break;
                    // The title is blanked on stop, unless it already shows the no_track text.
                    case Stopped:
                        Audio149644.resetSeekBar(activity);
                        Audio149644.showPlayButtons(activity, false);
                        Audio149644.showCurrentTime(activity);
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    // Playing refreshes the seek bar through updateSeekBar rather than from an
                    // extra in this intent, and calls showCurrentTime as Preparing and Stopped do.
                    case Playing:
                        Audio149644.logPlayingEnabled();
                        activity.updateSeekBar();
                        Audio149644.showPlayButtons(activity, true);
                        Audio149644.showCurrentTime(activity);
                        break;
                    // Paused is the only state that calls blinkCurrentTime instead of
                    // showCurrentTime.
                    case Paused:
                        Audio149644.showPlayButtons(activity, false);
                        Audio149644.blinkCurrentTime(activity);
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change, so each row can reflect the new
                // state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ralronix.kultumbulanramadhan.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // Defaults to 0 when the extra is missing.
                    int position = intent.getIntExtra("com.ralronix.kultumbulanramadhan.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    // The label is formatted from the same value given to the bar, so the two
                    // always agree. A missing extra shows the zero time on both.
                    activity.setTimeCurrent(Audio149644.formatTime(position));
                } else {
                    Audio149644.logProgressEnabled();
                }
            } else if ("com.ralronix.kultumbulanramadhan.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio149644.logNowPlayingEnabled();
                // A missing extra reads as null, and the test below treats null the same as empty
                // text.
                String nowPlayingText = intent.getStringExtra("com.ralronix.kultumbulanramadhan.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track. Non-empty text is blanked while the player is
                // stopped, unless the title already shows no_track.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    // Example: "Track 2" arriving while the service reports Stopped and the title
                    // shows text other than no_track ends as "". The same text while Playing is
                    // shown unchanged.
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlayerState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.ralronix.kultumbulanramadhan.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ralronix.kultumbulanramadhan.broadcast.ERROR".equals(action)) {
                // A missing message leaves the title as it was. Any non-null message, even an
                // empty one, replaces the title.
                String errMsg = intent.getStringExtra("com.ralronix.kultumbulanramadhan.extra.ERROR_MESSAGE");
                if (errMsg != null) {
                    activity.setTrackTitle(errMsg);
                }
            }
        }
    }
}
