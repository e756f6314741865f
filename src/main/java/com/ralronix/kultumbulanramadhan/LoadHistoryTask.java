/*
 * Parses the saved history XML, merges its records into the history under the history's lock, and
 * posts the re-sort to the history's handler so it runs on that handler's thread. A missing file
 * means no history yet and merges nothing, and any parse error drops the whole file.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.ComponentName;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a ResolveHistory's file into its records, then has it re-sort on its handler's thread.
 */
final class LoadHistoryTask implements Runnable {

	private final ResolveHistory history;

	LoadHistoryTask(ResolveHistory history) {
		this.history = history;
	}

	@Override
	public void run() {
		List records = new ArrayList();
		try {
			InputStream in = this.history.context.openFileInput(this.history.historyFileName);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
						// A missing time or weight attribute reaches parseLong or parseFloat as
						// null and throws, and the RuntimeException catch then drops the file.
						records.add(new HistoricalRecord(ComponentName.unflattenFromString(parser.getAttributeValue(null, "activity")),
								Long.parseLong(parser.getAttributeValue(null, "time")),
								Float.parseFloat(parser.getAttributeValue(null, "weight"))));
					}
				}
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			return;
		} catch (IOException | XmlPullParserException | RuntimeException e) {
			e.printStackTrace();
			return;
		}
		synchronized (this.history.instanceLock) {
			// Loaded records go in front of any added since the task was queued.
			this.history.historicalRecords.addAll(0, records);
			this.history.trimToHistorySize();
		}
		this.history.handler.post(new Runnable() {
			@Override
			public void run() {
				LoadHistoryTask.this.history.sortAndNotify();
			}
		});
	}
}
