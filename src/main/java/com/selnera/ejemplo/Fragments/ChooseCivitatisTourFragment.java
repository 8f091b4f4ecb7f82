/*
 * Shows one itinerary's details, taken from fragment arguments, and offers outbound links: a
 * booking web page, the guide's social profiles and a WhatsApp chat. newInstance packs the
 * itinerary and SKU strings into a Bundle. onCreate unpacks them into fields, and onCreateView
 * reads mData throughout, so the arguments must be set before the view is built. The view branches
 * on whether the itinerary names a tourblinker: if so, that block, its avatar and each configured
 * account button are shown; if not, they are hidden. The host activity must implement both
 * ChooseItineraryFragment callbacks, and the media player made with the view is released on Up or
 * when the view is destroyed.
 */
package com.selnera.ejemplo.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selnera.ejemplo.Adapters.ItineraryAdapter;
import com.selnera.ejemplo.Adapters.MonumentsAdapter;
import com.selnera.ejemplo.GsonItinerary;
import com.selnera.ejemplo.Monument;
import com.selnera.ejemplo.R;
import com.selnera.ejemplo.Utils.FirebaseUtils;
import com.selnera.ejemplo.Utils.GeneralUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

public class ChooseCivitatisTourFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance and onCreate; a key changed in only one place leaves its
     * field null.
     */
    private static final String ARG_SKU_PRODUCTS = "skuProducts";
    private static final String ARG_DATA = "dataParameters";
    private static final String ARG_SKU = "skuParameter";
    private static final String ARG_SKU_AUDIOGUIDE = "skuParameterAudioguide";
    private static final String ARG_SKU_ONLY_AUDIOGUIDE = "skuParameterOnlyAudioguide";
    private static final int COLUMN_COUNT = 3;
    private final int NELEMENTS = 6;
    private GridLayoutManager lManager;
    private RecyclerView recycler;

    private ItineraryAdapter adapter;
    /**
     * Set in onAttach; onOptionsItemSelected calls it when the Up button is pressed.
     */
    private ChooseItineraryFragment.OnBackPressedInChooseItinerary mListener;
    /**
     * Set in onAttach, which throws if the host does not implement this interface.
     */
    private ChooseItineraryFragment.OnBuyNewItinerary mBuyListener;
    /**
     * Itinerary being shown; onCreateView dereferences it with no null check, so it has to arrive
     * through newInstance.
     */
    private GsonItinerary mData;
    private String itemSku;
    /**
     * Filled from ARG_SKU_ONLY_AUDIOGUIDE, while itemSkuWithAudioguide comes from
     * ARG_SKU_AUDIOGUIDE; the keys, not the field names, decide the pairing.
     */
    private String itemSkuAudioguide;
    private String itemSkuWithAudioguide;
    private HashMap<String, String> skuProducts;

    private TextView tourblinkertitle;
    private TextView txtTitleItinerary;
    private TextView txtDuration;
    private TextView txtDescription;
    private TextView txtTourblinker;
    private TextToSpeech textToSpeech;

    private LinearLayout lnViewMore;

    private RecyclerView recyclerView;
    private MonumentsAdapter shortAdapter;


    private ImageView tourblinkerIcon;
    private ImageView imgTourblinker;
    private ImageButton btnFacebook;
    private ImageButton btnTwitter;
    private ImageButton btnInstagram;
    private LinearLayout lyLocalAudioGuide;
    private LinearLayout lyRobot;
    private ImageView imgTop;
    private Button startButton;
    private Button audioguide;
    private Button btnCost;
    private Button btnCostAudioGuide;
    private TextView txtLocalGuide;
    private LinearLayout llytourblinker1;
    private LinearLayout llytourblinker2;
    private LinearLayout llytourblinker3;
    private LinearLayout llytourblinker4;
    private Button sendMessageToTourblinker;
    private boolean playStatusLocal = false;
    private boolean playStatusRobot = false;

    private FloatingActionButton fabPlayLocalGuide;
    private FloatingActionButton fabPlayRobot;
    /**
     * Created in onCreateView; destroyMediaItems nulls it after release, so a second call (Up,
     * then onDestroyView) skips it.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * The empty public constructor lets the framework re-create the fragment; all state then comes
     * from the arguments Bundle.
     */
    public ChooseCivitatisTourFragment() {

    }

    /**
     * Values travel in the arguments Bundle so they survive re-creation by the framework; the map
     * is stored as a Serializable and cast back to HashMap in onCreate.
     */
    public static ChooseCivitatisTourFragment newInstance(GsonItinerary data, String itemSku, String itemSkuAudioGuide, String itemSkuOnlyAudioGuide, HashMap<String, String> skuProducts) {
        ChooseCivitatisTourFragment fragment = new ChooseCivitatisTourFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DATA, data);
        args.putString(ARG_SKU, itemSku);
        args.putString(ARG_SKU_AUDIOGUIDE, itemSkuAudioGuide);
        args.putString(ARG_SKU_ONLY_AUDIOGUIDE, itemSkuOnlyAudioGuide);
        args.putSerializable(ARG_SKU_PRODUCTS, skuProducts);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments every field stays null, while onCreateView still reads mData directly.
        if (getArguments() != null) {
            mData = (GsonItinerary) getArguments().getSerializable(ARG_DATA);
            itemSku = getArguments().getString(ARG_SKU);
            itemSkuWithAudioguide = getArguments().getString(ARG_SKU_AUDIOGUIDE);
            itemSkuAudioguide = getArguments().getString(ARG_SKU_ONLY_AUDIOGUIDE);
            // The Bundle keeps only a Serializable, so the map's key and value types are not
            // checked by this cast.
            skuProducts = (HashMap<String, String>) getArguments().getSerializable(ARG_SKU_PRODUCTS);
        }
        // getActivity() is available here because onCreate runs after onAttach.
        adapter = new ItineraryAdapter(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to container itself.
        final View v = inflater.inflate(R.layout.fragment_choose_civitatis, container, false);
        startButton = (Button) v.findViewById(R.id.button_start_tour_itinerary_1);
        audioguide = (Button) v.findViewById(R.id.button_start_tour_itinerary_2);
        txtTitleItinerary = (TextView) v.findViewById(R.id.txtName);
        imgTop = (ImageView) v.findViewById(R.id.imgTop);
        txtDescription = (TextView) v.findViewById(R.id.txtTourDescription);
        txtLocalGuide = (TextView) v.findViewById(R.id.txtLocalGuide);
        txtDescription.setText(mData.getDescription());
        btnCost = (Button) v.findViewById(R.id.btnCost);
        btnCostAudioGuide = (Button) v.findViewById(R.id.btnCost2);
        lyLocalAudioGuide = (LinearLayout) v.findViewById(R.id.lyLocalAudioguide);
        lyRobot = (LinearLayout) v.findViewById(R.id.lyRobot);

        llytourblinker1 = (LinearLayout) v.findViewById(R.id.llytourblinker1);
        llytourblinker2 = (LinearLayout) v.findViewById(R.id.llytourblinker2);
        llytourblinker3 = (LinearLayout) v.findViewById(R.id.llytourblinker3);
        llytourblinker4 = (LinearLayout) v.findViewById(R.id.llytourblinker4);
        fabPlayRobot = (FloatingActionButton) v.findViewById(R.id.fabPlayRobot);
        fabPlayLocalGuide = (FloatingActionButton) v.findViewById(R.id.fabPlayLocalGuide);
        // A new player for each view; onDestroyView releases it through destroyMediaItems.
        mMediaPlayer = new MediaPlayer();
        txtLocalGuide.setText(mData.getAuthorAudioGuide());

        btnFacebook = (ImageButton) v.findViewById(R.id.btnFacebook);
        btnTwitter = (ImageButton) v.findViewById(R.id.btnTwitter);
        btnInstagram = (ImageButton) v.findViewById(R.id.btnInstagram);

        // A non-null tourblinker name selects the full profile block; the else branch hides the
        // title, icon, name, contact button and all three social buttons.
        if (mData.getTourblinker() != null) {

            llytourblinker1.setVisibility(View.VISIBLE);
            llytourblinker2.setVisibility(View.VISIBLE);
            llytourblinker3.setVisibility(View.VISIBLE);
            llytourblinker4.setVisibility(View.VISIBLE);
            txtTourblinker = (TextView) v.findViewById(R.id.txtTourblinker);
            imgTourblinker = (CircleImageView) v.findViewById(R.id.imgTourblinker);
            // getDimension gives pixels as a float; truncating to int gives the side of the square
            // Picasso resizes to.
            int imageSize = (int) getContext().getResources().getDimension(R.dimen.circleSize);
            Resources resources = getContext().getResources();
            // Resolves the avatar by its drawable resource name at run time; getIdentifier returns
            // 0 when no drawable has that name.
            final int resource = resources.getIdentifier(mData.getTourblinkerImage(),
                    "drawable", getContext().getPackageName());

            // Picasso needs a target size for centerCrop, so the avatar is cropped to an imageSize
            // by imageSize square.
            Picasso.with(getContext())
                    .load(resource)
                    .centerCrop()
                    .resize(imageSize, imageSize)
                    .into(imgTourblinker);
            txtTourblinker.setText(mData.getTourblinker());

            // Each social button is wired only when its account is non-empty and is hidden
            // otherwise, so a click never builds a URL from a null or empty handle; the URL is the
            // base string resource with the account appended.
            if (mData.getFacebookAccount() != null && !mData.getFacebookAccount().isEmpty()) {
                btnFacebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.social_facebook_general) +
                                        mData.getFacebookAccount()));
                        startActivity(i);
                    }
                });
            } else {
                btnFacebook.setVisibility(View.GONE);
            }

            if (mData.getTwitterAccount() != null && !mData.getTwitterAccount().isEmpty()) {
                btnTwitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.social_twitter_general) +
                                        mData.getTwitterAccount()));
                        startActivity(i);
                    }
                });
            } else {
                btnTwitter.setVisibility(View.GONE);
            }

            // The Instagram account also supplies the handle used in the WhatsApp message below.
            if (mData.getInstagramAccount() != null && !mData.getInstagramAccount().isEmpty()) {
                btnInstagram.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.social_instagram_general) +
                                        mData.getInstagramAccount()));
                        startActivity(i);
                    }
                });
            } else {
                btnInstagram.setVisibility(View.GONE);
            }

            // The WhatsApp contact button is only offered when WhatsApp is installed
            PackageManager packageManager = getContext().getPackageManager();
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent, and that
                // exception, not a return value, leads to the branch that hides the button.
                packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                sendMessageToTourblinker = (Button) v.findViewById(R.id.send_message_to_tourblinker);
                sendMessageToTourblinker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Default handle, replaced by "@" plus the Instagram account when one is
                        // set; for example, account "guia" gives "@guia".
                        String name = "@SelneRa";
                        if (mData.getInstagramAccount() != null && !mData.getInstagramAccount().isEmpty()) {
                            name = "@" + mData.getInstagramAccount();
                        }

                        // The analytics event is logged, with user info added to the bundle,
                        // before the chat is opened.
                        Bundle bundle = new Bundle();
                        GeneralUtils.addUserInfo(getContext(), bundle);
                        FirebaseUtils.logEventAnalytics(getContext(), "ask_by_whatsapp", bundle);

                        // The {tourblinker} and {city} placeholders in the message resource are
                        // replaced by the handle and the app name, then the whole text is
                        // URL-encoded into the text query parameter.
                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://wa.me/5215550100000?text=" + Uri.encode(getString(R.string.message_whatsapp).replace("{tourblinker}", name)
                                        .replace("{city}", getString(R.string.app_name)))));
                        startActivity(i);
                    }
                });
            } catch (PackageManager.NameNotFoundException e) {
                // Without WhatsApp only the contact button is hidden; the social buttons
                // configured above keep their state.
                sendMessageToTourblinker = (Button) v.findViewById(R.id.send_message_to_tourblinker);
                sendMessageToTourblinker.setVisibility(View.GONE);
            }
        } else {
            tourblinkertitle = (TextView) v.findViewById(R.id.textView5);
            tourblinkerIcon = (ImageView) v.findViewById(R.id.imageView5);
            txtTourblinker = (TextView) v.findViewById(R.id.txtTourblinker);
            sendMessageToTourblinker = (Button) v.findViewById(R.id.send_message_to_tourblinker);
            sendMessageToTourblinker.setVisibility(View.GONE);
            tourblinkertitle.setVisibility(View.GONE);
            tourblinkerIcon.setVisibility(View.GONE);
            txtTourblinker.setVisibility(View.GONE);
            btnFacebook.setVisibility(View.GONE);
            btnTwitter.setVisibility(View.GONE);
            btnInstagram.setVisibility(View.GONE);
        }

        startButton.setText(R.string.billing_buy_civitatis);


        // The header image is also resolved from a drawable name, here mData.getImage().
        Picasso.with(getActivity())
                .load(getResources().getIdentifier(mData.getImage(), "drawable", getActivity().getPackageName()))
                .into(imgTop);


        // Both calls use fields assigned above: the toolbar setup writes the title into
        // txtTitleItinerary, and the click listener is attached to startButton.
        initToolbar(v);
        initClickListeners(v);
        // Without this, onOptionsItemSelected would not receive the Up button.
        setHasOptionsMenu(true);
        return v;
    }

    /**
     * Opens the booking page in a browser: the site host followed by the itinerary's SKU id as the
     * path, with affiliate and campaign query parameters that name the app.
     */
    public void initClickListeners(View v) {
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.civitatis.com" +
                        mData.getSkuId() + "?aid=AFFILIATE_ID&cmp=android_" + getString(R.string.appName)));
                startActivity(i);
            }
        });
    }

    /**
     * Installs the layout's toolbar as the action bar, hides its built-in title and shows the Up
     * arrow; the itinerary title goes into txtTitleItinerary instead, and it is only set when the
     * toolbar and action bar exist.
     */
    private void initToolbar(View v) {
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                txtTitleItinerary.setText(mData.getTitle());
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throwing here makes a host without the callback fail at attach time rather than on the
        // first Up press.
        if (context instanceof ChooseItineraryFragment.OnBackPressedInChooseItinerary) {
            mListener = (ChooseItineraryFragment.OnBackPressedInChooseItinerary) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnBackPressedInChooseItinerary");
        }

        // setStatusBarColor needs API 21, and it only applies while the window draws system bar
        // backgrounds; the change is made on the activity's window, so it outlasts this fragment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.transparent));
        }

        if (context instanceof ChooseItineraryFragment.OnBuyNewItinerary) {
            mBuyListener = (ChooseItineraryFragment.OnBuyNewItinerary) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnBuyNewItinerary");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // System back and a rebuilt view leave without the Up button, so media is released here too.
        destroyMediaItems();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item returns false, so the activity or other fragments can still handle it.
        boolean consumed = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Notifies the host first and then releases media; onDestroyView calls
                // destroyMediaItems again later and finds both fields already null.
                mListener.backPressedInChooseItinerary();
                destroyMediaItems();
                consumed = true;
                break;
        }

        return consumed;
    }

    /**
     * A separate interface with the same name as the one in ChooseItineraryFragment; onAttach
     * checks for the ChooseItineraryFragment one.
     */
    public interface OnBackPressedInChooseItinerary {
        void backPressedInChooseItinerary();
    }

    /**
     * True when external storage is mounted, either read-write or read-only.
     */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Nulling each field after release turns repeat calls into no-ops, which matters because both
     * Up and onDestroyView call this.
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
    }
}
