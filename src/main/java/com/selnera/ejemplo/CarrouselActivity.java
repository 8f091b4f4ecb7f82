/*
 * Shows the steps of one itinerary as a swipeable carousel of pages, with a right-side drawer that
 * lists the itinerary's monuments. onCreate reads the saved last tour step, finds the current
 * itinerary in the itineraries asset and loads its steps file. The step array stored under that
 * step's key becomes the pages, and the file's keys decide which monuments the drawer lists. Each
 * page selection rewires that page's arrows, image tap and dot strip, and moving forward past the
 * last page opens MonumentActivity for the step's next_monument. Drawer picks and back navigation
 * save a new last tour step through PrefManager and then start another activity, so these screens
 * pass state through those preferences.
 */
package com.selnera.ejemplo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.selnera.ejemplo.Adapters.ItineraryDrawerAdapter;
import com.selnera.ejemplo.Adapters.MyPagerAdapter;
import com.selnera.ejemplo.SwipeHelper.OnSwipeTouchListener;
import com.selnera.ejemplo.Utils.GeneralUtils;
import com.selnera.ejemplo.Utils.SpyUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarrouselActivity extends AppCompatActivity implements ItineraryDrawerAdapter.OnClickInItem {

    /**
     * Index handed to the page-change listener once the pager is laid out, so the starting page
     * gets its listeners and dots.
     */
    public static int FIRST_PAGE = 0;
    public static final int LOOPS = 1;
    /**
     * Number of pages in the current step, taken from totalSteps.length() in onCreate and again in
     * onResume.
     */
    public static int PAGES;
    public ViewPager pager;
    public MyPagerAdapter adapter;
    /**
     * Whole parsed steps file: keys are monument uids as strings, values are arrays of step
     * objects.
     */
    private JSONObject steps;
    private ActionBarDrawerToggle toggle;
    private DrawerLayout drawer;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private ImageView mImage, mButtonNext;
    private TabLayout tab;
    private List<Monument> dataNav;
    private ItineraryDrawerAdapter navigationAdapter;
    /**
     * Saved tour step; its string form selects which array of the steps file is shown.
     */
    private int lastStep;
    private GsonItinerary currentItinerary;
    /**
     * Keys of the steps file parsed to ints, in the file's iteration order; both the drawer filter
     * and back navigation index into this order.
     */
    private List<Integer> listUIDS;
    private PrefManager prefManager;
    private LinearLayout lnGoBack;
    /**
     * totalSteps holds one JSON object per page, each read for "step_image_id" and
     * "next_monument".
     */
    private JSONArray totalSteps, totalNextSteps;
    private InterstitialAd mInterstitialAd;
    private ImageView mButtonInfo;
    private ImageView mButtomExplore;
    int[][] stepsForSwipe = {{4, 3, 2, 3, 3, 2, 4, 2, 2, 1, 5, 4, 1, 5, 2, 1},
            {4, 3, 2, 3, 3, 2, 4, 2, 2, 1, 5, 4, 1, 5, 2, 1}, {4, 3, 2, 3, 3, 2, 4, 2, 2, 1, 5, 4, 1, 5, 2, 1}};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carrousel);

        prefManager = new PrefManager(getApplicationContext());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        lnGoBack = (LinearLayout) findViewById(R.id.lnGoBack);

        setSupportActionBar(toolbar);

        // inicializan la lista que va a contener los uids cargados de los archivos json mas abajo
        listUIDS = new ArrayList<>();

        // Intialization of admob plugin
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // With zero stored credit and the ads string resource set to "true", an interstitial is
        // requested and shown once loaded, which raises the credit to 1. The next opening finds
        // credit 1 and lowers it to 0 without an ad, so ads come on alternate openings. If ads are
        // switched off and the credit is 0, neither branch runs.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        //  ads R.string.ads picks data from resources, if no credit of video free walk it enter to this segment
        if ((prefManager.getVideoCredit() <= 0) && getString(R.string.ads).equals("true")) {

            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mInterstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    mInterstitialAd.show();
                    prefManager.setVideoCredit(prefManager.getVideoCredit() + 1);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdClosed() {
                }
            });

        } else if ((prefManager.getVideoCredit() > 0)) {
            //decrement after used video free
            prefManager.setVideoCredit(prefManager.getVideoCredit() - 1);
        }

        //gets each page of carrousel object "ViewPager"
        pager = (ViewPager) findViewById(R.id.myviewpager);

        // Must be read before loadDataFromCurrentItinerary, which matches this value against the
        // steps file's keys.
        lastStep = prefManager.getLastTourStep();

        currentItinerary = loadCurrentItinerary();

        // Fills listUIDS, which initNavigationView needs in order to filter the drawer, and
        // totalSteps, which the adapter and PAGES need.
        loadDataFromCurrentItinerary();

        initNavigationView();


        // Initial dot strip bound to the pager; onPageSelected swaps it for a freshly inflated one
        // on every page.
        tab = (TabLayout) getLayoutInflater().inflate(R.layout.tab_dots, null).findViewById(R.id.tabDots);

        tab.setupWithViewPager(pager, true);

        // Main Data
        adapter = new MyPagerAdapter(getSupportFragmentManager(), totalSteps, totalNextSteps);

        PAGES = totalSteps.length();

        configureViewPager();


        // The itinerary whose id is 9998 only gets the tutorial title; every other itinerary also
        // gets the back arrow in the action bar.
        if (currentItinerary.getId().intValue() == 9998) {
            getSupportActionBar().setTitle(R.string.nav_tutorial);

        } else
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.nav_carrousel);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            }


    }

    /**
     * Reads "<stepsFile>.json" from the assets. Every key must parse as an int, or parseInt throws
     * outside the catch. Example: keys "5", "12", "20" with lastStep 12 give listUIDS [5, 12, 20]
     * and the pages from the array under "12". If no key matches, totalSteps keeps its earlier
     * value.
     */
    private void loadDataFromCurrentItinerary() {
        try {
            String fileName = currentItinerary.getStepsFile() + ".json";
            steps = new JSONObject(GeneralUtils.loadJSONFromAsset(getBaseContext(), fileName));

            Iterator<String> keys = steps.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                listUIDS.add(Integer.parseInt(key));
                if (key.equals(String.valueOf(lastStep))) {
                    totalSteps = steps.optJSONArray(key);
                }
            }
        } catch (JSONException e) {
            totalNextSteps = null;
        }
    }

    private void configureViewPager() {

        // set Adapter of view of page
        pager.setAdapter(adapter);
        // The adapter also serves as the page transformer; false keeps the normal drawing order of
        // the pages.
        pager.setPageTransformer(false, adapter);

        // Keeps up to ten pages on each side attached, so their views, looked up by tag, and their
        // listeners stay alive while the user swipes.
        pager.setOffscreenPageLimit(10);
        // sets onPageChange Listener
        final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {

                // Pages are found by the tag "myview" plus their index. The listeners below are
                // set again on every selection because each one captures this call's position.
                final View view = pager.findViewWithTag("myview" + pager.getCurrentItem());
                final ImageView mImgCarrousel = (ImageView) view.findViewById(R.id.image_carrousel);
                final TextView mTextDescription = (TextView) view.findViewById(R.id.text_carrousel);

                // Only the last page turns a left swipe into opening the next monument, and it
                // does so on both the pager and the image.
                if (position == adapter.getCount() - 1) {

                    OnSwipeTouchListener listenerPager = new OnSwipeTouchListener(CarrouselActivity.this) {

                        @Override
                        public void onSwipeLeft() {
                            super.onSwipeLeft();
                            try {
                                final Monument m = getMonument(position, totalSteps);
                                if (m != null) {
                                    Intent intent = new Intent(CarrouselActivity.this, MonumentActivity.class);

                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("MONUMENT", m);
                                    // BACKSTACK 2 is passed to MonumentActivity; this path also
                                    // adds bottom_position 9999, which the image swipe below
                                    // leaves out.
                                    bundle.putInt("BACKSTACK", 2);

                                    intent.putExtra("bottom_position", 9999);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    // Finishing takes this carousel off the back stack once the
                                    // monument screen is open.
                                    CarrouselActivity.this.finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    pager.setOnTouchListener(listenerPager);
                    mImgCarrousel.setOnTouchListener(new OnSwipeTouchListener(CarrouselActivity.this) {

                        @Override
                        public void onClick() {
                            super.onClick();
                            SpyUtils.saveActionSpy(CarrouselActivity.this, "Click on image", "");
                            try {
                                JSONObject stepInfo = (JSONObject) totalSteps.get(position);
                                // The cast requires step_image_id to be stored as a JSON integer;
                                // getImageID turns it into a drawable resource.
                                int imageIdResource = (Integer) stepInfo.get("step_image_id");

                                Dialog mDialog = buildDialogImageView(getImageID(CarrouselActivity.this, imageIdResource), mTextDescription.getText().toString());
                                mDialog.show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onSwipeLeft() {
                            super.onSwipeLeft();
                            try {
                                final Monument m = getMonument(position, totalSteps);
                                if (m != null) {
                                    Intent intent = new Intent(CarrouselActivity.this, MonumentActivity.class);

                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("MONUMENT", m);
                                    bundle.putInt("BACKSTACK", 2);

                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    CarrouselActivity.this.finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else {
                    // Returning false lets the pager handle touches itself, and it replaces any
                    // last-page swipe listener left over from an earlier selection.
                    pager.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            return false;
                        }
                    });

                    mImgCarrousel.setOnTouchListener(new OnSwipeTouchListener(CarrouselActivity.this) {

                        @Override
                        public void onClick() {
                            super.onClick();
                            SpyUtils.saveActionSpy(CarrouselActivity.this, "Click on image", "");
                            try {
                                JSONObject stepInfo = (JSONObject) totalSteps.get(position);
                                int imageIdResource = (Integer) stepInfo.get("step_image_id");

                                Dialog mDialog = buildDialogImageView(getImageID(CarrouselActivity.this, imageIdResource), mTextDescription.getText().toString());
                                mDialog.show();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                ImageView mImgLeftCarrousel = (ImageView) view.findViewById(R.id.imgLeftCarrousel);
                ImageView mImgRightCarrousel = (ImageView) view.findViewById(R.id.imgRightCarrousel);

                // Left riched on carrousel
                mImgLeftCarrousel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        pager.setCurrentItem(pager.getCurrentItem() - 1);
                    }
                });

                // Right Riched on carrousel
                mImgRightCarrousel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // On the last page the right arrow acts like the left swipe and opens the
                        // next monument; on other pages it moves one page forward.
                        if (position == adapter.getCount() - 1) {

                            try {
                                final Monument m = getMonument(position, totalSteps);
                                if (m != null) {
                                    Intent intent = new Intent(CarrouselActivity.this, MonumentActivity.class);

                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("MONUMENT", m);
                                    bundle.putInt("BACKSTACK", 2);

                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    CarrouselActivity.this.finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {

                            pager.setCurrentItem(pager.getCurrentItem() + 1);
                        }
                    }
                });

                final LinearLayout mContainerDots = (LinearLayout) view.findViewById(R.id.lyDotsContainer);
                // A view can have only one parent, so the container is emptied and a new strip is
                // inflated for this page instead of moving the old one.
                mContainerDots.removeAllViews();

                View v = getLayoutInflater().inflate(R.layout.tab_dots, null);
                // The previous page's strip lets go of the pager before this page's takes it.
                tab.setupWithViewPager(null);
                tab = (TabLayout) v.findViewById(R.id.tabDots);
                tab.setupWithViewPager(pager, true);

                mContainerDots.addView(tab);

            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }
        };

        pager.addOnPageChangeListener(pageChangeListener);

        // sets up the first page once the pager has been laid out
        pager.post(new Runnable() {
            @Override
            public void run() {
                // ViewPager fires no onPageSelected for the page it starts on, so without this
                // call the first page would have no listeners and no dots.
                pageChangeListener.onPageSelected(FIRST_PAGE);
            }
        });

        int widthScreen = GeneralUtils.getWidthScreen(this);

        // Example: a 1080 px wide screen gives 540 − 400 = 140, so the margin is set to −140 and
        // neighbouring pages overlap by 140 px. Screens narrower than 800 px give a positive gap;
        // a 720 px screen gives a 40 px gap.
        int pageMargin = widthScreen / 2 - 400;

        pager.setPageMargin(pageMargin * -1);

        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the step's next_monument (it must be an Integer) and searches dataNav by nuid in a
     * linear scan. Returns the first match, or null when no drawer monument has that uid. A
     * missing step or field throws JSONException.
     */
    private Monument getMonument(int position, JSONArray totalSteps) throws JSONException {

        int nextMonument = (Integer) ((JSONObject) totalSteps.get(position)).get("next_monument");

        for (Monument monument : dataNav) {
            if (monument.getNuid() == nextMonument) return monument;

        }
        return null;
    }


    /**
     * Looks up the drawable named "<appName>_<id>", for example "<appName>_12" for id 12.
     * getIdentifier returns 0 for an unknown name, and that case, like any exception, falls back
     * to "<appName>_0".
     */
    public int getImageID(Context context, int id) {

        String url = getString(R.string.appName) + "_" + String.valueOf(id);

        int imageID;

        try {
            imageID = context.getResources().getIdentifier(url, "drawable", context.getPackageName());

            if (context.getResources().getIdentifier(url, "drawable", context.getPackageName()) == 0) {

                url = getString(R.string.appName) + "_0";
                imageID = context.getResources().getIdentifier(url, "drawable", context.getPackageName());
            }

        } catch (Exception e) {

            url = getString(R.string.appName) + "_0";
            imageID = context.getResources().getIdentifier(url, "drawable", context.getPackageName());
        }

        return imageID;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recounts the pages and refreshes the adapter when the activity comes back to the
        // foreground.
        PAGES = totalSteps.length();
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.right_side_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Navigates back along listUIDS from the monument that the last page points to. Example:
     * listUIDS [10, 20, 30, 40] with next monument 30 gives index 2. That opens the monument with
     * uid 20 and saves 10 as the last tour step. At index 1 the lookup at index −1 throws, and the
     * IndexOutOfBoundsException leads to the itinerary list. At index 0 the lookup at −1 throws in
     * the same way.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SpyUtils.saveActionSpy(getApplicationContext(), "Go back", "");

        if (pager.getAdapter() != null) {
            int pages = pager.getAdapter().getCount();
            int position = pages - 1;

            try {
                Monument current = getMonument(position, totalSteps);
                // A next_monument that is not among the drawer monuments gives -1, which is not in
                // listUIDS either, so it leads to the itinerary list below.
                int currentUID = current != null ? current.getNuid() : -1;
                int posMonumentToBack = listUIDS.indexOf(currentUID);

                Monument backElement = null;
                for (Monument monument : dataNav) {
                    // When several monuments share the uid, the last one in dataNav wins.
                    if (monument.getNuid() == listUIDS.get(posMonumentToBack - 1)) {
                        backElement = monument;
                    }
                }

                if (backElement != null) {
                    Intent intent = new Intent(this, MonumentActivity.class);
                    intent.putExtra("bottom_position", 9999);
                    intent.putExtra("MONUMENT", backElement);

                    prefManager.setLastTourStep(listUIDS.get(posMonumentToBack - 2).intValue());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, ItineraryActivity.class);
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Intent intent = new Intent(this, ItineraryActivity.class);
                startActivity(intent);
            } catch (IndexOutOfBoundsException ne) {
                Intent intent = new Intent(this, ItineraryActivity.class);
                startActivity(intent);
            }
        }
        // The activity ends after every branch, whether or not a new screen was started.
        finish();
    }


    private int getNextStep() {
        return 1;
    }

    /**
     * Parses "<appName>_itineraries_<language>.json" with Gson. An I/O failure is printed and
     * leaves the empty list.
     */
    private ArrayList<GsonItinerary> loadItineraries() {
        Gson gson = new Gson();
        ArrayList<GsonItinerary> list = new ArrayList<>();
        PrefManager prefManager = new PrefManager(getApplicationContext());

        try {
            Type listType = new TypeToken<ArrayList<GsonItinerary>>() {
            }.getType();
            JsonReader reader = new JsonReader(new InputStreamReader(getAssets().open(getString(R.string.appName) + "_itineraries_" + prefManager.getAppLanguage() + ".json"), "UTF-8"));
            list = gson.fromJson(reader, listType);
            reader.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the itinerary whose id equals the saved current tour, or null when there is none.
     */
    @Nullable
    private GsonItinerary loadCurrentItinerary() {
        PrefManager prefManager = new PrefManager(getApplicationContext());
        ArrayList<GsonItinerary> loadItineraries = loadItineraries();
        for (GsonItinerary itinerary : loadItineraries) {
            if (itinerary.getId().intValue() == prefManager.getCurrentTour()) return itinerary;
        }
        return null;
    }


    /**
     * Builds the right-side drawer: every monument from loadJson, reduced to those whose uid is a
     * key of the steps file. It highlights the saved last tour step and reports clicks back to
     * clickInItem.
     */
    void initNavigationView() {


        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        RecyclerView recycler = (RecyclerView) findViewById(R.id.recyclerNav);
        dataNav = new ArrayList<>();
        List<Monument> dataFiltered = new ArrayList<>();

        // This toggle's own override also opens and closes the right drawer for btnMyMenu; the
        // activity's onOptionsItemSelected does the same and records the action.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                if (item != null && item.getItemId() == R.id.btnMyMenu) {
                    if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                        drawer.closeDrawer(Gravity.RIGHT);
                    } else {
                        drawer.openDrawer(Gravity.RIGHT);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        };

        drawer.addDrawerListener(toggle);
        toggle.syncState();
        lnGoBack = (LinearLayout) ((NavigationView) findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.lnGoBack);
        lnGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the itinerary list without finishing, so this carousel stays on the back
                // stack.
                Intent intent = new Intent(CarrouselActivity.this, ItineraryActivity.class);
                startActivity(intent);
            }
        });
        dataNav = loadJson();
        dataFiltered = filterMonumentByUID(dataNav, listUIDS);

        navigationAdapter = new ItineraryDrawerAdapter();
        navigationAdapter.setSelected(prefManager.getLastTourStep());
        navigationAdapter.setOnClickInItemListener(this);

        recycler.setAdapter(navigationAdapter);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        navigationAdapter.setData(dataFiltered);
    }

    /**
     * Output follows the order of uids, not of dataNav. Example: uids [30, 10] and monuments with
     * uids 10, 20 and 30 give [30, 10]. Uids with no monument are skipped, and every monument
     * sharing a uid is added.
     */
    private List<Monument> filterMonumentByUID(List<Monument> dataNav, List<Integer> uids) {
        List<Monument> filtered = new ArrayList<>();
        for (Integer element : uids) {
            for (Monument filter : dataNav) {
                if (element.equals(filter.getNuid())) {
                    filtered.add(filter);
                }
            }
        }
        return filtered;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == R.id.btnMyMenu) {
            if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
                SpyUtils.saveActionSpy(getApplicationContext(), "Close navigation itinerary", "");
            } else {
                drawer.openDrawer(Gravity.RIGHT);
                SpyUtils.saveActionSpy(getApplicationContext(), "Open navigation itinerary", "");
            }
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Empties the monument list and the adapter's items, then drops the references along with
        // the pager.
        if (dataNav != null) {
            dataNav.clear();
            dataNav = null;
        }
        if (adapter != null) {
            adapter.clearItems();
            adapter = null;
        }
        pager = null;
    }

    /**
     * Saves the picked monument's uid as the new last step, except for position 0, which saves 0
     * so the steps array under key "0" is shown. It then restarts this activity, so onCreate
     * reloads everything for that step.
     */
    @Override
    public void clickInItem(Monument m, int position) {
        if (position != 0) {
            prefManager.setLastTourStep(m.getNuid());
        } else {
            prefManager.setLastTourStep(position);
        }

        Intent intent = new Intent(this, CarrouselActivity.class);
        SpyUtils.saveActionSpy(getApplicationContext(), "Select tour step in nav " + position, "");
        startActivity(intent);
        finish();
    }

    /**
     * Reads "<appName>_obras_<language>.json", whose top-level values are monument objects keyed
     * by id. Non-object values and the key "9999" are skipped; each kept value is parsed by Gson
     * and gets its image through setImage. A JSONException returns the monuments parsed so far.
     */
    private List<Monument> loadJson() {

        List<Monument> monuments = new ArrayList<>();

        try {

            JSONObject monuments_list;
            PrefManager prefManager = new PrefManager(this);

            // checks the location permission; both branches load the same file
            if (ActivityCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                monuments_list = new JSONObject(GeneralUtils.loadJSONFromAsset(this, getString(R.string.appName) + "_obras_" + prefManager.getAppLanguage() + ".json"));

            } else {

                monuments_list = new JSONObject(GeneralUtils.loadJSONFromAsset(this, getString(R.string.appName) + "_obras_" + prefManager.getAppLanguage() + ".json"));
            }

            Iterator<?> keys = monuments_list.keys();

            while (keys.hasNext()) {

                String key = (String) keys.next();

                if ((monuments_list.get(key) instanceof JSONObject)) {

                    // this reads each of the elements inside the json into a java object
                    if (!key.equals("9999")) {
                        String monument_json = monuments_list.getString(key);
                        Monument monument = new Gson().fromJson(monument_json, Monument.class);
                        monument.setImage(this);
                        monuments.add(monument);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return monuments;
    }


    /**
     * Full-screen translucent dialog showing the step image's resource and the page's description
     * text; its close button dismisses it.
     */
    private Dialog buildDialogImageView(int mImageCarrousel, String description) {
        Dialog mDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mDialog.setContentView(R.layout.custom_imageview);
        ImageView v = (ImageView) mDialog.findViewById(R.id.imgShowImage);
        TextView txtDescription = (TextView) mDialog.findViewById(R.id.txtDescription);
        v.setImageResource(mImageCarrousel);
        txtDescription.setText(description);


        setupDialogControls(mDialog);

        return mDialog;
    }

    private void setupDialogControls(final Dialog dialog) {

        Button btnClose = (Button) dialog.findViewById(R.id.btnClose);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
