package com.selnera.ejemplo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the screen tests share: a tour started as ChooseItineraryFragment starts one, a screen
 * opened from an intent, and the screen an activity opened.
 */
class TourFlow {

    /**
     * This stores a tour in progress in English at the given tour and step. The returned prefs are
     * for later asserts.
     */
    static PrefManager startTour(int tour, int step) {
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        prefs.setAppLanguage("en");
        prefs.setLastTourStep(step);
        prefs.setCurrentTour(tour);
        return prefs;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * This fails unless the next started activity is screen. The intent is returned so its extras
     * can be checked.
     */
    static Intent opened(Activity from, Class<? extends Activity> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
