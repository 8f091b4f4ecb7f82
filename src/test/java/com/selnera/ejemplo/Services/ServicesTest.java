package com.selnera.ejemplo.Services;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.storage.FirebaseStorage;
import com.selnera.ejemplo.ItineraryActivity;
import com.selnera.ejemplo.LoopbackServer;
import com.selnera.ejemplo.Monument;
import com.selnera.ejemplo.MonumentActivity;
import com.selnera.ejemplo.PrefManager;
import com.selnera.ejemplo.R;
import com.selnera.ejemplo.SettingsActivity;
import com.selnera.ejemplo.ShareActivity;
import com.selnera.ejemplo.SplashActivity;
import com.selnera.ejemplo.Utils.GeneralUtils;
import com.selnera.ejemplo.Utils.SpyUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefManager prefs = new PrefManager(app);
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private final JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);

    @Before
    public void setUp() {
        FirebaseStorage.files.clear();
        prefs.setAppLanguage("en");
        prefs.setLanguageAsked(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** SplashActivity as the launcher starts it, its permissions granted; it binds the given service. */
    private void startSplash(ServiceController<LocationUserService> service) {
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationUserService.class), service.get().onBind(null));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]); // all PERMISSION_GRANTED
        idle();
    }

    /** The device's next GPS fix, past the service's update interval. */
    private void moveTo(double lat, double lng) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    private static String classOf(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void nearbyMonumentIsNotifiedAndOpensItsMonumentWhoseMapFollowsTheUser() {
        prefs.setGPS(true);
        ServiceController<LocationUserService> service = Robolectric.buildService(LocationUserService.class).create();
        startSplash(service);
        // Bound on each start with notifications off: the user switches them on in the settings.
        assertFalse(prefs.getGPS());
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((Switch) settings.findViewById(R.id.swtNearby)).performClick();

        moveTo(40.0011, -3.0011);
        assertEquals(1, notifications.getAllNotifications().size());
        // From Android 8 on, the system drops a notice whose channel does not exist.
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(notifications.getNotification(1).getChannelId()));
        Intent open = shadowOf(notifications.getNotification(1).contentIntent).getSavedIntent();
        assertEquals(MonumentActivity.class.getName(), classOf(open));
        assertEquals("Torre Azul", ((Monument) open.getSerializableExtra("MONUMENT")).getName());

        // As on a device, a player used before it has a source reports an error.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        MonumentActivity monument = Robolectric.buildActivity(MonumentActivity.class, open).setup().get();
        idle();
        moveTo(40.001, -3.002);
        float[] metres = new float[1];
        Location.distanceBetween(40.001, -3.002, 40.001, -3.001, metres);
        assertEquals(app.getString(R.string.map_distance, Math.round(metres[0])),
                ((TextView) monument.findViewById(R.id.txtDistance)).getText().toString());
    }

    @Test
    public void notifiesOnlyWhenSwitchedOnWithin150mAndOncePerMonument() {
        LocationUserService service = Robolectric.buildService(LocationUserService.class).create().startCommand(0, 1).get();
        service.setmMonuments(Collections.singletonList(GeneralUtils.loadMonument(app, 1)));
        moveTo(40.001, -3.001);
        prefs.setGPS(true);
        moveTo(40.001, -3.003);
        assertTrue(notifications.getAllNotifications().isEmpty());
        moveTo(40.001, -3.001);
        assertEquals(1, notifications.getAllNotifications().size());
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        moveTo(40.0012, -3.001);
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    /** Fires every alarm the job dispatcher has set, as the system would; returns how many. */
    private int fireJobAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = new ArrayList<>(alarms.getScheduledAlarms());
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            Intent job = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(NotificationService.class.getName(), classOf(job));
            Robolectric.buildService(NotificationService.class, job).create().startCommand(0, 1);
        }
        return scheduled.size();
    }

    @Test
    public void itineraryScreenSchedulesTheRateAndLinkNotices() {
        Robolectric.buildActivity(ItineraryActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        long rateAt = alarms.peekNextScheduledAlarm().getTriggerAtMs();
        // Opened again two hours later, the list keeps the waiting notices where they were.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        Robolectric.buildActivity(ItineraryActivity.class).setup();
        assertEquals(rateAt, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(2, fireJobAlarms());
        Notification rate = notifications.getNotification(NotificationService.CUSTOMER_RATE_ID);
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(rate.getChannelId()));
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                shadowOf(rate.contentIntent).getSavedIntent().getDataString());
        assertEquals(Intent.ACTION_VIEW, shadowOf(notifications.getNotification(NotificationService.CUSTOMER_LINK_ID)
                .contentIntent).getSavedIntent().getAction());
        assertTrue(prefs.getEnterInNotificationRate() && prefs.getEnterInNotificationLink());
        // Each job cancels its alarm once shown; its tag may then be scheduled again.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        Robolectric.buildActivity(ItineraryActivity.class).setup();
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void noticesBothShownArePostedNoMore() {
        prefs.setEnterInNotificationRate(true);
        prefs.setEnterInNotificationLink(true);
        Robolectric.buildActivity(ItineraryActivity.class).setup();
        assertEquals(2, fireJobAlarms());
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    /** The upload job: id 1, NetworkManagerJob, every 15 minutes. */
    private void assertOneUploadJob() {
        assertEquals(1, jobs.getAllPendingJobs().size());
        JobInfo job = jobs.getAllPendingJobs().get(0);
        assertEquals(1, job.getId());
        assertEquals(NetworkManagerJob.class.getName(), job.getService().getClassName());
        assertEquals(TimeUnit.MINUTES.toMillis(15), job.getIntervalMillis());
    }

    @Test
    public void splashSchedulesTheUploadOfEachNewLog() throws Exception {
        startSplash(Robolectric.buildService(LocationUserService.class).create());
        assertOneUploadJob();

        SpyUtils.saveActionSpy(app, "Open Itinerary", "");
        NetworkManagerJob upload = Robolectric.buildService(NetworkManagerJob.class).create().get();
        assertFalse(upload.onStartJob(null));
        String path = prefs.getFirebaseId() + "/" + GeneralUtils.SPY_FILE;
        assertArrayEquals(Files.readAllBytes(app.getFileStreamPath(GeneralUtils.SPY_FILE).toPath()),
                FirebaseStorage.files.remove(path));
        upload.onStartJob(null);
        assertTrue(FirebaseStorage.files.isEmpty());
        SpyUtils.saveActionSpy(app, "Go back", "");
        upload.onStartJob(null);
        assertEquals(Collections.singleton(path), FirebaseStorage.files.keySet());
    }

    @Test
    public void uploadsNothingWithoutALogOrWhenUploadIsOff() {
        NetworkManagerJob upload = Robolectric.buildService(NetworkManagerJob.class).create().get();
        upload.onStartJob(null);
        prefs.setUploadEnabled(false);
        SpyUtils.saveActionSpy(app, "Open Itinerary", "");
        upload.onStartJob(null);
        assertTrue(FirebaseStorage.files.isEmpty());
    }

    @Test
    public void bootSchedulesTheUploadJobAgain() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmManagerService.class.getName(), classOf(started));
        AlarmManagerService service = Robolectric.buildService(AlarmManagerService.class, started)
                .create().startCommand(0, 1).get();
        assertOneUploadJob();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private void network(int type, boolean connected) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        type, 0, true, connected));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void wifiDownloadsTheBoughtAudioGuideAndTellsOfNewPhotosAndDroppingStopsIt() throws Exception {
        prefs.setAudioGuidePurchase(true);
        prefs.setNewPhotosAvailable(true);
        network(ConnectivityManager.TYPE_WIFI, true);
        assertEquals(ShareActivity.class.getName(), classOf(shadowOf(notifications.getNotification(2).contentIntent).getSavedIntent()));
        assertFalse(prefs.isNewPhotoAvailable());

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BillingNotificationService.class.getName(), classOf(started));
        HttpServer server = LoopbackServer.start(app);
        BillingNotificationService service;
        try {
            service = Robolectric.buildService(BillingNotificationService.class, started).create().startCommand(0, 1).get();
            for (int i = 0; i < 100 && notifications.getNotification(1002) == null; i++) {
                Thread.sleep(50);
                idle();
            }
        } finally {
            server.stop(0);
        }
        assertEquals(app.getString(R.string.download_complete_text),
                notifications.getNotification(1002).extras.getString(Notification.EXTRA_TEXT));
        for (String id : new String[]{"1", "2", "3"})
            assertTrue(new File(app.getFilesDir(), "audioguide/" + id + ".mp3").isFile());
        assertTrue(shadowOf(service).isStoppedBySelf());

        network(ConnectivityManager.TYPE_WIFI, false);
        assertEquals(BillingNotificationService.class.getName(), classOf(shadowOf(app).getNextStoppedService()));
    }

    @Test
    public void mobileDataStartsNoDownloadAndWithNothingBoughtItStopsAtOnce() {
        network(ConnectivityManager.TYPE_MOBILE, true);
        assertNull(shadowOf(app).getNextStartedService());
        BillingNotificationService service = Robolectric.buildService(BillingNotificationService.class)
                .create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}
