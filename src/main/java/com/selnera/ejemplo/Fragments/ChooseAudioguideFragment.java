/*
 * Builds the detail screen for one itinerary. It shows the itinerary's header, a guide section
 * with social and message buttons, two audio intros and the purchase buttons, and it hands every
 * start or purchase request to the host activity. newInstance packs the itinerary, the owned-SKU
 * strings and a SKU-to-price map into arguments, and onCreate reads them back. onCreateView then
 * binds views and picks button labels and visibility from the itinerary flags and the SKU strings.
 * After that, configureOnlinePrices overwrites the price labels, the monuments are loaded from a
 * JSON asset and filtered by the itinerary's uids, and text-to-speech and the click handlers are
 * set up. The text-to-speech engine and the MediaPlayer share the two play-status flags, so only
 * one of them starts at a time, and destroyMediaItems releases both.
 */
package com.selnera.ejemplo.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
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

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.selnera.ejemplo.Adapters.ItineraryAdapter;
import com.selnera.ejemplo.Adapters.MonumentsAdapter;
import com.selnera.ejemplo.Decorators.SpacesItemDecoration;
import com.selnera.ejemplo.GsonItinerary;
import com.selnera.ejemplo.Monument;
import com.selnera.ejemplo.MonumentActivity;
import com.selnera.ejemplo.PrefManager;
import com.selnera.ejemplo.R;
import com.selnera.ejemplo.Utils.FirebaseUtils;
import com.selnera.ejemplo.Utils.GeneralUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MonumentsAdapter.OnClickInMonument because loadAdapters registers this fragment as
 * the grid adapter's listener, which then calls clickInMonument with the tapped item.
 */
public class ChooseAudioguideFragment extends Fragment implements MonumentsAdapter.OnClickInMonument {

    /**
     * Assigned in onAttach and called only when the Up button is pressed.
     */
    private ChooseItineraryFragment.OnBackPressedInChooseItinerary mListener;
    /**
     * Receives every start and purchase request from both bottom buttons. onAttach sets it, and
     * setNewBuyListener can replace it afterwards.
     */
    private ChooseItineraryFragment.OnBuyNewItinerary mBuyListener;
    /**
     * newInstance and onCreate share these keys, so a key changed in one place without the other
     * leaves the field null.
     */
    private static final String ARG_DATA = "dataParameters";
    private static final String ARG_SKU = "skuParameter";
    private static final String ARG_SKU_AUDIOGUIDE = "skuParameterAudioguide";
    private static final String ARG_SKU_ONLY_AUDIOGUIDE = "skuParameterOnlyAudioguide";
    private static final String ARG_SKU_PRODUCTS = "skuProducts";
    private static final int COLUMN_COUNT = 3;
    /**
     * Cap used by showOnlyTheFirst. Lists shorter than this are copied whole.
     */
    private final int NELEMENTS = 6;
    private RecyclerView recycler;
    private ItineraryAdapter adapter;
    private MonumentsAdapter longAdapter;
    private Button startButton;
    private Button continueButton;
    private TextView tourblinkertitle;
    private ImageView tourblinkerIcon;
    private Button audioguide;
    private LinearLayout lnBottomLeft;
    private LinearLayout lyLocalAudioGuide;
    private LinearLayout lyRobot;
    private TextView txtTourblinker;
    private ImageView imgTourblinker;
    /**
     * The itinerary shown on this screen. onCreateView dereferences it right away, so the
     * arguments must carry ARG_DATA.
     */
    private GsonItinerary mData;
    private ImageView imgTop;
    private TextView txtTitleItinerary;
    private TextView txtDescription;
    private TextView txtLocalGuide;
    private RecyclerView recyclerView;
    private GridLayoutManager lManager;
    /**
     * The itinerary's monuments, in uid order. It stays null when getLockItinerary is true, and
     * the start and audioguide handlers then pass null to the buy listener.
     */
    private List<Monument> mMonuments;
    private LinearLayout lnViewMore;
    private boolean isExpanded;
    private TextView txtDuration;
    private Button sendMessageToTourblinker;
    private FloatingActionButton fabPlayRobot;
    private TextToSpeech textToSpeech;
    private FloatingActionButton fabPlayLocalGuide;
    /**
     * A new instance is created in each onCreateView. destroyMediaItems releases it and sets the
     * field to null.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Both play handlers start playback only when both flags are false, so at most one audio
     * source starts from a tap.
     */
    private boolean playStatusLocal = false;
    private boolean playStatusRobot = false;
    private Button btnCost;
    private Button btnCostAudioGuide;
    /**
     * These three strings are compared against empty to choose labels. A non-empty value means the
     * matching purchase exists. Note the mapping from newInstance: itemSkuAudioGuide ends up in
     * itemSkuWithAudioguide, and itemSkuOnlyAudioGuide ends up in itemSkuAudioguide.
     */
    private String itemSkuAudioguide;
    private String itemSku;
    private String itemSkuWithAudioguide;
    /**
     * Maps a store SKU to its price text. It may be null, in which case getPriceProducts falls
     * back to the itinerary's own price strings.
     */
    private HashMap<String,String> skuProducts;

    private ImageButton btnFacebook,btnTwitter,btnInstagram;
    private LinearLayout monumentList,llytourblinker1,llytourblinker2,llytourblinker3,llytourblinker4;
    private MonumentsAdapter shortAdapter;


    public ChooseAudioguideFragment() {
    }

    /**
     * Stores the itinerary and the map as Serializable and the three SKU strings as plain strings.
     * onCreate reads each one back under the same key.
     */
    public static ChooseAudioguideFragment newInstance(GsonItinerary data, String itemSku, String itemSkuAudioGuide, String itemSkuOnlyAudioGuide, HashMap<String,String> products) {
        ChooseAudioguideFragment fragment = new ChooseAudioguideFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DATA, data);
        args.putString(ARG_SKU, itemSku);
        args.putString(ARG_SKU_AUDIOGUIDE, itemSkuAudioGuide);
        args.putString(ARG_SKU_ONLY_AUDIOGUIDE, itemSkuOnlyAudioGuide);
        args.putSerializable(ARG_SKU_PRODUCTS,products);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field read here stays null, and onCreateView fails at its first
        // use of mData.
        if (getArguments() != null) {
            mData = (GsonItinerary) getArguments().getSerializable(ARG_DATA);
            itemSku = getArguments().getString(ARG_SKU);
            itemSkuWithAudioguide = getArguments().getString(ARG_SKU_AUDIOGUIDE);
            itemSkuAudioguide = getArguments().getString(ARG_SKU_ONLY_AUDIOGUIDE);
            skuProducts = (HashMap<String, String>) getArguments().getSerializable(ARG_SKU_PRODUCTS);
        }
        adapter = new ItineraryAdapter(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_choose_audioguide, container, false);
        startButton = (Button) v.findViewById(R.id.button_start_tour_itinerary_1);
        audioguide = (Button) v.findViewById(R.id.button_start_tour_itinerary_2);
        txtTitleItinerary = (TextView) v.findViewById(R.id.txtName);
        imgTop = (ImageView) v.findViewById(R.id.imgTop);
        txtDescription = (TextView) v.findViewById(R.id.txtTourDescription);
        txtLocalGuide = (TextView) v.findViewById(R.id.txtLocalGuide);
        txtDescription.setText(mData.getDescription());
        btnCost = (Button) v.findViewById(R.id.btnCost);
        btnCostAudioGuide = (Button) v.findViewById(R.id.btnCost2);
        lnBottomLeft = (LinearLayout) v.findViewById(R.id.btnBottomLeft);
        lyLocalAudioGuide = (LinearLayout) v.findViewById(R.id.lyLocalAudioguide);
        lyRobot = (LinearLayout) v.findViewById(R.id.lyRobot);
        llytourblinker1 = (LinearLayout) v.findViewById(R.id.llytourblinker1);
        llytourblinker2 = (LinearLayout) v.findViewById(R.id.llytourblinker2);
        llytourblinker3 = (LinearLayout) v.findViewById(R.id.llytourblinker3);
        llytourblinker4 = (LinearLayout) v.findViewById(R.id.llytourblinker4);
        fabPlayRobot = (FloatingActionButton) v.findViewById(R.id.fabPlayRobot);
        fabPlayLocalGuide = (FloatingActionButton) v.findViewById(R.id.fabPlayLocalGuide);
        // The player is created empty and receives a data source only when the local-guide button
        // is tapped.
        mMediaPlayer = new MediaPlayer();
        txtLocalGuide.setText(mData.getAuthorAudioGuide());

        ////////////HANDLING OF TOURBLINKER///////////////////////////

        btnFacebook = (ImageButton) v.findViewById(R.id.btnFacebook);
        btnTwitter = (ImageButton) v.findViewById(R.id.btnTwitter);
        btnInstagram = (ImageButton) v.findViewById(R.id.btnInstagram);


        // A non-null guide name shows the four guide rows. The else branch hides the guide title,
        // icon, name, message button and social buttons instead.
        if (mData.getTourblinker() != null) {
            llytourblinker1.setVisibility(View.VISIBLE);
            llytourblinker2.setVisibility(View.VISIBLE);
            llytourblinker3.setVisibility(View.VISIBLE);
            llytourblinker4.setVisibility(View.VISIBLE);

            txtTourblinker = (TextView) v.findViewById(R.id.txtTourblinker);
            imgTourblinker = (CircleImageView) v.findViewById(R.id.imgTourblinker);
            // The same dimension is used for width and height, so the guide photo is cropped to a
            // square before it goes into the circular view.
            int circleSize = (int) getContext().getResources().getDimension(R.dimen.circleSize);

            Resources resources = getContext().getResources();
            // getIdentifier resolves the drawable by its name as stored in the itinerary data, so
            // that name must match a drawable in this package.
            int resID = resources.getIdentifier(mData.getTourblinkerImage(), "drawable", getContext().getPackageName());
            Picasso.with(getContext())
                    .load(resID)
                    .centerCrop()
                    .resize(circleSize, circleSize)
                    .into(imgTourblinker);
            txtTourblinker.setText(mData.getTourblinker());

            // A null or empty account hides its button. Otherwise, tapping opens a view intent
            // whose URL is the base string resource followed by the account handle. The same
            // pattern repeats for the next two buttons.
            if (mData.getFacebookAccount() == null || mData.getFacebookAccount().isEmpty()) {
                btnFacebook.setVisibility(View.GONE);
            } else {
                btnFacebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.social_facebook_general) + mData.getFacebookAccount()));
                        startActivity(i);
                    }
                });
            }


            if (mData.getTwitterAccount() == null || mData.getTwitterAccount().isEmpty()) {
                btnTwitter.setVisibility(View.GONE);
            } else {
                btnTwitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.social_twitter_general) + mData.getTwitterAccount()));
                        startActivity(i);
                    }
                });
            }


            if (mData.getInstagramAccount() == null || mData.getInstagramAccount().isEmpty()) {
                btnInstagram.setVisibility(View.GONE);
            } else {
                btnInstagram.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.social_instagram_general) + mData.getInstagramAccount()));
                        startActivity(i);
                    }
                });
            }

            PackageManager packageManager = getContext().getPackageManager();

            // getPackageInfo throws NameNotFoundException when the package is absent. The catch
            // branch hides the message button, so it is only wired when the package is installed.
            try {
                packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                sendMessageToTourblinker = (Button) v.findViewById(R.id.send_message_to_tourblinker);
                sendMessageToTourblinker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the Instagram handle with "@" prepended when one exists; otherwise
                        // it keeps the default handle.
                        String account = "@CityGuide";
                        if (mData.getInstagramAccount() != null && !mData.getInstagramAccount().isEmpty())
                            account = "@" + mData.getInstagramAccount();

                        // The analytics event is logged with user info before the external app is
                        // launched.
                        Bundle bundle = new Bundle();
                        GeneralUtils.addUserInfo(getContext(), bundle);
                        FirebaseUtils.logEventAnalytics(getContext(), "ask_by_whatsapp", bundle);

                        // The two placeholders in the message template are replaced first, and the
                        // whole text is then URI-encoded so it fits the query parameter.
                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://wa.me/5550100000?text="
                                        + Uri.encode(getString(R.string.message_whatsapp)
                                        .replace("{tourblinker}", account)
                                        .replace("{city}",getString(R.string.app_name))
                                    )
                                )
                        );
                        startActivity(i);
                    }
                });
            } catch (PackageManager.NameNotFoundException e) {
                sendMessageToTourblinker = (Button) v.findViewById(R.id.send_message_to_tourblinker);
                sendMessageToTourblinker.setVisibility(View.GONE);
            }


        }else{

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




        ////HANDLING OF VISIBLE BUTTONS
        PrefManager prefManager = new PrefManager(getContext());
        // Every path through this block leaves the start button visible. Only the promo checks
        // just below can hide it.
        try{
            if (prefManager.getCurrentTour() == mData.getId()) {
                startButton.setVisibility(View.VISIBLE);
            } else {
                startButton.setVisibility(View.VISIBLE);
            }
        } catch (NullPointerException npe) {
            startButton.setVisibility(View.VISIBLE);
        }

        // The start button is hidden when the promo is unlocked and the itinerary's SKU is either
        // "buy_all" or null.
        if (mData.getSkuId() != null) {
            if(mData.getSkuId().equals("buy_all") && prefManager.isPromoUnlocked()) {
                startButton.setVisibility(View.GONE);
            }
        } else {
            if(prefManager.isPromoUnlocked()) {
                startButton.setVisibility(View.GONE);
            }
        }



        // The bottom-left audioguide bar is hidden by default, and only the audioguide branches
        // below show it again.
        lnBottomLeft.setVisibility(View.GONE);


        // When an intro audio file exists, the recorded-guide row replaces the speech row.
        if (mData.getFileIntroAudioGuide() != null) {
            lyLocalAudioGuide.setVisibility(View.VISIBLE);
            lyRobot.setVisibility(View.GONE);
        }

        // Chooses the labels from the owned SKUs. For example, with a paid itinerary,
        // itemSkuWithAudioguide empty, itemSku "a" and itemSkuAudioguide empty, the third branch
        // runs. It shows the bar with the audioguide-only price and the buy-only label, unless a
        // promo or full purchase switches the label to download.
        if (mData.getSkuIdAudioGuide() != null) {
            if (!mData.getFree()) {
                // These "€" labels are provisional, because configureOnlinePrices runs afterwards
                // and may replace them with the store's price text.
                btnCostAudioGuide.setText(mData.getPriceAudioGuide() + "€");
                audioguide.setText(R.string.billing_buy_audioguide);
                if (!itemSkuWithAudioguide.isEmpty()) { // Here the user already has the itinerary with audioguide
                    lnBottomLeft.setVisibility(View.VISIBLE);
                    audioguide.setText(R.string.download_only_audioguide);
                    btnCostAudioGuide.setVisibility(View.GONE);
                } else if (itemSku.isEmpty()) {
                    btnCost.setVisibility(View.VISIBLE);
                    btnCost.setText(mData.getPrice() + "€");
                    startButton.setText(R.string.billing_buy_audioguide);
                } else if (!itemSku.isEmpty() && itemSkuAudioguide.isEmpty()) {
                        lnBottomLeft.setVisibility(View.VISIBLE);
                        btnCostAudioGuide.setVisibility(View.VISIBLE);
                        btnCostAudioGuide.setText(mData.getPriceOnlyAudioGuide() + "€");
                        if (prefManager.isPromoUnlocked() || prefManager.getAllPurchase()) {
                            audioguide.setText(R.string.download_only_audioguide);
                            btnCostAudioGuide.setVisibility(View.GONE);
                        } else {
                            audioguide.setText(R.string.billing_buy_only_audioguide);
                        }

                }else{
                    lnBottomLeft.setVisibility(View.GONE);
                }
            } else {
                lnBottomLeft.setVisibility(View.VISIBLE);
                audioguide.setText(R.string.download_only_audioguide);
                btnCostAudioGuide.setVisibility(View.GONE);
            }

        } else {
            // Without an audioguide SKU, only a paid and unowned itinerary gets a price on the
            // start button.
            if (!mData.getFree()) {
                if (itemSku.isEmpty()){
                    btnCost.setVisibility(View.VISIBLE);
                    btnCost.setText(mData.getPrice() + "€");
                    startButton.setText(R.string.billing_buy_only_audioguide);
                }
            }
        }

        // This must run after the label logic above, because it overwrites the text of both price
        // buttons.
        configureOnlinePrices();

        Picasso.with(getActivity())
                .load(getResources().getIdentifier(mData.getImage(), "drawable", getActivity().getPackageName()))
                .into(imgTop);
        initToolbar(v);

        // A locked itinerary hides the monument list and never loads monuments.
        if (!mData.getLockItinerary()) {
            mMonuments = loadMonuments(mData);
            loadAdapters(v, mMonuments);
        } else {
            monumentList = (LinearLayout) v.findViewById(R.id.monumentsList);
            monumentList.setVisibility(View.GONE);
        }

        // setupSpeech creates the engine that the speech button uses. The robot handler checks for
        // null, so taps before the engine is ready or after release do nothing.
        setupSpeech();
        initClickListeners(v);
        // Required so that onOptionsItemSelected receives the Up button.
        setHasOptionsMenu(true);
        return v;
    }


    @Override
    public void clickInMonument(Monument item) {
        // Passes the tapped monument as a Serializable extra under "MONUMENT".
        Intent intent = new Intent(getActivity(), MonumentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("MONUMENT", item);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Replaces the listener set in onAttach. A later onAttach overwrites it again with the host
     * activity.
     */
    public void setNewBuyListener(ChooseItineraryFragment.OnBuyNewItinerary listener) {
        mBuyListener = listener;
    }

    public void initClickListeners(View v) {

        // Toggles speech. Speech starts only when neither source is playing. Any other tap goes to
        // the stop branch, so tapping here during local playback only resets the speech button and
        // leaves the local audio running.
        fabPlayRobot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (textToSpeech != null) {
                    if (!playStatusRobot && !playStatusLocal) {
                        playStatusRobot = true;
                        fabPlayRobot.setImageResource(R.drawable.ic_stop);
                        HashMap<String, String> myHashAlarm = new HashMap<String, String>();
                        // Passing an utterance id makes the engine report progress, which is how
                        // onDone and onError reset the button.
                        myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "messageID");
                        // An empty robot intro falls back to the itinerary description.
                        // QUEUE_FLUSH discards anything still queued.
                        if(mData.getRobotIntroAudioGuide().isEmpty()) {
                            textToSpeech.speak(mData.getDescription(), TextToSpeech.QUEUE_FLUSH, myHashAlarm);
                        } else {
                            textToSpeech.speak(mData.getRobotIntroAudioGuide(), TextToSpeech.QUEUE_FLUSH, myHashAlarm);
                        }


                    } else {
                        fabPlayRobot.setImageResource(android.R.drawable.ic_media_play);
                        textToSpeech.stop();
                        playStatusRobot = false;
                    }
                }
            }
        });

        // Plays the intro file from res/raw, found by its name. A second tap, or a tap while
        // speech is playing, takes the stop branch.
        fabPlayLocalGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!playStatusLocal && !playStatusRobot) {
                    playStatusLocal = true;
                    fabPlayLocalGuide.setImageResource(R.drawable.ic_stop);
                    playMediaPlayerfromRaw(getActivity().getResources().getIdentifier(mData.getFileIntroAudioGuide(), "raw", getActivity().getPackageName()));
                } else {
                    playStatusLocal = false;
                    fabPlayLocalGuide.setImageResource(android.R.drawable.ic_media_play);
                    if (mMediaPlayer != null) {
                        // stop followed by reset returns the player to the idle state, so
                        // playMediaPlayerfromRaw can set a new data source on the next tap.
                        mMediaPlayer.stop();
                        mMediaPlayer.reset();
                    }
                }
            }
        });


        // paraFree is true when the stored referral source appears in the itinerary's
        // free-referral list. The else-if is the exact negation of the paid test, so each tap
        // makes one call. Paid requests go out with free false and the itinerary SKU; all others
        // go out with free true.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefManager prefManager = new PrefManager(getContext());
                boolean paraFree = false;
                if (mData.getSourceReferredFree() != null)
                    paraFree = mData.getSourceReferredFree().contains(prefManager.getSourceReferral());
                if (!mData.getPrice().equals("0") && !prefManager.isPromoUnlocked() && !prefManager.getAllPurchase() && !mData.getFree() && !paraFree) {

                    // Both branches send the same arguments, so the owned-SKU state does not
                    // change what the start button requests.
                    if (!itemSku.isEmpty() && itemSkuWithAudioguide.isEmpty()) {
                        mBuyListener.buyNewItineraryWithAudio(mMonuments, mData.getSkuId(), false);
                    } else {
                        mBuyListener.buyNewItineraryWithAudio(mMonuments, mData.getSkuId(), false);
                    }
                } else if (mData.getPrice().equals("0") || prefManager.isPromoUnlocked() || mData.getFree() || prefManager.getAllPurchase() || paraFree) {
                    mBuyListener.buyNewItineraryWithAudio(mMonuments, mData.getSkuId(), true);
                }
            }
        });


        // Paid requests need a non-empty combined price, but the free branch does not test that
        // price. For example, with a combined price of "", an only price of "3", and no promo,
        // purchase, free flag or referral, neither branch runs and the tap does nothing.
        audioguide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefManager prefManager = new PrefManager(getContext());
                boolean paraFree = false;
                if (mData.getSourceReferredFree() != null)
                    paraFree = mData.getSourceReferredFree().contains(prefManager.getSourceReferral());
                if (!mData.getPriceAudioGuide().isEmpty() && !mData.getPriceOnlyAudioGuide().equals("0") && !prefManager.isPromoUnlocked() && !prefManager.getAllPurchase() && !mData.getFree() && !paraFree) {

                    // When the itinerary is owned without its audioguide, the audioguide-only SKU
                    // is requested; otherwise the combined SKU is requested.
                    if (!itemSku.isEmpty() && itemSkuWithAudioguide.isEmpty()) {
                        mBuyListener.buyNewItineraryWithAudio(mMonuments, mData.getSkuIdOnlyAudioGuide(), false);
                    } else {
                        mBuyListener.buyNewItineraryWithAudio(mMonuments, mData.getSkuIdAudioGuide(), false);
                    }
                } else if (mData.getPriceOnlyAudioGuide().equals("0") || prefManager.isPromoUnlocked() || mData.getFree() || prefManager.getAllPurchase() || paraFree) {
                    // Free requests always use the audioguide-only SKU.
                    mBuyListener.buyNewItineraryWithAudio(mMonuments, mData.getSkuIdOnlyAudioGuide(), true);
                }
            }
        });

    }

    private void askFirstTimeTourFinished() {

    }


    /**
     * Reads an asset named from the appName string, "_obras_" and the language code; for example,
     * "x" and "es" give "x_obras_es.json". Each top-level JSON object value is parsed into a
     * Monument, and non-object values are skipped. A JSONException keeps whatever was parsed
     * before it.
     */
    private List<Monument> loadMonuments(GsonItinerary itinerary) {
        List<Monument> monuments = new ArrayList<>();
        List<Monument> filtered_list = new ArrayList<>();
        try {
            PrefManager prefManager = new PrefManager(getContext());
            JSONObject monuments_list = new JSONObject(GeneralUtils.loadJSONFromAsset(getActivity(), getResources().getString(R.string.appName) + "_obras_" + prefManager.getAppLanguage() + ".json"));
            for (Iterator<?> keys = monuments_list.keys(); keys.hasNext(); ) {
                String key = (String) keys.next();
                if (monuments_list.get(key) instanceof JSONObject) {
                    String monument_json = monuments_list.getString(key);
                    Monument monument = new Gson().fromJson(monument_json, Monument.class);
                    monument.setImage(getActivity());
                    monuments.add(monument);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The result follows the order of getUids, not the order of the asset. For example, uids
        // [7, 3] give monument 7 and then monument 3. A uid listed twice, or two monuments sharing
        // a nuid, produce repeated entries.
        for (Integer UIDElement : itinerary.getUids()) {
            for (Monument element : monuments) {
                if (element.getNuid() == UIDElement.intValue()) {
                    filtered_list.add(element);
                }
            }
        }
        return filtered_list;
    }

    private void loadAdapters(View v, List<Monument> monuments) {
        recycler = (RecyclerView) v.findViewById(R.id.recyclerview);
        // Nested scrolling is turned off so the grid does not scroll by itself inside the screen.
        recycler.setNestedScrollingEnabled(false);
        lManager = new GridLayoutManager(getActivity(), COLUMN_COUNT, GridLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(lManager);
        longAdapter = new MonumentsAdapter(getActivity().getApplicationContext(), monuments, MonumentsAdapter.ITINERARY_MODE);
        longAdapter.setListener(this);
        recycler.setAdapter(longAdapter);

        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing_cards_search);
        // The decoration is added once per onCreateView, on the RecyclerView freshly inflated from
        // that view.
        recycler.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
    }


    /**
     * The action-bar title is turned off and the itinerary title goes into its own TextView. The
     * title is set only when both the toolbar and the support action bar exist.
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

    /**
     * Copies the first number items. When the list is shorter than NELEMENTS, number becomes the
     * list size; for example, a 4-item list with number 6 yields 4 items.
     */
    private List<Monument> showOnlyTheFirst(List<Monument> list, int number) {
        List<Monument> nElements = new ArrayList<>();
        if (list.size() < NELEMENTS)
            number = list.size();
        for (int i = 0; i < number; i++) {
            nElements.add(list.get(i));
        }
        return nElements;
    }

    /**
     * The host must implement both ChooseItineraryFragment interfaces, or attaching throws. The
     * first check runs before mBuyListener is assigned. On API 21 and later, the status bar is
     * made transparent.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ChooseItineraryFragment.OnBackPressedInChooseItinerary) {
            mListener = (ChooseItineraryFragment.OnBackPressedInChooseItinerary) context;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getActivity().getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.transparent));
            }
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnBackPressedInChooseItinerary");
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

    /**
     * Up notifies the host first and then releases the media. Every other menu item returns false,
     * so other handlers can take it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                handled = true;
                mListener.backPressedInChooseItinerary();
                destroyMediaItems();
                break;
        }
        return handled;
    }

    /**
     * Builds an android.resource URI from the package name and the numeric resource id. prepare()
     * is synchronous, and a failure resets the player so the next tap can try again.
     */
    private void playMediaPlayerfromRaw(int resIdaudio) {
        String uri = "android.resource://" + getActivity().getPackageName() + "/" + resIdaudio;
        // Playback is skipped entirely unless external storage reports mounted or mounted
        // read-only, even though the source is a packaged resource; the button then shows play.
        if (isExternalStorageReadable()) {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            try {

                mMediaPlayer.setDataSource(getActivity().getApplicationContext(), Uri.parse(uri));
                mMediaPlayer.prepare();
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mMediaPlayer.start();
                    }
                });
                // When the clip finishes, the player is returned to idle and the button is reset,
                // so the next tap plays the clip from the beginning.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mMediaPlayer.stop();
                        mMediaPlayer.reset();
                        playStatusLocal = false;
                        fabPlayLocalGuide.setImageResource(android.R.drawable.ic_media_play);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                // Nothing plays: the button returns to play and the next tap opens the file again.
                mMediaPlayer.reset();
                playStatusLocal = false;
                fabPlayLocalGuide.setImageResource(android.R.drawable.ic_media_play);
            }

        } else {
            playStatusLocal = false;
            fabPlayLocalGuide.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    /**
     * false disables both play buttons and true enables both, so they always change state
     * together.
     */
    private void setPlayStatusButton(boolean status) {
        if (!status) {
            fabPlayLocalGuide.setEnabled(false);
            fabPlayRobot.setEnabled(false);
        } else {
            fabPlayLocalGuide.setEnabled(true);
            fabPlayRobot.setEnabled(true);
        }
    }

    /**
     * Returns true for MEDIA_MOUNTED and MEDIA_MOUNTED_READ_ONLY, and false for every other state.
     */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }


    /**
     * The language is set from the language_code string only when initialisation does not report
     * ERROR; otherwise the engine keeps its default.
     */
    private void setupSpeech() {
        TextToSpeech.OnInitListener listener = new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(final int status) {
                if (status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(new Locale(getString(R.string.language_code)));
                }
            }
        };

        textToSpeech = new TextToSpeech(getActivity().getApplicationContext(), listener);
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {

            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                // Callbacks arrive on a background thread; the button must be updated on the UI thread
                Handler uiHandler = new Handler(Looper.getMainLooper());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playStatusRobot = false;
                        fabPlayRobot.setImageResource(android.R.drawable.ic_media_play);
                    }
                });
            }

            @Override
            public void onError(String utteranceId) {
                // Errors reset the speech button in the same way as a normal finish, so it never
                // stays showing stop.
                Handler uiHandler = new Handler(Looper.getMainLooper());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playStatusRobot = false;
                        fabPlayRobot.setImageResource(android.R.drawable.ic_media_play);
                    }
                });
            }
        });
    }

    /**
     * Returns -1.0 when either value is null. Decimal commas become dots before parsing; for
     * example, "3,99" and "1,50" give about 2.49.
     */
    private Double calculateDiference(String numb1, String numb2) {
        Double diference = -1.0;
        if (numb1 != null && numb2 != null) {
            if (numb1.contains(",")) {
                numb1 = numb1.replace(",", ".");
            }
            if (numb2.contains(",")) {
                numb2 = numb2.replace(",", ".");
            }
            diference = Double.parseDouble(numb1) - Double.parseDouble(numb2);
        }
        return diference;
    }

    /**
     * Called from both Up and onDestroyView. Because each field is set to null after release, the
     * second call skips work that is already done.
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

    /**
     * When a store map is given, it copies the entries for this itinerary's three SKUs that the
     * map contains. When the map is null, it keys the itinerary's own price strings by whichever
     * SKUs are non-null. For example, a map holding only the combined SKU returns one entry.
     */
    private HashMap<String, String> getPriceProducts(HashMap<String, String> products) {
        HashMap<String, String> priceProductsforThisItinerary = new HashMap<String, String>();

        String audioGuide = mData.getPriceOnlyAudioGuide();
        String audioGuideItinerary = mData.getPriceAudioGuide();
        String itinerary = mData.getPrice();
        if (products != null) {
            if (products.get(mData.getSkuIdOnlyAudioGuide()) != null)
                priceProductsforThisItinerary.put(mData.getSkuIdOnlyAudioGuide(), products.get(mData.getSkuIdOnlyAudioGuide()));
            if (products.get(mData.getSkuIdAudioGuide()) != null)
                priceProductsforThisItinerary.put(mData.getSkuIdAudioGuide(), products.get(mData.getSkuIdAudioGuide()));
            if (products.get(mData.getSkuId()) != null)
                priceProductsforThisItinerary.put(mData.getSkuId(), products.get(mData.getSkuId()));
        } else {
            if (mData.getSkuIdOnlyAudioGuide() != null) {
                priceProductsforThisItinerary.put(mData.getSkuIdOnlyAudioGuide(), audioGuide);
            }
            if (mData.getSkuIdAudioGuide() != null) {
                priceProductsforThisItinerary.put(mData.getSkuIdAudioGuide(), audioGuideItinerary);
            }
            if (mData.getSkuId() != null) {
                priceProductsforThisItinerary.put(mData.getSkuId(), itinerary);
            }
        }
        return priceProductsforThisItinerary;
    }

    /**
     * The audioguide price label shows the only-audioguide store price when the itinerary is owned
     * without the audioguide, and the combined price when neither is owned. btnCost takes the
     * combined price whenever both the itinerary SKU and the combined SKU have entries, and the
     * itinerary price otherwise.
     */
    public void configureOnlinePrices() {
        HashMap<String, String> map = getPriceProducts(skuProducts);
        if (!itemSku.isEmpty() && itemSkuAudioguide.isEmpty()) {
            if (mData.getPriceOnlyAudioGuide() != null && !mData.getPriceOnlyAudioGuide().equals("0") && map.containsKey(mData.getSkuIdOnlyAudioGuide())) {
                btnCostAudioGuide.setText(map.get(mData.getSkuIdOnlyAudioGuide()));
            }
        } else if (itemSku.isEmpty() && itemSkuAudioguide.isEmpty()) {
            if (mData.getPriceOnlyAudioGuide() != null && !mData.getPriceOnlyAudioGuide().equals("0") && map.containsKey(mData.getSkuIdAudioGuide())) {
                btnCostAudioGuide.setText(map.get(mData.getSkuIdAudioGuide()));
            }
        }
        if (map.containsKey(mData.getSkuId())) {
            if (map.containsKey(mData.getSkuIdAudioGuide())) {
                btnCost.setText(map.get(mData.getSkuIdAudioGuide()));
            } else {
                btnCost.setText(map.get(mData.getSkuId()));
            }
        }
    }

    /**
     * A separate type from ChooseItineraryFragment.OnBuyNewItinerary, which is what onAttach
     * checks, so implementing only this interface does not satisfy onAttach.
     */
    public interface OnBuyNewItinerary {
        void buyNewItinerary(String sku);

        void buyNewItineraryWithAudio(List<Monument> monuments, String sku, boolean free);

        void buyNewItineraryWithAudioMix(List<Integer> uids, String sku, boolean free);
    }

    /**
     * Separate from the ChooseItineraryFragment interface of the same name that mListener uses.
     */
    public interface OnBackPressedInChooseItinerary {
        void backPressedInChooseItinerary();
    }

}
