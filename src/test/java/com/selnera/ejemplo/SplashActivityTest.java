package com.selnera.ejemplo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;

import com.facebook.AccessToken;
import com.facebook.login.widget.LoginButton;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric tests of SplashActivity: the permission request, the language list, the sign-in
 * dialog, the install source, and which screen a returning user opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * This is the current id format: 14 digits, an underscore, then 36 hex characters and dashes.
     * A timestamp such as 1500000000000 has only 13 digits, so it does not match.
     */
    private static final String NEW_ID = "\\d{14}_[0-9a-f-]{36}";
    /**
     * This uses the same application context as the activity, so these reads see what the activity
     * stored.
     */
    private final PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());

    /**
     * This runs both before and after each test, so an account or database entry set by one test
     * is never seen by another.
     */
    @Before
    @After
    public void signOut() {
        LoginButton.setSignedInAccount(null);
        Auth.GoogleSignInApi.setSignedInAccount(null);
        FirebaseDatabase.values.clear();
    }

    @Test
    public void firstLaunchAsksForTheLanguage() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This advances the main looper's clock 3 seconds so delayed posts run; the permission
        // request is read only after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        shadowOf(splash.getApplication()).grantPermissions(request.requestedPermissions);
        // The literal array holds three results, so this test assumes three permissions. start()
        // sizes its array from the request instead.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                        PackageManager.PERMISSION_GRANTED});

        ListAdapter languages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        assertEquals(2, languages.getCount());
        assertEquals("English", languages.getItem(0));
        assertEquals("Espa\u00f1ol", languages.getItem(1));
    }

    @Test
    public void pickingALanguageSetsItUpAndAsksForSignIn() throws Exception {
        // This serves the settings and content. It is stopped in finally, so a failed assertion
        // does not leave the server running.
        HttpServer server = LoopbackServer.start(RuntimeEnvironment.getApplication());
        try {
            SplashActivity splash = start(true);
            assertTrue(prefs.getFirebaseId().matches(NEW_ID));
            // Item 1 is Español; item 0 is English.
            Dialog social = pickLanguage(1);

            assertEquals("es", prefs.getAppLanguage());
            assertEquals("Espa\u00f1ol", splash.getString(R.string.language));
            // The field is private and read by name, so renaming mMonuments breaks this line.
            List<Monument> monuments = ReflectionHelpers.getField(splash, "mMonuments");
            assertEquals(3, monuments.size());
            assertTrue(monuments.get(0).getDescription().startsWith("Una torre"));
            // The platform settings are stored off the main thread. This polls up to 100 × 50 ms =
            // 5 s for them.
            for (int i = 0; i < 100 && !prefs.isReviewtounlockActive("en"); i++)
                Thread.sleep(50);
            assertEquals(3, prefs.getMonumentsToSee());
            assertEquals(1, prefs.getMonumentsToPlay());
            assertTrue(social.isShowing());
            assertTrue(social.findViewById(R.id.btnContinueLogin).isShown());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void continueOpensTheTutorialCarousel() {
        SplashActivity splash = start(true);
        pickLanguage(0).findViewById(R.id.btnContinueLogin).performClick();

        assertOpened(splash, CarrouselActivity.class);
        assertEquals(9998, prefs.getCurrentTour());
        assertEquals(0, prefs.getLastTourStep());
    }

    @Test
    public void facebookWithoutAnAccountOrACancelledGoogleSignInKeepsTheDialog() {
        // Only Google has an account. signOut cleared Facebook, so its tap cancels, and the Google
        // result below is cancelled too.
        Auth.GoogleSignInApi.setSignedInAccount(new GoogleSignInAccount("g1", "Leo Mar", "leo@example.com"));
        SplashActivity splash = start(true);
        Dialog social = pickLanguage(0);
        social.findViewById(R.id.btnFacebookLogin).performClick();
        social.findViewById(R.id.btnGoogleLogin).performClick();
        Intent signIn = shadowOf(splash).getNextStartedActivity();
        shadowOf(splash).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(social.isShowing());
        assertFalse(splash.isFinishing());
        // An empty channel means neither sign-in stored a login.
        assertEquals("", prefs.getLoginChannel());
    }

    @Test
    public void facebookAccountIsLoggedAndOpensTheTutorial() throws Exception {
        LoginButton.setSignedInAccount(new AccessToken("f1", "Ana Sol", "ana@example.com"));
        SplashActivity splash = start(true);
        pickLanguage(0).findViewById(R.id.btnFacebookLogin).performClick();
        // The stub's me-request answers through a main-looper post, so idling is needed before
        // asserting.
        shadowOf(Looper.getMainLooper()).idle();

        assertLogged(splash, "Facebook", "f1", "Ana Sol", "ana@example.com");
    }

    @Test
    public void googleAccountIsLoggedAndOpensTheTutorial() throws Exception {
        Auth.GoogleSignInApi.setSignedInAccount(new GoogleSignInAccount("g1", "Leo Mar", "leo@example.com"));
        SplashActivity splash = start(true);
        pickLanguage(0).findViewById(R.id.btnGoogleLogin).performClick();
        Intent signIn = shadowOf(splash).getNextStartedActivity();
        shadowOf(splash).receiveResult(signIn, Activity.RESULT_OK, new Intent());

        assertLogged(splash, "Google", "g1", "Leo Mar", "leo@example.com");
    }

    @Test
    public void refusedPermissionsMarkTheIdAndStillAskTheLanguage() {
        start(false);

        // A user who refuses gets this marker instead of a generated id, and is still asked for
        // the language.
        assertEquals("NOACEPTA", prefs.getFirebaseId());
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
    }

    @Test
    public void returningUserContinuesTheTourOrOpensTheList() {
        prefs.setFirstTimeLaunch(false);
        prefs.setLanguageAsked(true);
        prefs.setAppLanguage("en");
        // With a saved step above 0 the tour resumes; with step 0 the list opens.
        prefs.setLastTourStep(2);
        assertOpened(start(true), CarrouselActivity.class);

        prefs.setLastTourStep(0);
        assertOpened(start(true), ItineraryActivity.class);
    }

    @Test
    public void oldFormatStorageIdsAreMadeAnew() {
        prefs.setFirstTimeLaunch(false);
        prefs.setLanguageAsked(true);
        prefs.setAppLanguage("en");
        String uuid = "0f8fad5b-d9cb-469f-a165-70867728950e";
        // There are two old formats: a bare UUID, and a 13-digit timestamp plus UUID. Both get a
        // new-format id, but only the bare UUID clears the new spy system flag.
        for (String old : new String[]{uuid, "1500000000000_" + uuid}) {
            prefs.setFirebaseId(old);
            prefs.setNewSpySystem(true);
            start(true);
            assertTrue(prefs.getFirebaseId().matches(NEW_ID));
            assertEquals(old.equals(uuid), !prefs.getNewSpySystem());
        }
    }

    @Test
    public void installReferrerSourceIsStoredOrLeftAsGooglePlay() {
        // The Play Store (com.android.vending) with its referrer service, as the client looks for it.
        PackageInfo vending = new PackageInfo();
        vending.packageName = "com.android.vending";
        vending.versionCode = 80837300;
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(vending);
        ComponentName service = new ComponentName(vending.packageName,
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        String action = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
        // The service and its action are registered so that binding the referrer service resolves
        // to the stub below.
        packages.addServiceIfNotPresent(service);
        packages.addIntentFilterForService(service, new IntentFilter(action));
        Intent bind = new Intent(action).setComponent(service);

        // Each case is a referrer and the source expected. Only a utm_source value is stored; a
        // null referrer, no key=value pairs, or no utm_source all give google-play.
        String[][] cases = {{"utm_source=folleto&utm_medium=qr", "folleto"}, {null, "google-play"},
                {"sin-igual", "google-play"}, {"utm_medium=qr", "google-play"}};
        for (final String[] referrer : cases) {
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    bind, service, new IGetInstallReferrerService.Stub() {
                        @Override
                        public Bundle getInstallReferrer(Bundle request) {
                            Bundle details = new Bundle();
                            details.putString("install_referrer", referrer[0]);
                            return details;
                        }
                    });
            // The source is cleared each time, so the expected value must come from this launch.
            prefs.setSourceReferral("");
            start(true);
            // The referrer is the failure message.
            assertEquals(referrer[0], referrer[1], prefs.getSourceReferral());
        }
        // The latest toast is still the first case's, so the google-play cases show no other
        // toast.
        assertEquals("Esta instalaci\u00f3n ha sido por: folleto", ShadowToast.getTextOfLatestToast());
    }

    /**
     * This launches as from the launcher, lets delayed posts run, then answers every requested
     * permission with the same result.
     */
    private static SplashActivity start(boolean grant) {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // grantPermissions is what permission checks see; the results array is only what the
        // callback receives.
        if (grant)
            shadowOf(splash.getApplication()).grantPermissions(request.requestedPermissions);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // This runs the work posted after the permission answer, such as showing the language
        // list.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    private static Dialog pickLanguage(int item) {
        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        languages.getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
        // After the click, the latest dialog is the one the pick opened.
        return ShadowDialog.getLatestDialog();
    }

    private static void assertOpened(Activity from, Class<? extends Activity> screen) {
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        // The splash finishes itself once it opens the next screen.
        assertTrue(from.isFinishing());
    }

    private void assertLogged(SplashActivity splash, String channel, String id, String name, String mail) throws Exception {
        String log = new String(Files.readAllBytes(new File(splash.getFilesDir(), "spy.txt").toPath()), "UTF-8");
        // The spy log line is ";Login <channel>;<id>;<name>;<mail>". The whole log is the failure
        // message.
        assertTrue(log, log.contains(";Login " + channel + ";" + id + ";" + name + ";" + mail + "\n"));
        assertEquals(Arrays.asList(channel, id, name, mail), Arrays.asList(prefs.getLoginChannel(),
                prefs.getLoginId(), prefs.getLoginName(), prefs.getLoginMail()));
        Map<?, ?> user = (Map<?, ?>) FirebaseDatabase.values.get("users/" + prefs.getFirebaseId());
        assertEquals(channel, user.get("channel"));
        assertEquals(mail, user.get("mail"));
        assertOpened(splash, CarrouselActivity.class);
        assertEquals(9998, prefs.getCurrentTour());
    }
}
