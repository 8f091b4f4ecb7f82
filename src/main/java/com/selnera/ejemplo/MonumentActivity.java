/*
 * Shows one monument chosen by the caller: a header picture, a tabbed pager of information, videos
 * and map, and an audio guide that plays a downloaded mp3, streams a remote file or reads the text
 * aloud with text-to-speech. onCreate reads the monument from the intent, lets initMonument set
 * PAGES, mwithFilms and mwithMap, and only then builds the pager adapter and tab icons, which both
 * read those fields. A tap on play goes through clickOnPlayPause, which sets FILENAME, mProcessed
 * and mInitializeMedia, and then into initializeMediaPlayer or playMediaPlayer, while a 300 ms
 * timer copies the player position into the seek bar. In-app billing unlocks a purchased audio
 * guide and starts a download, rewarded-ad callbacks change a video credit, and local location
 * broadcasts are passed on to the map page. destroyMediaItems releases the player, the speech
 * engine and the timer on Back, on continuing a tour and in onDestroy.
 */
package com.selnera.ejemplo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.squareup.picasso.Picasso;
import com.selnera.ejemplo.BillingUtils.IabHelper;
import com.selnera.ejemplo.BillingUtils.IabResult;
import com.selnera.ejemplo.BillingUtils.Purchase;
import com.selnera.ejemplo.Utils.DownloadContentUtils;
import com.selnera.ejemplo.Utils.FirebaseUtils;
import com.selnera.ejemplo.Utils.GeneralUtils;
import com.selnera.ejemplo.Utils.SmartFragmentStatePagerAdapter;
import com.selnera.ejemplo.Utils.SpyUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the listener for rewarded video ads, for the camera tap in the photo fragment, for
 * video taps in the YouTube fragment and for the end of an audio guide download.
 */
public class MonumentActivity extends AppCompatActivity implements RewardedVideoAdListener, MonumentTakePhotoFragment.OnClickInCameraImage,
        MonumentYoutubeFragment.onClickinYoutubeVideo, DownloadContentUtils.OnCompletionDownloadListener {

    /**
     * Pager indexes shared by the tab listener, setupTabLayout, the location receiver and
     * SectionPageAdapter.getItem; index 0 is always the information page.
     */
    private final int SECOND_PAGE = 1;
    private final int THIRD_PAGE = 2;
    private final int FOURTH_PAGE = 3;
    /**
     * Values of mScrollState, written by the app bar offset listener and read by
     * onCreateOptionsMenu; until the first offset change the field holds 0, which matches neither
     * state.
     */
    private final int STATE_TOP = 1;
    private final int STATE_SCROLLING = 2;
    public static final String ARG_TAKE_PHOTO = "take_photo";
    public static final String TAB_POSITION = "tab_position";
    public static final String ARG_MONUMENT = "monument";
    private ImageView mPicture;
    /**
     * File path of a local picture taken from the PATH extra; when it is null the monument's
     * drawable resource is shown instead.
     */
    private static String PATH;
    private MediaPlayer mMediaPlayer;
    private TextToSpeech textToSpeech;
    /**
     * Set by clickOnPlayPause and by the chooser dialog when FILENAME points at an mp3 to play, so
     * playback goes through the MediaPlayer rather than through spoken text.
     */
    private boolean mProcessed; // If we have processed tts then true
    private Monument mMonument;
    private Toolbar toolbar;
    /**
     * Hidden by default and shown only when the monument's nuid is in the itinerary of the current
     * tour.
     */
    Button mButtonContinueItinerary;
    private BroadcastReceiverActivity mBroadcastReceiver;
    /**
     * Last position received from the send_location broadcast; map fragments created later by the
     * adapter start from it.
     */
    private Location lastLocation;
    private LinearLayout mInformationLayout;
    /**
     * Handshake with currentSeekControlProgress: releasing the seek bar stores the position and
     * sets this flag, and the next progress change seeks the player once and clears it.
     */
    private boolean fromUser;
    public int currentSeekControlProgress;
    private int mScrollState;
    /**
     * Kept so the app bar listener can rebuild the menu and configureMediaButtons can swap the
     * play and pause icon outside the framework's menu callbacks.
     */
    private Menu mOptionsMenu;
    /**
     * True once a data source has been given to the player, so later taps only restart it; reset
     * to false when setup fails or when a purchased guide triggers a download instead of playing.
     */
    private boolean mInitializeMedia;
    private boolean mNeedtoPlay;

    private TabLayout mTabLayout;
    private ViewPager mViewpager;
    private boolean mwithFilms;
    private boolean mwithMap;
    private boolean mwithTips;
    private boolean mwithFilmsFlag;
    /**
     * Number of pager pages: 1 for information, plus 1 when the monument has videos, plus 1 when
     * it has GPS and showMap is true, giving 1 to 3.
     */
    private int PAGES;
    private ImageView btnPlayPause;
    private SeekBar seekControl;
    private ProgressDialog mProgressDialog;
    /**
     * Read from the BACKSTACK extra; the value 2 makes Back open the carousel.
     */
    private int backStack;
    /**
     * Whether the menu has already been inflated for the top scroll state, so each change between
     * top and scrolling touches the menu only once.
     */
    private boolean inTopState;
    /**
     * Created in setUpInAppBilling; used by onActivityResult and by the purchase button in
     * askToBuyAudio.
     */
    private IabHelper mHelper;
    /**
     * Pager adapter; the location receiver asks it for the map fragment and onDestroy clears its
     * items.
     */
    private SectionPageAdapter spa;
    private RewardedVideoAd mRewardedVideoAd;
    private static final String TAG_BILLING = "TAG_BILLING";
    PrefManager prefManager;
    /**
     * Request code for the camera flow started by clickInCamera; its result goes through
     * onActivityResult.
     */
    private static final int requestCuriousPhoto = 1;
    private InterstitialAd mInterstitialAd;
    /**
     * Completes a purchase launched from askToBuyAudio. A failed result does nothing. A successful
     * purchase of robot_audioguide records the purchase, selects the local voice and starts
     * downloading the audio files; any other SKU is ignored.
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        public void onIabPurchaseFinished(IabResult result, Purchase info) {

            if (result.isFailure()) {
                return;
            } else if (info.getSku().equals("robot_audioguide")) {
                prefManager.setAudioGuidePurchase(true);
                prefManager.setAudioguideLocalVoice(true);
                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");

                initDownloadFiles();
            }
        }
    };
    private int synthesizeStatus;
    /**
     * Drives the seek bar refresh; destroyMediaItems removes the pending callback and sets the
     * field to null, which ends the loop for good.
     */
    private Handler mHandler = new Handler();
    private Runnable runnableOnUi;
    /**
     * Becomes true once the chooser dialog is confirmed, so clickOnPlayPause does not open the
     * chooser again while this activity lives.
     */
    private boolean firstTimeAudioGuideDialog;
    private int mStatus = 0;
    /**
     * Both values are path suffixes that begin with a separator. They are appended either to the
     * local audioguide folder or to the remote host path. For nuid 42 the mp3 suffix is /42.mp3,
     * giving filesDir/audioguide/42.mp3 on the device.
     */
    private final String DEFAULT_FILENAME_SPEECH = "/wpta_tts2.wav";
    private String FILENAME = DEFAULT_FILENAME_SPEECH;

    /**
     * The map page is added only when this is true and the monument has GPS data.
     */
    private boolean showMap = true;

    /**
     * Reads the monument list asset for the app language, for example <appName>_obras_en.json for
     * en. Each value is parsed into a Monument with Gson, and the nuid of every monument that is
     * not blocked is collected as a string. It then hands the ids and the audioguide folder under
     * getFilesDir to DownloadContentUtils and shows a spinner, which completionDownloadListener
     * dismisses. A bad entry is skipped, and if the whole asset fails to parse the id list stays
     * empty but the download call and the spinner still happen.
     */
    private void initDownloadFiles() {
        List<String> idsMonument = new ArrayList<String>();
        try {
            JSONObject monuments_list = new JSONObject(GeneralUtils.loadJSONFromAsset(getApplicationContext(), getString(R.string.appName) + "_obras_" + prefManager.getAppLanguage() + ".json"));
            Iterator<?> keys = monuments_list.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                try {
                    String monument_json = monuments_list.getString(key);
                    Monument monument = new Gson().fromJson(monument_json, Monument.class);
                    if (!monument.isBlocked()) {
                        idsMonument.add(String.valueOf(monument.getNuid()));
                    }
                } catch (JSONException e) {
                    // Something went wrong!
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            // Something went wrong!
            e.printStackTrace();
        }

        DownloadContentUtils.downloadDirectoryAudioGuide(this, getFilesDir().getAbsolutePath() + File.separator + "audioguide", idsMonument);

        idsMonument.clear();
        // Replaces the dialog made in setupControls; completionDownloadListener and
        // playMediaPlayer dismiss whichever dialog the field holds at that time.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setProgressStyle(mProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle(R.string.please_wait);
        mProgressDialog.show();
    }

    /**
     * The billing helper sees every result first; only results it reports as not handled go on to
     * the default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (!mHelper.handleActivityResult(requestCode,
                resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The order matters: window features must be requested before setContentView, the views must
     * be found before setupControls attaches listeners to them, and PAGES and the page flags must
     * be reset before initMonument counts pages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAnimationSettings();
        setContentView(R.layout.activity_monument);
        mViewpager = (ViewPager) findViewById(R.id.viewpagerMonument);
        mTabLayout = (TabLayout) findViewById(R.id.tablayoutMonument);
        seekControl = (SeekBar) findViewById(R.id.skTime);
        btnPlayPause = (ImageView) findViewById(R.id.btnPlayPause);
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);

        // Links the tabs to the pager before any adapter exists; the tabs are filled in when
        // setupViewPager sets the adapter, which setupTabLayout then decorates.
        mTabLayout.setupWithViewPager(mViewpager);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        // This activity gets the rewarded video callbacks, which change the stored video credit.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);

        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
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

        PAGES = 1; // First page by default


        mwithMap = false;
        mwithFilms = false;
        mwithTips = false;
        mwithFilmsFlag = false;
        inTopState = false;
        firstTimeAudioGuideDialog = false;
        // initMediaVariables sets the playback flags, and setupControls creates the MediaPlayer
        // and wires the play button and seek bar. Their listeners use prefManager only when
        // tapped, after it is created two lines below.
        initMediaVariables();
        setupControls();
        setUpInAppBilling();
        prefManager = new PrefManager(this);
        if (prefManager.hasLanguageAsked()) {
            GeneralUtils.setLocale(getApplicationContext(), prefManager.getAppLanguage());
        }
        mPicture = (ImageView) findViewById(R.id.imgMonument);

        // Receives local send_location broadcasts for the map page; unregistered in onDestroy.
        mBroadcastReceiver = new BroadcastReceiverActivity();
        IntentFilter intentFilter = new IntentFilter("send_location");
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);

        mButtonContinueItinerary = (Button) findViewById(R.id.button_monumentinfo_explore);
        mButtonContinueItinerary.setVisibility(View.GONE);
        mButtonContinueItinerary.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                continueStep(v);

            }
        });
        initToolbar();

        // Tab 1 always expands the app bar. With 3 pages and a map, tab 2 is the map, so it
        // collapses the bar and warns when there is no connected network. With 2 pages the map is
        // tab 1, so the first branch runs and connectivity is not checked. Any other tab expands
        // the bar.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Restores the white background of a tab's custom view; tabs without a custom view
                // are left alone.
                setSelectedTabColor(tab.getPosition(), getResources().getColor(R.color.white));
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                SpyUtils.saveActionSpy(getApplicationContext(), "Select tab " + tab.getPosition(), "");
                if (tab.getPosition() == SECOND_PAGE) {
                    AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
                    appBarLayout.setExpanded(true);
                } else if (PAGES == 3 && mwithMap) {
                    if (tab.getPosition() == THIRD_PAGE) {
                        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
                        appBarLayout.setExpanded(false);
                        // A missing ConnectivityManager shows nothing; no active network, or one
                        // that is not connected, shows the internet dialog.
                        ConnectivityManager cm =
                                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (cm != null) {
                            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                            if (networkInfo == null) {
                                buildInternetNeededDialog();
                            } else {
                                if (!networkInfo.isConnected()) {
                                    buildInternetNeededDialog();
                                }
                            }
                        }
                    }
                } else if (PAGES == 4) {
                    if (tab.getPosition() == FOURTH_PAGE) {
                        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
                        appBarLayout.setExpanded(false);
                        ConnectivityManager cm =
                                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (cm != null) {
                            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                            if (networkInfo == null) {
                                buildInternetNeededDialog();
                            } else {
                                if (!networkInfo.isConnected()) {
                                    buildInternetNeededDialog();
                                }
                            }
                        }
                    }
                } else {
                    AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
                    appBarLayout.setExpanded(true);
                }
            }
        });
        // The intent must carry extras, because getExtras is dereferenced at once; later steps
        // read mMonument without a check, so the MONUMENT extra is required in practice.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle.getSerializable("MONUMENT") != null) {
            mMonument = (Monument) bundle.getSerializable("MONUMENT");
            // A current tour of -1 means none is active. Otherwise the continue button is shown
            // only if this monument's nuid is among the itinerary's uids.
            if (prefManager.getCurrentTour() != -1) {
                GsonItinerary itinerary = loadCurrentGsonItinerary();
                if (itinerary != null) {
                    List<Integer> monumentsIds = itinerary.getUids();
                    if (monumentsIds != null) {
                        boolean findIt = false;
                        for (int id : monumentsIds) {
                            if (mMonument.getNuid() == id) {
                                findIt = true;
                                break;
                            }
                        }
                        if (findIt) {
                            mButtonContinueItinerary.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            initMonument();
        }
        // An Integer extra passes the Serializable check, and getInt then reads it as an int.
        if (bundle.getSerializable("BACKSTACK") != null) {
            backStack = bundle.getInt("BACKSTACK");
            Log.d("BACK", String.valueOf(backStack));
        }

        // With a PATH extra the picture comes from that file. Otherwise the drawable is decoded
        // once only to learn its pixel size, and Picasso loads the same resource center-cropped to
        // that size.
        PATH = getIntent().getExtras().getString("PATH");
        if (PATH != null) {
            initPicture();
        } else {
            Bitmap image = BitmapFactory.decodeResource(getResources(), mMonument.getImage());
            Picasso.with(getApplicationContext()).load(mMonument.getImage())
                    .centerCrop()
                    .resize(image.getWidth(), image.getHeight())
                    .into(mPicture);
        }
        // Records the monument as opened and logs the action before the media parts are set up.
        prefManager.setMonumentsOpen(String.valueOf(mMonument.getNuid()));
        SpyUtils.saveActionSpy(getApplicationContext(), "Open Monument " + String.valueOf(mMonument.getNuid()), "");
        configureMediaScrolling();
        // Creates the speech engine that clickOnPlayPause uses for the spoken audio guide.
        setupLiveSpeech();
        // Every 300 ms copies the player position in milliseconds into the seek bar, whose maximum
        // initializeMediaPlayer sets to the duration in milliseconds, then posts itself again on
        // mHandler; with no player it only reposts.
        runnableOnUi = new Runnable() {
            @Override
            public void run() {
                int mCurrentPosition;
                if (mMediaPlayer != null) {
                    mCurrentPosition = mMediaPlayer.getCurrentPosition(); // In millisecond
                    seekControl.setProgress(mCurrentPosition);
                }

                mHandler.postDelayed(runnableOnUi, 300);
            }
        };
        // onCreate already runs on the UI thread, so the first refresh happens at once and later
        // ones follow from postDelayed.
        runOnUiThread(runnableOnUi);
    }

    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                new AdRequest.Builder().build());
    }

    /**
     * The adapter takes a snapshot of PAGES as its page count, so PAGES, mwithFilms and mwithMap
     * must be final before this call; initMonument keeps that order.
     */
    private void setupViewPager(LinkedHashMap<String, List<String>> contentinfo) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        spa = new SectionPageAdapter(fragmentManager, mMonument.getName(), contentinfo, mMonument.getYoutube(), mMonument.getNuid(), PAGES);
        mViewpager.setAdapter(spa);
    }

    /**
     * An optional TAB_POSITION extra chooses the opening page, and -1 keeps page 0. Custom icon
     * views are set only when the tab count equals PAGES, meaning the tabs were built from the
     * adapter: tab 0 gets the info icon and the other tabs get the video or map icon at the
     * indexes getItem uses for those pages.
     */
    private void setupTabLayout() {
        if (mTabLayout != null) {
            Intent intent = getIntent();
            int position = intent.getExtras().getInt(TAB_POSITION, -1);
            if (position != -1) {
                mViewpager.setCurrentItem(position);
            }
            if (mTabLayout.getTabCount() == PAGES) {
                ((ImageView) getLayoutInflater().inflate(R.layout.tab_monument, null)
                        .findViewById(R.id.icon)).setImageResource(R.drawable.ic_tab_takeselfie);
                View tabInfo = getLayoutInflater().inflate(R.layout.tab_monument, null);
                ((ImageView) tabInfo.findViewById(R.id.icon)).setImageResource(R.drawable.ic_tab_info);
                View tabMap = getLayoutInflater().inflate(R.layout.tab_monument, null);
                ((ImageView) tabMap.findViewById(R.id.icon)).setImageResource(R.drawable.ic_maps);
                View tabVideo = getLayoutInflater().inflate(R.layout.tab_monument, null);
                ((ImageView) tabVideo.findViewById(R.id.icon)).setImageResource(R.drawable.ic_tab_video);
                ((ImageView) getLayoutInflater().inflate(R.layout.tab_monument, null)
                        .findViewById(R.id.icon)).setImageResource(R.drawable.ic_cash);
                TabLayout.Tab tab = mTabLayout.getTabAt(0);
                tab.setCustomView(tabInfo);
                // With two pages, tab 1 is whichever of video or map exists. Opening on the video
                // page is intended only when videos exist and the intent gives no tab position.
                if (PAGES == 2) {
                    if (mwithFilms) {
                        tab = mTabLayout.getTabAt(SECOND_PAGE);

                        tab.setCustomView(tabVideo);
                        if (position == -1) mViewpager.setCurrentItem(SECOND_PAGE);
                    }
                    if (mwithMap) {
                        tab = mTabLayout.getTabAt(SECOND_PAGE);
                        tab.setCustomView(tabMap);
                    }
                }

                // Three pages happen only when both videos and a map exist, so the video icon goes
                // on tab 1 and the map icon on tab 2, which matches the adapter.
                if (PAGES == 3) {
                    if (mwithFilms) {
                        tab = mTabLayout.getTabAt(SECOND_PAGE);
                        tab.setCustomView(tabVideo);
                        if (position == -1) mViewpager.setCurrentItem(SECOND_PAGE);
                    }
                    if (mwithMap) {
                        tab = mTabLayout.getTabAt(THIRD_PAGE);
                        tab.setCustomView(tabMap);

                    }
                }

            }

        }
    }

    /**
     * The tab at the position must exist; a tab without a custom view is skipped.
     */
    private void setSelectedTabColor(int position, int color) {
        if (mTabLayout != null) {
            View v = mTabLayout.getTabAt(position).getCustomView();
            if (v != null) {
                LinearLayout lnBody = (LinearLayout) v.findViewById(R.id.lnBody);
                lnBody.setBackgroundColor(color);
            }
        }
    }

    /**
     * Applies the saved language again each time the screen returns, but only if the user was
     * already asked for a language.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (prefManager.hasLanguageAsked()) {
            GeneralUtils.setLocale(getApplicationContext(), prefManager.getAppLanguage());
        }
    }


    /**
     * Runs only on Lollipop and later, and must come before setContentView, because window
     * features cannot be requested once content is set.
     */
    private void initAnimationSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
            getWindow().setAllowEnterTransitionOverlap(true);
            getWindow().setAllowReturnTransitionOverlap(true);

            getWindow().setSharedElementEnterTransition(TransitionInflater.from(this).inflateTransition(R.transition.shared_element_transition));
        }
    }

    /**
     * Removes attribute groups whose first text is empty, then counts pages. A monument with two
     * videos and GPS gets PAGES 3 (info, videos, map); with GPS only it gets 2 (info, map); with
     * neither it gets 1. getYoutube must not return null, since its size is read directly.
     */
    private void initMonument() {
        LinkedHashMap<String, List<String>> contentInfo = mMonument.getGroupedAttributesHashMap(this);
        List<YoutubeThumb> video = mMonument.getYoutube();
        cleanEmptyFields(contentInfo);
        if (video.size() > 0) {
            PAGES++;
            mwithFilms = true;
        }
        if (mMonument.getGps() != null) {
            if (showMap) {
                PAGES++;
                mwithMap = true;
            }
        }

        setupViewPager(contentInfo);
        setupTabLayout();
    }

    /**
     * A missing file leaves the image view as it is.
     */
    private void initPicture() {
        File imgFile;
        imgFile = new File(PATH);

        if (imgFile.exists()) {
            Picasso.with(getApplicationContext())
                    .load(imgFile)
                    .into(mPicture);
        }

    }

    /**
     * The up arrow appears as android.R.id.home, which onOptionsItemSelected sends to
     * onBackPressed; the title is left blank.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("");
            }
        }
    }


    /**
     * The media item in the toolbar behaves like the round play button: it reveals the seek bar
     * and toggles playback.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        final int id = item.getItemId();

        switch (id) {
            case R.id.action_control:
                seekControl.setVisibility(View.VISIBLE);
                clickOnPlayPause();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, and the rest still runs afterwards. A
        // position of 9999, or BACKSTACK 2, means the screen was opened from the carousel. Any
        // other value except -1 means MainActivity, opened at that bottom position.
        super.onBackPressed();
        destroyMediaItems();
        SpyUtils.saveActionSpy(getApplicationContext(), "Go back", "");
        // Example: bottom_position 2 reopens MainActivity on tab 2 with CLEAR_TOP; 9999 opens the
        // carousel; with -1 and BACKSTACK 2 the carousel opens as well. A value other than -1 or
        // 9999 together with BACKSTACK 2 starts both activities.
        int positionValue = getIntent().getIntExtra("bottom_position", -1);
        if (positionValue != -1 && positionValue != 9999) {
            Intent backIntent = new Intent(this, MainActivity.class);
            backIntent.putExtra("bottom_position", positionValue);
            backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(backIntent);

        }
        if (positionValue == 9999 || backStack == 2) {
            Intent backIntent = new Intent(this, CarrouselActivity.class);
            startActivity(backIntent);
        }
    }

    /**
     * Same as pressing Back.
     */
    public void timeToExplore(View view) {
        onBackPressed();
    }

    /**
     * Releases media, lowers the stored video credit by one, saves this monument's nuid as the
     * last tour step, then replaces this screen with the carousel.
     */
    public void continueStep(View view) {

        destroyMediaItems();
        prefManager.setVideoCredit(prefManager.getVideoCredit() - 1);
        SpyUtils.saveActionSpy(getApplicationContext(), "Continue step", "");
        prefManager.setLastTourStep(mMonument.getNuid());
        Intent mIntent = new Intent(getApplicationContext(), CarrouselActivity.class);
        startActivity(mIntent);
        finish();
    }

    /**
     * Opens MainActivity in photo mode with this monument; the result comes back with request code
     * requestCuriousPhoto.
     */
    @Override
    public void clickInCamera() {
        SpyUtils.saveActionSpy(getApplicationContext(), "Click on camera curious picture", "");
        Intent mIntent = new Intent(this, MainActivity.class);
        mIntent.putExtra(ARG_TAKE_PHOTO, 0);
        mIntent.putExtra(ARG_MONUMENT, mMonument);
        startActivityForResult(mIntent, requestCuriousPhoto);
    }

    /**
     * Pauses a playing audio guide first. playMediaPlayer with status 1 starts and then pauses the
     * player and does not mark the monument as listened. It then logs the video title and opens it
     * in YoutubeActivity.
     */
    @Override
    public void clickInYoutubeVideo(YoutubeThumb item) {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                playMediaPlayer(1);
                configureMediaButtons(1);
            }
        }

        Intent youtubeIntent = new Intent(this, YoutubeActivity.class);
        youtubeIntent.putExtra("videoContent", item);
        Bundle bundle = new Bundle();
        GeneralUtils.addUserInfo(this, bundle);
        bundle.putString("title", item.getTitle());
        FirebaseUtils.logEventAnalytics(this, "click_in_youtube_video", bundle);
        SpyUtils.saveActionSpy(getApplicationContext(), "Click on youtube video " + item.getTitle(), "");
        startActivity(youtubeIntent);
    }

    /**
     * The key comes from a string resource. Setup finishes asynchronously, and a failure is only
     * logged, so the activity keeps working without billing.
     */
    private void setUpInAppBilling() {
        String base64EncodedPublicKey = getString(R.string.arg_bill);
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {

                if (!result.isSuccess()) {
                    Log.d(TAG_BILLING, "In-app Billing setup failed: " +
                            result);
                }
            }
        });
    }

    private List<String> loadJsonIds() {
        List<String> listIds = new ArrayList<String>();
        try {
            PrefManager prefManager = new PrefManager(this);
            JSONObject monuments_list;
            if (ActivityCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                monuments_list = new JSONObject(GeneralUtils.loadJSONFromAsset(this, getString(R.string.appName) + "_obras_" + prefManager.getAppLanguage() + ".json"));
            } else {
                monuments_list = new JSONObject(GeneralUtils.loadJSONFromAsset(this, getString(R.string.appName) + "_obras_" + prefManager.getAppLanguage() + ".json"));

            }
            Iterator<?> keys = monuments_list.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (monuments_list.get(key) instanceof JSONObject) {
                    if (!key.equals("9999")) {
                        String monument_json = monuments_list.getString(key);
                        Monument monument = new Gson().fromJson(monument_json, Monument.class);
                        listIds.add(String.valueOf(monument.getNuid()));
                    }
                }
            }
        } catch (JSONException e) {
            // Something went wrong!
            e.printStackTrace();
        }
        return listIds;
    }

    /**
     * Closes the spinner shown by initDownloadFiles once DownloadContentUtils reports that it is
     * done.
     */
    @Override
    public void completionDownloadListener() {
        mProgressDialog.dismiss();
    }



    private GsonTicket readTicketFromMonument(long nuid) {
        Gson gson = new Gson();
        ArrayList<GsonTicket> gsonArrayList = new ArrayList<>();
        PrefManager pref = new PrefManager(getApplicationContext());
        try {
            Type listType = new TypeToken<ArrayList<GsonTicket>>() {
            }.getType();
            JsonReader reader = new JsonReader(new InputStreamReader(getAssets().open(getString(R.string.appName) + "_tickets_" + pref.getAppLanguage() + ".json"), "UTF-8"));
            gsonArrayList = gson.fromJson(reader, listType);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        /* Now we go through all the items and get the ticket of the monument */
        for (GsonTicket ticket : gsonArrayList) {
            if (ticket.getNuid() == nuid) {
                return ticket;
            }
        }
        return null;
    }

    /**
     * Removes entries whose first string is empty; removing through the iterator avoids a
     * ConcurrentModificationException during the loop. Example: {Hours: [""], History:
     * ["Built..."]} keeps only History. Each list must hold at least one string, since only index
     * 0 is tested.
     */
    private void cleanEmptyFields(LinkedHashMap<String, List<String>> listHashMap) {
        Iterator<Map.Entry<String, List<String>>> it = listHashMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String,List<String>> pair = it.next();
            if (pair.getValue().get(0).isEmpty()) {
                it.remove();
            }
        }
    }

    private void cleanEmptyFields(List<String> list) {
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            String text = it.next();
            if (text.isEmpty()) {
                it.remove();
            }
        }
    }

    /**
     * Reads the itinerary list asset for the app language and returns the one whose id equals the
     * current tour, or null when none matches. An IO failure leaves the list empty, which also
     * gives null.
     */
    private GsonItinerary loadCurrentGsonItinerary() {
        Gson gson = new Gson();
        ArrayList<GsonItinerary> gsonArrayList = new ArrayList<GsonItinerary>();
        PrefManager pref = new PrefManager(getApplicationContext());
        try {
            Type listType = new TypeToken<ArrayList<GsonItinerary>>() {
            }.getType();

            JsonReader reader = new JsonReader(new InputStreamReader(getAssets().open(getString(R.string.appName) + "_itineraries_" + pref.getAppLanguage() + ".json"), "UTF-8"));
            gsonArrayList = gson.fromJson(reader, listType);
            reader.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        /* Now we go through all the items and get the current itinerary */
        for (GsonItinerary itinerary : gsonArrayList) {
            if (itinerary.getId() == pref.getCurrentTour()) {
                return itinerary;
            }
        }
        return null;
    }

    /**
     * Unregisters the location receiver and releases media; after Back has already released them,
     * destroyMediaItems finds null fields and does nothing more.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        spa.clearItems();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        destroyMediaItems();
    }


    /**
     * The OK button has no listener, so tapping it only closes the dialog.
     */
    private void buildInternetNeededDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(getString(R.string.internet_required));
        dialog.setPositiveButton(R.string.upload_ok, null);
        dialog.show();
    }

    /**
     * An offset of 0 means fully expanded, so the state becomes STATE_TOP; a partial offset makes
     * it STATE_SCROLLING. Full collapse leaves the state as it was. Example: with a scroll range
     * of 300, an offset of -120 means scrolling and -300 changes nothing. The kept menu is rebuilt
     * by calling onCreateOptionsMenu directly.
     */
    private void configureMediaScrolling() {
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {


                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {

                } else if (verticalOffset == 0) {
                    mScrollState = STATE_TOP;
                    if (mOptionsMenu != null) onCreateOptionsMenu(mOptionsMenu);
                } else {
                    mScrollState = STATE_SCROLLING;
                    if (mOptionsMenu != null) onCreateOptionsMenu(mOptionsMenu);
                }
            }
        });
    }

    /**
     * fromUser starts true, so the first progress change reported by the seek bar seeks the player
     * to currentSeekControlProgress, which starts at 0.
     */
    private void initMediaVariables() {
        mProcessed = false;
        fromUser = true;
        synthesizeStatus = 0;
        mNeedtoPlay = false;
        mInitializeMedia = false;

    }

    /**
     * Creates the player and a spinner dialog that playMediaPlayer dismisses. The round button
     * shows the seek bar and toggles playback, and the seek bar listener turns a finished drag
     * into one seek.
     */
    private void setupControls() {
        mProgressDialog = new ProgressDialog(this);
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.seekTo(0);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setProgressStyle(mProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle(R.string.please_wait);
        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seekControl.setVisibility(View.VISIBLE);
                clickOnPlayPause();
            }
        });
        seekControl.setProgress(0);
        seekControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            // Fires for both timer updates and touch changes; only the fromUser flag, not
            // fromTouch, decides whether to seek. Example: a drag released at 45000 ms stores that
            // value, and the next change seeks the player to 45000.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
                if (mMediaPlayer != null) {
                    if (fromUser) {
                        mMediaPlayer.seekTo(currentSeekControlProgress);
                        fromUser = false;
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                fromUser = true;
                currentSeekControlProgress = seekBar.getProgress();

            }
        });
    }

    /* Checks if external storage is available to at least read */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    private void setupSpeech() {
        TextToSpeech.OnInitListener listener = new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(final int status) {
                if (status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(new Locale(getString(R.string.language_code)));
                    mStatus = 0;

                    HashMap<String, String> myHashRender = new HashMap<String, String>();
                    String utteranceID = "wpta";
                    myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceID);

                    File mydir = new File(getFilesDir() + File.separator + "audioguide");

                    /* We make sure we create the directory only if it does not exist yet */
                    if (!mydir.exists()) {
                        mydir.mkdirs();
                    }
                    String fileName = getFilesDir() + File.separator + "audioguide" + FILENAME;
                    if (mMonument.getAudiotext().isEmpty()) {
                        synthesizeStatus = textToSpeech.synthesizeToFile(mMonument.getDescription(), myHashRender, fileName);
                    } else {
                        synthesizeStatus = textToSpeech.synthesizeToFile(mMonument.getAudiotext(), myHashRender, fileName);
                    }
                    if (synthesizeStatus != TextToSpeech.SUCCESS) {
                        Log.e("TTS ERROR", "Error writing file");
                    }
                }
            }
        };

        textToSpeech = new TextToSpeech(getApplicationContext(), listener);
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {

            }

            @Override
            public void onDone(final String utteranceId) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(utteranceId.equals("wpta")){
                            mProcessed = true;
                            if (mNeedtoPlay) {
                                initializeMediaPlayer(0, false);
                            }
                        }

                    }
                }, 1000);


            }

            @Override
            public void onError(String utteranceId) {

            }
        });
    }

    /**
     * Creates the speech engine on the application context and sets its language from
     * R.string.language_code once it starts without error. The progress callbacks do nothing;
     * clickOnPlayPause checks isSpeaking instead.
     */
    private void setupLiveSpeech() {
        TextToSpeech.OnInitListener listener = new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(final int status) {
                if (status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(new Locale(getString(R.string.language_code)));
                }
            }
        };

        textToSpeech = new TextToSpeech(getApplicationContext(), listener);
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {

            }

            @Override
            public void onDone(final String utteranceId) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });


            }

            @Override
            public void onError(String utteranceId) {

            }
        });
    }

    /**
     * Status 0 means play and marks the monument as listened; status 1 starts and then pauses at
     * once, leaving the player paused. Both cases dismiss the spinner and log an audio guide
     * event.
     */
    private void playMediaPlayer(int status) {
        mProgressDialog.dismiss();
        if (status == 0) {
            prefManager.setMonumentsListen(String.valueOf(mMonument.getNuid()));
        }
        Bundle bundle = new Bundle();
        GeneralUtils.addUserInfo(this, bundle);
        bundle.putString("nuid", String.valueOf(mMonument.getNuid()));
        bundle.putString("name", mMonument.getName());
        FirebaseUtils.logEventAnalytics(this, "click_in_audioguide", bundle);
        SpyUtils.saveActionSpy(getApplicationContext(), "User listening to audioguide for monument " + mMonument.getName(), "");

        mMediaPlayer.start();
        if (status == 1) {
            mMediaPlayer.pause();
        }

    }

    private void initializeMediaPlayer(final int status, boolean robot) {
        if (isExternalStorageReadable()) {
            mInitializeMedia = true;
            Uri uri;
            if (robot) {
                ConnectivityManager cm =
                        (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                    if (networkInfo == null) {
                        buildInternetNeededDialog();
                        mInitializeMedia = false;
                        return;
                    } else {
                        if (!networkInfo.isConnected()) {
                            buildInternetNeededDialog();
                            mInitializeMedia = false;
                            return;
                        }
                    }

                }

                if (prefManager.getAudioGuidePurchase() || prefManager.isPromoUnlocked()) {
                    initDownloadFiles(); // We try to download files if it has pay audioguide
                    mInitializeMedia = false;
                    return;
                } else {
                    if (prefManager.getAppLanguage().equals("zh_CN")) {
                        String fileName = getString(R.string.audioguide_host) + "audioguide/" + getString(R.string.appName) + "/zh-CN" + FILENAME;
                        uri = Uri.parse(fileName);
                    } else {
                        String fileName = getString(R.string.audioguide_host) + "audioguide/" + getString(R.string.appName) + "/" + prefManager.getAppLanguage() + FILENAME;
                        uri = Uri.parse(fileName);
                    }
                }
            } else {
                String fileName = getFilesDir().getAbsolutePath() + File.separator + "audioguide" + FILENAME;
                uri = Uri.parse("file://" + fileName);
            }
            // prepare runs synchronously, so the seek bar maximum can use the duration right away;
            // any failure in these steps goes to the catch, which resets the player.
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {

                mMediaPlayer.setDataSource(getApplicationContext(), uri);
                mMediaPlayer.prepare();
                seekControl.setMax(mMediaPlayer.getDuration());
                seekControl.setProgress(0);
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        playMediaPlayer(status);
                        configureMediaButtons(status);
                    }
                });
                // At the end of playback the icon goes back to play and the player rewinds to 0
                // and pauses, so the next tap replays from the start.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        configureMediaButtons(1);
                        mMediaPlayer.seekTo(0);
                        mMediaPlayer.pause();
                    }

                });

            } catch (Exception e) {
                e.printStackTrace();
                // The next play opens the source again.
                mMediaPlayer.reset();
                mInitializeMedia = false;
            }


        }
    }

    /**
     * Releases the player and the speech engine and stops the seek bar timer. Both are dropped
     * once released, so a second call, as onDestroy makes after Back, does nothing.
     */
    private void destroyMediaItems() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(runnableOnUi);
            mHandler = null;
        }

    }

    /**
     * Called by the framework and by the app bar listener. Entering the top state inflates the
     * menu once, after removing any existing media item to avoid a duplicate, hides the media item
     * and shows the pause icon if audio is playing. Scrolling after that shows the item again.
     * Before the first offset change neither branch runs.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mOptionsMenu = menu;
        if (mScrollState == STATE_SCROLLING) {

            if (inTopState) {
                MenuItem mediaControl = menu.findItem(R.id.action_control);
                mediaControl.setVisible(true);
                inTopState = false;
            }
        } else if (mScrollState == STATE_TOP) {


            if (!inTopState) {
                if (menu.findItem(R.id.action_control) != null) {
                    menu.removeItem(R.id.action_control);
                }

                getMenuInflater().inflate(R.menu.activity_monument_menu, menu);
                MenuItem mediaControl = menu.findItem(R.id.action_control);
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) {
                        mediaControl.setIcon(android.R.drawable.ic_media_pause);
                    }
                }
                mediaControl.setVisible(false);
                inTopState = true;
            }
        }
        return true;
    }

    /**
     * Status 0 shows the pause icon, for playing; any other value shows play. Both the menu item,
     * when present, and the round button are updated.
     */
    private void configureMediaButtons(int status) {
        if (status == 0) {
            if (mOptionsMenu != null) {
                MenuItem mediaControl = mOptionsMenu.findItem(R.id.action_control);
                if (mediaControl != null) {
                    mediaControl.setIcon(android.R.drawable.ic_media_pause);
                }
            }

            btnPlayPause.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_media_pause));
        } else {
            if (mOptionsMenu != null) {
                MenuItem mediaControl = mOptionsMenu.findItem(R.id.action_control);
                if (mediaControl != null) {
                    mediaControl.setIcon(android.R.drawable.ic_media_play);
                }
            }
            btnPlayPause.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_media_play));
        }
    }

    /**
     * The downloaded guide is filesDir/audioguide/<nuid>.mp3. When it exists and no voice
     * preference is saved, the first tap only settles the choice: it saves local voice when
     * only_pay_audio is true, or opens the chooser, and returns without playing.
     */
    private void clickOnPlayPause() {

        boolean FILE_FOUND = false;
        File file = new File(getFilesDir() + File.separator + "audioguide", mMonument.getNuid() + ".mp3");  // We first look whether the file was already downloaded
        boolean playRobot = false;
        //Checking file in main storage
        if (file.exists()) {
            FILE_FOUND = true;
        }

        if (FILE_FOUND && !(prefManager.getAudioguideLocalVoice()) && !(prefManager.getAudioguideRobotVoice()) && !firstTimeAudioGuideDialog) {
            if (getString(R.string.only_pay_audio).equals("true")) {
                prefManager.setAudioguideLocalVoice(true);
            } else {
                showChooserDialogAudio();

            }

            return;
        }
        // A saved local voice preference with the file present plays the downloaded mp3.
        if (prefManager.getAudioguideLocalVoice() && FILE_FOUND) {

            FILENAME = File.separator + mMonument.getNuid() + ".mp3";
            mProcessed = true;
        } else if (!prefManager.getAudioGuidePurchase() && ((prefManager.getMonumentsPlay().size() >= 2) || (!getString(R.string.only_pay_audio).equals("true"))) || FILE_FOUND) {
            if ((prefManager.getAudioguideRobotVoice()) || (!FILE_FOUND)) {
                FILENAME = DEFAULT_FILENAME_SPEECH;
            }
        } else {
            // Reached with no local file and either a purchase or paid-only audio with fewer than
            // two plays; the mp3 name is then streamed from the remote host through playRobot.
            FILENAME = File.separator + mMonument.getNuid() + ".mp3";
            mProcessed = true;
            playRobot = true;
        }

        if (mStatus == 0 || FILE_FOUND) {

            // A tap while the player is playing pauses it.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                playMediaPlayer(1);
                configureMediaButtons(1);
            } else {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "messageID");

                // Runs when no file is chosen. A stream about to start, or speech already running,
                // stops the speech, so a second tap acts as stop. Otherwise paid-only audio asks
                // to buy, and free audio queues the text one sentence at a time.
                if (!FILE_FOUND || !mProcessed) {
                    //File is not saved or not chosen and we will just play the robot
                    if (playRobot || textToSpeech.isSpeaking() || (!prefManager.getAudioguideRobotVoice()) && (prefManager.getAudioguideLocalVoice()) && (prefManager.getAudioguideRobotVoice()) && (!prefManager.getAudioguideLocalVoice()) && FILE_FOUND) {
                        // Stop
                        textToSpeech.stop();
                        configureMediaButtons(1);
                    } else {
                        if (getString(R.string.only_pay_audio).equals("true")) {
                            askToBuyAudio();
                            return;
                        }
                        // Speak
                        if (mMonument.getAudiotext().isEmpty()) {
                            // The text is split on periods, and each part is queued. Example:
                            // "Built in 1500. Restored later." becomes "Built in 1500" and "
                            // Restored later".
                            for (String texttemp : mMonument.getDescription().split("\\.")) {
                                textToSpeech.speak(texttemp, TextToSpeech.QUEUE_ADD, map);
                            }
                            configureMediaButtons(0);
                        } else {
                            for (String texttemp : mMonument.getAudiotext().split("\\.")) {
                                textToSpeech.speak(texttemp, TextToSpeech.QUEUE_ADD, map);
                            }
                            configureMediaButtons(0);
                        }
                    }
                }

                // The first play sets up the player for FILENAME, streaming when playRobot is
                // true; once mInitializeMedia is true later taps only resume.
                if (mProcessed) {


                    if (mInitializeMedia == false) {

                        initializeMediaPlayer(0, playRobot);
                    } else {
                        playMediaPlayer(0);
                        configureMediaButtons(0);
                    }
                } else {

                    if (!FILE_FOUND) {
                        if (isExternalStorageWritable()) {
                        }
                    }


                }
            }
        }
    }

    /**
     * Full-screen dialog built from the shared dialog layout. Its second button is hidden, the
     * purchase button starts the robot_audioguide purchase with request code 100, and the result
     * goes to mPurchaseFinishedListener. Tapping the background closes it.
     */
    private void askToBuyAudio() {
        final Dialog emailDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        emailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emailDialog.setCancelable(true);
        emailDialog.setContentView(R.layout.fragment_dialog);
        LinearLayout mLinear = (LinearLayout) emailDialog.findViewById(R.id.lnDialog);
        final Button noMore = (Button) emailDialog.findViewById(R.id.btnContinue);
        final Button more = (Button) emailDialog.findViewById(R.id.btnStartNewTour);
        final TextView textPreference = (TextView) emailDialog.findViewById(R.id.txtPreference);
        textPreference.setText(R.string.only_pay_audio_text);
        noMore.setText(R.string.only_pay_audio_no_more);
        noMore.setVisibility(View.GONE);
        more.setText(R.string.only_pay_audio_more);
        noMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailDialog.dismiss();
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mHelper != null) mHelper.flagEndAsync();
                mHelper.launchPurchaseFlow(MonumentActivity.this, "robot_audioguide", 100, mPurchaseFinishedListener, "");
                emailDialog.dismiss();
            }
        });
        mLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailDialog.dismiss();
            }
        });
        emailDialog.show();
    }

    private Locale getlocaleVoiceAppLanguage() {

        return prefManager.getAppLanguage().equals("es") ? new Locale("es", "") : (prefManager.getAppLanguage().equals("en") ? Locale.ENGLISH :
                (prefManager.getAppLanguage().equals("fr") ? Locale.FRENCH : (prefManager.getAppLanguage().equals("it") ? Locale.ITALIAN :
                        (prefManager.getAppLanguage().equals("pt") ? new Locale("pt", "") : (prefManager.getAppLanguage().equals("de") ? Locale.GERMAN : Locale.ENGLISH)))));

    }

    /**
     * One-element arrays let the anonymous listeners change values they capture. In the choice
     * list, index 1 selects the downloaded mp3 at once, and the remember box saves index 0 as
     * robot voice or index 1 as local voice.
     */
    private int showChooserDialogAudio() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        int result = 1;


        final int[] choiceOption = {-1};
        final boolean[] singleChoice = {false};
        final boolean[] cancel = {false};
        View v = getLayoutInflater().inflate(R.layout.remember_check, null);
        final CheckBox remember = (CheckBox) v.findViewById(R.id.chkRemember);

        dialog.setView(v);
        dialog.setSingleChoiceItems(R.array.chooser_audio, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                singleChoice[0] = true;
                if (i == 1) {
                    //We are going to play the local audio
                    FILENAME = File.separator + mMonument.getNuid() + ".mp3";
                    mProcessed = true;
                }
                choiceOption[0] = i;


            }
        });

        // Sets firstTimeAudioGuideDialog before acting, so a fallback call to clickOnPlayPause
        // goes past the chooser check instead of reopening this dialog.
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                firstTimeAudioGuideDialog = true;
                if (remember.isChecked()) {
                    if (choiceOption[0] == 0) {
                        prefManager.setAudioguideRobotVoice(true);
                    } else if (choiceOption[0] == 1) {
                        prefManager.setAudioguideLocalVoice(true);
                    }
                }

                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    playMediaPlayer(1);
                    configureMediaButtons(1);
                } else {
                    if (mProcessed) {
                        if (mInitializeMedia == false) {
                            initializeMediaPlayer(0, false);
                        } else {
                            playMediaPlayer(0);
                            configureMediaButtons(0);
                        }
                    } else {
                        // The robot voice, or no choice, speaks the text as a tap does.
                        clickOnPlayPause();
                    }
                    dialogInterface.dismiss();
                }

            }

        });

        dialog.setNegativeButton(R.string.history_clear_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                cancel[0] = true;
                dialogInterface.dismiss();
            }
        });
        // The listeners run only after the dialog is shown, so at this point singleChoice and
        // cancel still hold false: the dialog is shown and -1 is returned.
        if (singleChoice[0]) {

        } else {
            if (cancel[0]) {
                result = -1;
            } else {
                dialog.show();
                result = -1;
            }


        }

        return result;
    }

    /**
     * A finished rewarded video adds 3 to the stored video credit; a failed load adds 1.
     */
    @Override
    public void onRewarded(RewardItem reward) {
        prefManager.setVideoCredit(prefManager.getVideoCredit() + 3);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        prefManager.setVideoCredit(prefManager.getVideoCredit() + 1);
    }

    /**
     * A loaded ad is shown at once; if it is not ready the credit is set to exactly 1.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        } else {
            prefManager.setVideoCredit(1);
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    /**
     * Builds pages from the monument's data; the video list is copied into a new ArrayList so the
     * adapter holds its own list.
     */
    private class SectionPageAdapter extends SmartFragmentStatePagerAdapter {
        private int totalPages;
        private LinkedHashMap<String, List<String>> mContentInfo;
        private long mUid;
        private String mName;
        private ArrayList<YoutubeThumb> mVideos;


        public SectionPageAdapter(FragmentManager fm, String name, LinkedHashMap<String, List<String>> contentInfo, List<YoutubeThumb> videos, long uid, int total) {
            super(fm);
            totalPages = total;
            mContentInfo = contentInfo;
            mUid = uid;
            mName = name;
            mVideos = new ArrayList<YoutubeThumb>(videos);
        }


        /**
         * Position 0 is information, position 1 is videos when present and the map otherwise, and
         * position 2 is the map when present and videos otherwise. Example with PAGES 3: info,
         * videos, map. Any other position falls back to information.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment f;

            switch (position) {
                case 10:
                    f = MonumentTakePhotoFragment.newInstance(mUid);
                    break;
                case 0:
                    f = MonumentInfoFragment.newInstance(mName, mContentInfo);
                    break;
                case SECOND_PAGE:
                    if (mwithFilms) {
                        f = MonumentYoutubeFragment.newInstance(mVideos);
                        break;
                    } else if (mwithMap) {
                        f = MonumentMapFragment.newInstance(lastLocation, mMonument);
                        break;
                    }
                    // falls through
                case THIRD_PAGE:
                    if (mwithMap) {
                        f = MonumentMapFragment.newInstance(lastLocation, mMonument);
                        break;
                    } else if (mwithFilms){
                        f = MonumentYoutubeFragment.newInstance(mVideos);
                        break;
                    }
                    // falls through
                default:
                    f = MonumentInfoFragment.newInstance(mName, mContentInfo);
                    break;
            }

            return f;
        }

        @Override
        public int getCount() {
            return totalPages;
        }

    }

    /**
     * Stores each send_location position so a map page created later starts from it. It also
     * passes the position to a map page that already exists: at index 1 when there are 2 pages and
     * a map, and at index 2 when there are 3. Only a fragment the adapter has registered at that
     * index and that reports it is attached receives it.
     */
    private class BroadcastReceiverActivity extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("send_location")) {
                lastLocation = intent.getParcelableExtra("location");
                MonumentMapFragment map = null;
                if (PAGES==2&&mwithMap) {
                    map = (MonumentMapFragment) spa.getRegisteredFragment(SECOND_PAGE);
                }
                if (PAGES == 3) {
                    map = (MonumentMapFragment) spa.getRegisteredFragment(THIRD_PAGE);
                }

                if (map != null && map.isAttached()) {
                    map.setMyLocation(lastLocation);
                }
            }
        }
    }
}
