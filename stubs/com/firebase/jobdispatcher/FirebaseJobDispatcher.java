// Stand-in for Firebase JobDispatcher: a small replacement that sets a platform AlarmManager
// alarm at the start of a job's window; the alarm starts the job's service with its tag.
// As in the library, where a Job's replaceCurrent is false unless set, a tag that still waits
// keeps its alarm; it is free again once its job has run or been cancelled. Cancelling a tag
// removes its alarm; which service a tag runs is kept in a preferences file, so a later
// dispatcher (or process) can cancel it.
package com.firebase.jobdispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

public class FirebaseJobDispatcher {
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";
    static final String PREFS = "jobdispatcher";
    private final Context mContext;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        mContext = driver.mContext;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        if (getPrefs().contains(job.mTag))
            return;
        getPrefs().edit().putString(job.mTag, job.mService.getName()).apply();
        getAlarmManager().set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + job.mTrigger.mWindowStart * 1000L,
                getOperation(job.mTag, job.mService.getName()));
    }

    /**
     * This returns nothing; the library's cancel returns a result code.
     */
    public void cancel(String tag) {
        String service = getPrefs().getString(tag, null);
        if (service != null) {
            getAlarmManager().cancel(getOperation(tag, service));
            getPrefs().edit().remove(tag).apply();
        }
    }

    private PendingIntent getOperation(String tag, String service) {
        Intent intent = new Intent().setClassName(mContext, service).putExtra(EXTRA_TAG, tag);
        return PendingIntent.getService(mContext, tag.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    private SharedPreferences getPrefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
