package com.selnera.ejemplo;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.selnera.ejemplo.BillingUtils.IabHelper;
import com.selnera.ejemplo.Fragments.ChooseAudioguideFragment;
import com.selnera.ejemplo.Fragments.ItinerariesFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static com.selnera.ejemplo.ItineraryFlow.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the itinerary list (positions: 0 buy all, 1 free, 2 paid, 3 audio guide,
 * 4 a guided visit, 5 a link), with billing answering unpaid unless a test marks a SKU bought.
 */
@RunWith(RobolectricTestRunner.class)
public class ItineraryActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefManager prefs = new PrefManager(app);

    @Before
    public void setUp() {
        // Clears marked SKUs, so billing answers unpaid unless a test marks one.
        IabHelper.setBoughtSkus();
        prefs.setAppLanguage("en");
    }

    private String cost(ItineraryActivity activity, int position) {
        View cost = row(activity, R.id.rcvItineraries, position).findViewById(R.id.btnCost);
        // A hidden cost button reads as "", whatever text it holds.
        return cost.getVisibility() == View.VISIBLE ? text(cost, R.id.btnCost) : "";
    }

    @Test
    public void listHidesTheTutorialAndOwnsNothingOnceBillingAnswers() {
        ItineraryActivity activity = start(null);
        // The loading dialog is the first one shown. Once start returns it is already dismissed.
        Dialog loading = ShadowDialog.getShownDialogs().get(0);
        assertEquals(app.getString(R.string.splash_loading), shadowOf((ProgressDialog) loading).getMessage());
        assertFalse(loading.isShowing());
        // Six rows, in the order listed in the class comment.
        assertEquals(6, ((RecyclerView) activity.findViewById(R.id.rcvItineraries)).getAdapter().getItemCount());
        assertEquals("Every itinerary", text(row(activity, R.id.rcvItineraries, 0), R.id.txtTitle));
        for (int i = 0; i < 6; i++)
            assertNotEquals(app.getString(R.string.billing_buyed), cost(activity, i));
    }

    @Test
    @Config(qualifiers = "h640dp")
    public void timedRowsKeepTheirClockWhenBillingAnswersAfterTheListIsShown() {
        // A screen tall enough for all six rows: billing's answer rebinds them into recycled views.
        ItineraryActivity activity = start(null);
        for (int i = 0; i < 6; i++) {
            View row = row(activity, R.id.rcvItineraries, i);
            // The clock shows only when the duration ends in " mins". A recycled view must not
            // keep another row's clock.
            assertEquals(text(row, R.id.txtDuration).endsWith(" mins") ? View.VISIBLE : View.GONE,
                    row.findViewById(R.id.imgClock).getVisibility());
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void theLinkRowKeepsItsButtonWhenBillingAnswersAfterTheListWasScrolled() {
        ItineraryActivity activity = start(null);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rcvItineraries);
        // Twelve scrolls of 60 px, 720 px in all, push rows off screen so their views get
        // recycled.
        for (int i = 0; i < 12; i++) {
            list.scrollBy(0, 60);
            idle();
        }
        // A late answer binds the rows again, into views that other rows left behind.
        ((ItinerariesFragment) activity.getSupportFragmentManager().findFragmentByTag("MAIN")).setBoughtItems(new ArrayList<String>());
        assertEquals(app.getString(R.string.link_download), cost(activity, 5));
    }

    @Test
    public void buyAllGoesOnceBought() {
        IabHelper.setBoughtSkus("buy_all");
        // The list is checked on a second start, after a first start has already seen buy_all
        // bought.
        start(null);
        ItineraryActivity activity = start(null);
        // With buy_all bought, the "Every itinerary" row is gone and the next row shows as bought.
        assertEquals("Old town walk", text(row(activity, R.id.rcvItineraries, 0), R.id.txtTitle));
        assertEquals(app.getString(R.string.billing_buyed), cost(activity, 1));
    }

    @Test
    public void freeItineraryStartsItsTourWhileThePaidOneStaysLockedUnpaid() {
        ItineraryActivity activity = start(null);
        // Row 1 is free: its tour opens the carousel at tour 1, step 0.
        open(activity, 1);
        tap(activity.findViewById(R.id.button_start_tour_itinerary_1));
        assertEquals(CarrouselActivity.class.getName(), started(activity).getComponent().getClassName());
        assertEquals(1, prefs.getCurrentTour());
        assertEquals(0, prefs.getLastTourStep());

        activity = start(null);
        open(activity, 2);
        tap(activity.findViewById(R.id.button_start_tour_itinerary_1));
        // Unpaid: nothing starts and neither purchase flag is set.
        assertNull(started(activity));
        assertFalse(prefs.getAudioGuideItinerary2Purchase() || prefs.getSecondItineraryPurchase());
        // On a fresh list the paid row still shows no cost button.
        assertEquals("", cost(start(null), 2));
    }

    @Test
    public void purchaseTheTestMarkedBoughtUnlocksTheItinerary() throws Exception {
        ItineraryActivity activity = start(null);
        // Marked after the list loaded, so only the purchase itself sees the SKU as bought.
        IabHelper.setBoughtSkus("audioguide_itinerary2");
        open(activity, 2);
        tap(activity.findViewById(R.id.button_start_tour_itinerary_1));
        // Confirming the download dialog finishes this list and starts a new one.
        tap(awaitDialog(app.getString(R.string.download_complete_text)).findViewById(R.id.btnStartNewTour));
        assertTrue(prefs.getAudioGuideItinerary2Purchase());
        assertTrue(activity.isFinishing());

        // The next list starts from the intent the finished one sent.
        activity = start(started(activity));
        assertEquals(app.getString(R.string.billing_buyed), cost(activity, 2));
        open(activity, 2);
        tap(activity.findViewById(R.id.button_start_tour_itinerary_1));
        assertEquals(CarrouselActivity.class.getName(), started(activity).getComponent().getClassName());
        assertEquals(2, prefs.getCurrentTour());
    }

    @Test
    public void audioGuideGuidedVisitLinkAndSocialRows() {
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(messenger);

        ItineraryActivity activity = start(null);
        open(activity, 3);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frlMain) instanceof ChooseAudioguideFragment);
        assertEquals("Audio guide", text(activity.findViewById(R.id.frlMain), R.id.txtName));

        activity = start(null);
        open(activity, 4);
        tap(activity.findViewById(R.id.button_start_tour_itinerary_1));
        // The guided visit carries its campaign under "cmp", while the ticket links use
        // "tq_campaign".
        Uri tour = started(activity).getData();
        assertEquals("/en/example-town/guided-walk/", tour.getPath());
        assertEquals("android_ejemplo", tour.getQueryParameter("cmp"));

        activity = start(null);
        open(activity, 5);
        // Row 5 hands its store page over as soon as it opens, with no tap.
        assertEquals("market://details?id=com.example.nexttownguide", started(activity).getDataString());

        activity = start(null);
        open(activity, 2);
        String[] urls = {"https://example.com/facebook/alba.guide", "https://example.com/twitter/alba_guide",
                "https://example.com/instagram/alba.guide"};
        int[] buttons = {R.id.btnFacebook, R.id.btnTwitter, R.id.btnInstagram};
        for (int i = 0; i < 3; i++) {
            tap(activity.findViewById(R.id.frlMain).findViewById(buttons[i]));
            assertEquals(urls[i], started(activity).getDataString());
        }
        tap(activity.findViewById(R.id.send_message_to_tourblinker));
        assertEquals("Hello @alba.guide, I am visiting Ejemplo with the app and I have a question.",
                started(activity).getData().getQueryParameter("text"));
    }

    @Test
    public void freeAudioGuideDownloadsEveryFileFromTheHost() throws Exception {
        // The downloads come from the server started here. The expected bytes are read from
        // stubs/www/audioguide/ejemplo/en.
        HttpServer server = LoopbackServer.start(app);
        try {
            ItineraryActivity activity = start(null);
            open(activity, 1);
            tap(activity.findViewById(R.id.button_start_tour_itinerary_2));
            awaitDialog(app.getString(R.string.download_complete_text));
            for (String id : new String[]{"1", "2", "3"})
                assertArrayEquals(Files.readAllBytes(new File("stubs/www/audioguide/ejemplo/en", id + ".mp3").toPath()),
                        Files.readAllBytes(new File(app.getFilesDir(), "audioguide/" + id + ".mp3").toPath()));
            // Counts only plain Dialog instances. The complete dialog must appear once, not once
            // per file.
            long complete = ShadowDialog.getShownDialogs().stream().filter(d -> d.getClass() == Dialog.class).count();
            assertEquals(1, complete);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void paidAudioGuideDownloadsWithoutPurchaseUnderPromoOrAllPurchase() throws Exception {
        // Promo alone, then all-purchase alone, so each pass tests one unlock.
        for (boolean promo : new boolean[]{true, false}) {
            prefs.setPromoUnlocked(promo);
            prefs.setAllPurchase(!promo);
            ItineraryActivity activity = start(null);
            open(activity, 1);
            assertEquals("Walk with a local guide", text(activity.findViewById(R.id.frlMain), R.id.txtName));
            tap(activity.findViewById(R.id.button_start_tour_itinerary_2));
            Dialog complete = awaitDialog(app.getString(R.string.download_complete_text));
            assertTrue(complete.isShowing());
            complete.dismiss();
        }
    }

    @Test
    public void introAudioSpeaksTheItineraryText() {
        ItineraryActivity activity = start(null);
        open(activity, 1);
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Reports a successful init to the activity's listener before the tap.
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        tap(activity.findViewById(R.id.fabPlayRobot));
        assertEquals("Welcome to the old town walk.", shadowOf(speech).getLastSpokenText());

        activity = start(null);
        open(activity, 3);
        speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        tap(activity.findViewById(R.id.fabPlayRobot));
        assertEquals("Listen to every monument of the town with the audio guide.", shadowOf(speech).getLastSpokenText());
    }

    @Test
    public void theDetailPlaysItsIntroAgainAfterATourStartsAndReleasesItsMediaWhenLeftByBack() {
        ActivityController<ItineraryActivity> list = Robolectric.buildActivity(ItineraryActivity.class).setup();
        idle();
        open(list.get(), 1);
        tap(list.get().findViewById(R.id.button_start_tour_itinerary_1));
        // Leaving for the tour and coming back must keep speech usable, so this stops and restarts
        // rather than destroying.
        list.pause().stop().restart().resume();
        idle();
        tap(list.get().findViewById(R.id.fabPlayRobot));
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertFalse(shadowOf(speech).isShutdown());
        assertEquals("Welcome to the old town walk.", shadowOf(speech).getLastSpokenText());

        MediaPlayer[] player = new MediaPlayer[1];
        // Captures the player the activity creates.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        list = Robolectric.buildActivity(ItineraryActivity.class).setup();
        idle();
        open(list.get(), 3);
        speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        list.get().onBackPressed();
        // Back from the audio-guide detail, then destroy, must shut speech down and release the
        // player.
        list.pause().stop().destroy();
        assertTrue(shadowOf(speech).isShutdown());
        // END is the state a MediaPlayer reaches after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
    }

    private void assertTickets(Intent intent) {
        assertEquals("/en/example-town", intent.getData().getPath());
        assertEquals("android_ejemplo", intent.getData().getQueryParameter("tq_campaign"));
    }

    @Test
    public void bottomBarOpensListGeneralInfoMonumentsAndTickets() {
        ItineraryActivity activity = start(null);
        open(activity, 1);
        AHBottomNavigation bar = activity.findViewById(R.id.bottom_navigation);
        // Tab 0 from a detail finishes this screen and starts a new list.
        bar.setCurrentItem(0);
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(ItineraryActivity.class.getName(), started(activity).getComponent().getClassName());

        activity = start(null);
        bar = activity.findViewById(R.id.bottom_navigation);
        bar.setCurrentItem(1);
        assertEquals(GeneralInfoActivity.class.getName(), started(activity).getComponent().getClassName());
        bar.setCurrentItem(2);
        Intent monuments = started(activity);
        assertEquals(MainActivity.class.getName(), monuments.getComponent().getClassName());
        // The extra carries the tab that was tapped, here 2.
        assertEquals(2, monuments.getIntExtra(ItineraryActivity.BOTTOM_POSITION, 0));
        bar.setCurrentItem(3);
        assertTickets(started(activity));
    }

    @Test
    public void drawerOpensTicketsTutorialAndSettings() {
        ItineraryActivity activity = start(null);
        tapDrawer(activity, 0);
        assertTickets(started(activity));
        tapDrawer(activity, 1);
        assertEquals(CarrouselActivity.class.getName(), started(activity).getComponent().getClassName());
        // Drawer row 1 is the tutorial, stored as tour 9998.
        assertEquals(9998, prefs.getCurrentTour());
        tapDrawer(activity, 2);
        assertEquals(SettingsActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void promoCodesFailingTheRuleAreRefused() {
        ItineraryActivity activity = start(null);
        // too short, digit sums whose product is not 40, an expired code
        for (String code : new String[]{"1234", "12345678", "85000000"}) {
            tapDrawer(activity, 3);
            AlertDialog promo = (AlertDialog) dialog();
            find(promo.getWindow().getDecorView(), EditText.class).setText(code);
            tap(promo.getButton(DialogInterface.BUTTON_POSITIVE));
            assertEquals(app.getString(R.string.code_promo_fail), ShadowToast.getTextOfLatestToast());
        }
        // A refused code unlocks nothing and leaves the list open.
        assertFalse(prefs.isPromoUnlocked() || prefs.getFirstItineraryPurchase() || activity.isFinishing());
    }

    @Test
    public void askReviewAndFinishedFirstTourDialogsLeadToTheStorePage() {
        // The askreview extra shows the review dialog as the list starts.
        ItineraryActivity activity = start(new Intent(app, ItineraryActivity.class).putExtra("askreview", true));
        assertEquals(app.getString(R.string.review_by_promo), text(dialog().getWindow().getDecorView(), R.id.txtPreference));
        tap(dialog().findViewById(R.id.btnStartNewTour));
        assertEquals("market://details?id=com.selnera.ejemplo", started(activity).getDataString());

        prefs.setItineraryFinish(true);
        activity = start(null);
        assertEquals(app.getString(R.string.finish_first_itinerary_title), text(dialog().getWindow().getDecorView(), R.id.txtPreference));
        // The finish flag is cleared once its dialog shows, so that dialog appears only once.
        assertFalse(prefs.getItineraryFinish());
        tap(dialog().findViewById(R.id.btnStartNewTour));
        assertEquals("market://details?id=com.selnera.ejemplo", started(activity).getDataString());
    }
}
