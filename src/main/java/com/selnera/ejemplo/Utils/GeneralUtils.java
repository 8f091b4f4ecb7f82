package com.selnera.ejemplo.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnera.ejemplo.Monument;
import com.selnera.ejemplo.PrefManager;
import com.selnera.ejemplo.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Shared helpers for files, notices, permissions, language, assets and monuments.
 */
public class GeneralUtils {

    /**
     * Name of the user's action log in the app's files folder (see SpyUtils).
     */
    public static final String SPY_FILE = "spy.txt";

    /**
     * The device's public camera folder; the app keeps its photos in a folder under it.
     */
    public static final String DCIM_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();

    /**
     * Notice settings the user changes belong to this id, so it has to stay fixed.
     */
    private static final String NOTICE_CHANNEL = "notices";

    /**
     * The app's notice channel, made first where the system has channels: from Android 8 on, a
     * notice whose channel does not exist is dropped.
     */
    public static String noticeChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(NOTICE_CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        return NOTICE_CHANNEL;
    }

    public static int getWidthScreen(Context context) {
        // In pixels, following the current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightScreen(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * True when every one of the permissions is granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // With no permissions given the result is true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Adds who the user is to an analytics event: the storage id of this install, its language
     * and the sign-in channel ("" when the user skipped it).
     */
    public static void addUserInfo(Context context, Bundle bundle) {
        PrefManager prefManager = new PrefManager(context);
        bundle.putString("storage_id", prefManager.getFirebaseId());
        bundle.putString("language", prefManager.getAppLanguage());
        bundle.putString("login_channel", prefManager.getLoginChannel());
    }

    /**
     * The asset's text, or null when it can't be read.
     */
    public static String loadJSONFromAsset(Context context, String fileName) {
        try {
            InputStream is = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = is.read(buffer)) != -1)
                out.write(buffer, 0, read);
            is.close();
            // Decoded only once all bytes are read, so a character split across two buffers stays
            // whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // Null, not an empty string, when the asset can't be read.
            return null;
        }
    }

    /**
     * The districts data ships encrypted and no decoder comes with the app, so this decodes
     * nothing and returns null; its only caller is never reached.
     */
    public static String loadEncryptedJsonFromAssets(Context context, String fileName) {
        return null;
    }

    /**
     * Switches the app's resources to the language, so later getString calls return its texts.
     */
    public static void setLocale(Context context, String lang) {
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        // Texts already on screen keep the old language until they are set again.
        conf.locale = new Locale(lang);
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    /**
     * The monument of that nuid from the language's "<appName>_obras_<lang>.json", with its
     * picture set; null when the file holds no such entry.
     */
    public static Monument loadMonument(Context context, int nuid) {
        try {
            JSONObject monuments_list = new JSONObject(loadJSONFromAsset(context, context.getString(R.string.appName)
                    + "_obras_" + new PrefManager(context).getAppLanguage() + ".json"));
            // getString throws JSONException for a nuid with no entry, which gives the null below.
            Monument monument = new Gson().fromJson(monuments_list.getString(String.valueOf(nuid)), Monument.class);
            monument.setImage(context);
            return monument;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows the text with its HTML markup applied.
     */
    public static void setHTML(TextView view, String html) {
        view.setText(Html.fromHtml(html));
    }
}
