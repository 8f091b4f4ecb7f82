package com.selnera.ejemplo.Services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.selnera.ejemplo.Monument;
import com.selnera.ejemplo.PrefManager;
import com.selnera.ejemplo.R;
import com.selnera.ejemplo.Utils.DownloadContentUtils;
import com.selnera.ejemplo.Utils.GeneralUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs while wifi is connected. When the audio guide has been bought, it downloads the audio of
 * every monument MonumentActivity would download that is not on the device yet, tells the user by
 * a notification when that is done, and stops. With nothing to download it stops at once.
 */
public class BillingNotificationService extends Service implements DownloadContentUtils.OnCompletionDownloadListener {

    /**
     * Apart from the ids of the other notifications: 2 for sharing, 1000 and 1001 for the jobs,
     * and the nuids for the monuments nearby.
     */
    private static final int DOWNLOAD_COMPLETE_ID = 1002;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PrefManager prefManager = new PrefManager(getApplicationContext());
        // Audio files live as "<nuid>.mp3" in this folder; the exists check and the download use
        // the same path.
        File audioDir = new File(getFilesDir().getAbsolutePath() + File.separator + "audioguide");
        List<String> missingIds = new ArrayList<>();
        if (prefManager.getAudioGuidePurchase()) {
            try {
                JSONObject monuments_list = new JSONObject(GeneralUtils.loadJSONFromAsset(getApplicationContext(), getString(R.string.appName) + "_obras_" + prefManager.getAppLanguage() + ".json"));
                Iterator<?> keys = monuments_list.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    // Each entry is an object, read through its JSON text.
                    Monument monument = new Gson().fromJson(monuments_list.getString(key), Monument.class);
                    // The same monuments as MonumentActivity.initDownloadFiles, less those whose
                    // audio is already on the device.
                    if (!monument.isBlocked() && !new File(audioDir, monument.getNuid() + ".mp3").exists()) {
                        missingIds.add(String.valueOf(monument.getNuid()));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // With nothing to fetch no completion call will come, so the service has to stop here.
        if (missingIds.isEmpty()) {
            stopSelf();
        } else {
            // Downloads in the background and calls completionDownloadListener on the main thread;
            // the service itself is the listener.
            DownloadContentUtils.downloadDirectoryAudioGuide(this, audioDir.getAbsolutePath(), missingIds);
        }
        // A service killed mid-download is not restarted by the system.
        return START_NOT_STICKY;
    }

    @Override
    public void completionDownloadListener() {
        // Sent even when some files failed, since the download leaves failures out without
        // reporting them.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, GeneralUtils.noticeChannel(this))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.download_complete_text));
        NotificationManager mNotify = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is fixed, so a later completion replaces this notice rather than adding one.
        mNotify.notify(DOWNLOAD_COMPLETE_ID, notification.build());
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
