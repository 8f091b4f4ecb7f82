package com.selnera.ejemplo.Utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.FirebaseDatabase;
import com.selnera.ejemplo.PrefManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Storage ids, analytics events and database records for this install.
 */
public class FirebaseUtils {

    /**
     * The storage id under which this install's action log is stored. The current format is
     * "<creation time as STORAGE_ID_TIME, UTC>_<random UUID>". Older versions stored a bare UUID
     * (OLD_STORAGE_ID) or put the creation time in milliseconds (OLD_TIME_STORAGE_ID).
     */
    private static final String STORAGE_ID_TIME = "yyyyMMddHHmmss";
    /**
     * 36 hex digits and dashes, the length of a UUID's text.
     */
    private static final String OLD_STORAGE_ID = "[0-9a-f-]{36}";
    /**
     * Neither old pattern fits a current id, whose time part has 14 digits.
     */
    private static final String OLD_TIME_STORAGE_ID = "\\d{13}_[0-9a-f-]{36}";

    public static void setFirebaseStorageId(Context context) {
        // Locale.US keeps ASCII digits whatever the device language is.
        SimpleDateFormat formatter = new SimpleDateFormat(STORAGE_ID_TIME, Locale.US);
        // UTC, so ids made in different time zones order by real time.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        new PrefManager(context).setFirebaseId(formatter.format(new Date()) + "_" + UUID.randomUUID());
    }

    public static boolean checkForOldStorageId(String id) {
        // matches needs the whole id to fit, not just a part.
        return id.matches(OLD_STORAGE_ID);
    }

    public static boolean checkForOldTimeStorageId(String id) {
        return id.matches(OLD_TIME_STORAGE_ID);
    }

    public static void logEventAnalytics(Context context, String event, Bundle bundle) {
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }

    /**
     * Keeps the sign-in in PrefManager and records the user under this install's storage id.
     */
    public static void saveDB(Context context, String channel, String id, String name, String mail) {
        PrefManager prefManager = new PrefManager(context);
        // Kept on the device whatever happens to the database write below, which runs on its own.
        prefManager.setLoginChannel(channel);
        prefManager.setLoginId(id);
        prefManager.setLoginName(name);
        prefManager.setLoginMail(mail);
        // setValue replaces the record, so a later sign-in on the same install overwrites the
        // earlier one.
        FirebaseDatabase.getInstance().getReference("users/" + prefManager.getFirebaseId())
                .setValue(user(channel, id, name, mail));
    }

    /**
     * Records a purchase by its order id, with the user who made it.
     */
    public static void saveDB(Context context, String channel, String id, String name, String mail, boolean purchase, String orderId) {
        Map<String, Object> record = user(channel, id, name, mail);
        record.put("purchase", purchase);
        // Keyed by order id: the same order saved twice leaves one record, the last.
        FirebaseDatabase.getInstance().getReference("purchases/" + orderId).setValue(record);
    }

    private static Map<String, Object> user(String channel, String id, String name, String mail) {
        Map<String, Object> user = new HashMap<>();
        user.put("channel", channel);
        user.put("id", id);
        user.put("name", name);
        user.put("mail", mail);
        return user;
    }
}
