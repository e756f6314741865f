/*
 * Fetches and parses a live stream's status page in doInBackground, keeping the URI and error code
 * in fields so onPostExecute can send either the LoadResult or the error to the listener.
 */
package com.ralronix.kultumbulanramadhan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a live stream's status page, "/7.html" on the stream's server: one line of comma
 * separated values, current listeners, status, peak, max, unique listeners, bitrate and the song
 * title. Reports the LoadResult, or an error code with the stream's URI: -1 when the page cannot
 * be fetched, -3 when it is not such a page.
 */
class MetadataFetchTask extends TrackInfoTask<String> {

	static final int ERROR_UNREACHABLE = -1;
	static final int ERROR_NOT_A_STATUS_PAGE = -3;

	private final AudioLoadListener listener;
	private String url;
	private int errorCode;

	MetadataFetchTask(AudioLoadListener listener) {
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(String... urls) {
		this.url = urls[0];
		String page;
		try {
			URL status = new URL(new URL(this.url), "/7.html");
			HttpURLConnection connection = (HttpURLConnection) status.openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					this.errorCode = ERROR_UNREACHABLE;
					return null;
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				StringBuilder text = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					text.append(line);
				}
				reader.close();
				page = text.toString();
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			this.errorCode = ERROR_UNREACHABLE;
			return null;
		}
		// Lines were joined with no separator, then HTML tags are stripped:
		// "<html><body>12,1,...</body></html>" leaves "12,1,...".
		String body = page.replaceAll("<[^>]*>", "").trim();
		// The limit of 7 keeps commas in the song title, so "5,1,9,50,7,128,Artist, Song" puts
		// "Artist, Song" in the seventh value; fewer than seven values or a non-number gives -3.
		String[] values = body.split(",", 7);
		try {
			return new LoadResult(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()),
					Integer.parseInt(values[2].trim()), Integer.parseInt(values[3].trim()),
					Integer.parseInt(values[4].trim()), Integer.parseInt(values[5].trim()), values[6].trim());
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			this.errorCode = ERROR_NOT_A_STATUS_PAGE;
			return null;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (result != null) {
			this.listener.onResult((LoadResult) result);
		} else {
			this.listener.onError(this.url, this.errorCode);
		}
	}
}
