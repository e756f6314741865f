/*
 * Keeps one CacheItem per URI in a HashMap. Writes go through entry, which creates a missing item.
 * Reads go through getItem, which returns CacheItem.empty() without storing anything, so reading
 * never adds URIs. Only setStatus notifies the listener, and the listener is written neither to
 * JSON nor to a Parcel.
 */
package com.ralronix.kultumbulanramadhan;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The audio cache in memory: URI to CacheItem. A setter on an unknown URI makes its entry. It is
 * handed to the loader and saver services as a Parcelable and kept on disk as JSON.
 */
class AudioCacheMap implements AudioCacheStore, Parcelable {

	/** A shared map that the cache service replaces before writing. */
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	/** The folder downloads go to; set by AudioCacheService when it is created. */
	static String cacheRoot = "";

	/**
	 * Keys are the source URIs exactly as passed in; two spellings of one URI give two separate
	 * entries.
	 */
	private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
	private AudioCacheListener listener;

	/**
	 * Creates and stores a CacheItem on first use, so a setter called on a new URI adds that URI
	 * to the map and to later JSON and Parcel output.
	 */
	private CacheItem entry(String fromURI) {
		CacheItem item = this.items.get(fromURI);
		if (item == null) {
			item = new CacheItem();
			this.items.put(fromURI, item);
		}
		return item;
	}

	@Override
	public CacheItem getItem(String fromURI) {
		CacheItem item = this.items.get(fromURI);
		// The empty item is not put into the map, so contains stays false for that URI.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public String getCacheFolder() {
		return cacheRoot;
	}

	@Override
	public void setListener(AudioCacheListener listener) {
		this.listener = listener;
	}

	@Override
	public void setProgress(String fromURI, int pctLoaded) {
		entry(fromURI).progress = pctLoaded;
	}

	@Override
	public void setProgressStatus(String fromURI, int pctLoaded, CacheStatus status) {
		// Progress is stored first, so by the time setStatus notifies the listener, the entry
		// already holds the new percentage.
		setProgress(fromURI, pctLoaded);
		setStatus(fromURI, status);
	}

	@Override
	public void setStatus(String fromURI, CacheStatus status) {
		CacheItem item = entry(fromURI);
		// Setting the same status again sends no notification; a brand-new entry compares against
		// the status of its freshly created item.
		if (item.status != status) {
			item.status = status;
			if (this.listener != null) {
				this.listener.onStatusChanged(fromURI, item.filePath, status);
			}
		}
	}

	@Override
	public void setFilePath(String fromURI, String filePath) {
		entry(fromURI).filePath = filePath;
	}

	@Override
	public void setDownloaded(String fromURI, boolean isDownloaded) {
		entry(fromURI).downloaded = isDownloaded;
	}

	@Override
	public boolean contains(String fromURI) {
		return this.items.containsKey(fromURI);
	}

	/** Marked as downloaded. */
	@Override
	public boolean isCached(String fromURI) {
		return getItem(fromURI).isDownloaded();
	}

	@Override
	public String getFilePath(String fromURI) {
		return getItem(fromURI).filePath;
	}

	@Override
	public String getFileName(String fromURI) {
		// Only the last path segment is kept; a null stored path makes the File constructor throw
		// NullPointerException.
		return new File(getFilePath(fromURI)).getName();
	}

	@Override
	public CacheStatus getStatus(String fromURI) {
		return getItem(fromURI).status;
	}

	/**
	 * The file for a URI in the cache folder: a digest of the URI, so the same URI always gets the
	 * same name, with the URI's extension.
	 */
	@Override
	public String createFilePath(String fromURI) {
		// Example: for a URI ending in /audio/talk.mp3 the name is talk.mp3 and the extension
		// .mp3. With no '/' the whole URI is the name, and with no '.' the extension is empty.
		String name = fromURI.substring(fromURI.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		String extension = dot >= 0 ? name.substring(dot) : "";
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(fromURI.getBytes(StandardCharsets.UTF_8));
			// %040x writes the 20-byte SHA-1 as 40 lowercase hex digits, zero-padded so every name
			// has the same length; signum 1 keeps the BigInteger positive.
			return new File(cacheRoot, String.format("%040x", new BigInteger(1, digest)) + extension).getPath();
		} catch (NoSuchAlgorithmException e) {
			// A missing SHA-1 provider is rethrown unchecked, so callers need not handle a checked
			// exception.
			throw new IllegalStateException(e);
		}
	}

	String toJson() throws JSONException {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, CacheItem> entry : this.items.entrySet()) {
			CacheItem item = entry.getValue();
			// Each URI key maps to an object holding filePath, status by enum name, progress and
			// downloaded; fromJson reads back the same four keys, so status must be non-null here.
			json.put(entry.getKey(), new JSONObject().put("filePath", item.filePath).put("status", item.status.name())
					.put("progress", item.progress).put("downloaded", item.downloaded));
		}
		return json.toString();
	}

	static AudioCacheMap fromJson(String text) throws JSONException {
		AudioCacheMap map = new AudioCacheMap();
		JSONObject json = new JSONObject(text);
		Iterator<String> uris = json.keys();
		while (uris.hasNext()) {
			String uri = uris.next();
			JSONObject entry = json.getJSONObject(uri);
			CacheItem item = map.entry(uri);
			item.filePath = entry.getString("filePath");
			// A missing key or an unknown status name throws, so a partly invalid file fails as a
			// whole rather than loading only some entries.
			item.status = CacheStatus.valueOf(entry.getString("status"));
			item.progress = entry.getInt("progress");
			item.downloaded = entry.getBoolean("downloaded");
		}
		return map;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The count comes first, then each entry's five fields in a fixed order that
		// createFromParcel reads back in that same order; changing one side means changing the
		// other.
		dest.writeInt(this.items.size());
		for (Map.Entry<String, CacheItem> entry : this.items.entrySet()) {
			CacheItem item = entry.getValue();
			dest.writeString(entry.getKey());
			dest.writeString(item.filePath);
			dest.writeString(item.status.name());
			dest.writeInt(item.progress);
			// The boolean is written as the int 1 or 0; reading treats any nonzero value as true.
			dest.writeInt(item.downloaded ? 1 : 0);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			AudioCacheMap map = new AudioCacheMap();
			// Reads exactly the count written first; a count of zero gives an empty map.
			for (int count = in.readInt(); count > 0; count--) {
				CacheItem item = map.entry(in.readString());
				item.filePath = in.readString();
				item.status = CacheStatus.valueOf(in.readString());
				item.progress = in.readInt();
				item.downloaded = in.readInt() != 0;
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
