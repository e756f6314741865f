/*
 * Adapts a Playlist, which setPlaylist can replace, to a ListView, using the list position as both
 * the item id and the playlist index.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows a playlist's tracks, one row each from the screen's row layout: the title (or the URI
 * when it has none) and the description. The current track's row is in bold.
 */
class PlaylistAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final int rowLayoutId;
	private Playlist playlist;

	PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayoutId = rowLayoutId;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		// Notifying makes the list redraw, which also moves the bold to the new playlist's current
		// track.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null playlist reports no rows, so the list never asks getView, which does not check
		// for one, to draw a row.
		return this.playlist != null ? this.playlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.playlist != null ? this.playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; the row layout must contain text1 and text2, or findViewById
		// gives null.
		View row = convertView != null ? convertView : this.inflater.inflate(this.rowLayoutId, parent, false);
		AudioItem item = this.playlist.getItem(position);
		TextView title = (TextView) row.findViewById(android.R.id.text1);
		String text = item.getTitle();
		title.setText(text != null && text.length() > 0 ? text : item.getUri());
		// Setting NORMAL clears the bold that a recycled row may have kept from the current track.
		title.setTypeface(null, this.playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
		((TextView) row.findViewById(android.R.id.text2)).setText(item.getDescription());
		return row;
	}
}
