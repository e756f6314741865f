/*
 * Takes raw lists: DefaultHistorySorter casts their elements and sorts the activities in place.
 */
package com.ralronix.kultumbulanramadhan;

import java.util.List;

/**
 * Orders a ResolveHistory's ActivityRecords from its HistoricalRecords.
 */
interface HistorySorter {

	void sort(List activities, List historicalRecords);
}
