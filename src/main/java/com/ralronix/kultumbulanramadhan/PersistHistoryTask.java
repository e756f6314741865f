/*
 * Serializes a ResolveHistory's records to its private file in the same element and attribute
 * layout that LoadHistoryTask parses, so one reads what the other wrote. The list is copied under
 * the history's lock and written outside it, so the lock is not held while the file is written.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a ResolveHistory's records to its file:
 * &lt;historical-records&gt;&lt;historical-record activity= time= weight=/&gt;...
 */
final class PersistHistoryTask implements Runnable {

	private final ResolveHistory history;

	PersistHistoryTask(ResolveHistory history) {
		this.history = history;
	}

	@Override
	public void run() {
		List records;
		synchronized (this.history.instanceLock) {
			records = new ArrayList(this.history.historicalRecords);
		}
		try {
			// MODE_PRIVATE replaces any earlier file, so each run writes the whole history.
			OutputStream out = this.history.context.openFileOutput(this.history.historyFileName, Context.MODE_PRIVATE);
			try {
				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(out, "UTF-8");
				serializer.startDocument("UTF-8", true);
				serializer.startTag(null, "historical-records");
				for (Object item : records) {
					HistoricalRecord record = (HistoricalRecord) item;
					serializer.startTag(null, "historical-record");
					// flattenToString pairs with unflattenFromString on load, and the time and
					// weight strings parse back with Long.parseLong and Float.parseFloat.
					serializer.attribute(null, "activity", record.activity.flattenToString());
					serializer.attribute(null, "time", String.valueOf(record.time));
					serializer.attribute(null, "weight", String.valueOf(record.weight));
					serializer.endTag(null, "historical-record");
				}
				serializer.endTag(null, "historical-records");
				serializer.endDocument();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
