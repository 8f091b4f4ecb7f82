package com.selnera.ejemplo.Services;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.TimeUnit;

/**
 * Started by AlarmManagerBroadcast after the device boots: schedules the upload job again, with
 * the same id and period as SplashActivity, and stops.
 */
public class AlarmManagerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Job id 1, as in SplashActivity: scheduling an id that is already pending replaces that
        // job, so no second copy runs.
        JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(getPackageName(), NetworkManagerJob.class.getName()));
        // 15 minutes is the shortest period JobScheduler allows for a periodic job.
        builder.setPeriodic(TimeUnit.MINUTES.toMillis(15));
        builder.setRequiresDeviceIdle(false);
        jobScheduler.schedule(builder.build());
        stopSelf();
        // The work is done, so the system need not restart the service.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
