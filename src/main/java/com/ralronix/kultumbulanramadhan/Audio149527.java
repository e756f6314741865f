/*
 * Shows a list of audio tracks for one fixed playlist, drives AudioService through start intents
 * and a bound connection, and mirrors the service's state in the on-screen controls. The playlist
 * comes from one of two places. A non-expandable playlist is built directly from resource arrays.
 * An expandable one is loaded, expanded and saved by Audio149527_PlaylistManager, which hands
 * playlists over through its static current-playlist slot and reports results by broadcast. Three
 * inner receivers, registered in onStart and removed in onStop, turn service, playlist-manager and
 * ringtone broadcasts into UI updates. Shuffle and repeat modes are persisted in one shared
 * preferences file and pushed into both the activity's playlist and the service's, while per-track
 * context menus set ringtones, share, manage cached downloads and open a track-info dialog filled
 * by background loader tasks.
 */
package com.ralronix.kultumbulanramadhan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener for the play, pause, prev, next, shuffle and repeat
 * controls wired in onCreate. Every use of audioService and cacheService checks for null, because
 * either may be absent at any point in the lifecycle.
 */
public class Audio149527 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * With a title, appends a parenthesised list of whichever of artist, album and year are
	 * non-empty, then the URI if it is shareable. Without a title, the URI alone is used and the
	 * extras are skipped. Example: title "Intro", artist "A", no album, year "2010" and shareable
	 * URI "u" give "Intro (A, 2010) u" before formatting into R.string.listening_to. A null item
	 * yields listening_to with an empty argument.
	 */
	private String buildTrackTitle(AudioItem item) {
		String trackTitle = "";
		
		if (item != null) {
			trackTitle = item.getTitle();
			
			if (trackTitle == null || (trackTitle != null && trackTitle.length() == 0)) {
				String fileName = item.getUri();
				
				if (fileName != null && fileName.length() > 0) {
					trackTitle = item.getUri();
				}
				else {
					trackTitle = "";
				}
			}
			else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				
				// The nested branches only decide where commas go, so the parentheses never hold a
				// leading or trailing ", ".
				if (hasArtist || hasAlbum || hasYear) {
					trackTitle += " (";
					
					if (hasArtist) {
						trackTitle += artist;
						
						if (hasAlbum) {
							trackTitle += ", " + album;
						}
						
						if (hasYear) {
							trackTitle += ", " + year;
						}
					}
					else if (hasAlbum) {
						trackTitle += album;
						
						if (hasYear) {
							trackTitle += ", " + year;
						}
					}
					else if (hasYear) {
						trackTitle += year;
					}
					
					trackTitle += ")";
				}
				
				// The URI is appended only in the titled branch; an untitled item has already used
				// its URI as the whole text.
				if (item.hasShareableUri()) {
					if (trackTitle.length() > 0) {
						trackTitle += " ";
					}
					
					trackTitle += item.getUri();
				}
			}
		}
		
		return getString(R.string.listening_to, trackTitle);
	}
	
	/**
	 * Checks run in this order: mounted external storage, a loaded playlist, a valid position, not
	 * a live stream, and for TYPE_RINGTONE a phone radio. The first failing check shows its own
	 * toast and stops. position is a playlist index that already includes listOffset.
	 */
	private void setRingtone(int position, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
			
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else if (!isCellularPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						// The work runs outside the activity; its outcome comes back as a
						// RINGTONE_SET or ERROR broadcast matched by the filter built in onStart.
						Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
						
						setRingtoneIntent.putExtra("com.ralronix.kultumbulanramadhan.SetRingtoneService.AUDIO_ITEM", item);
						setRingtoneIntent.putExtra("com.ralronix.kultumbulanramadhan.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtoneIntent.putExtra("com.ralronix.kultumbulanramadhan.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						
						startService(setRingtoneIntent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, handled by
	 * PlaylistManagerReceiver, where NOT_LOADED falls back to expandPlaylist. maxLoadAge travels
	 * as MAX_AGE_MILLISECS. onCreate passes 0 while restoring track-info state and 86400000 ms (24
	 * hours) otherwise.
	 */
	private void loadPlaylistFromStorage(long maxLoadAge) {
		Intent loadIntent = new Intent("com.ralronix.kultumbulanramadhan.Audio149527.PlaylistManager.action.LOAD", null, this, Audio149527_PlaylistManager.class);
		
		loadIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME", "Audio149527_playlist.json");
		loadIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.MAX_AGE_MILLISECS", maxLoadAge);
		
		startService(loadIntent);
	}

	/**
	 * Attaches an adapter the first time and afterwards only swaps its playlist, so the ListView
	 * keeps one adapter. It then restores the scroll position saved by saveListPosition. On a
	 * fresh start it may autoplay track 0, if the service asks to always autoplay or to play new
	 * playlists that are not already playing. firstStart is cleared only when both a playlist and
	 * the service exist, so a call before binding leaves autoplay pending.
	 */
	void updateList(ListView list) { // call this when playlist gets expanded/loaded!
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio149527));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
		
				// Example: a saved index of 5 and top of -12 put row 5 at the top, shifted 12
				// pixels up, as it was when saved.
				getListView().setSelectionFromTop(index, top);
			}
			
			if (firstStart && playlist != null && audioService != null) {
				boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				
				if (audioService.shouldAlwaysAutoPlay() || (audioService.shouldPlayNewPlaylist() && !isPlaylistPlaying)) {
					playTrack(0);
				}
				
				firstStart = false;
			}
		}
	}

	/**
	 * Fills the trackInfo* fields that onPrepareDialog shows. With real metadata, the title
	 * becomes the item title, a blank line, then the stream's current song; the status block lists
	 * online or offline (a non-zero status counts as online), listeners, peak, maximum and
	 * bitrate, one per line. Without metadata there is only the title and an empty status block,
	 * which onPrepareDialog hides. Artist, album and year are always blanked, so those dialog
	 * sections stay hidden.
	 */
	void applyTrackMetadata(AudioItem item, LoadResult metadata) {
		// This is a reference comparison, so only the instance returned by empty() counts as "no
		// metadata". onPrepareDialog passes exactly that instance for the stream recorded in
		// lastBadHtml.
		if (metadata != null && metadata != LoadResult.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			
			if (metadata.getSongTitle().length() > 0) {
				this.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else {
				this.trackInfoTitle = item.getTitle();
			}
			
			this.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		}
		else {
			this.trackInfoTitle = item.getTitle();
			this.trackInfoShoutcast = "";
		}
		
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = item.getDescription();
	}

	/**
	 * Takes the result of a track-info lookup. Clearing infoLoader and gettingTrackInfo first
	 * means onSaveInstanceState stops persisting the pending item and onDestroy has nothing left
	 * to cancel. TrackInfoPoster runs later through the handler created with the activity, on that
	 * handler's thread.
	 */
	void showTrackInfo(AudioItem item, LoadResult metadata) {
		this.infoLoader = null;
		this.gettingTrackInfo = null;
		
		if (this.uiHandler != null) {
			this.uiHandler.post(new TrackInfoPoster(this, item, metadata));
		}
	}

	/**
	 * Applies the order to the activity's playlist, then to the service's playlist, then updates
	 * the indicator and persists the order under PLAYLIST_MODE, where getPlaylistMode reads it.
	 * msg is shown only if non-empty. Switching to SHUFFLE always reshuffles the activity's
	 * playlist. The service's playlist is reshuffled only when hasSameOrder reports that it
	 * differs from the activity's, or when the activity has no playlist.
	 */
	private void setPlaylistMode(PlayOrder playlistMode, String msg) {
		if (this.playlist != null) {
			this.playlist.setPlayOrder(playlistMode);
			
			if (playlistMode == PlayOrder.SHUFFLE) {
				this.playlist.shuffle();
			}
		}
		
		Playlist iplaylist = null;
		
		if (this.audioService != null) {
			iplaylist = this.audioService.getPlaylist();
		}
		
		if (iplaylist != null) {
			iplaylist.setPlayOrder(playlistMode);
			
			if (playlistMode == PlayOrder.SHUFFLE) {
				boolean shuffle = true;
				
				if (this.playlist != null) {
					shuffle = !iplaylist.hasSameOrder(this.playlist);
				}
				
				if (shuffle) {
					iplaylist.shuffle();
				}
			}
		}
		
		updateShuffleIcon(playlistMode);
		
		SharedPreferences settings = getSharedPreferences("com.ralronix.kultumbulanramadhan.AudioActivity", MODE_PRIVATE);
		
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				// commit() writes before returning, and its boolean result is ignored.
				editor.commit();
			}
		}
		
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}
	
	/**
	 * Any order other than SHUFFLE shows the "off" icon; the default branch covers constants not
	 * named here.
	 */
	void updateShuffleIcon(PlayOrder mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		
		if (indicator != null) {
			switch (mode) {
				case SHUFFLE:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
					
				case SEQUENTIAL:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
					
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	/**
	 * Constants other than the three named ones fall back to the "off" icon.
	 */
	void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		
		if (indicator != null) {
			switch (repeatMode) {
				case OFF:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
					
				case ONE_TRACK:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
					
				case ALL_TRACKS:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
					
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}
	
	/**
	 * The repeat mode is set on the service itself, unlike the play order, which goes to the
	 * service's playlist. It is also set on the activity's playlist, then persisted under
	 * REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		updateRepeatIcon(mode);
		
		SharedPreferences prefs = getSharedPreferences("com.ralronix.kultumbulanramadhan.AudioActivity", MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}
	
	/**
	 * Pause replaces play only when isPlaying is true and the service is playing this activity's
	 * own playlist. While another playlist plays, the play button stays visible so that tapping it
	 * starts this one. Both buttons are looked up on first use and cached.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean hasPlaylist = isPlaying && isPlayingPlaylist();
		
		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		
		if (this.playButton != null) {
			this.playButton.setVisibility(hasPlaylist ? View.GONE : View.VISIBLE);
		}
		
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		
		if (this.pauseButton != null) {
			this.pauseButton.setVisibility(hasPlaylist ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * True only with a bound cache service, a non-empty URI, and an existing file at the path the
	 * cache service maps that URI to.
	 */
	boolean isCached(String uri) {
		return this.cacheService != null && uri != null && uri.length() > 0 && new File(this.cacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * A null URI counts as not different, and a null lastBadHtml makes every non-null URI
	 * different. onPrepareDialog uses this to skip fetching stream metadata for the URI recorded
	 * in lastBadHtml.
	 */
	private boolean isDifferentTrack(String fileName) {
		return fileName != null && !fileName.equals(this.lastBadHtml);
	}

	/**
	 * position is a playlist index. A list adapter must already be set, as updateList does,
	 * because the track is read from it. The service receives this playlist, persists its state
	 * and has autoplay switched off before the play request with TRACK_INDEX is started.
	 */
	private void playTrack(int position) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(position);
		}
		
		AudioItem track = (AudioItem) getListAdapter().getItem(position);
		
		if (track != null) {
			if (this.audioService != null) {
				this.audioService.setPlaylist(this.playlist);
				this.audioService.saveState();
				this.audioService.setAutoPlay(false);
				
				Intent request = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
				
				request.putExtra("com.ralronix.kultumbulanramadhan.extra.TRACK_INDEX", position);
				
				startService(request);
				
				// Nulling the cached title view makes the next updateControls look it up again and
				// refresh the title from the service's now-playing text.
				this.trackTitleView = null;
				
				// Without a binding, the connection callback is awaited, and bindRequested stops
				// onStart from binding a second time in the meantime. When already bound, the
				// controls refresh at once.
				if (!this.serviceBound) {
					this.bindRequested = true;
					bindService(request, this.playerConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					updateControls();
				}
			}
		}
	}
	
	/**
	 * One Toast is created and reused, so a new message replaces one still showing instead of
	 * queueing behind it. Null or empty messages are ignored.
	 */
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (this.toast != null) {
				this.toast.setText(msg);
				this.toast.show();
			}
		}
	}

	/**
	 * Returns the localised name used in toasts. Only the three RingtoneManager types are
	 * accepted; any other value throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String result;
		
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;
			
			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;
				
			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;
				
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return result;
	}

	/**
	 * Looks the view up on first use and caches it. If the layout has no such view, nothing
	 * happens.
	 */
	private void setTotalTime(String totalTime) {
		if (this.totalTimeView == null) {
			this.totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		
		if (this.totalTimeView != null) {
			this.totalTimeView.setText(totalTime);
		}
	}
	
	/**
	 * Uses the same lazy caching as setTotalTime. It receives TimeFormatter output from
	 * updateControls and the service receiver, or "0:00" when the position is unknown.
	 */
	final void setCurrentTime(String currentTime) {
		if (this.currentTimeView == null) {
			this.currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		
		if (this.currentTimeView != null) {
			this.currentTimeView.setText(currentTime);
		}
	}
	
	/**
	 * Asks the playlist manager service to rebuild the playlist from the four resource arrays. The
	 * empty playlist built here carries the folder, modes and activity class, and is published
	 * through the manager's static slot before the request is sent. The result arrives as
	 * PLAYLIST_EXPANDED, whose handler installs the playlist and hides the spinner shown here.
	 * SAVE_AFTER_EXPANDING asks for the JSON file to be written too. If build() returns null, the
	 * current list is just refreshed.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.ralronix.kultumbulanramadhan.Audio149527.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio149527_PlaylistManager.class);
		
		Playlist tempPlaylist = new PlaylistBuilder(this)
				.setFolder("Audio149527/playlist_615184_611519_149527")
				.setExpandPolicy(PlaylistExpandPolicy.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setActivityClassName(getClass().getName())
				.build();
				
		if (tempPlaylist != null) {
			Audio149527_PlaylistManager.setCurrentPlaylist(tempPlaylist);
		
			expandIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILES_RES_ID", R.array.Audio149527_track_files);
			expandIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio149527_track_titles);
			expandIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio149527_track_descriptions);
			expandIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio149527_track_types);
			expandIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME", "Audio149527_playlist.json");
			expandIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(expandIntent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * statusText keeps the last title. It survives recreation through onSaveInstanceState, and the
	 * Stopped and now-playing handlers use it to tell whether the "no track" text is showing.
	 */
	final void setTrackTitle(String title) {
		this.statusText = title;
		
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(title);
		}
	}

	/**
	 * Reads REPEAT_MODE from the shared settings file, defaulting to OFF. valueOf throws
	 * IllegalArgumentException if the stored string names no constant.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		
		SharedPreferences settings = getSharedPreferences("com.ralronix.kultumbulanramadhan.AudioActivity", MODE_PRIVATE);
		
		if (settings != null) {
			repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		// valueOf never returns null, so these fallbacks apply only when getSharedPreferences
		// itself returned null.
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (this.audioService != null) {
				repeatMode = this.audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		
		return repeatMode;
	}

	/**
	 * Mirrors getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL. The playlist, service and
	 * SEQUENTIAL fallbacks are reached only without a preferences object.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playlistMode = null;
		
		SharedPreferences settings = getSharedPreferences("com.ralronix.kultumbulanramadhan.AudioActivity", MODE_PRIVATE);
		
		if (settings != null) {
			playlistMode = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlayOrder();
			}
			else if (this.audioService != null) {
				playlistMode = this.audioService.getPlayOrder();
			}
			else {
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}
		
		return playlistMode;
	}

	/**
	 * Records the first visible row and the pixel offset of its top, which is negative when the
	 * row is partly scrolled off. An empty list stores top 0. These go into the activity's private
	 * preferences for updateList, together with the playlist's player state and current index.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();  
		View v = getListView().getChildAt(0);  
		int top = (v == null) ? 0 : v.getTop();  
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				
				if (this.playlist != null) {
					editor.putString("playerState", this.playlist.getPlayerState().name());
					editor.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}

	/**
	 * Uses isSamePlaylist rather than identity. The result is false whenever the service is
	 * unbound or no playlist is loaded. Most controls use it to choose between steering the
	 * service and changing only local state.
	 */
	final boolean isPlayingPlaylist() {
		return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
	}
	
	/**
	 * Defaults to true when no TelephonyManager is available; only PHONE_TYPE_NONE counts as a
	 * non-phone.
	 */
	private boolean isCellularPhone() {
		boolean result = true;
		
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Chooses the share text from the first available of: the service's now-playing text plus a
	 * shareable URI, when the service has a current track; the current item of the activity's
	 * playlist via buildTrackTitle; or the app name. The "no track" placeholder is never shared as
	 * a title.
	 */
	private Intent buildShareIntent() {
		String text = "";
		
		if (this.audioService != null && this.audioService.hasCurrentTrack()) {
			String trackTitle = this.audioService.getNowPlayingText();
			
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, trackTitle);
			}
			
			AudioItem item = this.audioService.getCurrentItem(); 
			
			if (item != null && item.hasShareableUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				
				text += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem(); 
			text = buildTrackTitle(item);
		}
		
		if (text.length() == 0) {
			// Also reached when the service has a current track but neither usable text nor a
			// shareable URI.
			text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.themeIndex));
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		
		return shareIntent;
	}
	
	/**
	 * The refresh action exists only after onCreateOptionsMenu. Until then, progressPending
	 * remembers the request, onCreateOptionsMenu replays it, and the flag is saved across
	 * recreation.
	 */
	private void showRefreshProgress() {
		if (this.refreshItem != null) {
			this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressPending = false;
		}
		else {
			this.progressPending = true;
		}
	}
	
	/**
	 * Clears the pending flag as well, so a later menu creation does not bring the spinner back.
	 */
	final void hideRefreshProgress() {
		if (this.refreshItem != null) {
			this.refreshItem.setActionView(null);
		}
		
		this.progressPending = false;
	}

	// Brings the service's playlist in line with a freshly loaded or expanded one.
	private void syncServicePlaylist(Playlist newPlaylist) {
		// The playlist receiver has already set this.playlist to newPlaylist, so the equals test
		// compares the service's playlist with the new one. When they differ and isSamePlaylist
		// says the service plays some other playlist, the service is left untouched. Otherwise the
		// service's current track is carried over.
		if (this.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = this.audioService.getPlaylist();
			
			if (servicePlaylist != null) {
				Playlist.resetComparison();
				
				if (!servicePlaylist.equals(this.playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					
					int trackIndex = servicePlaylist.getCurrentIndex();
					
					// The service playlist's index is kept if its item there matches the service's
					// current item. Otherwise the current item is looked up in newPlaylist, first
					// with indexOf and then by URI. Example: a service at index 3 whose item
					// matches sets newPlaylist to index 3, while -1 leaves newPlaylist's index
					// unchanged.
					if (trackIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), this.audioService.getCurrentItem())) {
						AudioItem serviceTrack = this.audioService.getCurrentItem();
						
						if (serviceTrack != null) {
							trackIndex = newPlaylist.indexOf(serviceTrack);
							
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(serviceTrack.getUri());
							}
						}
						else {
							trackIndex = -1;
						}
					}
					
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				
				// newPlaylist takes the service's actual player state; then the service adopts
				// newPlaylist and persists it.
				newPlaylist.setPlayerState(this.audioService.getState());
			}
			
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.saveState();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The lifecycle helper is notified before super finishes the activity.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * The seek bar is looked up on every call because onStop nulls it. The bar is enabled only
	 * while the service plays this playlist. A position or duration of -1 is shown as "0:00".
	 * While playing, progressUpdater is posted once, 1000 ms later. A fresh
	 * Audio149527SeekBarListener replaces the previous one on each call.
	 */
	final void updateControls() {
		Audio149527SeekBarListener listener;
		 
		this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		if (this.seekBar != null) {
			if (this.audioService != null && isPlayingPlaylist()) {
				this.seekBar.setEnabled(true);
				
				if (this.audioService.hasCurrentTrack()) {
					this.seekBar.setMax(this.audioService.getDuration());
					
					// The title is set only when the cached view is gone, after a start or after
					// playTrack, so a title set by a broadcast is not overwritten on every
					// refresh.
					if (this.trackTitleView == null) {
						setTrackTitle(this.audioService.getNowPlayingText());
					}
					
					int progress = this.audioService.getPosition();
					
					if (progress != -1) {
						this.seekBar.setProgress(progress);
						setCurrentTime(TimeFormatter.format(progress));
					}
					else {
						this.seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				
					int total = this.audioService.getDuration();
	
					if (total != -1) {
						setTotalTime(TimeFormatter.format(total));
					}
					else {
						setTotalTime("0:00");
					}
				
					if (this.audioService.isPlaying()) {
						this.seekBar.postDelayed(this.progressUpdater, 1000);
					}
				}
				else {
					this.seekBar.setProgress(0);
				}
				
				listener = new Audio149527SeekBarListener(this);
				this.seekBar.setOnSeekBarChangeListener(listener);
				updatePlayPauseButtons(this.audioService.isPlaying());
			}
			else {
				this.seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist is published through the manager's static slot, then SAVE is requested for the
	 * same JSON file that loadPlaylistFromStorage reads. Completion is announced as
	 * PLAYLIST_SAVED.
	 */
	final void savePlaylist() {
		Intent saveIntent;
		
		saveIntent = new Intent("com.ralronix.kultumbulanramadhan.Audio149527.PlaylistManager.action.SAVE", null, this, Audio149527_PlaylistManager.class);
		saveIntent.putExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.FILENAME", "Audio149527_playlist.json");
		Audio149527_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(saveIntent);
	}

	/**
	 * Play hands the playlist to the service and starts at its current index, or at 0 without a
	 * playlist. Pause and stop go to the service whatever playlist it plays. Prev and next steer
	 * the service when it plays this playlist; otherwise they only move this playlist's cursor and
	 * redraw the rows.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			AudioService service;
			
			if (id == R.id.play) { // play
				service = this.audioService;
				
				if (service != null) {
					service.setPlaylist(playlist);
					service.saveState();
					
					Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
					
					intent.putExtra("com.ralronix.kultumbulanramadhan.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.ralronix.kultumbulanramadhan.extra.PLAYER_TYPE", 0);
					
					startService(intent);
				}
			}
			else if (id == R.id.pause) { // pause
				service = this.audioService;
				
				if (service != null) {
					startService(new Intent(service.getPauseAction(), null, this, service.getClass()));
				}
			}
			else if (id == R.id.stop) { // stop
				service = this.audioService;
				
				if (service != null) {
					startService(new Intent(service.getStopAction(), null, this, service.getClass()));
				}
			}
			else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
				}
				else {
					if (this.playlist != null) {
						this.playlist.previous();
						
						BaseAdapter adapter = (BaseAdapter) getListAdapter(); 
						
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
				}
				else {
					if (this.playlist != null) {
						this.playlist.next(AdvanceReason.MANUAL);
						
						BaseAdapter adapter = (BaseAdapter) getListAdapter(); 
						
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				PlayOrder mode = getPlaylistMode();
				
				// Any order other than SEQUENTIAL counts as shuffled, so the tap turns shuffle
				// off.
				if (mode == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				
				// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a
				// toast naming the new mode.
				switch (mode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
						
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
						
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}

	/**
	 * Menu items carry the list row as their item id and the action as their group id, as added in
	 * onCreateContextMenu. The row plus listOffset gives the playlist index. An id of -1 and
	 * unknown groups go to super. The result is true for every group handled here, even when a
	 * guard stops the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		int position = item.getItemId();
		
		if (position != -1) {
			position += this.listOffset;
			
			switch (item.getGroupId()) {
				// The ringtone, notification, alarm and share actions also check their enable
				// flags here, not only when the menu is built.
				case Audio149527.CONTEXT_MENU_NOTIFICATION_SOUND:
					if (this.notificationEnabled) {
						setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					
					break;
					
				case Audio149527.CONTEXT_MENU_RINGTONE:
					if (this.ringtoneEnabled) {
						setRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
				
					break;
				
				case Audio149527.CONTEXT_MENU_ALARM_SOUND:
					if (this.alarmEnabled) {
						setRingtone(position, RingtoneManager.TYPE_ALARM);
					}
				
					break;
				
				// Shares a single row with the same text builder as the share action, falling back
				// to the app name when the text is empty. On errors a toast is shown and no
				// chooser is started.
				case Audio149527.CONTEXT_MENU_SHARE:
					if (this.shareEnabled) {
						Intent shareIntent = null;
						
						if (playlist != null) {
							AudioItem trackItem = playlist.getItem(position);
							
							if (trackItem != null) {
								String shareText = buildTrackTitle(trackItem); 
						
								if (shareText.length() == 0) {
									shareText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.themeIndex));
								}

								shareIntent = new Intent(Intent.ACTION_SEND);
							
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					
					break;
					
				// Only records the item and opens the progress dialog; onPrepareDialog for that
				// dialog starts the actual lookup.
				case Audio149527.CONTEXT_MENU_PLAY_TRACK_INFO:
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(position);
						
						if (trackItem != null) {
							trackItem.getTrackType().isLiveStream();
							this.gettingTrackInfo = trackItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					
					break;
					
				// PLAY and RESUME both go through playTrack at this index, which hands the
				// playlist to the service first.
				case Audio149527.CONTEXT_MENU_PLAY:
					playTrack(position);
					break;
					
				case Audio149527.CONTEXT_MENU_RESUME:
					playTrack(position);
					break;
					
				case Audio149527.CONTEXT_MENU_PAUSE:
					// Acts only when the service plays this playlist and the row is its current
					// track, so pausing any other row does nothing. saveState and switching
					// autoplay off come before the request.
					if (this.audioService != null && this.playlist != null) {
						boolean isPlaylistPlaying = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
						
						if (isPlaylistPlaying) {
							this.audioService.saveState();
							this.audioService.setAutoPlay(false);
							
							Intent request = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
							
							startService(request);
						}
					}
					
					break;
					
				case Audio149527.CONTEXT_MENU_STOP:
					// Stop follows the same rule as pause: nothing happens for rows other than the
					// service's current track.
					if (this.audioService != null && this.playlist != null) {
						boolean isPlaylistPlaying = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
						
						if (isPlaylistPlaying) {
							this.audioService.saveState();
							this.audioService.setAutoPlay(false);
							
							Intent request = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
							
							startService(request);
						}
					}
					
					break;
					
				// Non-downloadable items and live streams are skipped silently. With a bound cache
				// service the download is called directly; otherwise the same request reaches
				// AudioCacheService as a DOWNLOAD intent with AUTOPLAY false.
				case Audio149527.CONTEXT_MENU_DOWNLOAD:
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(position);
						
						if (trackItem != null) {
							if (trackItem.isDownloadable()) {
								if (!trackItem.getTrackType().isLiveStream()) {
									if (this.cacheService != null) {
										this.cacheService.download(trackItem.getUri(), false, false);
									}
									else {
										Intent request = new Intent("com.ralronix.kultumbulanramadhan.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										
										request.putExtra("com.ralronix.kultumbulanramadhan.extra.FROM_URI", trackItem.getUri());
										request.putExtra("com.ralronix.kultumbulanramadhan.extra.AUTOPLAY", false);
										
										startService(request);
									}
								}
							}
						}
					}
					
					break;
					
				case Audio149527.CONTEXT_MENU_CANCEL_DOWNLOAD:
					// Cancelling needs the bound cache service; without it nothing happens,
					// because there is no intent fallback here.
					if (playlist != null && this.cacheService != null) {
						AudioItem trackItem = playlist.getItem(position);
						
						if (trackItem != null) {
							this.cacheService.cancelDownload(trackItem.getUri());
						}
					}
					
					break;
					
				case Audio149527.CONTEXT_MENU_DOWNLOAD_AND_PLAY:
					// Same as DOWNLOAD, except that the last download argument and the AUTOPLAY
					// extra are true.
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(position);
					
						if (trackItem != null) {
							if (trackItem.isDownloadable()) {
								if (!trackItem.getTrackType().isLiveStream()) {
									if (this.cacheService != null) {
										this.cacheService.download(trackItem.getUri(), false, true);
									}
									else {
										Intent request = new Intent("com.ralronix.kultumbulanramadhan.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										
										request.putExtra("com.ralronix.kultumbulanramadhan.extra.FROM_URI", trackItem.getUri());
										request.putExtra("com.ralronix.kultumbulanramadhan.extra.AUTOPLAY", true);
										
										startService(request);
									}
								}
							}
						}
					}
					
					break;
					
				case Audio149527.CONTEXT_MENU_DELETE:
					// The cached copy is deleted through the bound service or a DELETE intent; the
					// download state is not checked first.
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(position);
						
						if (trackItem != null) {
							if (this.cacheService != null) {
								this.cacheService.deleteDownload(trackItem.getUri());
							}
							else {
								Intent request = new Intent("com.ralronix.kultumbulanramadhan.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								
								request.putExtra("com.ralronix.kultumbulanramadhan.extra.FROM_URI", trackItem.getUri());
								
								startService(request);
							}
						}
					}
					
					break;
					
				case Audio149527.CONTEXT_MENU_MARK_AS_PLAYED:
					// For the service's current track, playback is moved to position 0. In either
					// case, a bound cache service resets the stored progress for that URI to 0.
					// Rows are redrawn only if one of these happened.
					if (this.audioService != null && playlist != null) {
						boolean isPlaylistPlaying = playlist.isSamePlaylist(this.audioService.getPlaylist()) && playlist.isCurrentIndex(position);
						boolean somethingHappened = false;
						
						if (isPlaylistPlaying) {
							this.audioService.saveState();
							this.audioService.setAutoPlay(false);
							this.audioService.seekTo(0);
							somethingHappened = true;

							if (this.cacheService != null) {
								this.cacheService.setProgress(playlist.getItemUri(position), 0);
								somethingHappened = true;
							}
						}
						else if (this.cacheService != null) {
							this.cacheService.setProgress(playlist.getItemUri(position), 0);
							somethingHappened = true;
						}
						
						if (somethingHappened) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter(); 
							
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					
					break;
					
				default:
					result = super.onContextItemSelected(item);
					break;
			}
		}
		else {
			result = super.onContextItemSelected(item);
		}
		
		return result;
	}

	/**
	 * Builds the UI before touching the playlist: it inflates the controls, wires listeners, sets
	 * theme and action bar, and registers the list for context menus. Saved state then restores
	 * the track-info fields, title, pending spinner and expandability. Unless the playlist manager
	 * is already busy, an expandable playlist is requested from storage, while a fixed one is
	 * built from resource arrays and shown at once. While the manager is busy, its broadcast
	 * delivers the playlist instead.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		boolean restoredInstance = false;
		
		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID lets the inflated layout keep its own root id instead of taking one from the
			// stub.
			stub.setInflatedId(View.NO_ID);
			
			View controls = stub.inflate();
			
			if (controls != null) {
				TextView trackTitle = (TextView) controls.findViewById(R.id.track_title);
				
				if (trackTitle != null) {
					// An unparsable colour string leaves the layout's default text colour.
					try {
						trackTitle.setTextColor(ColorParser.parse(TRACK_TITLE_COLOR));
					}
					catch (IllegalArgumentException e) {
					}
				}
			}
			else {
				stub.setVisibility(View.GONE);
			}
		}
		
		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}
		
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}
		
		ImageButton button = null;
		
		button = (ImageButton) findViewById(R.id.prev);
		
		if (button != null) {
			button.setOnClickListener(this);
		}
		
		button = (ImageButton) findViewById(R.id.next);
		
		if (button != null) {
			button.setOnClickListener(this);
		}
		
		View box = null;
		
		box = findViewById(R.id.indicator_shuffle_box);
		
		if (box != null) {
			box.setOnClickListener(this);
		}
		
		box = findViewById(R.id.indicator_repeat_box);
		
		if (box != null) {
			box.setOnClickListener(this);
		}

		// themeIndex starts at -1 and is resolved once per instance.
		if (this.themeIndex == -1) {
			this.themeIndex = ActionBarHelper.getThemeIndex(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, homeAsUpDecider.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, this.themeIndex);
		}
		
		ListView listView = getListView();
		
		// Long-pressing a row then calls onCreateContextMenu with an AdapterContextMenuInfo for
		// that row.
		registerForContextMenu(listView);

		this.backgroundImage = (ImageView) findViewById(R.id.background_image);
		
		if (this.backgroundImage != null) {
			ImageHelper.loadImage(this.backgroundImage, getResources(), R.drawable.audio149527_background_image);
		}
		
		View frosted = findViewById(R.id.background_frosting);
		
		if (frosted != null) {
			frosted.setBackgroundColor(0x7f333333);
		}
		
		// These keys must match those written in onSaveInstanceState, including "LastBad7Html" as
		// spelled.
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
			
			this.gettingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
			// restoredInstance marks a lookup that was still in progress at save time. It and
			// showingTrackInfo make the storage load use a maximum age of 0.
			restoredInstance = this.gettingTrackInfo != null;
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			
			if (this.statusText != null) {
				setTrackTitle(this.statusText);
			}
			
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// Only a start without saved state may autoplay in updateList.
		this.firstStart = savedInstanceState == null;
		
		// If the manager is already loading or expanding, its broadcast will deliver the playlist,
		// so no second request is made.
		if (!Audio149527_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio149527_track_types, R.array.Audio149527_track_files);
			
			if (this.playlistExpandable) {
				this.needRefreshAction = true;
				loadPlaylistFromStorage(this.showingTrackInfo || restoredInstance ? 0 : 86400000L);
			}
			else {
				// The fixed playlist takes its modes from the persisted settings, so shuffle and
				// repeat survive restarts.
				this.playlist = new PlaylistBuilder(this)
						.setFolder("Audio149527/playlist_615184_611519_149527")
						.addTracks(this, R.array.Audio149527_track_files, R.array.Audio149527_track_titles, R.array.Audio149527_track_descriptions, R.array.Audio149527_track_types)
						.setExpandPolicy(PlaylistExpandPolicy.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setActivityClassName(getClass().getName())
						.build();
				
				updateList(listView);
			}
		}
		else {
			// A fresh instance recomputes expandability so the refresh action appears; a restored
			// one already has its saved flags.
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio149527_track_types, R.array.Audio149527_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			
			// The spinner is requested now and shown once the menu creates the refresh item.
			if (Audio149527_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.init(this);
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		if (display != null) {
			this.rotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(
			ContextMenu menu,
			View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids carry info.position, the row, not the track index; onContextItemSelected adds
		// listOffset back. The ringtone entry appears only on phones, matching setRingtone's
		// check. A row outside the playlist adds no entries.
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int trackIndex = info.position + this.listOffset;
		
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem item = playlist.getItem(trackIndex);
			
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				
				menu.add(CONTEXT_MENU_PLAY_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (this.ringtoneEnabled && isCellularPhone()) {
				menu.add(CONTEXT_MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (this.notificationEnabled) {
				menu.add(CONTEXT_MENU_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if (this.alarmEnabled) {
				menu.add(CONTEXT_MENU_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (this.shareEnabled) {
				menu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 0 is the about dialog. The progress dialog cancels the lookup through
	 * CancelTaskListener. The info dialog's view is kept in trackInfoView, because onPrepareDialog
	 * fills it each time and onSaveInstanceState reads its scroll position.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		
		switch (id) {
			case 0: {
					result = AboutDialogFactory.createAboutDialog(this);
				}
				break;
				
			case DIALOG_GETTING_TRACK_INFO: {
					ProgressDialog progressDialog = new ProgressDialog(this);
					
					progressDialog.setMessage(getString(R.string.getting_track_info));
					progressDialog.setIndeterminate(true);
					
					result = progressDialog;
					progressDialog.setOnCancelListener(new CancelTaskListener(this));
				}
				break;
				
			case DIALOG_SHOW_TRACK_INFO: {
					LayoutInflater inflater = LayoutInflater.from(this);
					
					this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(this.trackInfoView)
						.setPositiveButton(android.R.string.ok, new ClickDismissListener(this))
						.setOnCancelListener(new CancelDismissListener(this))
						;

					result = builder.create();
				}
				break;
				
			default:
				result = super.onCreateDialog(id);
				break;
		}

		return result;
	}
	
	/**
	 * Cancels any running lookup with interruption allowed, drops the references to the service
	 * and the pending item, and detaches the background image drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		
		if (this.infoLoader != null) {
			this.infoLoader.cancel(true);
			this.infoLoader = null;
		}
		
		this.gettingTrackInfo = null;
		this.audioService = null;
		
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}
	
	/**
	 * The share action gets a history file and the current share intent, so its text reflects the
	 * state at menu creation. Refresh appears only when needRefreshAction is set. A spinner
	 * requested before the menu existed is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater actionMenuInflater = getSupportMenuInflater();

		actionMenuInflater.inflate(R.menu.audio_list_options_menu, menu);

		if (this.showShareAction) {
			MenuItem item = menu.findItem(R.id.share);
			
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(buildShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		actionMenuInflater.inflate(R.menu.default_options_menu, menu);

		if (this.needRefreshAction) {
			this.refreshItem = menu.findItem(R.id.refresh);
			
			if (this.progressPending) {
				showRefreshProgress();
			}
		}
		else {
			this.refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		// A negative track index is ignored; otherwise the track plays before super handles the
		// click.
		int trackIndex = position + this.listOffset;
		
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		
		super.onListItemClick(listView, v, position, id);
	}
	
	/**
	 * Items left with handled false are offered to ActionBarHelper first and then to super. Repeat
	 * items are handled here only with a loaded playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		AudioService service;
		boolean handled = true;
		
		switch (itemId) {
			case R.id.stop:
				service = this.audioService;
				
				if (service != null) {
					startService(new Intent(service.getStopAction(), null, this, service.getClass()));
				}
				break;
				
			case R.id.refresh:
				// The scroll position is saved first, because the expanded playlist replaces the
				// list contents and updateList restores the saved position.
				saveListPosition();		
				expandPlaylist();
				break;
				
			case R.id.share:
				startActivity(buildShareIntent());
				break;
				
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				// handled stays false so ActionBarHelper and the superclass also see the item after
				// the mode is set.
				handled = false;
				break;
			
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				handled = false;
				break;
				
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
				}
				else {
					handled = false;
				}
				break;
				
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				}
				else {
					handled = false;
				}
				break;
				
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				}
				else {
					handled = false;
				}
				break;
				
			case R.id.goto_current_track:
				if (playlist != null) {
					service = this.audioService;
				}
				
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				
				handled = true;
				break;
				
			default:
				handled = false;
				break;
		}
		
		if (!handled) {
			handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		
		// The scroll position and play state are saved every time the activity leaves the
		// foreground, so updateList can restore them.
		saveListPosition();
		
		this.retainingConfig = false;
	}

	/**
	 * For the info dialog, each section (artist, album, year, status, description) shows its
	 * heading, divider and text only when the text is non-empty; otherwise all three are hidden.
	 * An empty title shows the "no title" string. For the progress dialog, this is where the
	 * lookup starts, and its result comes back through showTrackInfo.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_SHOW_TRACK_INFO) {
			// Runs only while showingTrackInfo is set; otherwise the view keeps whatever it showed
			// before.
			if (this.showingTrackInfo && this.trackInfoView != null) {
				TextView textView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
				
				if (textView != null) {
					if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
						textView.setText(this.trackInfoTitle);
					}
					else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View heading = this.trackInfoView.findViewById(R.id.artist_heading);
				View line = this.trackInfoView.findViewById(R.id.artist_line);
				
				textView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);

				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					
					if (textView != null) {
						textView.setText(this.trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					
					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				heading = this.trackInfoView.findViewById(R.id.album_heading);
				line = this.trackInfoView.findViewById(R.id.album_line);
				
				textView = (TextView) this.trackInfoView.findViewById(R.id.album_text);

				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(this.trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					
					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				heading = this.trackInfoView.findViewById(R.id.year_heading);
				line = this.trackInfoView.findViewById(R.id.year_line);
				
				textView = (TextView) this.trackInfoView.findViewById(R.id.year_text);

				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					
					if (textView != null) {
						textView.setText(this.trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					
					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				line = this.trackInfoView.findViewById(R.id.shoutcast_line);
				
				textView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);

				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					
					if (textView != null) {
						textView.setText(this.trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					
					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				heading = this.trackInfoView.findViewById(R.id.description_heading);
				line = this.trackInfoView.findViewById(R.id.description_line);
				
				textView = (TextView) this.trackInfoView.findViewById(R.id.description_text);

				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					
					if (textView != null) {
						textView.setText(this.trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						
						final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
						
						if (scrollView != null) {
							scrollView.post(new ScrollRunnable(this, scrollView));
						}
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					
					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = this.gettingTrackInfo;
			
			if (item != null) {
				// Live streams fetch stream metadata unless their URI equals lastBadHtml. In that
				// case the empty result is shown at once, taking applyTrackMetadata's title-only
				// branch.
				if (item.getTrackType().isLiveStream()) {
					if (isDifferentTrack(item.getUri())) {
						this.gettingTrackInfo = item;
						
						ItemResultListener listener = new ItemResultListener(this, item);
						
						infoLoader = new MetadataFetchTask(listener);
						((MetadataFetchTask) infoLoader).execute(item.getUri());
					}
					else {
						LoadResult tempData = LoadResult.empty();
						
						showTrackInfo(item, tempData);
					}
				}
				else {
					this.gettingTrackInfo = item;
					
					TrackInfoLoadListener listener = new TrackInfoLoadListener(this, item);
					
					// Asset path example: folder "F" and URI "a.mp3" open "F/a.mp3", while a null
					// or empty folder opens the URI as it is. On IOException, the lookup state is
					// cleared and TrackInfoLoadRunnable is posted instead of a result.
					if (item.isAsset()) {
						this.infoLoader = new AssetInfoTask(listener);
						
						try {
							String audioFile = item.getUri();
							String audioFolder = (playlist != null) ? playlist.getFolder() : null;
							
							if (audioFolder != null && !"".equals(audioFolder)) {
								audioFile = audioFolder + "/" + audioFile;
							}
							
							((AssetInfoTask) this.infoLoader).execute(getAssets().openFd(audioFile));
						}
						catch (IOException e) {
							e.printStackTrace();
							
							this.infoLoader = null;
							this.gettingTrackInfo = null;
							
							if (this.uiHandler != null) {
								this.uiHandler.post(new TrackInfoLoadRunnable(this, item));
							}
						}
					}
					else {
						// Tracks that are neither live streams nor assets are read from their URI
						// by StreamInfoTask.
						this.infoLoader = new StreamInfoTask(listener);
						
						((StreamInfoTask) this.infoLoader).execute(item.getUri());
					}
				}
			}
			else {
				// Without a pending item, for example when the dialog is prepared again after the
				// lookup state was cleared, an error runnable is posted.
				if (this.uiHandler != null) {
					this.uiHandler.post(new TrackInfoErrorRunnable(this));
				}
			}
		}
	}

	/**
	 * Checks the submenu entry matching the current order and repeat mode. Any repeat mode other
	 * than ONE_TRACK or ALL_TRACKS checks "off".
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeItem = null;
		MenuItem playlistModeItem = null;
		
		shuffleModeItem = menu.findItem(R.id.shuffle_mode);

		if (shuffleModeItem != null) {
			SubMenu shuffleSubmenu = shuffleModeItem.getSubMenu();
			
			if (shuffleSubmenu != null) {
				shuffleModeItem = shuffleSubmenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				
				if (shuffleModeItem != null) {
					shuffleModeItem.setChecked(true);
				}
			}
		}
		
		playlistModeItem = menu.findItem(R.id.repeat_mode);

		if (playlistModeItem != null) {
			SubMenu playlistSubmenu = playlistModeItem.getSubMenu();
			
			if (playlistSubmenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int id = R.id.repeat_mode_off;
				
				switch (repeatMode) {
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
						
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
				}
				
				playlistModeItem = playlistSubmenu.findItem(id);
				
				if (playlistModeItem != null) {
					playlistModeItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// For an expandable playlist, the manager's last status decides what to redo after a stop.
		// EXPANDED expands again, SAVED reloads from the JSON file with a maximum age of 86400000
		// ms, and other statuses do nothing.
		if (this.playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			
			PlaylistStatus status = Audio149527_PlaylistManager.readStatus(this);
			
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylistFromStorage(86400000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// The list state is held until onResume, which applies it once and drops it.
		this.listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (this.listState != null) {
			getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// retainingConfig marks a configuration-change restart; onPause sets it back to false.
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys must match those read in onCreate.
		super.onSaveInstanceState(outState);
		
		this.listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);

		// The pending item is written only when present, so onCreate otherwise reads null and
		// leaves restoredInstance false.
		if (this.gettingTrackInfo != null) {
			outState.putParcelable("GettingTrackInfo", this.gettingTrackInfo);
		}
		
		outState.putString("LastBad7Html", this.lastBadHtml);		
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);

		// The scroll offset is captured only while the info dialog shows; otherwise no value is
		// written and onCreate's default of 0 applies.
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View v = this.trackInfoView.findViewById(R.id.scrollview);
			
			if (v != null) {
				this.trackInfoScrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	@Override
	protected void onStart() {
		// Binds the player and cache services once per start, registers each receiver that is not
		// yet registered, then refreshes the controls; onStop undoes each of these steps.
		super.onStart();
		
		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), this.themeIndex);
		this.playerType = PodcastPreferences.getPlaybackMode(this);
		
		// bindRequested blocks a second bind until onStop clears it, even before the connection
		// reports back.
		if (!this.serviceBound && !this.bindRequested) {
			this.bindRequested = true;
						
			// This START intent is only bound, not started; BIND_AUTO_CREATE creates the service
			// if it is not running.
			Intent request = new Intent("com.ralronix.kultumbulanramadhan.audio.action.START", null, this, AudioService.class);
				
			request.putExtra("com.ralronix.kultumbulanramadhan.extra.PLAYER_TYPE", 0);
			bindService(request, this.playerConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered only while its field is null, and onStop nulls the field
		// after unregistering, so it is never registered twice.
		if (this.audioReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.ralronix.kultumbulanramadhan.broadcast.STATE_CHANGED");
			
			audioFilter.addAction("com.ralronix.kultumbulanramadhan.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.ralronix.kultumbulanramadhan.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.ralronix.kultumbulanramadhan.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.ralronix.kultumbulanramadhan.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			this.audioReceiver = new AudioServiceReceiver(this);
			
			if (this.audioReceiver != null) {
				registerReceiver(this.audioReceiver, audioFilter);
			}
		}
		
		if (this.ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.ralronix.kultumbulanramadhan.SetRingtoneService.RINGTONE_SET");
			
			ringtoneFilter.addAction("com.ralronix.kultumbulanramadhan.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			this.ringtoneReceiver = new SetRingtoneReceiver(this);
			
			if (this.ringtoneReceiver != null) {
				registerReceiver(this.ringtoneReceiver, ringtoneFilter);
			}
		}
				
		if (this.playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.ralronix.kultumbulanramadhan.Audio149527.PlaylistManager.broadcast.PLAYLIST_LOADED");
			
			playlistFilter.addAction("com.ralronix.kultumbulanramadhan.Audio149527.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.ralronix.kultumbulanramadhan.Audio149527.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.ralronix.kultumbulanramadhan.Audio149527.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.ralronix.kultumbulanramadhan.Audio149527.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			this.playlistReceiver = new PlaylistManagerReceiver(this);
			
			if (this.playlistReceiver != null) {
				registerReceiver(this.playlistReceiver, playlistFilter);
			}
		}
		
		updateControls();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// An expandable playlist is saved on stop, unless the manager is still saving or
		// expanding.
		if (this.playlistExpandable && !Audio149527_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (this.cacheUpdateTask != null) {
			this.cacheUpdateTask.cancel(true);
			this.cacheUpdateTask = null;
		}
		
		// Both connections are unbound together, because onStart binds them together.
		if (this.serviceBound || this.bindRequested) {
			unbindService(this.playerConnection);
			unbindService(this.cacheConnection);
			this.serviceBound = false;
			this.bindRequested = false;
		}
		
		if (this.audioReceiver != null) {
			unregisterReceiver(this.audioReceiver);
			this.audioReceiver = null;
		}
		
		if (this.ringtoneReceiver != null) {
			unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		
		if (this.playlistReceiver != null) {
			unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}
		
		// Cached views are dropped so the next start looks them up again.
		this.trackTitleView = null;
		this.seekBar = null;
		
		hideRefreshProgress();
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
	
	private static boolean sInitialized = true;
	private static HomeAsUpDecider homeAsUpDecider = new HomeAsUpDecider();
	
	/**
	 * Context menu group ids; onContextItemSelected switches on the group, so each must be
	 * distinct.
	 */
	private static final int CONTEXT_MENU_RINGTONE = 1;
	private static final int CONTEXT_MENU_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_MENU_ALARM_SOUND = 3;
	private static final String TRACK_TITLE_COLOR = "#be041d";
	private static final int CONTEXT_MENU_SHARE = 4;
	private static final int CONTEXT_MENU_PLAY = 14;
	private static final int CONTEXT_MENU_RESUME = 15;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_DELETE = 19;
	private static final int CONTEXT_MENU_PLAY_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_MARK_AS_PLAYED = 18;
	/**
	 * Dialog ids for showDialog. onCreateDialog uses 0 for the about dialog, so these must differ
	 * from 0 and from each other.
	 */
	final static int DIALOG_GETTING_TRACK_INFO = 3;
	final static int DIALOG_SHOW_TRACK_INFO = 2;
	
	int themeIndex = -1;
	private PlaybackMode playerType = PlaybackMode.STREAM;
	private Toast toast = null;
	boolean serviceBound = false;
	private boolean bindRequested = false;	
	private boolean retainingConfig;
	private Parcelable listState;
	boolean firstStart;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean showShareAction = true;
	/**
	 * Read when deciding whether to fill the info dialog and which maximum age to load with; saved
	 * across recreation.
	 */
	boolean showingTrackInfo;
	/**
	 * The item whose info lookup is pending; it is parcelled into saved state while non-null.
	 */
	AudioItem gettingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	private CacheUpdateTask cacheUpdateTask;
	AudioService audioService;
	AudioCacheService cacheService;
	/**
	 * The running lookup task, cancelled in onDestroy and cleared when a result arrives.
	 */
	TrackInfoTask infoLoader;
	PendingOperation pendingTask;
	boolean showTimeOnNextBlink = false;
	private final Handler uiHandler = new Handler();
	/**
	 * URI for which stream metadata is not fetched again; saved under "LastBad7Html".
	 */
	volatile String lastBadHtml;
	private int rotation = -1;
	Playlist playlist;
	/**
	 * Added to list row positions to get playlist indices. It is never assigned in this class, so
	 * it stays 0 and rows map one to one onto tracks.
	 */
	private int listOffset;
	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private boolean playlistExpandable;
	/**
	 * Decides whether the menu keeps the refresh item; set for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * True while a spinner was requested before refreshItem existed.
	 */
	private boolean progressPending;
	private MenuItem refreshItem;
	
	private ImageView backgroundImage;
	private View trackInfoView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	String statusText;
	
	boolean cacheBound;
	
	private ServiceConnection playerConnection = new Audio149527ServiceConnection(this);
	private ServiceConnection cacheConnection = new Audio149527CacheConnection(this);
	
	/**
	 * Started while the player is paused and stopped in every other state, by AudioServiceReceiver
	 * and on playlist load.
	 */
	LoadingIndicator timeUpdater = new LoadingIndicator(new Audio149527BlinkRunnable(this));
	
	/**
	 * Posted by updateControls, 1000 ms later, while the service is playing.
	 */
	Runnable progressUpdater = new Audio149527ProgressUpdater(this);
	
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio149527 activity = Audio149527.this;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Audio149527 activity = this.activity;
		}
	}

	public class AudioServiceReceiver extends BroadcastReceiver {
		final Audio149527 activity;

		public AudioServiceReceiver(Audio149527 a) {
			this.activity = a;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// Every broadcast is ignored while the service plays a different playlist, so the
			// controls only follow this activity's playlist.
			if (this.activity.isPlayingPlaylist())  {
				if ("com.ralronix.kultumbulanramadhan.broadcast.STATE_CHANGED".equals(action)) {
					String state = intent.getStringExtra("com.ralronix.kultumbulanramadhan.extra.STATE");
					
					intent.getIntExtra("com.ralronix.kultumbulanramadhan.extra.PLAYER_TYPE", 0);
					
					// valueOf throws NullPointerException for a missing STATE and
					// IllegalArgumentException for a name that is not a constant.
					PlayerState ps = PlayerState.valueOf(state);
					
					if (ps == PlayerState.Playing) {
						Audio149527 activity = this.activity;
						
						this.activity.updateControls();
						this.activity.updatePlayPauseButtons(true);
						
						if (this.activity.timeUpdater != null && this.activity.currentTimeView != null) {
							this.activity.timeUpdater.stop();
							this.activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					else if (ps == PlayerState.Paused) {
						this.activity.updatePlayPauseButtons(false);
						
						if (this.activity.timeUpdater != null) {
							this.activity.timeUpdater.start();
						}
					}
					else if (ps == PlayerState.Preparing) {
						if (this.activity.audioService != null) {
							this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
						}
						
						this.activity.updatePlayPauseButtons(true);
						
						if (this.activity.timeUpdater != null && this.activity.currentTimeView != null) {
							this.activity.timeUpdater.stop();
							this.activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						
						if (this.activity.seekBar != null) {
							this.activity.seekBar.setProgress(0);
						}
						
						this.activity.setCurrentTime("0:00");
					}
					else if (ps == PlayerState.Stopped) {
						if (this.activity.seekBar == null) {
							this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
						}
						
						if (this.activity.seekBar != null) {
							this.activity.seekBar.setProgress(0);
						}
						
						this.activity.setCurrentTime("0:00");
						this.activity.updatePlayPauseButtons(false);
						
						if (this.activity.timeUpdater != null && this.activity.currentTimeView != null) {
							this.activity.timeUpdater.stop();
							this.activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						
						// Stopped clears the title unless it is unset or already shows the
						// no-track text.
						if (this.activity.statusText == null || this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
							// don't change title
						}
						else {
							this.activity.setTrackTitle("");
						}
					}
					
	        		// Every state change redraws the list rows.
	        		BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
					
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else if ("com.ralronix.kultumbulanramadhan.broadcast.POSITION_CHANGED".equals(action)) {
					if (this.activity.seekBar != null) {
						// A missing SEEK_POSITION extra reads as 0 and resets the bar to the
						// start.
						int position = intent.getIntExtra("com.ralronix.kultumbulanramadhan.extra.SEEK_POSITION", 0);
						
						this.activity.seekBar.setProgress(position);
						this.activity.setCurrentTime(TimeFormatter.format(position));
					}
					else {
						Audio149527 activity = this.activity;
					}
				}
				else if ("com.ralronix.kultumbulanramadhan.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					Audio149527 activity = this.activity;
					String trackTitle = intent.getStringExtra("com.ralronix.kultumbulanramadhan.extra.NOW_PLAYING_TEXT");
					
					// Empty text shows no_track. Non-empty text while the service is stopped
					// blanks the title, unless the title currently shows no_track.
					if (trackTitle == null || trackTitle.length() == 0) {
						trackTitle = this.activity.getString(R.string.no_track);
					}
					else {
						if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
							trackTitle = "";
						}
					}
					
					this.activity.setTrackTitle(trackTitle);
				}
				else if ("com.ralronix.kultumbulanramadhan.broadcast.TRACK_CHANGED".equals(action)) {
				}
				else if ("com.ralronix.kultumbulanramadhan.broadcast.ERROR".equals(action)) {
					// Error text replaces the title until the next state or now-playing broadcast.
					String msg = intent.getStringExtra("com.ralronix.kultumbulanramadhan.extra.ERROR_MESSAGE");
					
					if (msg != null) {
						this.activity.setTrackTitle(msg);
					}
				}
			}
		}
	}

	/**
	 * LOADED and EXPANDED install the manager's current playlist, reapply the persisted modes,
	 * sync the service, and refresh the list and icons. serviceUsingPlaylist is computed before
	 * the swap, against the old playlist, and is true when the service had no playlist or played
	 * this one.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio149527 activity;

		public PlaylistManagerReceiver(Audio149527 a) {
			this.activity = a;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.ralronix.kultumbulanramadhan.Audio149527.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean serviceUsingPlaylist = false;
				
				if (this.activity.audioService != null) {
					Playlist servicePlaylist = this.activity.audioService.getPlaylist();
					serviceUsingPlaylist = servicePlaylist == null || servicePlaylist.isSamePlaylist(this.activity.playlist);
				}
			
				RepeatMode mode = this.activity.getRepeatMode();
				PlayOrder playlistMode = this.activity.getPlaylistMode();
				
				Playlist newPlaylist = Audio149527_PlaylistManager.getCurrentPlaylist();
				
				if (newPlaylist != null) {
					this.activity.playlist = newPlaylist;
					
					this.activity.playlist.setRepeatMode(mode);
					this.activity.playlist.setPlayOrder(playlistMode);
					
					this.activity.syncServicePlaylist(this.activity.playlist);
					
					this.activity.updateList(this.activity.getListView());
					this.activity.updateShuffleIcon(this.activity.getPlaylistMode());
					this.activity.updateRepeatIcon(this.activity.getRepeatMode());
					
					// Only LOADED saves the playlist back and may restart the time indicator when
					// the service is paused on this playlist.
					this.activity.savePlaylist();
					
					if (serviceUsingPlaylist) {
						// This is reached only if audioService was non-null when
						// serviceUsingPlaylist was computed.
						this.activity.audioService.setPlaylist(this.activity.playlist);
						this.activity.audioService.saveState();
					}
					
					Audio149527 activity = this.activity;
					
					this.activity.updateControls();
					
					boolean isPaused = this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getState() == PlayerState.Paused;
					
					if (isPaused) {
						if (this.activity.timeUpdater != null) {
							this.activity.timeUpdater.start();
						}
					}
				}
			}
			else if ("com.ralronix.kultumbulanramadhan.Audio149527.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A failed load falls back to rebuilding the playlist from resources.
				this.activity.expandPlaylist();
			}
			else if ("com.ralronix.kultumbulanramadhan.Audio149527.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean serviceUsingPlaylist = false;
				
				if (this.activity.audioService != null) {
					Playlist servicePlaylist = this.activity.audioService.getPlaylist();
					serviceUsingPlaylist = servicePlaylist == null || servicePlaylist.isSamePlaylist(this.activity.playlist);
				}
				
				RepeatMode mode = this.activity.getRepeatMode();
				PlayOrder playlistMode = this.activity.getPlaylistMode();
				
				Playlist newPlaylist = Audio149527_PlaylistManager.getCurrentPlaylist();
				
				if (newPlaylist != null) {
					this.activity.playlist = newPlaylist;
					
					this.activity.playlist.setRepeatMode(mode);
					this.activity.playlist.setPlayOrder(playlistMode);
					
					this.activity.syncServicePlaylist(this.activity.playlist);
					
					this.activity.updateList(this.activity.getListView());
					this.activity.updateShuffleIcon(this.activity.getPlaylistMode());
					this.activity.updateRepeatIcon(this.activity.getRepeatMode());
					
					if (serviceUsingPlaylist) {
						this.activity.audioService.setPlaylist(this.activity.playlist);
						this.activity.audioService.saveState();
					}
					
					Audio149527 activity = this.activity;
				}
				
				// The spinner is hidden whether or not a playlist arrived.
				this.activity.hideRefreshProgress();
			}
			else if ("com.ralronix.kultumbulanramadhan.Audio149527.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.ralronix.kultumbulanramadhan.Audio149527.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusValue = intent.getStringExtra("com.ralronix.kultumbulanramadhan.PlaylistManager.extra.STATUS");
				
				if (statusValue != null) {
					// valueOf throws for an unknown status name. Only ERROR_EXPANDING has an
					// effect, hiding the spinner; other error statuses are ignored.
					PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
					
					switch (status) {
						case ERROR_EXPANDING:
							this.activity.hideRefreshProgress();
							break;
					}
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio149527 activity;

		public SetRingtoneReceiver(Audio149527 a) {
			this.activity = a;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.ralronix.kultumbulanramadhan.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("com.ralronix.kultumbulanramadhan.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

}
