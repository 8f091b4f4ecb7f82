/*
 * Shows a three-page full-screen tutorial over a screen-sized background image, then offers a
 * choice dialog at the end. onCreate links a ViewPager to a dot TabLayout and fills it with
 * SectionPageAdapter, whose page texts and resource URIs are built in setupViewPager. The pages
 * call back into onClickNext and onClickEnd through IntroFragment.OnFragmentInteractionListener.
 * Both callbacks log an analytics event and a SpyUtils action before they advance the pager or
 * open the dialog. From the dialog the user either opens GeneralInfoActivity or goes to a ticket
 * web page in a browser, and either choice clears the first-launch preference.
 */
package com.selnera.ejemplo;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.AnyRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selnera.ejemplo.Utils.FirebaseUtils;
import com.selnera.ejemplo.Utils.GeneralUtils;
import com.selnera.ejemplo.Utils.SmartFragmentStatePagerAdapter;
import com.selnera.ejemplo.Utils.SpyUtils;

public class IntroActivity extends AppCompatActivity implements IntroFragment.OnFragmentInteractionListener{

    private int tabPosition;
    private ViewPager mViewpager;
    private Button continueButton;
    /**
     * Holds the most recent dialog from drawDialog so onDestroy can dismiss it; each end click
     * replaces it with a new one.
     */
    private Dialog mChooserDialog;
    private SectionPageAdapter spa;
    private ImageView imgBackground;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes before
        // setContentView; a later call would throw.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        imgBackground = (ImageView) findViewById(R.id.splash);
        // Hides the status bar to give the full-screen look.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mViewpager = (ViewPager) findViewById(R.id.pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabDots);
        // With autoRefresh set to true, the tabs follow later adapter changes, so the dots appear
        // once setupViewPager sets the adapter on the next line.
        tabLayout.setupWithViewPager(mViewpager, true);
        this.setupViewPager(mViewpager);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume and sized to the current screen dimensions.
        this.initImageBackground();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The end-of-tutorial dialog goes with the screen.
        if (mChooserDialog != null) mChooserDialog.dismiss();
    }

    public void initImageBackground() {
        if(imgBackground != null) {
            int screenWidth = GeneralUtils.getWidthScreen(this);
            int screenHeight = GeneralUtils.getHeightScreen(this);
            // centerCrop needs a target size, which resize supplies; the image is scaled to fill
            // the screen and the overflow is cropped.
            Picasso.with(getApplicationContext()).load(R.drawable.fondo_splash).centerCrop().resize(screenWidth, screenHeight).into(imgBackground);
        }
    }

    public void setupViewPager(ViewPager viewpager) {
        FragmentManager fr = getSupportFragmentManager();
        // The three arrays are index-aligned. Index 0 feeds the first page, which shows the step3
        // texts and the ic_tutorial_lupa image, followed by step1 and then step2.
        String[] title = new String[]{this.getResources().getString(R.string.tutorial_step3_text1),
                this.getResources().getString(R.string.tutorial_step1_text1),
                this.getResources().getString(R.string.tutorial_step2_text1)};
        String[] description = new String[]{this.getResources().getString(R.string.tutorial_step3_text2),
                this.getResources().getString(R.string.tutorial_step1_text2), this.getResources().getString(R.string.tutorial_step2_text2)};
        Uri[] image = new Uri[]{this.getUriToDrawable(this, R.drawable.ic_tutorial_lupa),
                this.getUriToDrawable(this, R.drawable.ic_tutorial_step1), this.getUriToDrawable(this, R.drawable.ic_tutorial_logo)};
        // The adapter copies these arrays and needs at least three entries in each.
        spa = new SectionPageAdapter(fr, title, image, description);
        viewpager.setAdapter(spa);
    }

    public static final Uri getUriToDrawable(@NonNull Context context, @AnyRes int drawableId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getResources().getResourcePackageName(drawableId)
                + '/' + context.getResources().getResourceTypeName(drawableId) + '/' + context.getResources().getResourceEntryName(drawableId));
    }

    @Override
    public void onClickNext() {
        Bundle bundle = new Bundle();
        GeneralUtils.addUserInfo(this, bundle);
        // The event number is the 1-based number of the page being moved to: from page index 0 it
        // logs step_tutorial_2.
        FirebaseUtils.logEventAnalytics(this, "step_tutorial_"+String.valueOf(mViewpager.getCurrentItem()+2), bundle);
        SpyUtils.saveActionSpy(getApplicationContext(), "Click on next tutorial screen", "");
        // Moves one page forward; it must run after the log line above, which reads the index
        // before it changes.
        mViewpager.setCurrentItem(mViewpager.getCurrentItem() + 1);
    }

    @Override
    public void onClickEnd() {
        Bundle bundle = new Bundle();
        GeneralUtils.addUserInfo(this, bundle);
        FirebaseUtils.logEventAnalytics(this, "finish_tutorial", bundle);
        SpyUtils.saveActionSpy(getApplicationContext(), "Click on end tutorial screen", "");
        this.drawDialog();
    }

    private void drawDialog() {
        // The translucent full-screen theme lets the dialog layout cover the whole tutorial.
        mChooserDialog = new Dialog(IntroActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mChooserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mChooserDialog.setCancelable(true);
        mChooserDialog.setContentView(R.layout.fragment_dialog);
        LinearLayout mLinear = (LinearLayout) mChooserDialog.findViewById(R.id.lnDialog);
        Button mContinue = (Button) mChooserDialog.findViewById(R.id.btnContinue);
        Button mTickets = (Button) mChooserDialog.findViewById(R.id.btnStartNewTour);
        TextView mTextTitle = (TextView) mChooserDialog.findViewById(R.id.txtPreference);
        mContinue.setText(R.string.continue_inapp);
        mTickets.setText(R.string.ticket_dialog);
        mTextTitle.setText(R.string.ask_about_ticket);

        // Tapping the outer layout dismisses the dialog; Back does the same, which
        // setCancelable(true) allows.
        mLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChooserDialog.dismiss();
            }
        });

        mContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefManager prefManager = new PrefManager(getApplicationContext());
                Intent mIntent;
                // Both branches open GeneralInfoActivity; the first branch also clears the
                // first-launch flag so later checks see false.
                if (prefManager.isFirstTimeLaunch()) {
                    mIntent = new Intent(IntroActivity.this, GeneralInfoActivity.class);
                    prefManager.setFirstTimeLaunch(false);
                }else{
                    mIntent = new Intent(IntroActivity.this, GeneralInfoActivity.class);
                }
                SpyUtils.saveActionSpy(getApplicationContext(), "Click on Continue dialog", "");
                startActivity(mIntent);
            }
        });
        mTickets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefManager prefManager = new PrefManager(getApplicationContext());
                Intent mIntent;
                // Choosing tickets also ends the first launch.
                if (prefManager.isFirstTimeLaunch()) {
                    prefManager.setFirstTimeLaunch(false);
                }
                SpyUtils.saveActionSpy(getApplicationContext(), "Click on Buy Tickets dialog", "");
                Bundle bundle = new Bundle();
                GeneralUtils.addUserInfo(getApplicationContext(), bundle);
                bundle.putString("url", "https://www.tiqets.com/"+ prefManager.getAppLanguage()+"/"+ Uri.encode(getString(R.string.tiqets_city_path)) + ""+"?partner=PARTNER_ID&tq_campaign=android_"+ getString(R.string.appName));
                bundle.putString("title", "TICKET EN " + getApplicationContext().getPackageName());
                FirebaseUtils.logEventAnalytics(IntroActivity.this, "click_in_ticket", new Bundle());
                // The city path is URL-encoded so spaces or accented characters become percent
                // escapes; the language code selects the site section.
                Uri uri = Uri.parse("https://www.tiqets.com/"+ prefManager.getAppLanguage()+"/"+ Uri.encode(getString(R.string.tiqets_city_path)) + ""+"?partner=PARTNER_ID&tq_campaign=android_"+ getString(R.string.appName));
                // ACTION_VIEW hands the https URI to whichever app handles web links.
                mIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(mIntent);
            }
        });
        mChooserDialog.show();
    }

    /**
     * Static, so it holds no reference to the activity; it works from its own copies of the page
     * data.
     */
    private static class SectionPageAdapter extends SmartFragmentStatePagerAdapter {
        /**
         * The page count, shared by getCount and by the total that each page passes to
         * IntroFragment.
         */
        private static int PAGES = 3;
        private String[] titles;
        private String[] description;
        private Uri[] images;

        public SectionPageAdapter(FragmentManager fragmentManager, String titles[], Uri images[], String[] description) {
            super(fragmentManager);
            // The clones stop later changes to the caller's arrays from reaching the pages.
            this.titles = titles.clone();
            this.description = description.clone();
            this.images = images.clone();
        }

        @Override
        public Fragment getItem(int position) {
            IntroFragment intro;
            switch (position) {
                case 0:
                    // Page numbers passed on are 1-based: position 0 becomes page 1 of 3.
                    intro = IntroFragment.newInstance(titles[0], images[0].toString(), description[0], 1, PAGES);
                    break;
                case 1:
                    intro = IntroFragment.newInstance(titles[1], images[1].toString(), description[1], 2, PAGES);
                    break;
                case 2:
                    intro = IntroFragment.newInstance(titles[2], images[2].toString(), description[2], 3, PAGES);
                    break;
                // Positions outside 0 to 2 return null; getCount keeps the pager within that
                // range.
                default:
                    intro = null;
                    break;
            }
            return intro;
        }

        @Override
        public int getCount() {
            return PAGES;
        }
    }
}
