/*
 * Starts AlarmManagerService whenever this receiver gets any broadcast, without forwarding
 * anything from the received intent.
 */
package com.selnera.ejemplo.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmManagerBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceAlarm=new Intent(context,AlarmManagerService.class);
        context.startService(serviceAlarm);
    }
}
