/*
 * Ranks activities by how often and how heavily they were chosen before. It resets each
 * ActivityRecord's weight, adds the weights of the historical choices that match it by component
 * name, and sorts the list in place, heaviest first.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.ComponentName;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives each activity the sum of the weights of its past choices and puts the heaviest first.
 */
final class DefaultHistorySorter implements HistorySorter {

	/**
	 * The history argument is accepted but not kept.
	 */
	DefaultHistorySorter(ResolveHistory history) {
	}

	@Override
	public void sort(List activities, List historicalRecords) {
		Map<ComponentName, ActivityRecord> byName = new HashMap<ComponentName, ActivityRecord>();
		for (Object item : activities) {
			ActivityRecord record = (ActivityRecord) item;
			// Weights are rebuilt from zero on every call, so sorting twice does not count the
			// same choice twice.
			record.weight = 0.0F;
			// The component is keyed by package and activity name. If two records share a
			// component, only the later one is stored and gets the weight.
			byName.put(new ComponentName(record.resolveInfo.activityInfo.packageName, record.resolveInfo.activityInfo.name), record);
		}
		for (Object item : historicalRecords) {
			HistoricalRecord choice = (HistoricalRecord) item;
			// Choices of activities that are not in the list find no record and are skipped.
			ActivityRecord record = byName.get(choice.activity);
			if (record != null) {
				record.weight += choice.weight;
			}
		}
		Collections.sort((List<ActivityRecord>) activities, new Comparator<ActivityRecord>() {
			@Override
			public int compare(ActivityRecord a, ActivityRecord b) {
				// Descending order. For example, A with choices 1.0 and 0.5 sums to 1.5 and comes
				// before B at 1.0. Collections.sort is stable, so ties keep their incoming order.
				return Float.compare(b.weight, a.weight);
			}
		});
	}
}
