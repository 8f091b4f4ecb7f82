// Stand-in for Firebase JobDispatcher's JobService: a service that, started by the alarm
// FirebaseJobDispatcher set, runs its job with the tag the alarm carries.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String tag = intent.getStringExtra(FirebaseJobDispatcher.EXTRA_TAG);
        // The return value is ignored, unlike JobDispatcher, where true keeps the job running
        // until jobFinished is called.
        onStartJob(new JobParameters(tag));
        // The job has run: its tag may be scheduled again.
        getSharedPreferences(FirebaseJobDispatcher.PREFS, MODE_PRIVATE).edit().remove(tag).apply();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
