/*
 * Runs as a Firebase JobDispatcher job that posts one of two one-time prompts, chosen by the job
 * tag: a rating request or a link to another store listing. After posting, it records in
 * PrefManager that the prompt was shown and cancels its own tag with the dispatcher so the job
 * does not run again. Both notifications open a store details page through an ACTION_VIEW intent.
 */
package com.selnera.ejemplo.Services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.selnera.ejemplo.PrefManager;
import com.selnera.ejemplo.R;
import com.selnera.ejemplo.Utils.GeneralUtils;

public class NotificationService extends JobService {
    /**
     * Job tags: onStartJob branches on them, and the same strings are passed to cancel.
     */
    public static final String ACTION_CUSTOMER_RATE="customerRate";
    public static final String ACTION_CUSTOMER_LINK="customerLink";
    /**
     * Fixed notification ids, one per prompt, so reposting a prompt replaces its earlier
     * notification.
     */
    public static final int CUSTOMER_RATE_ID=1000;
    public static final int CUSTOMER_LINK_ID=1001;

    private FirebaseJobDispatcher mJobScheduler;

    @Override
    public boolean onStartJob(JobParameters job) {
        //aqui se lanzaría la notificación

        PrefManager prefManager = new PrefManager(getApplicationContext());
        // The branch is skipped only when both the link flag and the rate flag are set.
        if(!prefManager.getEnterInNotificationLink() || !prefManager.getEnterInNotificationRate()){
            mJobScheduler = new FirebaseJobDispatcher(new GooglePlayDriver(this));
            // A tag matching neither constant posts nothing and cancels nothing.
            switch (job.getTag()){
                case ACTION_CUSTOMER_RATE:
                    NotificationCompat.Builder notification = buildRateNotification(getApplicationContext());
                    NotificationManager mNotify = (NotificationManager)
                            getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotify.notify(CUSTOMER_RATE_ID, notification.build());
                    prefManager.setEnterInNotificationRate(true);
                    // Cancelling by tag removes any further scheduled runs of this prompt.
                    mJobScheduler.cancel(NotificationService.ACTION_CUSTOMER_RATE);
                    break;
                case ACTION_CUSTOMER_LINK:
                    NotificationCompat.Builder notificationLink = buildLinkNotification(getApplicationContext());
                    NotificationManager mNotifyLink = (NotificationManager)
                            getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotifyLink.notify(CUSTOMER_LINK_ID, notificationLink.build());
                    prefManager.setEnterInNotificationLink(true);
                    mJobScheduler.cancel(NotificationService.ACTION_CUSTOMER_LINK);
                    break;
            }
        }
        // Everything is done synchronously here, so no work is left pending.
        return false;
    }



    @Override
    public boolean onStopJob(JobParameters job) {
        // Returning true asks the dispatcher to retry the job if it is stopped before finishing.
        return true;
    }

    private NotificationCompat.Builder buildLinkNotification(Context context) {
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.selnera.app"));
        // With request code 0 and flags 0, an existing matching PendingIntent is returned
        // unchanged instead of a new one being built.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        notificationIntent,
                        0
                );

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, GeneralUtils.noticeChannel(context))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher))
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(context.getResources().getString(R.string.download_louvre))
                .setContentText(context.getResources().getString(R.string.download_louvre))
                .setVibrate(new long[] { 0, 100, 200, 300 })
                .setContentIntent(resultPendingIntent);
        return notification;

    }

    private NotificationCompat.Builder buildRateNotification(Context context){
        long[] vibrate = {0, 100, 200, 300};

        String appPackageName;
        // The "paris" build points the rating link at com.selnera.app instead of its own
        // package.
        if(getString(R.string.appName).equals("paris")){
            appPackageName = "com.selnera.app";
        }else{
            // Other builds rate their own listing through the runtime package name.
            appPackageName = getApplicationContext().getPackageName();
        }
        // The package name is appended to the store details URL as its id parameter.
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+appPackageName));
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        notificationIntent,
                        0
                );

        // Title and text come from different strings here, while the link notification uses one
        // string for both.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, GeneralUtils.noticeChannel(context))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher))
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(context.getResources().getString(R.string.pref_rate))
                .setContentText(context.getResources().getString(R.string.billing_rate_us))
                .setVibrate(vibrate)
                .setContentIntent(resultPendingIntent);
        return notification;


    }
    /**
     * Lollipop and later show the ic_logo small icon and earlier versions the launcher icon; the
     * large icon is the launcher bitmap in both notifications.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.ic_logo : R.mipmap.ic_launcher;
    }
}
