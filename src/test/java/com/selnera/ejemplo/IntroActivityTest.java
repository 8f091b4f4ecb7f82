package com.selnera.ejemplo;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.selnera.ejemplo.Utils.SmartFragmentStatePagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    private final PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
    private IntroActivity intro;
    private ViewPager pager;

    @Before
    public void open() {
        // Fixed to English so the button texts and the "en" URL segment stay predictable.
        prefs.setAppLanguage("en");
        intro = Robolectric.buildActivity(IntroActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class)).setup().get();
        pager = (ViewPager) intro.findViewById(R.id.pager);
    }

    @Test
    public void nextWalksThePagesAndTheEndShowsTheDialog() {
        // Pages 0 and 1 show Next and advance by one. Page 2 shows Start.
        for (int page = 0; page < 2; page++) {
            assertEquals("Next", button(page).getText().toString());
            button(page).performClick();
            // Lets the page change posted by the click land before getCurrentItem.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page + 1, pager.getCurrentItem());
        }
        assertEquals("Start", button(2).getText().toString());

        Dialog dialog = end();
        assertEquals(intro.getString(R.string.ask_about_ticket),
                ((TextView) dialog.findViewById(R.id.txtPreference)).getText().toString());
    }

    @Test
    public void continueOpensTheGeneralInformation() {
        end().findViewById(R.id.btnContinue).performClick();

        assertEquals(GeneralInfoActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // Leaving the end dialog by either button marks the first launch as done.
        assertFalse(prefs.isFirstTimeLaunch());
    }

    @Test
    public void ticketsHandTheTicketsUrlToTheSystem() {
        end().findViewById(R.id.btnStartNewTour).performClick();

        Intent view = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        Uri url = view.getData();
        assertEquals("https", url.getScheme());
        // The path is the language, then the town.
        assertEquals(Arrays.asList("en", "example-town"), url.getPathSegments());
        assertEquals("android_ejemplo", url.getQueryParameter("tq_campaign"));
        assertFalse(prefs.isFirstTimeLaunch());
    }

    private Button button(int page) {
        SmartFragmentStatePagerAdapter pages = (SmartFragmentStatePagerAdapter) pager.getAdapter();
        // getRegisteredFragment is null for a page the pager has not created or has destroyed, so
        // only pages near the current one can be reached.
        return (Button) pages.getRegisteredFragment(page).getView().findViewById(R.id.btnIntro);
    }

    private Dialog end() {
        // Moves to the last page first, so its fragment is live before its button is looked up.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        button(2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
