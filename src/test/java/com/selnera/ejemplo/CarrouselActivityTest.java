package com.selnera.ejemplo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.selnera.ejemplo.TourFlow.idle;
import static com.selnera.ejemplo.TourFlow.open;
import static com.selnera.ejemplo.TourFlow.opened;
import static com.selnera.ejemplo.TourFlow.startTour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarrouselActivityTest {

    /**
     * Each call opens a new carousel on the tour and step passed to startTour.
     */
    private static CarrouselActivity carousel(int tour, int step) {
        startTour(tour, step);
        return open(CarrouselActivity.class, null);
    }

    private static View page(CarrouselActivity carousel, int position, int id) {
        // Pages are found by the tag "myview" + position, so only pages the pager has laid out can
        // be reached.
        return carousel.pager.findViewWithTag("myview" + position).findViewById(id);
    }

    private static String text(CarrouselActivity carousel, int position) {
        return ((TextView) page(carousel, position, R.id.text_carrousel)).getText().toString();
    }

    private static void click(CarrouselActivity carousel, int position, int id) {
        page(carousel, position, id).performClick();
        idle();
    }

    private static void touch(View.OnTouchListener listener, View view, float... xs) {
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            // The first x is a down, the last an up, the rest are moves. Two xs make a tap, more
            // make a drag.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events are 10 ms apart at y 100, with no meta state.
            listener.onTouch(view, MotionEvent.obtain(start, start + 10 * i, action, xs[i], 100, 0));
        }
        idle();
    }

    private static int nextMonument(Intent intent) {
        return ((Monument) intent.getSerializableExtra("MONUMENT")).getNuid();
    }

    @Test
    public void tutorialAndTourShowTheirStepsArrowsPageAndTheLastPageOpensTheNextMonument() throws Exception {
        // Tour 9998 is the tutorial, the same number the drawer's tutorial row stores.
        CarrouselActivity tutorial = carousel(9998, 0);
        assertEquals("Tutorial", tutorial.getSupportActionBar().getTitle());
        assertEquals("Welcome! Each page is one step of the walk. Swipe to go on.", text(tutorial, 0));

        CarrouselActivity tour = carousel(1, 0);
        assertEquals("Itinerary", tour.getSupportActionBar().getTitle());
        assertEquals(2, tour.adapter.getCount());
        assertEquals("Follow the signs to Torre Azul.", text(tour, 0));
        assertEquals("Torre Azul is in front of you. Swipe to open it.", text(tour, 1));
        assertEquals("On the way to: Torre Azul", ((TextView) page(tour, 0, R.id.text_title)).getText().toString());
        // The "next" arrow points right: filled at its left edge, empty at the right.
        Bitmap next = ((BitmapDrawable) ((ImageView) page(tour, 0, R.id.imgRightCarrousel)).getDrawable()).getBitmap();
        assertTrue(Color.alpha(next.getPixel(2, 8)) > 0 && Color.alpha(next.getPixel(45, 8)) == 0);
        ImageView picture = (ImageView) page(tour, 0, R.id.image_carrousel);
        // The picture loads off the main thread. The loop polls up to 250 times at 20 ms, about 5
        // s, running the looper each time.
        for (int i = 0; i < 250 && picture.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        // Holds only while the pixel at (0, 0) of ejemplo_3 matches the colour shown at (10, 10).
        int shown = ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(10, 10);
        assertEquals(BitmapFactory.decodeResource(tour.getResources(), R.drawable.ejemplo_3).getPixel(0, 0), shown);

        click(tour, 0, R.id.imgRightCarrousel);
        assertEquals(1, tour.pager.getCurrentItem());
        click(tour, 1, R.id.imgLeftCarrousel);
        assertEquals(0, tour.pager.getCurrentItem());
        click(tour, 0, R.id.imgRightCarrousel);
        // The right arrow on the last page opens the next monument with BACKSTACK 2 and closes the
        // carousel.
        click(tour, 1, R.id.imgRightCarrousel);
        Intent monument = opened(tour, MonumentActivity.class);
        assertEquals(1, nextMonument(monument));
        assertEquals(2, monument.getIntExtra("BACKSTACK", 0));
        assertTrue(tour.isFinishing());

        CarrouselActivity swiped = carousel(1, 0);
        swiped.pager.setCurrentItem(1);
        idle();
        // A leftward drag on the last page, from x 300 to 50, also opens the monument, but with
        // bottom_position 9999.
        touch(shadowOf(swiped.pager).getOnTouchListener(), swiped.pager, 300, 200, 50);
        monument = opened(swiped, MonumentActivity.class);
        assertEquals(1, nextMonument(monument));
        assertEquals(9999, monument.getIntExtra("bottom_position", -1));
    }

    @Test
    public void aTapOnAStepPictureOpensItAndCloseShutsIt() {
        CarrouselActivity tour = carousel(1, 0);
        View picture = page(tour, 0, R.id.image_carrousel);
        // Down and up at the same x: a tap with no movement.
        touch(shadowOf(picture).getOnTouchListener(), picture, 100, 100);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(R.drawable.ejemplo_3, shadowOf(((ImageView) dialog.findViewById(R.id.imgShowImage)).getDrawable()).getCreatedFromResId());
        assertEquals("Follow the signs to Torre Azul.", ((TextView) dialog.findViewById(R.id.txtDescription)).getText().toString());
        dialog.findViewById(R.id.btnClose).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theDrawerListsTheTourAndItsRowsHeaderAndBackLeadOn() {
        CarrouselActivity tour = carousel(1, 1);
        // clickMenuItem is true only when the menu item was handled.
        assertTrue(shadowOf(tour).clickMenuItem(R.id.btnMyMenu));
        RecyclerView rows = (RecyclerView) tour.findViewById(R.id.recyclerNav);
        String[] names = {"Torre Azul", "Plaza Norte", "Fuente Dorada"};
        assertEquals(names.length, rows.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], ((TextView) rows.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString());

        tour.findViewById(R.id.lnGoBack).performClick();
        opened(tour, ItineraryActivity.class);

        PrefManager prefs = new PrefManager(tour);
        // The third row stores step 2 and reopens the carousel.
        rows.getChildAt(2).performClick();
        assertEquals(2, prefs.getLastTourStep());
        opened(tour, CarrouselActivity.class);
        // At step 2 the walk leads to Fuente Dorada, the third row.
        assertEquals("Follow the signs to Fuente Dorada.", text(carousel(1, 2), 0));

        CarrouselActivity walkToPlazaNorte = carousel(1, 1);
        // Back on the walk to Plaza Norte (step 1) opens monument 1 and resets the stored step to
        // 0.
        walkToPlazaNorte.onBackPressed();
        assertEquals(1, nextMonument(opened(walkToPlazaNorte, MonumentActivity.class)));
        assertEquals(0, prefs.getLastTourStep());
    }

    @Test
    public void backFromTheFirstWalkOrTheTourEndOpensTheList() {
        // Step 0 is the first walk. Step 3, past the three monuments, is the tour's end.
        for (int step : new int[]{0, 3}) {
            CarrouselActivity tour = carousel(1, step);
            tour.onBackPressed();
            opened(tour, ItineraryActivity.class);
            assertTrue(tour.isFinishing());
        }
    }

    @Test
    public void theEndStoresTheFinishAndTheTutorialsEndOffersTickets() {
        // The tutorial's end is opened first: the pages of a later carousel keep to their own steps.
        CarrouselActivity tutorialEnd = carousel(9998, 1);
        CarrouselActivity end = carousel(1, 3);
        // The end page has no next arrow.
        assertEquals(View.GONE, page(end, 0, R.id.imgRightCarrousel).getVisibility());
        click(end, 0, R.id.button_continue);
        PrefManager prefs = new PrefManager(end);
        assertTrue(prefs.getItineraryFinish());
        assertEquals(0, prefs.getLastTourStep());
        // CLEAR_TOP brings the list already in the stack forward rather than stacking a second
        // one.
        assertTrue((opened(end, ItineraryActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        click(tutorialEnd, 0, R.id.button_continue);
        Dialog tickets = ShadowDialog.getLatestDialog();
        assertTrue(tickets.isShowing());
        assertEquals(tutorialEnd.getString(R.string.ask_about_ticket), ((TextView) tickets.findViewById(R.id.txtPreference)).getText().toString());
        assertEquals("Buy tickets", ((TextView) tickets.findViewById(R.id.btnStartNewTour)).getText().toString());
    }

    @Test
    public void aVisitSpendsACreditAndWithNoneLeftTheTourStillShows() {
        PrefManager prefs = startTour(1, 0);
        open(CarrouselActivity.class, null);
        // After one visit, one credit is left.
        assertEquals(1, prefs.getVideoCredit());

        // With no credits the count stays 0, not negative, and the pages still show.
        prefs.setVideoCredit(0);
        CarrouselActivity tour = open(CarrouselActivity.class, null);
        assertEquals(0, prefs.getVideoCredit());
        assertEquals("Follow the signs to Torre Azul.", text(tour, 0));
    }

    @Test
    public void aStepPictureFallsBackToTheDefaultPicture() {
        CarrouselActivity tour = carousel(1, 0);
        // Step 4 has its own picture. An index with none, like 99, gets ejemplo_0.
        assertEquals(R.drawable.ejemplo_4, tour.getImageID(tour, 4));
        assertEquals(R.drawable.ejemplo_0, tour.getImageID(tour, 99));
    }
}
