package com.selnera.ejemplo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final PrefManager prefManager = new PrefManager(context);

    @Before
    public void setUp() {
        MainFlow.inEnglish(context);
    }

    @Test
    public void gridListsTheMonumentsInOrderAndTheSearchKeepsMatchingNames() throws Exception {
        MainActivity main = MainFlow.monumentsTab(context);
        RecyclerView grid = main.findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("Torre Azul", "Plaza Norte", "Fuente Dorada"), MainFlow.names(grid));

        main.getmSearchInput().setText("NORTE");
        assertEquals(Arrays.asList("Plaza Norte"), MainFlow.names(grid));
        assertEquals(View.VISIBLE, main.getmClearInput().getVisibility());
        main.getmSearchInput().getText().delete(4, 5);
        assertEquals(View.VISIBLE, main.getmClearInput().getVisibility());

        main.getmClearInput().performClick();
        assertEquals("", main.getmSearchInput().getText().toString());
        assertEquals(View.GONE, main.getmClearInput().getVisibility());
        assertEquals(3, MainFlow.names(grid).size());
    }

    @Test
    public void cardOpensItsMonumentUntilTheFreeUseLimitAsksForAReview() throws Exception {
        MainActivity main = MainFlow.monumentsTab(context);
        RecyclerView grid = main.findViewById(R.id.recyclerview);
        MainFlow.names(grid);
        MainFlow.tap(grid, 1);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MonumentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, ((Monument) opened.getSerializableExtra("MONUMENT")).getNuid());

        // The platform settings as SelneRaPlatformRestClientUsage stores them; three monuments
        // opened, as MonumentActivity records each one.
        prefManager.setMonumentsToSee(3);
        prefManager.setReviewtounlocken(true);
        for (String nuid : new String[]{"1", "2", "3"})
            prefManager.setMonumentsOpen(nuid);
        MainFlow.tap(grid, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        Dialog review = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.reward_by_review_itineraries),
                ((TextView) review.findViewById(R.id.txtPreference)).getText().toString());

        review.findViewById(R.id.btnStartNewTour).performClick();
        assertEquals("market://details?id=" + context.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(review.isShowing());
        assertTrue(prefManager.isPromoUnlocked() && prefManager.getAudioGuidePurchase());
    }

    @Test
    public void reviewRulesFollowTheLanguageAndTheUnlockedState() throws Exception {
        prefManager.setMonumentsToSee(1);
        prefManager.setMonumentsOpen("1");
        prefManager.setReviewtounlocken(false);
        MainActivity main = MainFlow.monumentsTab(context);
        RecyclerView grid = main.findViewById(R.id.recyclerview);
        MainFlow.names(grid);
        MainFlow.tap(grid, 2);
        assertEquals(MonumentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Unlocked by a review: at the limit it asks for a review of the free use instead.
        prefManager.setPromoUnlocked(true);
        MainFlow.tap(grid, 2);
        assertNull(shadowOf(main).getNextStartedActivity());
        Dialog review = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.review_by_free),
                ((TextView) review.findViewById(R.id.txtPreference)).getText().toString());
        review.findViewById(R.id.btnContinue).performClick();
        assertFalse(review.isShowing());
    }

    @Test
    public void bottomTabsOpenTheListTheInformationAndTheTickets() {
        MainActivity main = MainFlow.monumentsTab(context);
        main.getBottomNavigation().setCurrentItem(3);
        Intent tickets = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tickets.getAction());
        assertTrue(tickets.getDataString().contains("/en/") && tickets.getDataString().endsWith("android_ejemplo"));
        assertFalse(main.isFinishing());

        main.getBottomNavigation().setCurrentItem(1);
        assertEquals(GeneralInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        main = MainFlow.monumentsTab(context);
        main.getBottomNavigation().setCurrentItem(0);
        assertEquals(ItineraryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void itineraryTabWithAStoredTourStepAsksToContinue() {
        prefManager.setLastTourStep(2);
        MainActivity main = MainFlow.monumentsTab(context);
        main.getBottomNavigation().setCurrentItem(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnContinue).performClick();
        assertEquals(CarrouselActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        dialog.findViewById(R.id.btnStartNewTour).performClick();
        assertEquals(ItineraryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        dialog.findViewById(R.id.lnDialog).performClick();
        assertFalse(dialog.isShowing() || main.isFinishing());
    }

    @Test
    public void aReturnToTheScreenLeavesOneSearchWatcherAndOneOrientationListener() {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra(ItineraryActivity.BOTTOM_POSITION, 2)).setup();
        int watchers = shadowOf(screen.get().getmSearchInput()).getWatchers().size();
        screen.pause().stop().restart().resume();
        MainFlow.idle();
        assertEquals(watchers, shadowOf(screen.get().getmSearchInput()).getWatchers().size());
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void aDoubleTapWithNoCameraOpenDoesNothing() {
        MainActivity main = MainFlow.monumentsTab(context);
        View gestures = main.findViewById(R.id.gesturesView);
        long start = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++)
            gestures.dispatchTouchEvent(MotionEvent.obtain(start, start + 60 * i, actions[i], 100, 100, 0));
        MainFlow.idle();
        assertFalse(main.isFinishing());
    }

    @Test
    public void drawerRowsDoAsInTheItineraryScreen() {
        MainActivity main = MainFlow.monumentsTab(context);
        RecyclerView rows = main.findViewById(R.id.recyclerNav);
        rows.getChildAt(0).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        rows.getChildAt(1).performClick();
        assertEquals(CarrouselActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(9998, prefManager.getCurrentTour());
        rows.getChildAt(2).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        rows.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
