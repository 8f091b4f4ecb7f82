package com.selnera.ejemplo;

import android.widget.Spinner;
import android.widget.Switch;

import com.selnera.ejemplo.BillingUtils.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.selnera.ejemplo.ItineraryFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Settings as the drawer of the itinerary list opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        IabHelper.setBoughtSkus();
        prefs.setAppLanguage("en");
    }

    @Test
    public void newLanguageRestartsTheItineraryListInIt() {
        ActivityController<ItineraryActivity> list = Robolectric.buildActivity(ItineraryActivity.class).setup();
        idle();
        tapDrawer(list.get(), 2);
        list.pause().stop();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started(list.get())).setup().get();
        Spinner languages = (Spinner) settings.findViewById(R.id.spnLanguage);
        // it starts on the stored language, which changes nothing
        assertEquals(0, languages.getSelectedItemPosition());
        assertFalse(prefs.getUpdateLanguage());

        languages.setSelection(1);
        idle();
        settings.finish();
        list.restart().resume();
        idle();
        assertTrue(list.get().isFinishing());
        ItineraryActivity again = start(started(list.get()));
        assertEquals("es", prefs.getAppLanguage());
        assertEquals("Todos los itinerarios", text(row(again, R.id.rcvItineraries, 0), R.id.txtTitle));
    }

    @Test
    public void notificationsSwitchStoresGPSOn() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch nearby = (Switch) settings.findViewById(R.id.swtNearby);
        tap(nearby);
        assertTrue(prefs.getGPS());
        tap(nearby);
        assertFalse(prefs.getGPS());
    }
}
