package com.selnera.ejemplo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.selnera.ejemplo.Utils.GeneralUtils;
import com.selnera.ejemplo.Utils.SpyUtils;

/**
 * The general information of the visit, with the same drawer and bottom bar as the itinerary
 * and monument screens. Its own tab, 1, is the one selected.
 */
public class GeneralInfoActivity extends BaseActivityNavigator {

    private AHBottomNavigation bottomNavigation;
    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManager = new PrefManager(this);
        // The locale is set before setContentView so the layouts inflate with the chosen
        // language's strings.
        if (prefManager.hasLanguageAsked()) {
            GeneralUtils.setLocale(getApplicationContext(), prefManager.getAppLanguage());
        }
        // The itinerary screen's layout holds the drawer and the bottom bar; the text goes into
        // its frame.
        setContentView(R.layout.activity_leads);
        FrameLayout frmMain = (FrameLayout) findViewById(R.id.frlMain);
        getLayoutInflater().inflate(R.layout.general_info, frmMain, true);

        loadDataInNavigation();
        initBottomBar();
    }

    /**
     * The same four tabs as MainActivity, in the same order: itineraries, information, monuments
     * and tickets.
     */
    private void initBottomBar() {
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.tab_history, R.drawable.ic_itineraries, R.color.colorPrimary);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.tab_capture, R.drawable.ic_general_info, R.color.colorPrimary);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.tab_monuments, R.drawable.ic_action_search, R.color.colorPrimary);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(R.string.tab_tickets, R.drawable.ic_euro, R.color.colorPrimary);

        bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
        // The bar is emptied first so these four tabs are the only ones and keep this order.
        bottomNavigation.removeAllItems();
        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item3);
        bottomNavigation.addItem(item4);
        bottomNavigation.setInactiveColor(getResources().getColor(R.color.black));
        bottomNavigation.setAccentColor(getResources().getColor(R.color.Red));
        bottomNavigation.setForceTint(true);
        // The current item is selected before the listener is set, so selecting it here does not
        // trigger any navigation.
        bottomNavigation.setCurrentItem(1);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        bottomNavigation.setDefaultBackgroundColor(getResources().getColor(R.color.colorBackground));
        // The bar stays fixed instead of hiding on scroll.
        bottomNavigation.setBehaviorTranslationEnabled(false);

        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                // Tab 1 is this screen and has no branch, so tapping it does nothing.
                if (position == 0) {
                    // A last tour step of 0 means no tour is in progress, so the itinerary choice
                    // opens directly. Otherwise the user is asked.
                    if (prefManager.getLastTourStep() == 0) {
                        Intent newTour = new Intent(getBaseContext(), ItineraryActivity.class);
                        newTour.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        SpyUtils.saveActionSpy(getApplicationContext(), "Open Choose Itinerary", "");
                        startActivity(newTour);
                        // This screen closes, so going back does not return to it.
                        finish();
                    } else {
                        askContinueTour();
                    }
                } else if (position == 2) {
                    Intent monuments = new Intent(getBaseContext(), MainActivity.class);
                    monuments.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    // "bottom_position" tells MainActivity which tab to show.
                    monuments.putExtra("bottom_position", 2);
                    SpyUtils.saveActionSpy(getApplicationContext(), "Open Monuments Search", "");
                    startActivity(monuments);
                    finish();
                } else if (position == 3) {
                    // The tickets tab opens the same ticket page as the drawer's first row.
                    clickInItem(bottomNavigation, 0);
                }
                // Returning true lets the tapped tab show as selected.
                return true;
            }
        });
    }

    /**
     * Asks whether to go on with the tour in progress or to choose a new itinerary, as
     * MainActivity does.
     */
    private void askContinueTour() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back dismisses the dialog, and so does a tap on the outer layout below.
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.fragment_dialog);

        LinearLayout mLinear = (LinearLayout) dialog.findViewById(R.id.lnDialog);
        Button mContinue = (Button) dialog.findViewById(R.id.btnContinue);
        Button mStart = (Button) dialog.findViewById(R.id.btnStartNewTour);
        mContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpyUtils.saveActionSpy(getApplicationContext(), "Open Carrousel dialog", "");
                // Neither dialog button dismisses the dialog or finishes this screen.
                startActivity(new Intent(getBaseContext(), CarrouselActivity.class));
            }
        });
        mStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpyUtils.saveActionSpy(getApplicationContext(), "Open Choose Itinerary dialog", "");
                startActivity(new Intent(getBaseContext(), ItineraryActivity.class));
            }
        });
        mLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
