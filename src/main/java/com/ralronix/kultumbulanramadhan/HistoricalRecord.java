/*
 * Holds one past choice in final fields. DefaultHistorySorter adds its weight to the activity with
 * the matching component.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.ComponentName;

/**
 * One past choice: which activity, when, and with what weight.
 */
final class HistoricalRecord {

	final ComponentName activity;
	final long time;
	final float weight;

	HistoricalRecord(ComponentName activity, long time, float weight) {
		this.activity = activity;
		this.time = time;
		this.weight = weight;
	}
}
