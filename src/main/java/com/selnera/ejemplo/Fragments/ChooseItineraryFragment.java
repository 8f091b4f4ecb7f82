/*
 * Builds the detail screen for one itinerary: its description, cover image, an optional guide
 * profile with social and chat links, a grid of the itinerary's monuments, and an intro that plays
 * either from a packaged raw file through MediaPlayer or through TextToSpeech. newInstance packs
 * the itinerary, the owned-SKU strings and the store price map into arguments, and onCreate
 * unpacks them. onCreateView then picks button labels, prices and visibility from what is owned,
 * and configureOnlinePrices overwrites those prices last. The start and audioguide buttons either
 * launch the tour or pass a purchase to the host activity, which onAttach requires to implement
 * both callback interfaces. The player and speech engine are shared by the play buttons, freed by
 * destroyMediaItems and recreated in onResume.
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.selnera.ejemplo.Adapters.ItineraryAdapter;
import com.selnera.ejemplo.Adapters.MonumentsAdapter;
import com.selnera.ejemplo.CarrouselActivity;
import com.selnera.ejemplo.Decorators.SpacesItemDecoration;
import com.selnera.ejemplo.GsonItinerary;
import com.selnera.ejemplo.Monument;
import com.selnera.ejemplo.MonumentActivity;
import com.selnera.ejemplo.PrefManager;
import com.selnera.ejemplo.R;
import com.selnera.ejemplo.Utils.FirebaseUtils;
import com.selnera.ejemplo.Utils.GeneralUtils;
import com.selnera.ejemplo.Utils.SpyUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the monuments grid's click listener, so a tapped card opens its monument through
 * clickInMonument.
 */
public class ChooseItineraryFragment extends Fragment implements MonumentsAdapter.OnClickInMonument {

    /**
     * Keys for the arguments Bundle written in newInstance and read back in onCreate; both sides
     * must use the same constant.
     */
    private final static String ARG_DATA = "dataParameters";
    private final static String ARG_SKU = "skuParameter";
    /**
     * Note the crossover: this key fills itemSkuWithAudioguide, while ARG_SKU_ONLY_AUDIOGUIDE
     * fills itemSkuAudioguide.
     */
    private final static String ARG_SKU_AUDIOGUIDE = "skuParameterAudioguide";
    private final static String ARG_SKU_ONLY_AUDIOGUIDE = "skuParameterOnlyAudioguide";
    private final static String ARG_SKU_PRODUCTS = "skuProducts";

    /**
     * Number of columns in the monuments grid built by loadAdapters.
     */
    private static final int COLUMN_COUNT = 3;

    /**
     * Cap used by showOnlyTheFirst when the list is shorter than this size.
     */
    private final int NELEMENTS = 6;

    /**
     * Created by setupSpeech, nulled by destroyMediaItems; the robot play button does nothing
     * while it is null.
     */
    private TextToSpeech textToSpeech;
    private LinearLayout monumentList;
    private TextView txtTitleItinerary;
    private TextView txtDescription;
    private Button continueButton;
    private MonumentsAdapter shortAdapter;
    private MonumentsAdapter longAdapter;
    private LinearLayout lnViewMore;
    private GridLayoutManager lManager;
    private TextView txtDuration;
    private ImageView imgTop;
    private Button startButton;
    private Button audioguide;
    private TextView txtLocalGuide;
    private ImageView imgTourblinker;
    private Button btnCost;
    private Button btnCostAudioGuide;

    private ItineraryAdapter adapter;
    private RecyclerView recycler;
    private RecyclerView recyclerView;

    private ImageView tourblinkerIcon;
    private TextView tourblinkertitle;
    private Button sendMessageToTourblinker;
    private LinearLayout lnBottomLeft;
    private LinearLayout lyLocalAudioGuide;
    private LinearLayout lyRobot;
    private LinearLayout llytourblinker1;
    private LinearLayout llytourblinker2;
    private LinearLayout llytourblinker3;
    private LinearLayout llytourblinker4;
    private FloatingActionButton fabPlayRobot;
    private FloatingActionButton fabPlayLocalGuide;
    private TextView txtTourblinker;
    private boolean isExpanded;
    private GsonItinerary mData;
    private ImageButton btnFacebook;
    private ImageButton btnTwitter;
    private ImageButton btnInstagram;
    /**
     * Owned-purchase markers: an empty string means not owned. They must be non-null, because the
     * pricing and click code calls isEmpty on them directly.
     */
    private String itemSku;
    /**
     * Filled from ARG_SKU_AUDIOGUIDE; non-empty means the itinerary bundled with its audioguide is
     * owned, which both unlocks the tour and enables downloading audio.
     */
    private String itemSkuWithAudioguide;
    /**
     * Filled from ARG_SKU_ONLY_AUDIOGUIDE; non-empty means the audio-only add-on is owned.
     */
    private String itemSkuAudioguide;
    /**
     * Only one intro source may play at a time; each play handler starts only when both flags are
     * false.
     */
    private boolean playStatusLocal = false;
    private boolean playStatusRobot = false;
    /**
     * Kept even when the grid is hidden, because the audioguide button passes this list to the buy
     * callback.
     */
    private List<Monument> mMonuments;
    private OnBackPressedInChooseItinerary mListener;
    private OnBuyNewItinerary mBuyListener;
    /**
     * Store price per SKU, or null, in which case getPriceProducts falls back to the itinerary's
     * own price strings.
     */
    private HashMap<String, String> skuProducts;
    /**
     * Nulled by destroyMediaItems and recreated by onResume, so code using it after release must
     * check for null.
     */
    private MediaPlayer mMediaPlayer;

    public ChooseItineraryFragment() {
        // Required empty public constructor
    }

    /**
     * The Bundle carries every value the screen needs, so the fragment can be rebuilt with the
     * same state. The map is stored as Serializable and read back with a cast.
     */
    public static ChooseItineraryFragment newInstance(GsonItinerary data,String itemSku,String itemSkuAudioGuide,String itemSkuOnlyAudioGuide,HashMap<String,String> skuProducts) {
        ChooseItineraryFragment fragment = new ChooseItineraryFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DATA, data);
        args.putString(ARG_SKU,itemSku);
        args.putString(ARG_SKU_AUDIOGUIDE,itemSkuAudioGuide);
        args.putString(ARG_SKU_ONLY_AUDIOGUIDE,itemSkuOnlyAudioGuide);
        args.putSerializable(ARG_SKU_PRODUCTS, skuProducts);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mData comes only from here; onCreateView dereferences it at once, so the fragment must
        // be created through newInstance.
        if (getArguments() != null) {
            mData = (GsonItinerary) getArguments().getSerializable(ARG_DATA);
            itemSku = getArguments().getString(ARG_SKU);
            itemSkuWithAudioguide = getArguments().getString(ARG_SKU_AUDIOGUIDE);
            itemSkuAudioguide = getArguments().getString(ARG_SKU_ONLY_AUDIOGUIDE);
            skuProducts = (HashMap<String, String>) getArguments().getSerializable(ARG_SKU_PRODUCTS);
        }
        adapter = new ItineraryAdapter(getActivity().getApplicationContext());
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_choose_itinerary, container, false);


        startButton = (Button) v.findViewById(R.id.button_start_tour_itinerary_1);
        audioguide = (Button) v.findViewById(R.id.button_start_tour_itinerary_2);

        txtTitleItinerary = (TextView) v.findViewById(R.id.txtName);
        imgTop = (ImageView) v.findViewById(R.id.imgTop);

        txtDescription = (TextView) v.findViewById(R.id.txtTourDescription);
        txtLocalGuide = (TextView) v.findViewById(R.id.txtLocalGuide);
        // The description is also the fallback text that the robot voice reads when no robot intro
        // is set.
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

        mMediaPlayer = new MediaPlayer();

        txtLocalGuide.setText(mData.getAuthorAudioGuide());
        btnFacebook = (ImageButton) v.findViewById(R.id.btnFacebook);
        btnTwitter = (ImageButton) v.findViewById(R.id.btnTwitter);
        btnInstagram = (ImageButton) v.findViewById(R.id.btnInstagram);
        // A guide name turns on the four guide rows and the image, name, social and chat controls;
        // otherwise the else branch hides them.
        if (mData.getTourblinker() != null) {
            llytourblinker1.setVisibility(View.VISIBLE);
            llytourblinker2.setVisibility(View.VISIBLE);
            llytourblinker3.setVisibility(View.VISIBLE);
            llytourblinker4.setVisibility(View.VISIBLE);

            txtTourblinker = (TextView) v.findViewById(R.id.txtTourblinker);
            imgTourblinker = (CircleImageView) v.findViewById(R.id.imgTourblinker);

            // The guide picture is looked up as a drawable by name, then cropped and resized to a
            // square of circleSize pixels on each side.
            int imageSize = (int) getContext().getResources().getDimension(R.dimen.circleSize);
            final Resources resources = getContext().getResources();
            final int resource = resources.getIdentifier(mData.getTourblinkerImage(), "drawable", getContext().getPackageName());

            Picasso.with(getContext()).load(resource).centerCrop().resize(imageSize, imageSize).into(imgTourblinker);
            txtTourblinker.setText(mData.getTourblinker());
            // Each social button opens a URL made of a base string resource plus the stored
            // handle. With handle "abc", the link is that base followed by "abc". A missing or
            // empty handle hides the button.
            if (mData.getFacebookAccount() != null && !mData.getFacebookAccount().isEmpty()) {
                btnFacebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.social_facebook_general) + mData.getFacebookAccount()));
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
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.social_twitter_general) + mData.getTwitterAccount()));
                        startActivity(i);
                    }
                });
            } else {
                btnTwitter.setVisibility(View.GONE);
            }

            if (mData.getInstagramAccount() != null && !mData.getInstagramAccount().isEmpty()) {
                btnInstagram.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.social_instagram_general) + mData.getInstagramAccount()));
                        startActivity(i);
                    }
                });
            } else {
                btnInstagram.setVisibility(View.GONE);
            }

            PackageManager packageManager = getContext().getPackageManager();

            // getPackageInfo throws NameNotFoundException when the chat app is not installed. So
            // the send button gets a listener only when the app is present and is hidden
            // otherwise.
            try {
                packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);

                sendMessageToTourblinker = (Button) v.findViewById(R.id.send_message_to_tourblinker);
                sendMessageToTourblinker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The default handle is replaced by "@" plus the Instagram handle when one
                        // is set.
                        String name = "@SelneRa";
                        if (mData.getInstagramAccount() != null && !mData.getInstagramAccount().isEmpty()) {
                            name = "@" + mData.getInstagramAccount();
                        }
                        // Logs an analytics event with user info before leaving the app.
                        Bundle bundle = new Bundle();
                        GeneralUtils.addUserInfo(getContext(), bundle);
                        FirebaseUtils.logEventAnalytics(getContext(), "ask_by_whatsapp", bundle);
                        // The message template's {tourblinker} and {city} placeholders are filled,
                        // then the whole text is URL-encoded into the text parameter so spaces and
                        // symbols survive.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/15550100000?text=" + Uri.encode(
                                getString(R.string.message_whatsapp).replace("{tourblinker}", name).
                                        replace("{city}", getString(R.string.app_name)))));
                        startActivity(intent);
                    }
                });

            } catch (PackageManager.NameNotFoundException e) {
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
        PrefManager prefManager = new PrefManager(getContext());
        try {
            if (prefManager.getCurrentTour() == mData.getId()) {
                startButton.setVisibility(View.VISIBLE);
            } else {
                startButton.setVisibility(View.VISIBLE);
            }
        } catch (NullPointerException e) {
            startButton.setVisibility(View.VISIBLE);
        }
        // The start button is hidden when the promo is unlocked and the itinerary's SKU is
        // "buy_all" or absent; other SKUs keep it visible.
        if (mData.getSkuId() != null) {
            if (mData.getSkuId().equals("buy_all")) {
                if (prefManager.isPromoUnlocked()) {
                    startButton.setVisibility(View.GONE);
                }
            }
        } else {
            if (prefManager.isPromoUnlocked()) {
                startButton.setVisibility(View.GONE);
            }
        }
        // Hidden by default; only the audioguide pricing branches below show it again.
        lnBottomLeft.setVisibility(View.GONE);

        // A packaged intro file switches the intro panel from the robot voice to the local guide.
        if (mData.getFileIntroAudioGuide() != null) {
            lyLocalAudioGuide.setVisibility(View.VISIBLE);
            lyRobot.setVisibility(View.GONE);
        }

        // Label choice when an audioguide SKU exists and the itinerary is paid. Bundle owned:
        // offer download only. Itinerary not owned: the start button sells the bundle at the
        // itinerary price. Itinerary owned but not the audio add-on: offer the add-on, or free
        // download under promo or all-purchase. Everything owned: hide the audio row. A free
        // itinerary always offers the download.
        if (mData.getSkuIdAudioGuide() != null) {
            if (!mData.getFree()) {
                btnCostAudioGuide.setText(mData.getPriceAudioGuide() + "€");
                audioguide.setText(R.string.billing_buy_audioguide);
                if (!itemSkuWithAudioguide.isEmpty()) {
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

                } else {
                    lnBottomLeft.setVisibility(View.GONE);
                }
            } else {
                lnBottomLeft.setVisibility(View.VISIBLE);
                audioguide.setText(R.string.download_only_audioguide);
                btnCostAudioGuide.setVisibility(View.GONE);
            }
        } else {
            // Without an audioguide SKU, only an unowned paid itinerary shows a price, and its
            // start button reads as a purchase.
            if (!mData.getFree() && itemSku.isEmpty()) {
                btnCost.setVisibility(View.VISIBLE);
                btnCost.setText(mData.getPrice() + "€");
                startButton.setText(R.string.billing_buy);
            }
        }
        // Must run after the labels above, because it overwrites the local price texts with store
        // prices when it has them.
        configureOnlinePrices();

        Picasso.with(getActivity()).load(getResources().getIdentifier(mData.getImage(), "drawable", getActivity().getPackageName())).into(imgTop);

        // Sets txtTitleItinerary, so that view must already be found, as it is near the top of
        // this method.
        initToolbar(v);


        // A locked itinerary hides its monument list, but the list is still loaded because the
        // audioguide purchase callback needs it.
        if (!mData.getLockItinerary()) {
            mMonuments = loadMonuments(mData);
            loadAdapters(v, mMonuments);
        } else {
            monumentList = (LinearLayout) v.findViewById(R.id.monumentsList);
            mMonuments = loadMonuments(mData);
            monumentList.setVisibility(View.GONE);
        }


        // Creates the engine before the listeners are attached; the robot button checks that it
        // exists.
        setupSpeech();
        initClickListeners(v);

        // Without this the fragment is not offered menu events, and the Up arrow never reaches
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        return v;
    }


    @Override
    public void clickInMonument(Monument item) {

        // The monument is passed as a Serializable extra under the key "MONUMENT".
        Intent intent = new Intent(getActivity(), MonumentActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("MONUMENT", item);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * Replaces the buy callback that onAttach took from the host activity.
     */
    public void setNewBuyListener(OnBuyNewItinerary listener) {
        this.mBuyListener = listener;
    }

    public void initClickListeners(View v) {

        fabPlayRobot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (textToSpeech != null) {
                    // A tap while either source plays falls to the stop branch. That branch stops
                    // only speech, so tapping here during local playback leaves the local audio
                    // running.
                    if (!playStatusRobot && !playStatusLocal) {
                        playStatusRobot = true;
                        fabPlayRobot.setImageResource(R.drawable.ic_stop);
                        HashMap<String, String> myHashAlarm = new HashMap();
                        // The utterance id is set so the engine reports progress and onDone can
                        // reset the button.
                        myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "messageID");
                        // An empty robot intro falls back to reading the itinerary description.
                        // QUEUE_FLUSH drops anything still queued.
                        if (mData.getRobotIntroAudioGuide().isEmpty()) {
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

        fabPlayLocalGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like the robot button, this starts only when nothing is playing; any other tap
                // stops the player.
                if (!playStatusLocal && !playStatusRobot) {
                    playStatusLocal = true;
                    fabPlayLocalGuide.setImageResource(R.drawable.ic_stop);
                    // The raw resource is found by the file name stored in the itinerary.
                    playMediaPlayerfromRaw(getActivity().getResources().getIdentifier(mData.getFileIntroAudioGuide(), "raw", getActivity().getPackageName()));

                } else {
                    playStatusLocal = false;
                    fabPlayLocalGuide.setImageResource(android.R.drawable.ic_media_play);
                    if (mMediaPlayer != null) {
                        // Reset returns the player to its idle state, which setDataSource needs
                        // before the next play.
                        mMediaPlayer.stop();
                        mMediaPlayer.reset();
                    }

                }
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //comprueba primero si está bloqueado
                //si sku está vacio y el de audioguide también.. a comprar un itinerario nuevo!
                if (mData.getFree() || !itemSku.isEmpty() || !itemSkuWithAudioguide.isEmpty()) { //el itinerario está desbloqueado
                    PrefManager prefManager = new PrefManager(getActivity().getApplicationContext());
                    //comrpueba si los audios están descargados.
                    if ((!itemSkuAudioguide.isEmpty() || !itemSkuWithAudioguide.isEmpty())) {
                        List<Integer> downloadedAudios = new ArrayList<Integer>();
                        for (int uid : mData.getUids()) {
                            File tourFile = new File(getContext().getFilesDir() + File.separator + "audioguide", uid + ".mp3");
                            if (tourFile.exists()) {
                                downloadedAudios.add(uid);
                            }
                        }
                        //si el numero de downloaded audios no coincide con el tamaño de uids...
                        if (downloadedAudios.size() != mData.getUids().size()) {
                            Toast.makeText(getContext(), R.string.download_all_audios, Toast.LENGTH_LONG).show();
                        }
                    }

                    // Progress state is written to preferences before the tour screen opens: step
                    // 0, visit time 1 and this itinerary's id.
                    prefManager.setLastTourStep(0);
                    prefManager.setVisitTime(1);
                    prefManager.setCurrentTour(mData.getId());

                    Intent i = new Intent(getActivity().getApplicationContext(), CarrouselActivity.class);
                    startActivity(i);
                    // The player and TTS engine are released here; onResume makes them again.
                    destroyMediaItems();
                    SpyUtils.saveActionSpy(getActivity().getApplicationContext(), "Choose Itinerary " + mData.getTitle(), "");
                } else {
                    if (!mData.getFree() && itemSku.isEmpty() && itemSkuWithAudioguide.isEmpty()) {
                        // With an audioguide SKU, the purchase goes through the bundle callback
                        // with the itinerary's uids; otherwise the plain itinerary SKU is bought.
                        if (mData.getSkuIdAudioGuide() != null) {
                            SpyUtils.saveActionSpy(getActivity().getApplicationContext(), "Click on buy " + mData.getSkuIdAudioGuide(), "");
                            mBuyListener.buyNewItineraryWithAudioMix(mData.getUids(), mData.getSkuIdAudioGuide(), false);
                        } else {
                            SpyUtils.saveActionSpy(getActivity().getApplicationContext(), "Click on buy " + mData.getSkuId(), "");
                            mBuyListener.buyNewItinerary(mData.getSkuId());
                        }
                    }
                }
            }
        });

        audioguide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefManager prefManager = new PrefManager(getContext());
                boolean fromReferral = false;
                // Counts as a referral waiver when the itinerary's free-referral list contains the
                // stored referral source.
                if (mData.getSourceReferredFree() != null) {
                    fromReferral = mData.getSourceReferredFree().contains(prefManager.getSourceReferral());
                }
                // A paid request (false) goes out only when an audio price exists and no waiver
                // applies: no promo, no all-purchase, not free, not referral. A waiver sends true,
                // meaning audioguide only. An empty price with no waiver runs neither branch, so
                // the tap does nothing.
                if ((!mData.getPriceAudioGuide().isEmpty() && !prefManager.isPromoUnlocked() && !prefManager.getAllPurchase() && !mData.getFree() && !fromReferral)) {
                    if (!itemSku.isEmpty() && itemSkuWithAudioguide.isEmpty()) {
                        mBuyListener.buyNewItineraryWithAudio(mMonuments, mData.getSkuIdAudioGuide(), false);
                    } else {
                        mBuyListener.buyNewItineraryWithAudio(mMonuments, mData.getSkuIdAudioGuide(), false);
                    }

                }else if(prefManager.isPromoUnlocked() || mData.getFree() || prefManager.getAllPurchase() || fromReferral){
                    mBuyListener.buyNewItineraryWithAudio(mMonuments, mData.getSkuIdAudioGuide(), true);
                }
            }
        });
    }

    private void askFirstTimeTourFinished() {

    }

    /**
     * Reads the language asset named app name + "_obras_" + language + ".json", turns each
     * JSON-object value into a Monument and attaches its image. It then keeps only this
     * itinerary's monuments.
     */
    private List<Monument> loadMonuments(GsonItinerary itinerary) {

        List<Monument> monuments = new ArrayList<Monument>();
        List<Monument> filtered_list = new ArrayList<Monument>();

        //	has to exists for every language your want to support
        try {
            PrefManager prefManager = new PrefManager(getContext());
            JSONObject monuments_list = new JSONObject(GeneralUtils.loadJSONFromAsset(getActivity(), getString(R.string.appName) + "_"
                    + "obras_" + prefManager.getAppLanguage() + ".json"));
            // Values that are not JSON objects are skipped. A JSONException stops parsing and
            // keeps the monuments read so far, or none if the file fails to parse.
            Iterator<?> keys = monuments_list.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (monuments_list.get(key) instanceof JSONObject) {

                    String monument_json = monuments_list.getString(key);

                    //Convertir String a Monument
                    Gson gson = new Gson();
                    Monument monument = gson.fromJson(monument_json, Monument.class);
                    monument.setImage(getActivity());

                    //Add to list
                    monuments.add(monument);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Sistema en el que filters los elementos que tiene el itinerario de uids
        for (Integer UIDElement : itinerary.getUids()) {
            for (Monument element : monuments) {
                if (element.getNuid() == UIDElement) { //si encuentras el elemento dentro del array de monuments
                    filtered_list.add(element);
                }
            }
        }

        return filtered_list;
    }


    private void loadAdapters(View v, List<Monument> monuments) {

        //RECYCLER
        recycler = (RecyclerView) v.findViewById(R.id.recyclerview);
        // Nested scrolling is off, so the grid does not run a nested scroll of its own.
        recycler.setNestedScrollingEnabled(false);
        lManager = new GridLayoutManager(getActivity(), COLUMN_COUNT, GridLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(lManager);

        // The grid adapter reports taps back to this fragment through clickInMonument.
        longAdapter = new MonumentsAdapter(getActivity().getApplicationContext(), monuments, MonumentsAdapter.ITINERARY_MODE);

        longAdapter.setListener(this);
        recycler.setAdapter(longAdapter);

        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing_cards_search);
        recycler.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
    }

    private void initToolbar(View v) {

        // Behavior of the top bar
        final Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        final AppCompatActivity activity = (AppCompatActivity) getActivity();

        // Without a toolbar in the layout, neither the action bar nor the title text is set.
        if (toolbar != null) {

            activity.setSupportActionBar(toolbar);

            if (activity.getSupportActionBar() != null) {
                // The action bar's own title is hidden because the title goes into
                // txtTitleItinerary; the Up arrow is enabled.
                activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                txtTitleItinerary.setText(mData.getTitle());
            }

        }

    }

    /**
     * Returns the first elements of the list. When the list is shorter than NELEMENTS, number is
     * lowered to its size, so a 4-item list with number 6 gives 4 items.
     */
    private List<Monument> showOnlyTheFirst(List<Monument> list, int number) {
        List<Monument> nElements = new ArrayList<Monument>();

        if (list.size() < NELEMENTS) {
            number = list.size();
        }

        for (int i = 0; i < number; i++) {
            nElements.add(list.get(i));
        }

        return nElements;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement both callback interfaces; attaching to any other context throws,
        // so the listeners are never null afterwards.
        if (context instanceof OnBackPressedInChooseItinerary) {
            mListener = (OnBackPressedInChooseItinerary) context;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getActivity().getWindow();
                // let the window draw the system bar backgrounds
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);


                // finally change the color
                window.setStatusBarColor(getResources().getColor(R.color.transparent));
            }
        } else {
            throw new RuntimeException(context.toString() + " must implement OnBackPressedInChooseItinerary");
        }
        if (context instanceof OnBuyNewItinerary) {
            mBuyListener = (OnBuyNewItinerary) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnBuyNewItinerary");
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // System back and a rebuilt view leave without the Up button, so media is released here too.
        destroyMediaItems();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starting a tour released the player and the speech engine; a return here makes them again.
        if (mMediaPlayer == null) mMediaPlayer = new MediaPlayer();
        if (textToSpeech == null) setupSpeech();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up tells the host to go back and frees the media. Other items return false so other
        // handlers can take them.
        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                mListener.backPressedInChooseItinerary();
                destroyMediaItems();
                return true;
        }

        return false;
    }

    private void playMediaPlayerfromRaw(int resourceID) {

        // Points at the packaged raw resource by id, so no file access is involved.
        String fileUri = "android.resource://" + getActivity().getPackageName() + "/" + resourceID;
        // Playback is skipped entirely when external storage is neither mounted nor read-only
        // mounted, even though the file is a packaged resource; the button then shows play.
        if (isExternalStorageReadable()) {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mMediaPlayer.setDataSource(getActivity().getApplicationContext(), Uri.parse(fileUri));
                // prepare() runs synchronously, so a failing source lands in the catch below.
                mMediaPlayer.prepare();
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mMediaPlayer.start();
                    }
                });
                // On natural completion the player is stopped and reset to idle, and the button
                // returns to play, so the next tap can set the data source again.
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

    private void setPlayStatusButton(boolean playStatus) {
        if (!playStatus) {
            fabPlayLocalGuide.setEnabled(false);
            fabPlayRobot.setEnabled(false);
        } else {
            fabPlayLocalGuide.setEnabled(true);
            fabPlayRobot.setEnabled(true);
        }
    }

    /**
     * Returns true for both the read-write and the read-only mounted states.
     */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    private void setupSpeech() {
        //TEXT TO SPEECH SETTINGS
        TextToSpeech.OnInitListener listener = new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(final int status) {
                if (status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(new Locale(getString(R.string.language_code)));
                }

            }
        };

        //Create the TTS engine
        textToSpeech = new TextToSpeech(getActivity().getApplicationContext(), listener);
        // Progress callbacks arrive off the main thread, so each one posts its button update to
        // the main looper.
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {
            }

            @Override
            public void onDone(String s) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        playStatusRobot = false;
                        fabPlayRobot.setImageResource(android.R.drawable.ic_media_play);
                    }
                });

            }

            @Override
            public void onError(String s) {
                // onError arrives off the main thread too.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        playStatusRobot = false;
                        fabPlayRobot.setImageResource(android.R.drawable.ic_media_play);
                    }
                });
            }
        });
    }

    private Double calculateDiference(String numb1, String numb2) {
        Double diference = -1.0;
        if (numb1 != null && numb2 != null) {
            String number1 = numb1;
            String number2 = numb2;
            if (number1.contains(",")) {
                number1 = number1.replace(",", ".");
            }
            if (number2.contains(",")) {
                number2 = number2.replace(",", ".");
            }
            diference = Double.parseDouble(number1) - Double.parseDouble(number2);
        }
        return diference;
    }

    /**
     * The player and engine are released and dropped, so a second call does nothing; onResume
     * makes them again when the screen comes back.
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
     * Lets the host decide what Up does from this screen.
     */
    public interface OnBackPressedInChooseItinerary {
        void backPressedInChooseItinerary();
    }

    /**
     * Purchase requests from the two buttons. buyNewItinerary takes a plain SKU,
     * buyNewItineraryWithAudio takes the monuments list, and buyNewItineraryWithAudioMix takes the
     * uid list. onlyAudioguide is true only when the audioguide button finds a waiver.
     */
    public interface OnBuyNewItinerary {
        void buyNewItinerary(String sku);

        void buyNewItineraryWithAudio(List<Monument> mMonuments, String sku,boolean onlyAudioguide);

        void buyNewItineraryWithAudioMix(List<Integer> mUids, String sku,boolean onlyAudioguide);
    }

    /**
     * Maps each of this itinerary's SKUs to a price: store prices when the list is given, with
     * SKUs absent from it skipped; otherwise the itinerary's own prices, keyed by whichever SKUs
     * are non-null.
     */
    private HashMap<String, String> getPriceProducts(HashMap<String, String> skuList) {
        HashMap<String, String> priceProductsforThisItinerary = new HashMap<>();
        String audioGuide = mData.getPriceOnlyAudioGuide();
        String audioGuideItinerary = mData.getPriceAudioGuide();
        String itinerary = mData.getPrice();
        if (skuList != null) {
            // With a store map such as {"it_a": "3,99"} and only itinerary SKU "it_a" priced
            // there, the result holds that single entry.
            if (skuList.get(mData.getSkuIdOnlyAudioGuide()) != null) {
                priceProductsforThisItinerary.put(mData.getSkuIdOnlyAudioGuide(), skuList.get(mData.getSkuIdOnlyAudioGuide()));
            }
            if (skuList.get(mData.getSkuIdAudioGuide()) != null) {
                priceProductsforThisItinerary.put(mData.getSkuIdAudioGuide(), skuList.get(mData.getSkuIdAudioGuide()));
            }
            if (skuList.get(mData.getSkuId()) != null) {
                priceProductsforThisItinerary.put(mData.getSkuId(), skuList.get(mData.getSkuId()));
            }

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
     * Called at the end of onCreateView, so store prices replace the locally built "€" labels.
     */
    public void configureOnlinePrices() {
        HashMap<String, String> map = getPriceProducts(skuProducts);

        // Itinerary owned but not the add-on: the audio price shows the only-audio SKU. Nothing
        // owned: it shows the bundle SKU. Both cases skip when the local only-audio price is null
        // or "0".
        if (!itemSku.isEmpty() && itemSkuAudioguide.isEmpty()) {
            if (mData.getPriceOnlyAudioGuide() != null && !mData.getPriceOnlyAudioGuide().equals("0") && map.containsKey(mData.getSkuIdOnlyAudioGuide())) {
                btnCostAudioGuide.setText(map.get(mData.getSkuIdOnlyAudioGuide()));
            }
        } else if (itemSku.isEmpty() && itemSkuAudioguide.isEmpty()) {
            if (mData.getPriceOnlyAudioGuide() != null && !mData.getPriceOnlyAudioGuide().equals("0") && map.containsKey(mData.getSkuIdAudioGuide())) {
                btnCostAudioGuide.setText(map.get(mData.getSkuIdAudioGuide()));
            }
        }

        // When both the itinerary and bundle SKUs are priced, btnCost shows the bundle price, the
        // price the start button charges in that state. Without a store map, the local string
        // replaces the label and loses its "€": price "4,99" gives "4,99".
        if (map.containsKey(mData.getSkuId())) {
            if (map.containsKey(mData.getSkuIdAudioGuide())) {
                btnCost.setText(map.get(mData.getSkuIdAudioGuide()));
            } else {
                btnCost.setText(map.get(mData.getSkuId()));
            }
        }

    }
}
