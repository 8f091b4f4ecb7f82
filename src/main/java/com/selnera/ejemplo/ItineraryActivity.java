/*
 * Shows the list of tour itineraries and connects it to in-app billing, audio downloads and
 * scheduled notification jobs. onCreate parses the itinerary list from a language-specific asset,
 * places an ItinerariesFragment tagged "MAIN" in the main frame and starts billing setup. When
 * setup succeeds, the inventory query fills productsSku with prices and userInventory with owned
 * SKUs, then passes the owned SKUs to that fragment. Fragments call back through
 * selectItineraryFromList and the buy methods, which either launch a purchase or download audio
 * for the monuments held in idsMonument. Purchase and download callbacks store unlock flags in
 * PrefManager and often restart the activity, so the list is rebuilt from those flags.
 */
package com.selnera.ejemplo;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.esafirm.imagepicker.model.Image;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.selnera.ejemplo.BillingUtils.IabHelper;
import com.selnera.ejemplo.BillingUtils.IabResult;
import com.selnera.ejemplo.BillingUtils.Inventory;
import com.selnera.ejemplo.BillingUtils.Purchase;
import com.selnera.ejemplo.BillingUtils.SkuDetails;
import com.selnera.ejemplo.Fragments.ChooseAudioguideFragment;
import com.selnera.ejemplo.Fragments.ChooseCivitatisTourFragment;
import com.selnera.ejemplo.Fragments.ChooseItineraryFragment;
import com.selnera.ejemplo.Fragments.ItinerariesFragment;
import com.selnera.ejemplo.Services.LocationUserService;
import com.selnera.ejemplo.Services.NotificationService;
import com.selnera.ejemplo.Utils.DownloadContentUtils;
import com.selnera.ejemplo.Utils.FirebaseUtils;
import com.selnera.ejemplo.Utils.GeneralUtils;
import com.selnera.ejemplo.Utils.SpyUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements four listener interfaces so the list fragment, the choice fragments and
 * DownloadContentUtils can call back into it. The callbacks are selectItineraryFromList,
 * backPressedInChooseItinerary, the buyNewItinerary family and completionDownloadListener. Billing
 * state lives in mHelper, userInventory and productsSku. Unlock state is persisted through
 * prefManager, and the per-SKU flags there are what survive an activity restart.
 */
public class ItineraryActivity extends BaseActivityNavigator implements ItinerariesFragment.OnSelectItineraryFromList, ChooseItineraryFragment.OnBackPressedInChooseItinerary, ChooseItineraryFragment.OnBuyNewItinerary, DownloadContentUtils.OnCompletionDownloadListener {
    //BILLING
    private static final String TAG_BILLING = "TAG_BILLING";

    /**
     * Looked up from R.id.frlMain; the fragment transactions below target that same id directly
     * instead of using this field.
     */
    private FrameLayout frmMain;
    /**
     * Rebuilt from scratch by initBottomBar on every onStart.
     */
    private AHBottomNavigation bottomNavigation;

    /**
     * Itineraries parsed from the asset in onCreate, without the id 9998 entry and, when
     * everything is unlocked, without the id 0 entry. The same list is handed to the
     * ItinerariesFragment.
     */
    private ArrayList<GsonItinerary> mList;
    /**
     * SKU strings the user owns. It starts empty in onCreate and is filled only by
     * mGotInventoryListener. In this class it is read with contains, so a SKU added twice
     * (robot_audioguide can be) behaves the same as a single entry.
     */
    private ArrayList<String> userInventory;
    /**
     * Set to true once a choice fragment has replaced the list. onBackPressed and bottom tab 0
     * read it to restart the activity instead of leaving it.
     */
    private boolean isChoosed;
    /**
     * Extra key set to true on the MainActivity intent opened from bottom tab 2.
     */
    public static final String ARG_FROM_ITINERARY = "ItineraryActivity";
    /**
     * Extra key that carries the selected bottom tab index (2, the monuments search) to
     * MainActivity.
     */
    public static final String BOTTOM_POSITION = "bottom_position";
    /**
     * Extra key under which images returned by the picker are forwarded to MainActivity.
     */
    public static final String IMAGES_PICKER = "images_picker";
    /**
     * Request code checked in onActivityResult for picker results. It differs from the 100 passed
     * to launchPurchaseFlow, so a purchase result does not enter the picker branch.
     */
    public static final int REQUEST_CODE_PICKER = 0;

    //Billing
    private IabHelper mHelper;
    /**
     * Runs after queryInventoryAsync started in setUpInAppBilling. It stores prices, then builds
     * userInventory either from the store result combined with stored flags, or from stored flags
     * alone. It then dismisses the loading dialog opened in onCreate and pushes the inventory to
     * the list fragment.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {

            // Prices are read whenever an Inventory object arrives, even on a failed result. The
            // map replaces the empty one created at setup, so choice fragments opened later see
            // the prices.
            if (inv != null) {
                productsSku = getMapSkuProducts(inv);
            }

            // Live store data is used only when the query succeeded and no promo unlock is stored.
            // For example, a failed query or an unlocked promo both go to the else branch, which
            // rebuilds ownership from PrefManager without writing any flags.
            if (!result.isFailure() && !prefManager.isPromoUnlocked()) {
                // The buy_all block must stay before the per-SKU checks. It sets every itinerary
                // and audioguide_itinerary flag, and each later check ORs in its stored flag, so
                // those checks then add itinerary_one..sixteen and audioguide_itinerary1..16 to
                // userInventory. The plain audioguide1..16 flags are not set here, so those SKUs
                // appear only when bought or stored one by one.
                if (inv.hasPurchase("buy_all") || prefManager.getAllPurchase()) {
                    userInventory.add("buy_all");
                    userInventory.add("robot_audioguide");
                    prefManager.setAllPurchase(true);
                    prefManager.setAudioGuidePurchase(true);
                    prefManager.setFirstItineraryPurchase(true);
                    prefManager.setSecondItineraryPurchase(true);
                    prefManager.setThirdItineraryPurchase(true);
                    prefManager.setFourthItineraryPurchase(true);
                    prefManager.setFifthItineraryPurchase(true);
                    prefManager.setSixthItineraryPurchase(true);
                    prefManager.setSeventhItineraryPurchase(true);
                    prefManager.setEighthItineraryPurchase(true);
                    prefManager.setNinethItineraryPurchase(true);
                    prefManager.setTenthItineraryPurchase(true);
                    prefManager.setEleventhItineraryPurchase(true);
                    prefManager.setTwelfthItineraryPurchase(true);
                    prefManager.setThirteenthItineraryPurchase(true);
                    prefManager.setFourteenthItineraryPurchase(true);
                    prefManager.setFiveteenthItineraryPurchase(true);
                    prefManager.setSixteenthItineraryPurchase(true);
                    prefManager.setAllPurchase(true);
                    prefManager.setAudioGuidePurchase(true);
                    prefManager.setAudioGuideItinerary1Purchase(true);
                    prefManager.setAudioGuideItinerary2Purchase(true);
                    prefManager.setAudioGuideItinerary3Purchase(true);
                    prefManager.setAudioGuideItinerary4Purchase(true);
                    prefManager.setAudioGuideItinerary5Purchase(true);
                    prefManager.setAudioGuideItinerary5Purchase(true);
                    prefManager.setAudioGuideItinerary6Purchase(true);
                    prefManager.setAudioGuideItinerary7Purchase(true);
                    prefManager.setAudioGuideItinerary8Purchase(true);
                    prefManager.setAudioGuideItinerary9Purchase(true);
                    prefManager.setAudioGuideItinerary10Purchase(true);
                    prefManager.setAudioGuideItinerary11Purchase(true);
                    prefManager.setAudioGuideItinerary12Purchase(true);
                    prefManager.setAudioGuideItinerary13Purchase(true);
                    prefManager.setAudioGuideItinerary14Purchase(true);
                    prefManager.setAudioGuideItinerary15Purchase(true);
                    prefManager.setAudioGuideItinerary16Purchase(true);
                    prefManager.setAudioGuidePurchase(true);
                    prefManager.setAudioguideLocalVoice(true);
                }

                // Only the store result is consulted here, not the stored robot flag. The flag is
                // set for later runs and is read again in the else branch below.
                if (inv.hasPurchase("robot_audioguide")) {
                    userInventory.add("robot_audioguide");
                    prefManager.setAudioGuidePurchase(true);
                    prefManager.setAudioguideLocalVoice(true);
                }

                // Each block follows the same pattern: a store purchase or an already stored flag
                // adds the SKU and writes the flag back. For example, if itinerary_one was stored
                // earlier but is absent from this query, it still counts as owned, because the
                // stored flag alone satisfies the OR.
                if (inv.hasPurchase("itinerary_one") || prefManager.getFirstItineraryPurchase()) {
                    userInventory.add("itinerary_one");
                    prefManager.setFirstItineraryPurchase(true);
                }

                if (inv.hasPurchase("itinerary_two") || prefManager.getSecondItineraryPurchase()) {
                    userInventory.add("itinerary_two");
                    prefManager.setSecondItineraryPurchase(true);
                }

                // SKU strings are store product ids. They must match getArrayStringProducts,
                // getMapSkuProducts and the purchase listener exactly, including spellings such as
                // itinerary_third and itinerary_fiveteen, or hasPurchase will not find them.
                if (inv.hasPurchase("itinerary_third") || prefManager.getThirdItineraryPurchase()) {
                    userInventory.add("itinerary_third");
                    prefManager.setThirdItineraryPurchase(true);
                }

                if (inv.hasPurchase("itinerary_fourth") || prefManager.getFourthItineraryPurchase()) {
                    userInventory.add("itinerary_fourth");
                    prefManager.setFourthItineraryPurchase(true);
                }

                if (inv.hasPurchase("itinerary_fifth") || prefManager.getFifthItineraryPurchase()) {
                    userInventory.add("itinerary_fifth");
                    prefManager.setFifthItineraryPurchase(true);
                }

                if (inv.hasPurchase("itinerary_sixth") || prefManager.getSixthItineraryPurchase()) {
                    userInventory.add("itinerary_sixth");
                    prefManager.setSixthItineraryPurchase(true);
                }

                if (inv.hasPurchase("itinerary_seven") || prefManager.getSeventhItineraryPurchase()) {
                    userInventory.add("itinerary_seven");
                    prefManager.setSeventhItineraryPurchase(true);
                }

                if (inv.hasPurchase("itinerary_eight") || prefManager.getEIghthItineraryPurchase()) {
                    userInventory.add("itinerary_eight");
                    prefManager.setEighthItineraryPurchase(true);
                }

                if (inv.hasPurchase("itinerary_nine") || prefManager.getNinethItineraryPurchase()) {
                    userInventory.add("itinerary_nine");
                    prefManager.setNinethItineraryPurchase(true);
                }

                if (inv.hasPurchase("itinerary_ten") || prefManager.getTenthItineraryPurchase()) {
                    userInventory.add("itinerary_ten");
                    prefManager.setTenthItineraryPurchase(true);
                }

                if (inv.hasPurchase("itinerary_eleven") || prefManager.getEleventhItineraryPurchase()) {
                    userInventory.add("itinerary_eleven");
                    prefManager.setEleventhItineraryPurchase(true);
                }

                if (inv.hasPurchase("itinerary_twelve") || prefManager.getTwelfthItineraryPurchase()) {
                    userInventory.add("itinerary_twelve");
                    prefManager.setTwelfthItineraryPurchase(true);
                }

                if (inv.hasPurchase("itinerary_thirteen") || prefManager.getThirteenthItineraryPurchase()) {
                    userInventory.add("itinerary_thirteen");
                    prefManager.setThirteenthItineraryPurchase(true);
                }

                if (inv.hasPurchase("itinerary_fourteen") || prefManager.getFourteenthItineraryPurchase()) {
                    userInventory.add("itinerary_fourteen");
                    prefManager.setFourteenthItineraryPurchase(true);
                }

                if (inv.hasPurchase("itinerary_fiveteen") || prefManager.getFiveteenthItineraryPurchase()) {
                    userInventory.add("itinerary_fiveteen");
                    prefManager.setFiveteenthItineraryPurchase(true);
                }

                if (inv.hasPurchase("itinerary_sixteen") || prefManager.getSixteenthItineraryPurchase()) {
                    userInventory.add("itinerary_sixteen");
                    prefManager.setSixteenthItineraryPurchase(true);
                }

                // Audio-per-itinerary SKUs use the same purchase-or-stored-flag rule. Comparing
                // with == true gives the same result as using the getter alone.
                if (inv.hasPurchase("audioguide_itinerary1") || prefManager.getAudioGuideItinerary1Purchase() == true) {
                    userInventory.add("audioguide_itinerary1");
                    prefManager.setAudioGuideItinerary1Purchase(true);
                }

                if (inv.hasPurchase("audioguide_itinerary2") || prefManager.getAudioGuideItinerary2Purchase() == true) {
                    userInventory.add("audioguide_itinerary2");
                    prefManager.setAudioGuideItinerary2Purchase(true);
                }

                if (inv.hasPurchase("audioguide_itinerary3") || prefManager.getAudioGuideItinerary3Purchase() == true) {
                    userInventory.add("audioguide_itinerary3");
                    prefManager.setAudioGuideItinerary3Purchase(true);
                }

                if (inv.hasPurchase("audioguide_itinerary4") || prefManager.getAudioGuideItinerary4Purchase() == true) {
                    userInventory.add("audioguide_itinerary4");
                    prefManager.setAudioGuideItinerary4Purchase(true);
                }

                if (inv.hasPurchase("audioguide_itinerary5") || prefManager.getAudioGuideItinerary5Purchase() == true) {
                    userInventory.add("audioguide_itinerary5");
                    prefManager.setAudioGuideItinerary5Purchase(true);
                }

                if (inv.hasPurchase("audioguide_itinerary6") || prefManager.getAudioGuideItinerary6Purchase() == true) {
                    userInventory.add("audioguide_itinerary6");
                    prefManager.setAudioGuideItinerary6Purchase(true);
                }

                if (inv.hasPurchase("audioguide_itinerary7") || prefManager.getAudioGuideItinerary7Purchase() == true) {
                    userInventory.add("audioguide_itinerary7");
                    prefManager.setAudioGuideItinerary7Purchase(true);
                }

                if (inv.hasPurchase("audioguide_itinerary8") || prefManager.getAudioGuideItinerary8Purchase() == true) {
                    userInventory.add("audioguide_itinerary8");
                    prefManager.setAudioGuideItinerary8Purchase(true);
                }

                if (inv.hasPurchase("audioguide_itinerary9") || prefManager.getAudioGuideItinerary9Purchase() == true) {
                    userInventory.add("audioguide_itinerary9");
                    prefManager.setAudioGuideItinerary9Purchase(true);
                }

                if (inv.hasPurchase("audioguide_itinerary10") || prefManager.getAudioGuideItinerary10Purchase() == true) {
                    userInventory.add("audioguide_itinerary10");
                    prefManager.setAudioGuideItinerary10Purchase(true);
                }

                if (inv.hasPurchase("audioguide_itinerary11") || prefManager.getAudioGuideItinerary11Purchase() == true) {
                    userInventory.add("audioguide_itinerary11");
                    prefManager.setAudioGuideItinerary11Purchase(true);
                }

                if (inv.hasPurchase("audioguide_itinerary12") || prefManager.getAudioGuideItinerary12Purchase() == true) {
                    userInventory.add("audioguide_itinerary12");
                    prefManager.setAudioGuideItinerary12Purchase(true);
                }

                if (inv.hasPurchase("audioguide_itinerary13") || prefManager.getAudioGuideItinerary13Purchase() == true) {
                    userInventory.add("audioguide_itinerary13");
                    prefManager.setAudioGuideItinerary13Purchase(true);
                }

                if (inv.hasPurchase("audioguide_itinerary14") || prefManager.getAudioGuideItinerary14Purchase() == true) {
                    userInventory.add("audioguide_itinerary14");
                    prefManager.setAudioGuideItinerary14Purchase(true);
                }

                if (inv.hasPurchase("audioguide_itinerary15") || prefManager.getAudioGuideItinerary15Purchase() == true) {
                    userInventory.add("audioguide_itinerary15");
                    prefManager.setAudioGuideItinerary15Purchase(true);
                }

                if (inv.hasPurchase("audioguide_itinerary16") || prefManager.getAudioGuideItinerary16Purchase() == true) {
                    userInventory.add("audioguide_itinerary16");
                    prefManager.setAudioGuideItinerary16Purchase(true);
                }

                // Plain audioguide1..16 SKUs follow the same rule. These flags are also set
                // without a store purchase by the free path of buyNewItineraryWithAudio and
                // buyNewItineraryWithAudioMix.
                if (inv.hasPurchase("audioguide1") || prefManager.getAudioGuide1Purchase() == true) {
                    userInventory.add("audioguide1");
                    prefManager.setAudioGuide1Purchase(true);
                }

                if (inv.hasPurchase("audioguide2") || prefManager.getAudioGuide2Purchase() == true) {
                    userInventory.add("audioguide2");
                    prefManager.setAudioGuide2Purchase(true);
                }

                if (inv.hasPurchase("audioguide3") || prefManager.getAudioGuide3Purchase() == true) {
                    userInventory.add("audioguide3");
                    prefManager.setAudioGuide3Purchase(true);
                }

                if (inv.hasPurchase("audioguide4") || prefManager.getAudioGuide4Purchase() == true) {
                    userInventory.add("audioguide4");
                    prefManager.setAudioGuide4Purchase(true);
                }

                if (inv.hasPurchase("audioguide5") || prefManager.getAudioGuide5Purchase() == true) {
                    userInventory.add("audioguide5");
                    prefManager.setAudioGuide5Purchase(true);
                }

                if (inv.hasPurchase("audioguide6") || prefManager.getAudioGuide6Purchase() == true) {
                    userInventory.add("audioguide6");
                    prefManager.setAudioGuide6Purchase(true);
                }

                if (inv.hasPurchase("audioguide7") || prefManager.getAudioGuide7Purchase() == true) {
                    userInventory.add("audioguide7");
                    prefManager.setAudioGuide7Purchase(true);
                }

                if (inv.hasPurchase("audioguide8") || prefManager.getAudioGuide8Purchase() == true) {
                    userInventory.add("audioguide8");
                    prefManager.setAudioGuide8Purchase(true);
                }

                if (inv.hasPurchase("audioguide9") || prefManager.getAudioGuide9Purchase() == true) {
                    userInventory.add("audioguide9");
                    prefManager.setAudioGuide9Purchase(true);
                }

                if (inv.hasPurchase("audioguide10") || prefManager.getAudioGuide10Purchase() == true) {
                    userInventory.add("audioguide10");
                    prefManager.setAudioGuide10Purchase(true);
                }

                if (inv.hasPurchase("audioguide11") || prefManager.getAudioGuide11Purchase() == true) {
                    userInventory.add("audioguide11");
                    prefManager.setAudioGuide11Purchase(true);
                }

                if (inv.hasPurchase("audioguide12") || prefManager.getAudioGuide12Purchase() == true) {
                    userInventory.add("audioguide12");
                    prefManager.setAudioGuide12Purchase(true);
                }

                if (inv.hasPurchase("audioguide13") || prefManager.getAudioGuide13Purchase() == true) {
                    userInventory.add("audioguide13");
                    prefManager.setAudioGuide13Purchase(true);
                }

                if (inv.hasPurchase("audioguide14") || prefManager.getAudioGuide14Purchase() == true) {
                    userInventory.add("audioguide14");
                    prefManager.setAudioGuide14Purchase(true);
                }

                if (inv.hasPurchase("audioguide15") || prefManager.getAudioGuide15Purchase() == true) {
                    userInventory.add("audioguide15");
                    prefManager.setAudioGuide15Purchase(true);
                }

                if (inv.hasPurchase("audioguide16") || prefManager.getAudioGuide16Purchase() == true) {
                    userInventory.add("audioguide16");
                    prefManager.setAudioGuide16Purchase(true);
                }
            } else {
                // Fallback path: every SKU comes from PrefManager alone. Flags are only read here,
                // never written, so nothing new is unlocked on this path.
                if (prefManager.getFirstItineraryPurchase())
                    userInventory.add("itinerary_one");

                if (prefManager.getSecondItineraryPurchase())
                    userInventory.add("itinerary_two");

                if (prefManager.getThirdItineraryPurchase())
                    userInventory.add("itinerary_third");

                if (prefManager.getFourthItineraryPurchase())
                    userInventory.add("itinerary_fourth");

                if (prefManager.getFifthItineraryPurchase())
                    userInventory.add("itinerary_fifth");

                if (prefManager.getSixthItineraryPurchase())
                    userInventory.add("itinerary_sixth");

                if (prefManager.getSeventhItineraryPurchase())
                    userInventory.add("itinerary_seven");

                if (prefManager.getEIghthItineraryPurchase())
                    userInventory.add("itinerary_eight");

                if (prefManager.getNinethItineraryPurchase())
                    userInventory.add("itinerary_nine");

                if (prefManager.getTenthItineraryPurchase())
                    userInventory.add("itinerary_ten");

                if (prefManager.getEleventhItineraryPurchase())
                    userInventory.add("itinerary_eleven");

                if (prefManager.getTwelfthItineraryPurchase())
                    userInventory.add("itinerary_twelve");

                if (prefManager.getThirteenthItineraryPurchase())
                    userInventory.add("itinerary_thirteen");

                if (prefManager.getFourteenthItineraryPurchase())
                    userInventory.add("itinerary_fourteen");

                if (prefManager.getFiveteenthItineraryPurchase())
                    userInventory.add("itinerary_fiveteen");

                if (prefManager.getSixteenthItineraryPurchase())
                    userInventory.add("itinerary_sixteen");

                if (prefManager.getAudioGuide1Purchase())
                    userInventory.add("audioguide1");

                if (prefManager.getAudioGuide2Purchase())
                    userInventory.add("audioguide2");

                if (prefManager.getAudioGuide3Purchase())
                    userInventory.add("audioguide3");

                if (prefManager.getAudioGuide4Purchase())
                    userInventory.add("audioguide4");

                if (prefManager.getAudioGuide5Purchase())
                    userInventory.add("audioguide5");

                if (prefManager.getAudioGuide6Purchase())
                    userInventory.add("audioguide6");

                if (prefManager.getAudioGuide7Purchase())
                    userInventory.add("audioguide7");

                if (prefManager.getAudioGuide8Purchase())
                    userInventory.add("audioguide8");

                if (prefManager.getAudioGuide9Purchase())
                    userInventory.add("audioguide9");

                if (prefManager.getAudioGuide10Purchase())
                    userInventory.add("audioguide10");

                if (prefManager.getAudioGuide11Purchase())
                    userInventory.add("audioguide11");

                if (prefManager.getAudioGuide12Purchase())
                    userInventory.add("audioguide12");

                if (prefManager.getAudioGuide13Purchase())
                    userInventory.add("audioguide13");

                if (prefManager.getAudioGuide14Purchase())
                    userInventory.add("audioguide14");

                if (prefManager.getAudioGuide15Purchase())
                    userInventory.add("audioguide15");

                if (prefManager.getAudioGuide16Purchase())
                    userInventory.add("audioguide16");

                if (prefManager.getAudioGuideItinerary1Purchase())
                    userInventory.add("audioguide_itinerary1");

                if (prefManager.getAudioGuideItinerary2Purchase())
                    userInventory.add("audioguide_itinerary2");

                if (prefManager.getAudioGuideItinerary3Purchase())
                    userInventory.add("audioguide_itinerary3");

                if (prefManager.getAudioGuideItinerary4Purchase())
                    userInventory.add("audioguide_itinerary4");

                if (prefManager.getAudioGuideItinerary5Purchase())
                    userInventory.add("audioguide_itinerary5");

                if (prefManager.getAudioGuideItinerary6Purchase())
                    userInventory.add("audioguide_itinerary6");

                if (prefManager.getAudioGuideItinerary7Purchase())
                    userInventory.add("audioguide_itinerary7");

                if (prefManager.getAudioGuideItinerary8Purchase())
                    userInventory.add("audioguide_itinerary8");

                if (prefManager.getAudioGuideItinerary9Purchase())
                    userInventory.add("audioguide_itinerary9");

                if (prefManager.getAudioGuideItinerary10Purchase())
                    userInventory.add("audioguide_itinerary10");

                if (prefManager.getAudioGuideItinerary11Purchase())
                    userInventory.add("audioguide_itinerary11");

                if (prefManager.getAudioGuideItinerary12Purchase())
                    userInventory.add("audioguide_itinerary12");

                if (prefManager.getAudioGuideItinerary13Purchase())
                    userInventory.add("audioguide_itinerary13");

                if (prefManager.getAudioGuideItinerary14Purchase())
                    userInventory.add("audioguide_itinerary14");

                if (prefManager.getAudioGuideItinerary15Purchase())
                    userInventory.add("audioguide_itinerary15");

                if (prefManager.getAudioGuideItinerary16Purchase())
                    userInventory.add("audioguide_itinerary16");

                if (prefManager.getAllPurchase())
                    userInventory.add("buy_all");

                // In this branch robot_audioguide is added unconditionally, so it always counts as
                // owned when the store data was not used. The stored-flag check below can add it a
                // second time, which changes nothing for contains.
                userInventory.add("robot_audioguide");

                if (prefManager.getAudioGuidePurchase())
                    userInventory.add("robot_audioguide");
            }

            // The loading dialog shown in onCreate is closed here after either branch. This
            // listener runs only after a successful billing setup triggered the inventory query.
            load.dismiss();
            // The list fragment is found by the "MAIN" tag given in onCreate. It is null when a
            // choice fragment has replaced it; the inventory then still lives in userInventory,
            // and isSKUBuyedBefore reads it there.
            ItinerariesFragment itinerary = ((ItinerariesFragment) getSupportFragmentManager().findFragmentByTag("MAIN"));
            if (itinerary != null) {
                itinerary.setBoughtItems(userInventory);
            }

        }
    };

    /**
     * Maps each SKU to its localized price string, or to null when the store returned no details
     * for it. The field is null until billing setup succeeds, then an empty map until the
     * inventory arrives. Choice fragments receive whatever it holds when they are created.
     */
    private HashMap<String, String> productsSku;

    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Dispatches on the purchased SKU. Full-bundle and itinerary purchases unlock content and
        // restart the activity or download all audio. Audio purchases set a flag and download
        // audio for the ids collected before the purchase flow was launched. Every successful
        // purchase also logs an analytics event at the end.
        public void onIabPurchaseFinished(IabResult result, Purchase info) {

            // On failure only a log line is written. No flag is set, and the analytics block below
            // is skipped as well because isSuccess is false.
            if (result.isFailure()) {
                Log.d("BILLING", "Error purchasing: " + result);
            } else if (info.getSku().equals("buy_all")) {
                prefManager.setAllPurchase(true);
                prefManager.setAudioGuidePurchase(true);
                prefManager.setFirstItineraryPurchase(true);
                prefManager.setSecondItineraryPurchase(true);
                prefManager.setThirdItineraryPurchase(true);
                prefManager.setFourthItineraryPurchase(true);
                prefManager.setFifthItineraryPurchase(true);
                prefManager.setSixthItineraryPurchase(true);
                prefManager.setSeventhItineraryPurchase(true);
                prefManager.setEighthItineraryPurchase(true);
                prefManager.setNinethItineraryPurchase(true);
                prefManager.setTenthItineraryPurchase(true);
                prefManager.setEleventhItineraryPurchase(true);
                prefManager.setTwelfthItineraryPurchase(true);
                prefManager.setThirteenthItineraryPurchase(true);
                prefManager.setFourteenthItineraryPurchase(true);
                prefManager.setFiveteenthItineraryPurchase(true);
                prefManager.setSixteenthItineraryPurchase(true);
                prefManager.setAudioGuideItinerary1Purchase(true);
                prefManager.setAudioGuideItinerary2Purchase(true);
                prefManager.setAudioGuideItinerary3Purchase(true);
                prefManager.setAudioGuideItinerary4Purchase(true);
                prefManager.setAudioGuideItinerary5Purchase(true);
                prefManager.setAudioGuideItinerary5Purchase(true);
                prefManager.setAudioGuideItinerary6Purchase(true);
                prefManager.setAudioGuideItinerary7Purchase(true);
                prefManager.setAudioGuideItinerary8Purchase(true);
                prefManager.setAudioGuideItinerary9Purchase(true);
                prefManager.setAudioGuideItinerary10Purchase(true);
                prefManager.setAudioGuideItinerary11Purchase(true);
                prefManager.setAudioGuideItinerary12Purchase(true);
                prefManager.setAudioGuideItinerary13Purchase(true);
                prefManager.setAudioGuideItinerary14Purchase(true);
                prefManager.setAudioGuideItinerary15Purchase(true);
                prefManager.setAudioGuideItinerary16Purchase(true);
                prefManager.setAudioGuidePurchase(true);
                prefManager.setAudioguideLocalVoice(true);

                // Records the action text, for example "Buy buy_all". It also stores the login
                // channel, id, name and mail, a true purchase marker and the store order id
                // through FirebaseUtils.saveDB.
                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
                initAllDownloadFiles();

            } else if (info.getSku().equals("itinerary_one")) {
                prefManager.setFirstItineraryPurchase(true);

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());

                // Finishing and then starting a new instance reruns onCreate. That reloads the
                // list and queries the inventory again, and the freshly stored flag makes
                // itinerary_one count as owned through the OR in the inventory listener.
                finish();
                Intent reload = new Intent(ItineraryActivity.this, ItineraryActivity.class);
                startActivity(reload);
            } else if (info.getSku().equals("itinerary_two")) {
                prefManager.setSecondItineraryPurchase(true);

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());

                finish();
                Intent reload = new Intent(ItineraryActivity.this, ItineraryActivity.class);
                startActivity(reload);
            } else if (info.getSku().equals("itinerary_third")) {
                prefManager.setThirdItineraryPurchase(true);

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());

                finish();
                Intent reload = new Intent(ItineraryActivity.this, ItineraryActivity.class);
                startActivity(reload);
            } else if (info.getSku().equals("itinerary_fourth")) {
                prefManager.setFourthItineraryPurchase(true);

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());

                finish();
                Intent reload = new Intent(ItineraryActivity.this, ItineraryActivity.class);
                startActivity(reload);
            } else if (info.getSku().equals("itinerary_fifth")) {
                prefManager.setFifthItineraryPurchase(true);

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());

                finish();
                Intent reload = new Intent(ItineraryActivity.this, ItineraryActivity.class);
                startActivity(reload);
            } else if (info.getSku().equals("itinerary_sixth")) {
                prefManager.setSixthItineraryPurchase(true);

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());

                finish();
                Intent reload = new Intent(ItineraryActivity.this, ItineraryActivity.class);
                startActivity(reload);
            } else if (info.getSku().equals("itinerary_seven")) {
                prefManager.setSeventhItineraryPurchase(true);

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());

                finish();
                Intent reload = new Intent(ItineraryActivity.this, ItineraryActivity.class);
                startActivity(reload);
            } else if (info.getSku().equals("itinerary_eight")) {
                prefManager.setEighthItineraryPurchase(true);

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());

                finish();
                Intent reload = new Intent(ItineraryActivity.this, ItineraryActivity.class);
                startActivity(reload);
            } else if (info.getSku().equals("itinerary_nine")) {
                prefManager.setNinethItineraryPurchase(true);

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());

                finish();
                Intent reload = new Intent(ItineraryActivity.this, ItineraryActivity.class);
                startActivity(reload);
            } else if (info.getSku().equals("itinerary_ten")) {
                prefManager.setTenthItineraryPurchase(true);

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());

                finish();
                Intent reload = new Intent(ItineraryActivity.this, ItineraryActivity.class);
                startActivity(reload);
            } else if (info.getSku().equals("itinerary_eleven")) {
                prefManager.setEleventhItineraryPurchase(true);

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());

                finish();
                Intent reload = new Intent(ItineraryActivity.this, ItineraryActivity.class);
                startActivity(reload);
            } else if (info.getSku().equals("itinerary_twelve")) {
                prefManager.setTwelfthItineraryPurchase(true);

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());

                finish();
                Intent reload = new Intent(ItineraryActivity.this, ItineraryActivity.class);
                startActivity(reload);
            } else if (info.getSku().equals("itinerary_thirteen")) {
                prefManager.setThirteenthItineraryPurchase(true);

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());

                finish();
                Intent reload = new Intent(ItineraryActivity.this, ItineraryActivity.class);
                startActivity(reload);
            } else if (info.getSku().equals("itinerary_fourteen")) {
                prefManager.setFourteenthItineraryPurchase(true);

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());

                finish();
                Intent reload = new Intent(ItineraryActivity.this, ItineraryActivity.class);
                startActivity(reload);
            } else if (info.getSku().equals("itinerary_fiveteen")) {
                prefManager.setFiveteenthItineraryPurchase(true);

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());

                finish();
                Intent reload = new Intent(ItineraryActivity.this, ItineraryActivity.class);
                startActivity(reload);
            } else if (info.getSku().equals("itinerary_sixteen")) {
                prefManager.setSixteenthItineraryPurchase(true);

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());

                finish();
                Intent reload = new Intent(ItineraryActivity.this, ItineraryActivity.class);
                startActivity(reload);
            } else if (info.getSku().equals("audioguide_itinerary1")) {
                // Audio SKUs do not restart the activity here. initDownloadFiles downloads the ids
                // that buyNewItineraryWithAudio or buyNewItineraryWithAudioMix put in idsMonument
                // before launching the purchase. The restart comes from the dialog shown when the
                // download completes.
                prefManager.setAudioGuideItinerary1Purchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            } else if (info.getSku().equals("audioguide_itinerary2")) {
                prefManager.setAudioGuideItinerary2Purchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            } else if (info.getSku().equals("audioguide_itinerary3")) {
                prefManager.setAudioGuideItinerary3Purchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            } else if (info.getSku().equals("audioguide_itinerary4")) {
                prefManager.setAudioGuideItinerary4Purchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            } else if (info.getSku().equals("audioguide_itinerary5")) {
                prefManager.setAudioGuideItinerary5Purchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            } else if (info.getSku().equals("audioguide_itinerary6")) {
                prefManager.setAudioGuideItinerary6Purchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            } else if (info.getSku().equals("audioguide_itinerary7")) {
                prefManager.setAudioGuideItinerary7Purchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            } else if (info.getSku().equals("audioguide_itinerary8")) {
                prefManager.setAudioGuideItinerary8Purchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            } else if (info.getSku().equals("audioguide_itinerary9")) {
                prefManager.setAudioGuideItinerary9Purchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            } else if (info.getSku().equals("audioguide_itinerary10")) {
                prefManager.setAudioGuideItinerary10Purchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            } else if (info.getSku().equals("audioguide_itinerary11")) {
                prefManager.setAudioGuideItinerary11Purchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            } else if (info.getSku().equals("audioguide_itinerary12")) {
                prefManager.setAudioGuideItinerary12Purchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            } else if (info.getSku().equals("audioguide_itinerary13")) {
                prefManager.setAudioGuideItinerary13Purchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            } else if (info.getSku().equals("audioguide_itinerary14")) {
                prefManager.setAudioGuideItinerary14Purchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            } else if (info.getSku().equals("audioguide_itinerary15")) {
                prefManager.setAudioGuideItinerary15Purchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            } else if (info.getSku().equals("audioguide_itinerary16")) {
                prefManager.setAudioGuideItinerary16Purchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            } else if (info.getSku().equals("audioguide1")) {
                prefManager.setAudioGuide1Purchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            } else if (info.getSku().equals("audioguide2")) {
                prefManager.setAudioGuide2Purchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            } else if (info.getSku().equals("audioguide3")) {
                prefManager.setAudioGuide3Purchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            } else if (info.getSku().equals("audioguide4")) {
                prefManager.setAudioGuide4Purchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            } else if (info.getSku().equals("audioguide5")) {
                prefManager.setAudioGuide5Purchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            } else if (info.getSku().equals("audioguide6")) {
                prefManager.setAudioGuide6Purchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            } else if (info.getSku().equals("audioguide7")) {
                prefManager.setAudioGuide7Purchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            } else if (info.getSku().equals("audioguide8")) {
                prefManager.setAudioGuide8Purchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            } else if (info.getSku().equals("audioguide9")) {
                prefManager.setAudioGuide9Purchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            } else if (info.getSku().equals("audioguide10")) {
                prefManager.setAudioGuide10Purchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            } else if (info.getSku().equals("audioguide11")) {
                prefManager.setAudioGuide11Purchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            } else if (info.getSku().equals("audioguide12")) {
                prefManager.setAudioGuide12Purchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            } else if (info.getSku().equals("audioguide13")) {
                prefManager.setAudioGuide13Purchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            } else if (info.getSku().equals("audioguide14")) {
                prefManager.setAudioGuide14Purchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            } else if (info.getSku().equals("audioguide15")) {
                prefManager.setAudioGuide15Purchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            } else if (info.getSku().equals("audioguide16")) {
                prefManager.setAudioGuide16Purchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            }
            else if (info.getSku().equals("robot_audioguide")) {
                prefManager.setAudioGuidePurchase(true);

                initDownloadFiles();

                SpyUtils.saveActionSpy(getApplicationContext(), "Buy " + info.getSku(), "");
                FirebaseUtils.saveDB(getApplicationContext(), prefManager.getLoginChannel(), prefManager.getLoginId(),
                        prefManager.getLoginName(), prefManager.getLoginMail(), true, info.getOrderId());
            }

            // The "buy_itinerary" event is logged for every successful SKU, including audio and
            // the bundle. The sku and order id are added only when non-null, so a missing order id
            // just leaves that key out of the bundle.
            if (result.isSuccess()) {
                Bundle bundle = new Bundle();
                GeneralUtils.addUserInfo(getApplicationContext(), bundle);
                if (info.getSku() != null)
                    bundle.putString("skuId", info.getSku());
                if (info.getOrderId() != null)
                    bundle.putString("orderId", info.getOrderId());
                FirebaseUtils.logEventAnalytics(getApplicationContext(), "buy_itinerary", bundle);
            }
        }
    };

    /**
     * Created in onCreate and used by both billing listeners and the buy methods, so those
     * callbacks depend on onCreate having run first.
     */
    private PrefManager prefManager;
    /**
     * Job dispatcher backed by the Play services driver, used to schedule the two one-off
     * NotificationService jobs.
     */
    private FirebaseJobDispatcher mJobScheduler;
    /**
     * Spinner shown during an audio download. Each initDownloadFiles or initAllDownloadFiles call
     * replaces it, and completionDownloadListener dismisses the latest one.
     */
    private ProgressDialog mProgressDialog;

    //Audio Itinerary
    private List<String> idsMonument;
    /**
     * Loading dialog covering the billing setup and inventory query; it is dismissed at the end of
     * mGotInventoryListener.
     */
    private ProgressDialog load;

    //Service ubication in Background
    private LocationUserService mService;
    /**
     * True between onServiceConnected and either onServiceDisconnected or onStop; onStop unbinds
     * only while it is true.
     */
    private boolean mBound;
    /**
     * Intent used to start the location service on connect and to stop it on disconnect.
     */
    private Intent intentLocationRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leads);

        frmMain = (FrameLayout) findViewById(R.id.frlMain);
        // The list is loaded before the prefManager field is assigned. This works because
        // loadItineraries builds its own PrefManager.
        mList = loadItineraries();

        isChoosed = false;

        prefManager = new PrefManager(this);

        // With everything unlocked, the itinerary with id 0 is dropped from the list. If no entry
        // has id 0, def stays null and remove(null) leaves the list unchanged.
        if (prefManager != null && (prefManager.getAllPurchase() || prefManager.isPromoUnlocked())) {
            GsonItinerary def = null;
            for (GsonItinerary itt : mList) {
                if (itt.getId() == 0) {
                    def = itt;
                    break;
                }
            }
            mList.remove(def);
        }

        // A new empty inventory on every creation. It is passed to the fragment below and filled
        // only once the billing query returns.
        userInventory = new ArrayList<>();

        // Both notification jobs are scheduled on every onCreate, which includes the restarts done
        // after purchases, downloads and back navigation.
        mJobScheduler = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        newScheduleJobRate();
        newScheduleJobDownload();
        load = new ProgressDialog(this);
        load.setMessage(getString(R.string.splash_loading));

        // The "MAIN" tag is what mGotInventoryListener uses to find this fragment and give it the
        // owned SKUs.
        getSupportFragmentManager().beginTransaction().replace(R.id.frlMain, ItinerariesFragment.newInstance(mList, userInventory), "MAIN").commit();

        // Setup runs asynchronously, so the dialog shown next stays up until the inventory
        // callback dismisses it.
        setUpInAppBilling();
        load.show();

        //LOAD JSON
        loadJson();

        // The extra is removed before the dialog opens. onBackPressed restarts the activity with
        // getIntent(), so without this the review request would show again after every back press.
        if (getIntent().getBooleanExtra("askreview", false)) {
            getIntent().removeExtra("askreview");
            askReviewForItinerary();
        }

        SpyUtils.saveActionSpy(getApplicationContext(), "Load list of itineraries", "");
    }

    /**
     * Opens a full-screen rating prompt after a promo unlock. The continue button is hidden, so
     * the dialog closes either by tapping its background or after the store page opens from the
     * rate button.
     */
    private void askReviewForItinerary() {
        final Dialog emailDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        emailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emailDialog.setCancelable(true);
        emailDialog.setContentView(R.layout.fragment_dialog);

        LinearLayout mLinear = (LinearLayout) emailDialog.findViewById(R.id.lnDialog);
        Button mContinue = (Button) emailDialog.findViewById(R.id.btnContinue);
        Button mRate = (Button) emailDialog.findViewById(R.id.btnStartNewTour);
        TextView mText = (TextView) emailDialog.findViewById(R.id.txtPreference);

        mText.setText(R.string.review_by_promo);

        mContinue.setVisibility(View.GONE);
        mRate.setText(R.string.review_by_promo_rate);

        mContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailDialog.dismiss();
            }
        });

        mRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName;
                // The store target depends on the app name resource. When it equals "paris", a
                // fixed package name is used; otherwise the running app's own package name is
                // used.
                if (ItineraryActivity.this.getString(R.string.appName).equals("paris")) {
                    appPackageName = "com.selnera.app";
                } else {
                    appPackageName = ItineraryActivity.this.getApplicationContext().getPackageName();
                }
                try {
                    Bundle bundle = new Bundle();
                    GeneralUtils.addUserInfo(getBaseContext(), bundle);
                    FirebaseUtils.logEventAnalytics(getBaseContext(), "user_rate_2", bundle);

                    // The market scheme opens the store app. If no activity handles it, the
                    // ActivityNotFoundException branch opens the same listing as a web page. The
                    // dialog is dismissed only on the market path.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    emailDialog.dismiss();
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }

            }
        });

        mLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailDialog.dismiss();

            }
        });

        emailDialog.show();
    }

    /**
     * Reads the itinerary list for the current language from assets with Gson and drops the entry
     * with id 9998. On a read error it returns an empty list rather than null.
     */
    private ArrayList<GsonItinerary> loadItineraries() {
        Gson gson = new Gson();
        ArrayList<GsonItinerary> list = new ArrayList<>();
        PrefManager prefManager = new PrefManager(getApplicationContext());

        try {
            Type listType = new TypeToken<ArrayList<GsonItinerary>>() {
            }.getType();
            // The asset name combines the app name resource, "_itineraries_", the stored language
            // and ".json". For example, app name "x" and language "es" give
            // "x_itineraries_es.json", read as UTF-8.
            JsonReader reader = new JsonReader(new InputStreamReader(getAssets().open(getString(R.string.appName) + "_itineraries_" + prefManager.getAppLanguage() + ".json"), "UTF-8"));

            // The TypeToken supplies the generic element type, which Gson cannot recover from
            // ArrayList.class alone.
            list = (ArrayList<GsonItinerary>) gson.fromJson(reader, listType);
            reader.close();


            GsonItinerary findTuto = null;
            // The loop has no break, so if several entries have id 9998 the last one is
            // remembered, and only that one is removed.
            for (GsonItinerary itt : list) {

                if (itt.getId() == 9998) {
                    findTuto = itt;
                }

            }

            if (findTuto != null) {
                list.remove(findTuto);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Logs the screen opening, then handles two flags that other screens leave in PrefManager: a
     * language change and a finished itinerary.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Bundle bundle = new Bundle();
        GeneralUtils.addUserInfo(this, bundle);
        FirebaseUtils.logEventAnalytics(this, "open_itineraries_list", bundle);

        // The flag is cleared before restarting. Otherwise the new instance would see it in its
        // own onResume and restart again without end.
        if (prefManager.getUpdateLanguage()) {
            prefManager.setUpdateLanguage(false);

            Intent mIntent = new Intent(this, ItineraryActivity.class);
            startActivity(mIntent);
            finish();
        }

        // Clearing the flag first means the tour-finished prompt is shown once per finished
        // itinerary.
        if (prefManager.getItineraryFinish()) {
            prefManager.setItineraryFinish(false);
            askFirstTimeTourFinished();
        }
    }

    /**
     * Creates the billing helper from a key string resource and starts setup. Only a successful
     * setup leads to the inventory query; a failed setup only logs.
     */
    private void setUpInAppBilling() {
        String base64EncodedPublicKey = getString(R.string.arg_bill);

        //Instatiate BILLING HELPER
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        // The setup result arrives asynchronously through this listener, after onCreate has
        // already shown the loading dialog.
        mHelper.startSetup(new
                                   IabHelper.OnIabSetupFinishedListener() {
                                       public void onIabSetupFinished(IabResult result) {
                                           if (!result.isSuccess()) {
                                               // Oh noes, there was a problem.
                                               Log.d(TAG_BILLING, "In-app Billing setup failed: " + result);
                                           } else {
                                               // Hooray, IAB is fully set up!
                                               Log.d(TAG_BILLING, "In-app Billing is set up OK");
                                               // Gives productsSku an empty map before the query,
                                               // so fragments created in the meantime get a map
                                               // rather than null.
                                               productsSku = new HashMap<>();
                                               final ArrayList<String> skuList = getArrayStringProducts();
                                               // The true argument asks for product details as well
                                               // as purchases, which is what lets getMapSkuProducts
                                               // read prices from the returned Inventory.
                                               mHelper.queryInventoryAsync(true, skuList, mGotInventoryListener);
                                           }
                                       }
                                   });
    }

    /**
     * Switches the app resources to the given language code and recreates the activity so every
     * string is reloaded. For example, "es" builds new Locale("es").
     */
    private void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);

        recreate();
    }

    /**
     * An item with a link opens that store listing and does not change this screen. Any other item
     * replaces the list with a choice fragment chosen by its SKU id, and gives that fragment the
     * three SKUs and the price map.
     */
    @Override
    public void selectItineraryFromList(GsonItinerary item, String itemSku, String itemAudioSku, String itemOnlyAudioSku) {
        // A non-empty link is treated as a package name and opened in the store, with the web
        // listing used when no market handler exists.
        if (!item.getLink().isEmpty()) {

            final String appPackageName = item.getLink();

            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }

            SpyUtils.saveActionSpy(getApplicationContext(), "Select link " + item.getLink(), "");
        } else {
            // Fragment choice: a SKU id containing "/" selects ChooseCivitatisTourFragment,
            // exactly "robot_audioguide" selects ChooseAudioguideFragment, and anything else
            // selects ChooseItineraryFragment. For example, "a/b" takes the first branch and
            // "itinerary_two" the last.
            if (item.getSkuId().contains("/")) {
                getSupportFragmentManager().beginTransaction().replace(R.id.frlMain, ChooseCivitatisTourFragment.newInstance(item, itemSku, itemAudioSku, itemOnlyAudioSku, productsSku)).commit();
            } else if (item.getSkuId().equals("robot_audioguide")) {
                getSupportFragmentManager().beginTransaction().replace(R.id.frlMain, ChooseAudioguideFragment.newInstance(item, itemSku, itemAudioSku, itemOnlyAudioSku, productsSku)).commit();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.frlMain, ChooseItineraryFragment.newInstance(item, itemSku, itemAudioSku, itemOnlyAudioSku, productsSku)).commit();
            }

            // Marks the list as replaced, so the next back press or tab 0 tap restarts the
            // activity and shows the list again.
            isChoosed = true;

            Bundle bundle = new Bundle();
            GeneralUtils.addUserInfo(this, bundle);
            bundle.putString("title", item.getTitle());
            bundle.putString("skuId", item.getSkuId());
            FirebaseUtils.logEventAnalytics(this, "click_in_itinerary", bundle);

            SpyUtils.saveActionSpy(getApplicationContext(), "Select itinerary " + item.getId(), "");
        }
    }

    /**
     * Prompt shown once after a tour finishes, as requested by onResume. Unlike
     * askReviewForItinerary, its continue button stays visible; continue or the background closes
     * it, and rate opens the store.
     */
    private void askFirstTimeTourFinished() {

        Bundle bundle = new Bundle();
        GeneralUtils.addUserInfo(this, bundle);
        // The "ask_review_1" event is logged when the prompt is shown, before the user chooses
        // anything.
        FirebaseUtils.logEventAnalytics(this, "ask_review_1", bundle);

        final Dialog emailDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        emailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emailDialog.setCancelable(true);
        emailDialog.setContentView(R.layout.fragment_dialog);

        LinearLayout mLinear = (LinearLayout) emailDialog.findViewById(R.id.lnDialog);
        Button mContinue = (Button) emailDialog.findViewById(R.id.btnContinue);
        Button mRate = (Button) emailDialog.findViewById(R.id.btnStartNewTour);
        TextView mText = (TextView) emailDialog.findViewById(R.id.txtPreference);

        mText.setText(R.string.finish_first_itinerary_title);
        mContinue.setText(R.string.finish_first_itinerary_continue);
        mRate.setText(R.string.finish_first_itinerary_rate);

        mContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailDialog.dismiss();
            }
        });

        mRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName;
                // Same store target rule as askReviewForItinerary: the fixed package name for the
                // "paris" app name, otherwise the app's own package.
                if (ItineraryActivity.this.getString(R.string.appName).equals("paris")) {
                    appPackageName = "com.selnera.app";
                } else {
                    appPackageName = ItineraryActivity.this.getApplicationContext().getPackageName();
                }

                try {
                    Bundle bundle = new Bundle();
                    GeneralUtils.addUserInfo(ItineraryActivity.this, bundle);
                    FirebaseUtils.logEventAnalytics(ItineraryActivity.this, "user_rate_1", bundle);

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    emailDialog.dismiss();
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }

            }
        });

        mLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailDialog.dismiss();

            }
        });

        emailDialog.show();
    }

    /**
     * Parses the monuments asset for the current language and calls setImage on each monument. A
     * JSON parse failure is printed and stops the loop.
     */
    private void loadJson() {
        JSONObject monuments_list = null;
        try {
            PrefManager prefManager = new PrefManager(getApplicationContext());

            if (ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                monuments_list = new JSONObject(GeneralUtils.loadJSONFromAsset(getApplicationContext(), getString(R.string.appName) + "_obras_" + prefManager.getAppLanguage() + ".json"));
            } else {
                monuments_list = new JSONObject(GeneralUtils.loadJSONFromAsset(getApplicationContext(), getString(R.string.appName) + "_obras_" + prefManager.getAppLanguage() + ".json"));
            }

            // Walks every top-level key. Only object values are parsed, and the "9999" key is
            // skipped.
            Iterator<?> keys = monuments_list.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (monuments_list.get(key) instanceof JSONObject) {
                    if (!key.equals("9999")) {
                        String monument_json = monuments_list.getString(key);
                        final Monument monument = new Gson().fromJson(monument_json, Monument.class);

                        // The parsed Monument is not stored anywhere; the setImage call with this
                        // activity is the only effect of each iteration.
                        monument.setImage(this);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * While a choice fragment is shown, back restarts the activity with its current intent, and
     * the new instance starts with isChoosed false and the list fragment. Otherwise the default
     * back behaviour applies. The action is logged in both cases.
     */
    @Override
    public void onBackPressed() {
        if (isChoosed) {
            ItineraryActivity.this.finish();
            ItineraryActivity.this.startActivity(getIntent());
        } else
            super.onBackPressed();

        SpyUtils.saveActionSpy(getApplicationContext(), "Go back", "");
    }

    /**
     * The billing helper is disposed after super.onDestroy and the field is cleared.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    /**
     * Called by the choice fragment. It reuses onBackPressed, so back from the fragment also
     * restarts the activity, then invalidates the content view.
     */
    @Override
    public void backPressedInChooseItinerary() {
        onBackPressed();
        getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
    }

    /**
     * The bar is rebuilt on every start. loadDataInNavigation is inherited from
     * BaseActivityNavigator.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initBottomBar();
        loadDataInNavigation();
    }


    /**
     * Builds the four-tab bottom bar and routes taps. Tabs are added in the order itineraries,
     * general info, monuments search, tickets, so positions 0 to 3 follow that order and not the
     * item variable names.
     */
    private void initBottomBar() {
        AHBottomNavigationItem item1, item2, item3, item4;

        //Initialize items 1
        item2 = new AHBottomNavigationItem(R.string.tab_history, R.drawable.ic_itineraries, R.color.colorPrimary);
        item3 = new AHBottomNavigationItem(R.string.tab_monuments, R.drawable.ic_action_search, R.color.colorPrimary);
        item1 = new AHBottomNavigationItem(R.string.tab_capture, R.drawable.ic_general_info, R.color.colorPrimary);
        item4 = new AHBottomNavigationItem(R.string.tab_tickets, R.drawable.ic_euro, R.color.colorPrimary);

        bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
        // Clearing first matters because onStart runs again after every return to this screen;
        // without it the tabs would be appended again each time.
        bottomNavigation.removeAllItems();


        // Insertion order defines the positions tested in the listener: item2 is 0, item1 is 1,
        // item3 is 2 and item4 is 3.
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item3);
        bottomNavigation.addItem(item4);


        bottomNavigation.setInactiveColor(getResources().getColor(R.color.black));
        bottomNavigation.setAccentColor(getResources().getColor(R.color.Red));
        bottomNavigation.setForceTint(true);
        // Tab 0, the itinerary list, is highlighted as the current screen.
        bottomNavigation.setCurrentItem(0);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        bottomNavigation.setDefaultBackgroundColor(getResources().getColor(R.color.colorBackground));
        bottomNavigation.setBehaviorTranslationEnabled(false);

        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                final Intent mIntent;

                // This MainActivity intent is built for every tap but is started only for position
                // 2. FLAG_ACTIVITY_BROUGHT_TO_FRONT is set on it before extras are added.
                mIntent = new Intent(ItineraryActivity.this, MainActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

                // Tab 0 does nothing on the plain list. From a choice fragment it goes back
                // through onBackPressed, which restarts to the list.
                if (position == 0) {
                    if (isChoosed) {
                        onBackPressed();
                    }
                } else if (position == 1) {
                    Intent intent = new Intent(ItineraryActivity.this, GeneralInfoActivity.class);
                    SpyUtils.saveActionSpy(getApplicationContext(), "Open GeneralInfo activity", "");
                    startActivity(intent);
                } else if (position == 2) {
                    // Position 2 opens MainActivity with the tab index 2 and the from-itinerary
                    // marker, logs the action and analytics, then starts it.
                    mIntent.putExtra(BOTTOM_POSITION, 2);
                    mIntent.putExtra(ARG_FROM_ITINERARY, true);
                    SpyUtils.saveActionSpy(getApplicationContext(), "Open Monuments Search", "");

                    Bundle bundle = new Bundle();
                    GeneralUtils.addUserInfo(ItineraryActivity.this, bundle);
                    FirebaseUtils.logEventAnalytics(getApplicationContext(), "open_monuments_list", bundle);

                    startActivity(mIntent);
                } else if (position == 3) {
                    Bundle bundle = new Bundle();
                    GeneralUtils.addUserInfo(getApplicationContext(), bundle);
                    // The ticket URL combines the stored language, the URL-encoded city path
                    // resource and a campaign value ending in the app name. The same string is
                    // logged as "url" and then opened in the browser.
                    bundle.putString("url", "https://www.tiqets.com/" +
                            prefManager.getAppLanguage() + "/" +
                            Uri.encode(getString(R.string.tiqets_city_path)) +
                            "?partner=selnera&tq_campaign=android_" + getString(R.string.appName));
                    bundle.putString("title", "TICKET EN " + ItineraryActivity.this.getApplicationContext().getPackageName());
                    FirebaseUtils.logEventAnalytics(ItineraryActivity.this, "click_in_ticket", bundle);
                    Uri webpage = Uri.parse("https://www.tiqets.com/" +
                            prefManager.getAppLanguage() + "/" +
                            Uri.encode(getString(R.string.tiqets_city_path)) +
                            "?partner=selnera&tq_campaign=android_" + getString(R.string.appName));
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    startActivity(intent);
                } else {
                    // Positions outside 0 to 3 return false, so the bar does not treat the tap as
                    // a selection.
                    return false;
                }


                return true;
            }
        });
    }

    /**
     * Picker results and billing results share this method. A successful picker result is
     * forwarded to MainActivity, and then every result is offered to the billing helper. Results
     * the helper does not claim go to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Requires request code 0, RESULT_OK and non-null data. The images are read from the
        // "selectedImages" extra and sent on under IMAGES_PICKER.
        if ((requestCode == REQUEST_CODE_PICKER) && resultCode == RESULT_OK && data != null) {
            final ArrayList<Image> images = data.getParcelableArrayListExtra("selectedImages");
            final Intent mIntent;

            mIntent = new Intent(this, MainActivity.class);
            mIntent.putParcelableArrayListExtra(IMAGES_PICKER, images);
            startActivity(mIntent);
        }


        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Starts a store purchase for a SKU chosen in a fragment. The outcome arrives in
     * mPurchaseFinishedListener, not as a return value.
     */
    @Override
    public void buyNewItinerary(String SKU) {
        // launch the purchase UI flow.
        // We will be notified of completion via mPurchaseFinishedListener
        if (mHelper != null)
            mHelper.flagEndAsync();
        // flagEndAsync, called just above, ends the helper's recorded async operation so this
        // launch is not refused while a previous one is marked running. Request code 100 and an
        // empty payload are passed.
        mHelper.launchPurchaseFlow(this, SKU, 100,
                mPurchaseFinishedListener, "");
    }

    /**
     * Collects the monument ids first, because both paths end in initDownloadFiles reading
     * idsMonument. Paid, unowned SKUs go through the purchase flow, whose listener then downloads.
     * Free or already owned SKUs download at once and store their flag here.
     */
    @Override
    public void buyNewItineraryWithAudio(List<Monument> monuments, String SKU, boolean free) {
        //Extract ids and get all audios and save it in cache
        idsMonument = new ArrayList<>();
        // Ids are stored as strings of each monument's getNuid value. For example, nuid 42 becomes
        // "42".
        for (Monument element : monuments) {
            idsMonument.add(String.valueOf(element.getNuid()));
        }

        // The purchase is skipped when free is true or when userInventory already has the SKU.
        // Before the inventory query returns, userInventory is empty, so that check finds nothing.
        if (!free && !isSKUBuyedBefore(SKU)) {
            if (mHelper != null)
                mHelper.flagEndAsync();
            mHelper.launchPurchaseFlow(this, SKU, 100,
                    mPurchaseFinishedListener, "");
        } else {
            // The download starts before the flag is stored. Only the plain audioguide1..16 and
            // robot_audioguide SKUs set a flag here, and a SKU string equals at most one of the
            // tested values, so at most one flag is set.
            initDownloadFiles();
            if (SKU.equals("audioguide1")) {
                prefManager.setAudioGuide1Purchase(true);
            } else if (SKU.equals("audioguide2")) {
                prefManager.setAudioGuide2Purchase(true);
            } else if (SKU.equals("audioguide3")) {
                prefManager.setAudioGuide3Purchase(true);
            } else if (SKU.equals("audioguide4")) {
                prefManager.setAudioGuide4Purchase(true);
            } else if (SKU.equals("audioguide5")) {
                prefManager.setAudioGuide5Purchase(true);
            }

            if (SKU.equals("audioguide6")) {
                prefManager.setAudioGuide6Purchase(true);
            } else if (SKU.equals("audioguide7")) {
                prefManager.setAudioGuide7Purchase(true);
            } else if (SKU.equals("audioguide8")) {
                prefManager.setAudioGuide8Purchase(true);
            } else if (SKU.equals("audioguide9")) {
                prefManager.setAudioGuide9Purchase(true);
            } else if (SKU.equals("audioguide10")) {
                prefManager.setAudioGuide10Purchase(true);
            }

            if (SKU.equals("audioguide11")) {
                prefManager.setAudioGuide11Purchase(true);
            } else if (SKU.equals("audioguide12")) {
                prefManager.setAudioGuide12Purchase(true);
            } else if (SKU.equals("audioguide13")) {
                prefManager.setAudioGuide13Purchase(true);
            } else if (SKU.equals("audioguide14")) {
                prefManager.setAudioGuide14Purchase(true);
            } else if (SKU.equals("audioguide15")) {
                prefManager.setAudioGuide15Purchase(true);
            } else if (SKU.equals("audioguide16")) {
                prefManager.setAudioGuide16Purchase(true);
            }

            // The robot SKU sets the general audio flag, the same flag mPurchaseFinishedListener
            // sets for a bought robot audioguide.
            if(SKU.equals("robot_audioguide")) {
                prefManager.setAudioGuidePurchase(true);
            }
        }
    }

    /**
     * Same flow as buyNewItineraryWithAudio, but it takes raw monument ids instead of Monument
     * objects. Its flag chain covers audioguide1..16.
     */
    @Override
    public void buyNewItineraryWithAudioMix(List<Integer> uids, String SKU, boolean free) {
        //Extract ids and get all audios and save it in cache
        idsMonument = new ArrayList<>();
        // Each Integer is stored through String.valueOf. For example, 7 becomes "7".
        for (Integer element : uids) {
            idsMonument.add(String.valueOf(element));
        }

        // Same free-or-owned rule as buyNewItineraryWithAudio: only a paid SKU missing from
        // userInventory opens the purchase flow.
        if (!free && !isSKUBuyedBefore(SKU)) {
            if (mHelper != null)
                mHelper.flagEndAsync();
            mHelper.launchPurchaseFlow(this, SKU, 100,
                    mPurchaseFinishedListener, "");
        } else {
            // Downloads immediately, then stores the matching audioguide flag when the SKU is one
            // of audioguide1..16.
            initDownloadFiles();
            if (SKU.equals("audioguide1")) {
                prefManager.setAudioGuide1Purchase(true);
            } else if (SKU.equals("audioguide2")) {
                prefManager.setAudioGuide2Purchase(true);
            } else if (SKU.equals("audioguide3")) {
                prefManager.setAudioGuide3Purchase(true);
            } else if (SKU.equals("audioguide4")) {
                prefManager.setAudioGuide4Purchase(true);
            } else if (SKU.equals("audioguide5")) {
                prefManager.setAudioGuide5Purchase(true);
            }

            if (SKU.equals("audioguide6")) {
                prefManager.setAudioGuide6Purchase(true);
            } else if (SKU.equals("audioguide7")) {
                prefManager.setAudioGuide7Purchase(true);
            } else if (SKU.equals("audioguide8")) {
                prefManager.setAudioGuide8Purchase(true);
            } else if (SKU.equals("audioguide9")) {
                prefManager.setAudioGuide9Purchase(true);
            } else if (SKU.equals("audioguide10")) {
                prefManager.setAudioGuide10Purchase(true);
            }

            if (SKU.equals("audioguide11")) {
                prefManager.setAudioGuide11Purchase(true);
            } else if (SKU.equals("audioguide12")) {
                prefManager.setAudioGuide12Purchase(true);
            } else if (SKU.equals("audioguide13")) {
                prefManager.setAudioGuide13Purchase(true);
            } else if (SKU.equals("audioguide14")) {
                prefManager.setAudioGuide14Purchase(true);
            } else if (SKU.equals("audioguide15")) {
                prefManager.setAudioGuide15Purchase(true);
            } else if (SKU.equals("audioguide16")) {
                prefManager.setAudioGuide16Purchase(true);
            }
        }
    }

    /**
     * Ownership check against userInventory only, not PrefManager. It returns false until
     * mGotInventoryListener has filled the list.
     */
    private boolean isSKUBuyedBefore(String SKU) {
        return userInventory.contains(SKU);
    }

    /**
     * Builds the 50 product ids sent to the inventory query: 16 itineraries, 16
     * audio-per-itinerary SKUs, 16 plain audioguides, the bundle and the robot audioguide. The
     * strings must stay in step with getMapSkuProducts and both billing listeners.
     */
    private ArrayList<String> getArrayStringProducts() {
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add("itinerary_one");
        skuList.add("itinerary_two");
        skuList.add("itinerary_third");
        skuList.add("itinerary_fourth");
        skuList.add("itinerary_fifth");
        skuList.add("itinerary_sixth");
        skuList.add("itinerary_seven");
        skuList.add("itinerary_eight");
        skuList.add("itinerary_nine");
        skuList.add("itinerary_ten");
        skuList.add("itinerary_eleven");
        skuList.add("itinerary_twelve");
        skuList.add("itinerary_thirteen");
        skuList.add("itinerary_fourteen");
        skuList.add("itinerary_fiveteen");
        skuList.add("itinerary_sixteen");

        skuList.add("audioguide_itinerary1");
        skuList.add("audioguide_itinerary2");
        skuList.add("audioguide_itinerary3");
        skuList.add("audioguide_itinerary4");
        skuList.add("audioguide_itinerary5");
        skuList.add("audioguide_itinerary6");
        skuList.add("audioguide_itinerary7");
        skuList.add("audioguide_itinerary8");
        skuList.add("audioguide_itinerary9");
        skuList.add("audioguide_itinerary10");
        skuList.add("audioguide_itinerary11");
        skuList.add("audioguide_itinerary12");
        skuList.add("audioguide_itinerary13");
        skuList.add("audioguide_itinerary14");
        skuList.add("audioguide_itinerary15");
        skuList.add("audioguide_itinerary16");

        skuList.add("audioguide1");
        skuList.add("audioguide2");
        skuList.add("audioguide3");
        skuList.add("audioguide4");
        skuList.add("audioguide5");
        skuList.add("audioguide6");
        skuList.add("audioguide7");
        skuList.add("audioguide8");
        skuList.add("audioguide9");
        skuList.add("audioguide10");
        skuList.add("audioguide11");
        skuList.add("audioguide12");
        skuList.add("audioguide13");
        skuList.add("audioguide14");
        skuList.add("audioguide15");
        skuList.add("audioguide16");
        skuList.add("buy_all");
        skuList.add("robot_audioguide");
        return skuList;

    }

    /**
     * Builds a SKU-to-price map over the same 50 ids. SKUs the store returned no details for map
     * to null, and callers of the map must handle that null.
     */
    private HashMap<String, String> getMapSkuProducts(Inventory inv) {
        HashMap<String, String> map = new HashMap<>();

        map.put("itinerary_one", getPriceSkuProduct(inv.getSkuDetails("itinerary_one")));
        map.put("itinerary_two", getPriceSkuProduct(inv.getSkuDetails("itinerary_two")));
        map.put("itinerary_third", getPriceSkuProduct(inv.getSkuDetails("itinerary_third")));
        map.put("itinerary_fourth", getPriceSkuProduct(inv.getSkuDetails("itinerary_fourth")));
        map.put("itinerary_fifth", getPriceSkuProduct(inv.getSkuDetails("itinerary_fifth")));
        map.put("itinerary_sixth", getPriceSkuProduct(inv.getSkuDetails("itinerary_sixth")));
        map.put("itinerary_seven", getPriceSkuProduct(inv.getSkuDetails("itinerary_seven")));
        map.put("itinerary_eight", getPriceSkuProduct(inv.getSkuDetails("itinerary_eight")));
        map.put("itinerary_nine", getPriceSkuProduct(inv.getSkuDetails("itinerary_nine")));
        map.put("itinerary_ten", getPriceSkuProduct(inv.getSkuDetails("itinerary_ten")));
        map.put("itinerary_eleven", getPriceSkuProduct(inv.getSkuDetails("itinerary_eleven")));
        map.put("itinerary_twelve", getPriceSkuProduct(inv.getSkuDetails("itinerary_twelve")));
        map.put("itinerary_thirteen", getPriceSkuProduct(inv.getSkuDetails("itinerary_thirteen")));
        map.put("itinerary_fourteen", getPriceSkuProduct(inv.getSkuDetails("itinerary_fourteen")));
        map.put("itinerary_fiveteen", getPriceSkuProduct(inv.getSkuDetails("itinerary_fiveteen")));
        map.put("itinerary_sixteen", getPriceSkuProduct(inv.getSkuDetails("itinerary_sixteen")));

        map.put("audioguide_itinerary1", getPriceSkuProduct(inv.getSkuDetails("audioguide_itinerary1")));
        map.put("audioguide_itinerary2", getPriceSkuProduct(inv.getSkuDetails("audioguide_itinerary2")));
        map.put("audioguide_itinerary3", getPriceSkuProduct(inv.getSkuDetails("audioguide_itinerary3")));
        map.put("audioguide_itinerary4", getPriceSkuProduct(inv.getSkuDetails("audioguide_itinerary4")));
        map.put("audioguide_itinerary5", getPriceSkuProduct(inv.getSkuDetails("audioguide_itinerary5")));
        map.put("audioguide_itinerary6", getPriceSkuProduct(inv.getSkuDetails("audioguide_itinerary6")));
        map.put("audioguide_itinerary7", getPriceSkuProduct(inv.getSkuDetails("audioguide_itinerary7")));
        map.put("audioguide_itinerary8", getPriceSkuProduct(inv.getSkuDetails("audioguide_itinerary8")));
        map.put("audioguide_itinerary9", getPriceSkuProduct(inv.getSkuDetails("audioguide_itinerary9")));
        map.put("audioguide_itinerary10", getPriceSkuProduct(inv.getSkuDetails("audioguide_itinerary10")));
        map.put("audioguide_itinerary11", getPriceSkuProduct(inv.getSkuDetails("audioguide_itinerary11")));
        map.put("audioguide_itinerary12", getPriceSkuProduct(inv.getSkuDetails("audioguide_itinerary12")));
        map.put("audioguide_itinerary13", getPriceSkuProduct(inv.getSkuDetails("audioguide_itinerary13")));
        map.put("audioguide_itinerary14", getPriceSkuProduct(inv.getSkuDetails("audioguide_itinerary14")));
        map.put("audioguide_itinerary15", getPriceSkuProduct(inv.getSkuDetails("audioguide_itinerary15")));
        map.put("audioguide_itinerary16", getPriceSkuProduct(inv.getSkuDetails("audioguide_itinerary16")));

        map.put("audioguide1", getPriceSkuProduct(inv.getSkuDetails("audioguide1")));
        map.put("audioguide2", getPriceSkuProduct(inv.getSkuDetails("audioguide2")));
        map.put("audioguide3", getPriceSkuProduct(inv.getSkuDetails("audioguide3")));
        map.put("audioguide4", getPriceSkuProduct(inv.getSkuDetails("audioguide4")));
        map.put("audioguide5", getPriceSkuProduct(inv.getSkuDetails("audioguide5")));
        map.put("audioguide6", getPriceSkuProduct(inv.getSkuDetails("audioguide6")));
        map.put("audioguide7", getPriceSkuProduct(inv.getSkuDetails("audioguide7")));
        map.put("audioguide8", getPriceSkuProduct(inv.getSkuDetails("audioguide8")));
        map.put("audioguide9", getPriceSkuProduct(inv.getSkuDetails("audioguide9")));
        map.put("audioguide10", getPriceSkuProduct(inv.getSkuDetails("audioguide10")));
        map.put("audioguide11", getPriceSkuProduct(inv.getSkuDetails("audioguide11")));
        map.put("audioguide12", getPriceSkuProduct(inv.getSkuDetails("audioguide12")));
        map.put("audioguide13", getPriceSkuProduct(inv.getSkuDetails("audioguide13")));
        map.put("audioguide14", getPriceSkuProduct(inv.getSkuDetails("audioguide14")));
        map.put("audioguide15", getPriceSkuProduct(inv.getSkuDetails("audioguide15")));
        map.put("audioguide16", getPriceSkuProduct(inv.getSkuDetails("audioguide16")));
        map.put("buy_all", getPriceSkuProduct(inv.getSkuDetails("buy_all")));
        map.put("robot_audioguide", getPriceSkuProduct(inv.getSkuDetails("robot_audioguide")));

        return map;
    }

    /**
     * Returns the store price string, or null when the details are missing.
     */
    private String getPriceSkuProduct(SkuDetails element) {
        return (element != null ? element.getPrice() : null);
    }

    /**
     * Downloads the audio for the ids in idsMonument into the "audioguide" folder under the app
     * files directory, clears the id list, then shows a cancelable spinner.
     * completionDownloadListener dismisses that spinner.
     */
    private void initDownloadFiles() {
        DownloadContentUtils.downloadDirectoryAudioGuide(this, getFilesDir().getAbsolutePath() + File.separator + "audioguide", idsMonument);
        idsMonument.clear();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle(R.string.please_wait);
        mProgressDialog.show();
    }

    /**
     * Downloads audio for every monument in the asset that is not blocked. It is used after a
     * full-bundle purchase and shows the same spinner as initDownloadFiles.
     */
    private void initAllDownloadFiles() {
        // This local list hides the idsMonument field, so ids prepared by a buy method are not
        // touched here.
        final List<String> idsMonument = new ArrayList<>();

        JSONObject monuments_list = null;
        try {
            monuments_list = new JSONObject(GeneralUtils.loadJSONFromAsset(getApplicationContext(), getString(R.string.appName) + "_obras_" + prefManager.getAppLanguage() + ".json"));

            Iterator<?> keys = monuments_list.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();

                // Each key is parsed in its own try, so a JSONException on one entry skips only
                // that entry and the rest are still collected.
                try {
                    String monument_json = monuments_list.getString(key);
                    final Monument monument = new Gson().fromJson(monument_json, Monument.class);

                    // Only unblocked monuments are queued. For example, entries with nuid 5
                    // (unblocked) and 6 (blocked) yield just "5".
                    if(!monument.isBlocked()){
                        idsMonument.add(String.valueOf(monument.getNuid()));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DownloadContentUtils.downloadDirectoryAudioGuide(this, getFilesDir().getAbsolutePath() + File.separator + "audioguide", idsMonument);
        idsMonument.clear();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle(R.string.please_wait);
        mProgressDialog.show();
    }

    /**
     * Schedules a one-off NotificationService job tagged "customerRate" to run between 3 and 4
     * hours from now, that is 10800 to 14400 seconds.
     */
    public void newScheduleJobRate() {
        Job jobRate = mJobScheduler.newJobBuilder()
                .setService(NotificationService.class)
                .setTag("customerRate")
                .setRecurring(false)
                .setTrigger(Trigger.executionWindow((int) TimeUnit.HOURS.toSeconds(3), (int) TimeUnit.HOURS.toSeconds(4)))
                .build();

        // mustSchedule throws instead of returning an error code when scheduling fails, so a
        // failure here surfaces in onCreate.
        mJobScheduler.mustSchedule(jobRate);
    }

    /**
     * Schedules a one-off NotificationService job tagged "customerLink" to run between 5 and 6
     * hours from now, that is 18000 to 21600 seconds.
     */
    public void newScheduleJobDownload() {
        Job jobDownload = mJobScheduler.newJobBuilder()
                .setService(NotificationService.class)
                .setTag("customerLink")
                .setRecurring(false)
                .setTrigger(Trigger.executionWindow((int) TimeUnit.HOURS.toSeconds(5), (int) TimeUnit.HOURS.toSeconds(6)))
                .build();

        mJobScheduler.mustSchedule(jobDownload);
    }

    /**
     * Releases the location service binding when the activity leaves the screen. The mBound check
     * avoids unbinding a connection that was never made.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    /**
     * Binding callbacks for the location service. Connecting records the instance and starts the
     * service with intentLocationRunning, and disconnecting stops it with the same intent.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {

            // The binder is cast to the service's LocalBinder, which is only valid when the
            // service is in this process.
            LocationUserService.LocalBinder binder = (LocationUserService.LocalBinder) service;
            mService = binder.getServerInstance();
            mBound = true;
            startService(intentLocationRunning);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;

            stopService(intentLocationRunning);
        }
    };

    /**
     * Called by DownloadContentUtils when a download finishes. It closes the latest progress
     * dialog and shows the completion prompt.
     */
    @Override
    public void completionDownloadListener() {
        mProgressDialog.dismiss();
        allAudioDownloaded();
    }

    /**
     * Full-screen notice that downloads are complete. Its visible button and its background both
     * restart the activity, so onCreate queries the inventory again and the list shows the new
     * purchase.
     */
    private void allAudioDownloaded() {
        final Dialog emailDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        emailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emailDialog.setCancelable(true);
        emailDialog.setContentView(R.layout.fragment_dialog);

        final LinearLayout mLinear = (LinearLayout) emailDialog.findViewById(R.id.lnDialog);
        Button noMore = (Button) emailDialog.findViewById(R.id.btnContinue);
        Button more = (Button) emailDialog.findViewById(R.id.btnStartNewTour);
        TextView mText = (TextView) emailDialog.findViewById(R.id.txtPreference);

        mText.setText(R.string.download_complete_text);
        noMore.setText(R.string.download_complete_ok);

        // The second button gets text but is hidden, so only the "more" button and the background
        // respond.
        noMore.setVisibility(View.GONE);
        more.setText(R.string.download_complete_ok);

        // Finishing before starting the new instance leaves a single itinerary screen in the back
        // stack.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItineraryActivity.this.finish();
                Intent reload = new Intent(ItineraryActivity.this, ItineraryActivity.class);
                startActivity(reload);
            }
        });

        mLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItineraryActivity.this.finish();
                Intent reload = new Intent(ItineraryActivity.this, ItineraryActivity.class);
                startActivity(reload);
            }
        });

        emailDialog.show();
    }

}
