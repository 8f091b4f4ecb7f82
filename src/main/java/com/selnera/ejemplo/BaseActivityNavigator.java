package com.selnera.ejemplo;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.selnera.ejemplo.Adapters.NavigationDrawerAdapter;
import com.selnera.ejemplo.Decorators.SimpleItemDecorator;
import com.selnera.ejemplo.Utils.FirebaseUtils;
import com.selnera.ejemplo.Utils.GeneralUtils;
import com.selnera.ejemplo.Utils.SpyUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base for activities that show the side drawer. A subclass only needs to call setContentView with
 * a layout holding the toolbar, the drawer, the nav view and the three social buttons; the drawer
 * list is filled by calling loadDataInNavigation.
 */
public class BaseActivityNavigator extends AppCompatActivity implements NavigationDrawerAdapter.OnClickInItem {


    /**
     * These positions must match the order of the entries in R.array.nav_items, because
     * clickInItem switches on the adapter position.
     */
    private static final int NAV_TICKET = 0;
    private static final int NAV_HOWTOUSE = 1;
    private static final int NAV_SETTINGS = 2;
    private static final int NAV_PROMO = 3;


    private DrawerLayout mDrawer;
    private Toolbar toolbar;

    private ImageButton btnFacebook;
    private ImageButton btnTwitter;
    private ImageButton btnInstagram;

    private ActionBarDrawerToggle toggle;

    private NavigationDrawerAdapter navigationAdapter;
    private RecyclerView recyclerView;

    private static int REQUEST_CODE_PICKER = 0;

    private static ArrayList<String> expiredCodes = new ArrayList<String>(Arrays.asList("85000000", "00000085"));;


    /**
     * Runs from setContentView, so every view looked up here must exist in the subclass layout.
     * findViewById returns null for a missing id, and the calls below would then throw.
     */
    protected void onCreateDrawer(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Facebook Button
        btnFacebook = (ImageButton)findViewById(R.id.btnFacebook);

        //Twitter Button
        btnTwitter = (ImageButton)findViewById(R.id.btnTwitter);

        //Instagram Button
        btnInstagram = (ImageButton)findViewById(R.id.btnInstagram);

        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.social_facebook)));
                startActivity(i);
            }
        });
        btnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.social_twitter)));
                startActivity(i);
            }
        });
        btnInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.social_instagram)));
                startActivity(i);
            }
        });
        // mDrawer must be assigned before the toggle is built, because the toggle reads it through
        // getDrawer().
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        List<NavigationItem> listImages = new ArrayList<>();
        toggle = new ActionBarDrawerToggle(this, getDrawer(),  getToolbar(), R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        getDrawer().addDrawerListener(toggle);
        // syncState makes the toolbar icon match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView nvDrawer = (NavigationView)findViewById(R.id.nav_view);

        // A null tint list keeps the menu icons in their own colours instead of the default tint.
        nvDrawer.setItemIconTintList(null);
    }

    protected void initNavigationAdapter(){
        navigationAdapter = new NavigationDrawerAdapter();
        navigationAdapter.setOnClickInItemListener(this);
    }

    /**
     * Depends on initNavigationAdapter having run first, otherwise a null adapter is set.
     */
    protected void initRecyclerNavigation(){
        recyclerView = (RecyclerView)findViewById(R.id.recyclerNav);
        recyclerView.setAdapter(navigationAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        RecyclerView.ItemDecoration itemDecoration = new SimpleItemDecorator(getApplicationContext());
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    public void clickInItem(View v, int position) {
        // Any position without a case only closes the drawer.
        switch (position){
            case NAV_SETTINGS:
                //Intent for starting SettingsActivity
                Intent intent = new Intent(this, SettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                SpyUtils.saveActionSpy(getApplicationContext(),"Open SettingsActivity in Menu", "");
            break;
            case NAV_PROMO:
                SpyUtils.saveActionSpy(getApplicationContext(),"Open PromoDialog in Menu","");
                buildPromoDialog();
            break;
            case NAV_TICKET:
                PrefManager prefManager = new PrefManager(getApplicationContext());
                Bundle bundle = new Bundle();
                Uri uri;
                Intent i;
                GeneralUtils.addUserInfo(getApplicationContext(),bundle);
                // With app language "es", the path is the encoded city string plus a campaign tag
                // built from appName, for example "...?partner=selnera&tq_campaign=android_"
                // followed by appName.
                bundle.putString("url","https://www.tiqets.com/"+prefManager.getAppLanguage()+"/"+ Uri.encode(getString(R.string.tiqets_city_path))+"?partner=selnera&tq_campaign=android_" + getString(R.string.appName));
                bundle.putString("title","TICKET EN " + getApplicationContext().getPackageName());
                FirebaseUtils.logEventAnalytics(this,"click_in_ticket",new Bundle());
                uri = Uri.parse("https://www.tiqets.com/"+prefManager.getAppLanguage()+"/"+ Uri.encode(getString(R.string.tiqets_city_path))+"?partner=selnera&tq_campaign=android_" + getString(R.string.appName));
                i = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(i);
            break;
            case NAV_HOWTOUSE:
                GsonItinerary mData = new GsonItinerary();
                prefManager = new PrefManager(getApplicationContext());
                // With appName "paris" and language "en" this gives "paris_steps_en_tutorial".
                mData.setStepsFile(getString(R.string.appName) + "_steps_" + prefManager.getAppLanguage()+"_tutorial");
                // The tutorial always starts from step 0.
                prefManager.setLastTourStep(0);
                prefManager.setVisitTime(1);
                prefManager.setCurrentTour(9998);
                bundle = new Bundle();
                // The resource is compared as text, so only the exact value "true" picks the
                // carousel.
                if(getString(R.string.itinerary_tutorial).equals("true"))
                    i = new Intent(this,CarrouselActivity.class);
                else
                    i = new Intent(this,IntroActivity.class);
                FirebaseUtils.logEventAnalytics(getApplicationContext(),"init_tutorial",bundle);
                startActivity(i);
            break;
        }
        // Closes the drawer after every tap, including positions that match no case.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }

    }

    @Override
    public void setContentView(int layoutResID) {
        // Wiring the drawer here means a subclass gets it by setting its layout, with no extra
        // call.
        super.setContentView(layoutResID);
        onCreateDrawer();
    }

    private void buildPromoDialog(){

        final EditText input = new EditText(this);
        // The number input type limits the keyboard, but pasted text can still reach isPromoValid.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle(R.string.code_promo)
                .setView(input);

        builder.setPositiveButton(R.string.upload_ok, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A valid code unlocks every itinerary and audio-guide flag at once. No per-item
                // check is done.
                if(isPromoValid(input.getText().toString())){
                    PrefManager prefManager = new PrefManager(BaseActivityNavigator.this);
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
                    prefManager.setPromoUnlocked(true);
                    SpyUtils.saveActionSpy(getApplicationContext(),"Unlocked itineraries",input.getText().toString());
                    Toast.makeText(BaseActivityNavigator.this, R.string.code_promo_ok,Toast.LENGTH_SHORT).show();
                    prefManager.setVideoCredit(100000);

                    // Restarts this activity with its original intent plus askreview=true, so the
                    // new instance is built after the flags are saved.
                    finish();
                    startActivity(getIntent().putExtra("askreview",true));

                }
                else{
                    Toast.makeText(BaseActivityNavigator.this, R.string.code_promo_fail,Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setNegativeButton(R.string.ticket_dialog_cancel, null);

        builder.show();
    }

    // A code is valid when it is not expired, has at least 8 digits and
    // (sum of even-position digits) * (sum of odd-position digits) == 40
    private boolean isPromoValid(String promoCode){
        // Listed codes are rejected even when they would pass the digit rule below.
        for(String codeExpired : expiredCodes){
            if(promoCode.equals(codeExpired)){
                return false;
            }
        }
        // Shorter input, including an empty string, is rejected here.
        if(promoCode.length()>=8){
            // Indexes start at 0, so "even" means indexes 0, 2, 4, and so on. For "12345678": even
            // indexes give 1+3+5+7=16, odd indexes give 2+4+6+8=20, and 16*20=320, which is not
            // 40, so the code is rejected. Characters with no numeric value add -1.
            int sumEven = 0;
            for(int i=0; i < promoCode.length();){
                sumEven=sumEven+Character.getNumericValue((promoCode.charAt(i)));
                i=i+2;
            }

            int sumOdd = 0;
            for(int i=1; i < promoCode.length();){
                sumOdd=sumOdd+Character.getNumericValue((promoCode.charAt(i)));
                i=i+2;
            }
            if(sumOdd*sumEven != 40)
                return false;
        }else {
            return false;
        }
        return true;
    }

    public DrawerLayout getDrawer() {
        return mDrawer;
    }

    public void setDrawer(DrawerLayout drawer) {
        mDrawer = drawer;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        setSupportActionBar(this.toolbar);
    }

    public ActionBarDrawerToggle getToggle() {
        return toggle;
    }

    public void setToggle(ActionBarDrawerToggle toggle) {
        this.toggle = toggle;
    }

    protected void loadDataInNavigation(){
        initNavigationAdapter();
        initRecyclerNavigation();
        List<NavigationItem> listImages = new ArrayList<>();
        List<String> dataNav = Arrays.asList(getResources().getStringArray(R.array.nav_items));
        navigationAdapter.setData(dataNav);
    }
}
