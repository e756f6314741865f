/*
 * Holds one ResolveInfo and a float weight that starts at 0; the constructor stores the
 * ResolveInfo and does not keep the history.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.pm.ResolveInfo;

/**
 * An activity that takes the history's intent, with the weight its past choices give it.
 */
final class ActivityRecord {

	final ResolveInfo resolveInfo;
	float weight;

	ActivityRecord(ResolveHistory history, ResolveInfo resolveInfo) {
		this.resolveInfo = resolveInfo;
	}
}
