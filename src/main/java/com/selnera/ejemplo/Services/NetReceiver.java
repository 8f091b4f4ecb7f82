/*
 * Reacts to connectivity broadcasts. On an active Wi-Fi connection it starts
 * BillingNotificationService and, if PrefManager reports new photos, posts a single share
 * notification. When there is no connected network it stops that service, while a mobile
 * connection neither starts nor stops anything.
 */
package com.selnera.ejemplo.Services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationCompat;

import com.selnera.ejemplo.PrefManager;
import com.selnera.ejemplo.R;
import com.selnera.ejemplo.ShareActivity;
import com.selnera.ejemplo.Utils.GeneralUtils;

/**
 * Receiver en segundo plano que se utiliza para detectar el cambio
 * de estado al conectarse o al desconectarse a/de la red wifi.
 */
public class NetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        PrefManager mPrefManager=new PrefManager(context);

        // Only connected mobile or Wi-Fi networks pass. Other connected types fall through to the
        // stop check below, which they also fail, so nothing happens for them.
        if (info != null && info.isConnected() &&
                (info.getType() == ConnectivityManager.TYPE_MOBILE || info.getType() == ConnectivityManager.TYPE_WIFI)) {
            if (info != null && info.isConnected()) {
                // Mobile data reaches this block but does nothing here; only Wi-Fi starts the
                // service, and starting an already running service just delivers another start
                // command.
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    Intent intentBilling=new Intent(context, BillingNotificationService.class);
                    context.startService(intentBilling);

                    if(mPrefManager.isNewPhotoAvailable()) {
                        // A fixed id means a later share notification replaces the earlier one
                        // instead of adding a second.
                        final int id = 2;
                       NotificationCompat.Builder notification = buildShareNotification(context);

                            NotificationManager mNotify = (NotificationManager)
                                    context.getSystemService(Context.NOTIFICATION_SERVICE);
                            mNotify.notify(id, notification.build());
                            // Clearing the flag makes the share prompt appear once per batch of
                            // new photos rather than on every Wi-Fi reconnect.
                            mPrefManager.setNewPhotosAvailable(false);
                    }
                }
            }

        }
        // No active network at all stops the billing service too.
        if (info == null || !info.isConnected()) {
            Intent intentBilling=new Intent(context, BillingNotificationService.class);
            context.stopService(intentBilling);
        }
    }

    private NotificationCompat.Builder buildShareNotification(Context context) {
        Intent resultIntent = new Intent(context, ShareActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent for ShareActivity
        // across all share notifications.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        return new NotificationCompat.Builder(context, GeneralUtils.noticeChannel(context))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(context.getResources().getString(R.string.share))
                        .setContentText(context.getResources().getString(R.string.share_indication))
                        .setContentIntent(resultPendingIntent);
    }
}
