package com.selnera.ejemplo.Utils;

import android.content.Context;

import com.google.firebase.database.FirebaseDatabase;
import com.selnera.ejemplo.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FirebaseUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final PrefManager prefManager = new PrefManager(context);

    @Test
    public void onlyIdsOfAnOlderFormatAreOld() {
        FirebaseUtils.setFirebaseStorageId(context);
        String id = prefManager.getFirebaseId();
        assertFalse(FirebaseUtils.checkForOldStorageId(id));
        assertFalse(FirebaseUtils.checkForOldTimeStorageId(id));

        String uuid = UUID.randomUUID().toString();
        assertTrue(FirebaseUtils.checkForOldStorageId(uuid));
        assertFalse(FirebaseUtils.checkForOldTimeStorageId(uuid));
        // 1514764800000 has 13 digits, one fewer than a current id.
        assertTrue(FirebaseUtils.checkForOldTimeStorageId("1514764800000_" + uuid));
        assertFalse(FirebaseUtils.checkForOldStorageId("1514764800000_" + uuid));

        assertFalse(FirebaseUtils.checkForOldStorageId("NOACEPTA"));
        assertFalse(FirebaseUtils.checkForOldTimeStorageId("NOACEPTA"));
    }

    @Test
    public void purchaseRecordsTheLoginThatSignInStored() {
        FirebaseUtils.setFirebaseStorageId(context);
        // The five-argument call stores the login in the prefs that the next call reads back, and
        // writes users/<id>.
        FirebaseUtils.saveDB(context, "Google", "g1", "Ana", "ana@example.com");
        // As ItineraryActivity records a purchase:
        FirebaseUtils.saveDB(context, prefManager.getLoginChannel(), prefManager.getLoginId(),
                prefManager.getLoginName(), prefManager.getLoginMail(), true, "order-1");

        Map<String, Object> user = new HashMap<>();
        user.put("channel", "Google");
        user.put("id", "g1");
        user.put("name", "Ana");
        user.put("mail", "ana@example.com");
        assertEquals(user, FirebaseDatabase.values.get("users/" + prefManager.getFirebaseId()));
        // The purchase record is the user record plus purchase true, keyed by the order id.
        user.put("purchase", true);
        assertEquals(user, FirebaseDatabase.values.get("purchases/order-1"));
    }
}
