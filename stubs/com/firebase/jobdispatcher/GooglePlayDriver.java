// Stand-in for Firebase JobDispatcher's GooglePlayDriver: here it only keeps the context whose
// AlarmManager runs the jobs.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {
    final Context mContext;

    public GooglePlayDriver(Context context) {
        mContext = context;
    }
}
