/*
 * Keeps one shared instance per history file name that lists the activities resolving a given
 * intent and orders them by recorded choices. getInstance creates or reuses the instance and
 * queues a load of the history file on a single background thread; setIntent fills the activity
 * list from the package manager. chooseActivity and setDefaultActivity append weighted records,
 * which are trimmed, queued for saving on that same thread and used to re-sort the list before
 * observers are notified.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ResolveHistory extends DataSetObservable {
    static final String TAG;
    /**
     * Instances keyed by the file name exactly as passed to getInstance, before any suffix is
     * added; accessed under sRegistryLock.
     */
    private static final Map sHistoriesByFile;
    /**
     * A single thread, so history loads and saves run one at a time in the order queued.
     */
    private static final Executor sExecutor;
    private static final Object sRegistryLock;
    private Intent historyIntent;
    private ChooseListener chooseListener;
    final Object instanceLock;
    private final List activities;
    final List historicalRecords;
    private HistorySorter sorter;
    /**
     * Maximum number of records kept; trimming removes the excess from the front of the list.
     */
    private int historySize;
    /**
     * getInstance queues a load only while canReadHistory and historyChanged are both true;
     * readStarted must be true before any record is added, or addHistoricalRecord throws.
     */
    private boolean canReadHistory;
    private boolean readStarted;
    boolean historyChanged;
    final Handler handler;
    final Context context;
    final String historyFileName;

    static {
        TAG = ResolveHistory.class.getSimpleName();
        sRegistryLock = new Object();
        sHistoriesByFile = new HashMap();
        sExecutor = Executors.newSingleThreadExecutor();
    }

    private ResolveHistory(Context context, String historyFileName) {
        this.instanceLock = new Object();
        this.activities = new ArrayList();
        this.historicalRecords = new ArrayList();
        this.sorter = new DefaultHistorySorter(this);
        this.historySize = 50;
        this.canReadHistory = true;
        this.readStarted = false;
        this.historyChanged = true;
        this.handler = new Handler();
        this.context = context.getApplicationContext();
        // Null, empty and names ending in .xml are kept as given; any other name gets .xml
        // appended, so history becomes history.xml.
        if (TextUtils.isEmpty(historyFileName) || historyFileName.endsWith(".xml")) {
            this.historyFileName = historyFileName;
        } else {
            this.historyFileName = historyFileName + ".xml";
        }
    }

    public static ResolveHistory getInstance(Context context, String historyFileName) {
        ResolveHistory history;
        synchronized (sRegistryLock) {
            history = (ResolveHistory) sHistoriesByFile.get(historyFileName);
            if (history == null) {
                history = new ResolveHistory(context, historyFileName);
                sHistoriesByFile.put(historyFileName, history);
            }
            synchronized (history.instanceLock) {
                // Both flags start true, so the first call for a new instance always marks the
                // read as started, and queues a load when the file name is non-empty.
                if (history.canReadHistory && history.historyChanged) {
                    history.canReadHistory = false;
                    history.readStarted = true;
                    // With an empty name nothing is loaded here or saved later; records exist only
                    // in memory.
                    if (!TextUtils.isEmpty(history.historyFileName)) {
                        sExecutor.execute(new LoadHistoryTask(history));
                    }
                }
            }
        }
        return history;
    }

    private boolean addHistoricalRecord(HistoricalRecord historicalRecord) {
        boolean added;
        synchronized (this.instanceLock) {
            added = this.historicalRecords.add(historicalRecord);
            if (added) {
                this.historyChanged = true;
                // Trimming before the save keeps the saved list at most historySize long.
                trimToHistorySize();
                synchronized (this.instanceLock) {
                    if (this.readStarted) {
                        if (this.historyChanged) {
                            // Clearing historyChanged while setting canReadHistory means a later
                            // getInstance reloads only after something marks the history changed
                            // again.
                            this.historyChanged = false;
                            this.canReadHistory = true;
                            if (!TextUtils.isEmpty(this.historyFileName)) {
                                sExecutor.execute(new PersistHistoryTask(this));
                            }
                        }
                    } else {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }
                }
                sortAndNotify();
            }
        }
        return added;
    }

    final void sortAndNotify() {
        synchronized (this.instanceLock) {
            // With no sorter or no activities, neither sorting nor notification happens.
            if (this.sorter != null && !this.activities.isEmpty()) {
                this.sorter.sort(this.activities, Collections.unmodifiableList(this.historicalRecords));
                notifyChanged();
            }
        }
    }

    final void trimToHistorySize() {
        List records = this.historicalRecords;
        // For example, 53 records with a limit of 50 gives 3, so the three records at the front
        // are removed.
        int i = records.size() - this.historySize;
        if (i > 0) {
            this.historyChanged = true;
            for (int j = 0; j < i; j++) {
                records.remove(0);
            }
        }
    }

    public final int getActivityCount() {
        int size;
        synchronized (this.instanceLock) {
            size = this.activities.size();
        }
        return size;
    }

    public final int getActivityIndex(ResolveInfo activity) {
        List activities = this.activities;
        int count = activities.size();
        for (int i = 0; i < count; i++) {
            // Matches by reference, so only ResolveInfo objects held in this list are found;
            // anything else yields -1.
            if (((ActivityRecord) activities.get(i)).resolveInfo == activity) {
                return i;
            }
        }
        return -1;
    }

    public final ResolveInfo getActivity(int index) {
        ResolveInfo resolveInfo;
        synchronized (this.instanceLock) {
            resolveInfo = ((ActivityRecord) this.activities.get(index)).resolveInfo;
        }
        return resolveInfo;
    }

    public final void setIntent(Intent intent) {
        synchronized (this.instanceLock) {
            // Passing the same Intent object again does nothing; a different object rebuilds the
            // list even if it describes the same action.
            if (this.historyIntent != intent) {
                this.historyIntent = intent;
                this.activities.clear();
                if (this.historyIntent != null) {
                    List resolveInfos = this.context.getPackageManager().queryIntentActivities(this.historyIntent, 0);
                    int resolveInfoCount = resolveInfos.size();
                    for (int i = 0; i < resolveInfoCount; i++) {
                        ResolveInfo resolveInfo = (ResolveInfo) resolveInfos.get(i);
                        this.activities.add(new ActivityRecord(this, resolveInfo));
                    }
                    sortAndNotify();
                } else {
                    // With a null intent the list stays empty and observers are told directly,
                    // since sortAndNotify skips an empty list.
                    notifyChanged();
                }
            }
        }
    }

    public final void setChooseListener(ChooseListener chooseListener) {
        this.chooseListener = chooseListener;
    }

    public final Intent chooseActivity(int index) {
        ActivityRecord chosenRecord = (ActivityRecord) this.activities.get(index);
        ComponentName chosenName = new ComponentName(chosenRecord.resolveInfo.activityInfo.packageName, chosenRecord.resolveInfo.activityInfo.name);
        // The returned intent is a copy of the history intent aimed at the chosen component.
        Intent choiceIntent = new Intent(this.historyIntent);
        choiceIntent.setComponent(chosenName);
        if (this.chooseListener != null) {
            // When the listener intercepts, null is returned and no record is added.
            if (this.chooseListener.shouldIntercept()) {
                return null;
            }
        }
        addHistoricalRecord(new HistoricalRecord(chosenName, System.currentTimeMillis(), 1.0F));
        return choiceIntent;
    }

    public final ResolveInfo getDefaultActivity() {
        ResolveInfo resolveInfo = null;
        synchronized (this.instanceLock) {
            if (!this.activities.isEmpty()) {
                resolveInfo = ((ActivityRecord) this.activities.get(0)).resolveInfo;
            }
        }
        return resolveInfo;
    }

    public final void setDefaultActivity(int index) {
        ActivityRecord newDefaultRecord = (ActivityRecord) this.activities.get(index);
        // Index 0 is what getDefaultActivity reports as the default.
        ActivityRecord oldDefaultRecord = (ActivityRecord) this.activities.get(0);
        // The record weight is the old default's weight minus the chosen one's plus 5: with 3.0
        // and 1.0 it is 3.0 - 1.0 + 5.0 = 7.0.
        float weight = oldDefaultRecord != null ? (oldDefaultRecord.weight - newDefaultRecord.weight) + 5.0F : 1.0F;
        ComponentName defaultName = new ComponentName(newDefaultRecord.resolveInfo.activityInfo.packageName, newDefaultRecord.resolveInfo.activityInfo.name);
        addHistoricalRecord(new HistoricalRecord(defaultName, System.currentTimeMillis(), weight));
    }
}
