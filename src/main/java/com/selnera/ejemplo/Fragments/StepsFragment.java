/*
 * Builds one page of a step-by-step carousel from a JSON array of steps passed in through the
 * fragment arguments, then wires its buttons to a monument screen, the main screen, the itinerary
 * list or a closing dialog. newInstance packs the position, scale, percentage and steps string
 * into a Bundle. onCreate unpacks them, and onCreateView must run after it, since it reads mSteps
 * to pick this page's stepInfo and the next monument id. Monument names, ids and images come from
 * per-language JSON assets named from the app name string and the language in PrefManager, and
 * drawables are resolved by name with fallbacks. Each navigation choice writes the last tour step
 * and related flags to PrefManager before starting the next activity.
 */
package com.selnera.ejemplo.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.selnera.ejemplo.CarrouselActivity;
import com.selnera.ejemplo.GeneralInfoActivity;
import com.selnera.ejemplo.ItineraryActivity;
import com.selnera.ejemplo.MainActivity;
import com.selnera.ejemplo.Monument;
import com.selnera.ejemplo.MonumentActivity;
import com.selnera.ejemplo.MyLinearLayout;
import com.selnera.ejemplo.PrefManager;
import com.selnera.ejemplo.R;
import com.selnera.ejemplo.Utils.FirebaseUtils;
import com.selnera.ejemplo.Utils.GeneralUtils;
import com.selnera.ejemplo.Utils.SpyUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a step carousel. It shows the step at mPosition from a JSON array of steps, plus a
 * banner for the monument named by the last step's "next_monument". Each page keeps its own
 * stepInfo, which its click handlers read when clicked.
 */
public class StepsFragment extends Fragment {
    private ImageView mButtonExplore;
    private ImageView mButtonInfo, mButtonContinue;
    private ImageView mImageCarrousel, mImgLeftCarrousel, mImgRightCarrousel, mImageNextMonument;
    private TextView mTextContent;
    private Dialog mChooserDialog;
    private RelativeLayout mRelativeExploreTo;
    private LinearLayout mContainerDots;


    private static final String ARG_POS = "position";
    private static final String ARG_SCALE = "scale";
    private static final String ARG_PERCENT = "percent";
    private static final String ARG_STEPS_ARRAYS = "steps_arrays";

    private static JSONArray stepsArrays;
    private static JSONArray stepsNextArrays;
    /**
     * The step object for this page, set in onCreateView. The click listeners read it when
     * clicked, not when they are created, so they see whatever it holds at that moment.
     */
    private JSONObject stepInfo;

    private int mPosition;
    private float mScale;
    private int mPercentage;
    /**
     * -1 means the last step has no readable next_monument. That value hides the explore banner
     * and turns the continue button into an end-of-tour action.
     */
    private int nextMonument;
    private boolean initTutorial;
    /**
     * Parsed from the argument string in onCreate, and null when the arguments were missing or the
     * string failed to parse.
     */
    private JSONArray mSteps;


    public StepsFragment() {
    }

    /**
     * The Bundle cannot hold a JSONArray, so the steps travel as a JSON string and are parsed
     * again in onCreate. nextSteps is accepted but never stored.
     */
    public static Fragment newInstance(int pos, float scale, int percentage, JSONArray steps, JSONArray nextSteps) {
        StepsFragment fragment = new StepsFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POS, pos);
        b.putFloat(ARG_SCALE, scale);
        b.putInt(ARG_PERCENT, percentage);
        // steps.toString() throws a NullPointerException when steps is null, so callers must
        // always pass an array.
        b.putString(ARG_STEPS_ARRAYS, steps.toString());
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its Java default: position 0, scale 0.0 and mSteps
        // null.
        if (getArguments() != null) {
            mPosition = getArguments().getInt(ARG_POS);
            mScale = getArguments().getFloat(ARG_SCALE);
            mPercentage = getArguments().getInt(ARG_PERCENT);
            try {
                // If parsing fails, mSteps stays null and the later mSteps.get calls in
                // onCreateView throw.
                mSteps = new JSONArray(getArguments().getString(ARG_STEPS_ARRAYS));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        LinearLayout l;
        // A null container yields no view at all, and every setup step below is skipped, including
        // the tag.
        if (container == null) {
            l = null;
        } else {
            l = (LinearLayout) inflater.inflate(R.layout.mf, container, false);

            MyLinearLayout root = l.findViewById(R.id.root);
            root.setScaleBoth(mScale);


            try {
                // A JSONException here is swallowed and leaves stepInfo as this page set it
                // before, or null.
                stepInfo = ((JSONObject) mSteps.get(mPosition));

            } catch (JSONException e) {
            }

            // The next monument is read from the last step in the array, not from this page's
            // step, so every page built from the same array shows the same banner. A missing key
            // throws, is caught and leaves -1.
            nextMonument = -1;
            try {
                nextMonument = (int) (((JSONObject) mSteps.get(mSteps.length() - 1)).get("next_monument"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mImageNextMonument = l.findViewById(R.id.image_carrousel_next_monument);
            mTextContent = l.findViewById(R.id.text_carrousel);
            mImageCarrousel = l.findViewById(R.id.image_carrousel);
            mButtonInfo = l.findViewById(R.id.button_info);
            mButtonExplore = l.findViewById(R.id.button_explore);
            mButtonContinue = l.findViewById(R.id.button_continue);
            mRelativeExploreTo = l.findViewById(R.id.rlExploreTo);
            mContainerDots = l.findViewById(R.id.lyDotsContainer);
            mImgLeftCarrousel = l.findViewById(R.id.imgLeftCarrousel);
            mImgRightCarrousel = l.findViewById(R.id.imgRightCarrousel);


            // Only the page whose position equals CarrouselActivity.FIRST_PAGE loses its left
            // arrow.
            if (mPosition == CarrouselActivity.FIRST_PAGE) mImgLeftCarrousel.setVisibility(View.GONE);

            TextView mTextTitle = l.findViewById(R.id.text_title);
            // With nextMonument -1, getMonumentName finds no monument with that nuid in the usual
            // case and returns an empty string, so the title shows only the prefix.
            mTextTitle.setText(getResources().getString(R.string.carrousel_exploring_title) + getMonumentName(nextMonument));

            try {
                // The request is sized to the parent's width and height as measured at this
                // moment. Memory and disk caching are both turned off, so the decoded image is not
                // kept for reuse.
                GlideApp.with(getActivity().getApplicationContext())
                        .load(getMonumentImage(getActivity().getApplicationContext(), nextMonument))
                        .centerCrop()
                        .override(((RelativeLayout) mImageNextMonument.getParent()).getWidth(),
                                ((RelativeLayout) mImageNextMonument.getParent()).getHeight())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(mImageNextMonument);

                int imageId = (int) stepInfo.get("step_image_id");
                String textDescription = (String) stepInfo.get("step_text");
                mTextContent.setText(textDescription);

                // Reads next_monument from this page's step at click time rather than using
                // nextMonument, and passes the stored last tour step together with the monument's
                // name to timeToExplore.
                mButtonExplore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PrefManager prefManager = new PrefManager(getContext());
                        try {
                            timeToExplore(prefManager.getLastTourStep(), getMonumentName((int) stepInfo.get("next_monument")));
                            SpyUtils.saveActionSpy(getContext(), "Reached next monument: " + stepInfo.get("next_monument"), "");
                        } catch (JSONException e) {
                        }
                    }
                });

                mButtonInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A step without next_monument throws here, and the click then does
                            // nothing.
                            infoFromPiece((int) stepInfo.get("next_monument"));
                        } catch (JSONException e) {
                        }
                    }
                });

                // Continue has two modes. With a next monument it opens that monument's screen.
                // Otherwise it ends the tour: the closing dialog when the step's is_final_tutorial
                // is true, and endStep when that flag is false or missing, because a missing key
                // lands in the catch.
                mButtonContinue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (nextMonument != -1)
                            try {
                                infoFromPiece((int) stepInfo.get("next_monument"));
                            } catch (JSONException e) {
                            }
                        else
                            try {
                                if ((boolean) stepInfo.get("is_final_tutorial")) {
                                    endStepTutorial();
                                } else {
                                    endStep();
                                }
                            } catch (JSONException e) {
                                endStep();
                            }
                    }
                });

                // Explore, Info and Continue all start hidden. Only the no-next-monument branch
                // below can show Continue again. If the step lacks is_final_gallery, the get
                // throws, and the catch at the end hides the buttons and skips loading the step
                // image.
                mButtonExplore.setVisibility(View.GONE);
                if ((boolean) stepInfo.get("is_final_gallery")) {
                    mButtonInfo.setVisibility(View.GONE);
                    mButtonContinue.setVisibility(View.GONE);
                } else {
                    mButtonInfo.setVisibility(View.GONE);
                    mButtonContinue.setVisibility(View.GONE);
                }

                // Example: the last step has no next_monument and this step has is_final_gallery
                // true, so the banner becomes invisible, Continue appears and the right arrow is
                // removed. With is_final_gallery false, the page shows no buttons.
                if (nextMonument == -1) {
                    // INVISIBLE rather than GONE keeps the banner's space in the layout, so the
                    // rest of the page does not move up.
                    mRelativeExploreTo.setVisibility(View.INVISIBLE);
                    if ((boolean) stepInfo.get("is_final_gallery")) {
                        mButtonContinue.setVisibility(View.VISIBLE);
                        mImgRightCarrousel.setVisibility(View.GONE);
                    } else {
                        mButtonContinue.setVisibility(View.GONE);
                    }
                    mButtonInfo.setVisibility(View.GONE);
                } else {
                    mRelativeExploreTo.setVisibility(View.VISIBLE);
                }

                GlideApp.with(getActivity().getApplicationContext())
                        .load(getImageID(getActivity().getApplicationContext(), (int) stepInfo.get("step_image_id")))
                        .override(((LinearLayout) mImageCarrousel.getParent()).getWidth(),
                                ((LinearLayout) mImageCarrousel.getParent()).getHeight())
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(mImageCarrousel);
            } catch (JSONException e) {
                // Any missing step key, or a step whose values can't be read, ends up here. The
                // step text may already be set, but all three buttons end hidden.
                mButtonExplore.setVisibility(View.GONE);
                mButtonInfo.setVisibility(View.GONE);
                mButtonContinue.setVisibility(View.GONE);
            }

            // Gives each page's view a tag built from its position, for example myview3 for
            // position 3, so a page can be found with findViewWithTag.
            l.setTag("myview" + mPosition);
        }

        return l;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The detector treats a fling as a left swipe when it moves more than 100 px left at more than
     * 100 px/s, and it ignores any fling that drifts more than 250 px vertically.
     */
    private void initGestureDetector(View v) {
        GestureDetector gD = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets the detector keep tracking the gesture and later
                // report the fling.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Example: a fling from x=400 to x=250 with 40 px vertical drift and velocityX
                // -900 passes all three checks (40≤250, 150>100, 900>100), so it opens the next
                // monument.
                try {
                    if (Math.abs(e1.getY() - e2.getY()) > 250) {
                        return false;
                    }

                    // right to left swipe
                    if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 100) {
                        try {
                            infoFromPiece((int) stepInfo.get("next_monument"));
                        } catch (JSONException e) {
                        }
                    } else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 100) {
                    }
                } catch (Exception e) {
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });


    }

    /**
     * Resets the last tour step to 0 before logging, so the log records the value read back after
     * that reset. It also marks the itinerary finished and returns to ItineraryActivity. CLEAR_TOP
     * closes any activities above an existing ItineraryActivity in the task.
     */
    private void endStep() {
        PrefManager prefManager = new PrefManager(getActivity().getApplicationContext());

        prefManager.setLastTourStep(0);
        Intent mIntent = new Intent(getActivity().getApplicationContext(), ItineraryActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SpyUtils.saveActionSpy(getContext(), "End itinerary, welcome back itinerary list " + prefManager.getLastTourStep(), "");
        prefManager.setItineraryFinish(true);
        startActivity(mIntent);
    }

    private void endStepTutorial() {
        drawDialog();
    }

    /**
     * Shows a full-screen translucent dialog with two choices: keep using the app, or open a
     * ticket page in a browser. Tapping the background layout dismisses it, and back cancels it
     * because it is cancelable.
     */
    private void drawDialog() {
        mChooserDialog = new Dialog(getContext(),
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mChooserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mChooserDialog.setCancelable(true);
        mChooserDialog.setContentView(R.layout.fragment_dialog);
        LinearLayout mLinear = mChooserDialog.findViewById(R.id.lnDialog);
        Button mContinue = mChooserDialog.findViewById(R.id.btnContinue);
        Button mTickets = mChooserDialog.findViewById(R.id.btnStartNewTour);
        TextView mTextTitle = mChooserDialog.findViewById(R.id.txtPreference);
        mContinue.setText(R.string.continue_inapp);
        mTickets.setText(R.string.ticket_dialog);
        mTextTitle.setText(R.string.ask_about_ticket);
        mLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mChooserDialog.dismiss();
            }
        });
        mContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both branches build the same intent. The first-launch branch only adds clearing
                // the first-time flag, and the ticket button does the same, so the flag is cleared
                // by whichever button is pressed first. The last tour step is reset to 0 as well.
                PrefManager prefManager = new PrefManager(getActivity().getApplicationContext());
                prefManager.setLastTourStep(0);
                Intent mIntent;
                if (prefManager.isFirstTimeLaunch()) {
                    mIntent = new Intent(getActivity().getApplicationContext(), GeneralInfoActivity.class);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    prefManager.setFirstTimeLaunch(false);
                } else {
                    mIntent = new Intent(getActivity().getApplicationContext(), GeneralInfoActivity.class);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                SpyUtils.saveActionSpy(getContext(), "Click on Continue dialog", "");
                startActivity(mIntent);
            }
        });
        mTickets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefManager prefManager = new PrefManager(getContext());
                if (prefManager.isFirstTimeLaunch())
                    prefManager.setFirstTimeLaunch(false);
                SpyUtils.saveActionSpy(getContext(), "Click on Buy Tickets dialog", "");
                Uri uri;
                Bundle bundle = new Bundle();
                GeneralUtils.addUserInfo(getContext(), bundle);
                bundle.putString("url", "https://www.tiqets.com/" + prefManager.getAppLanguage() + "/" + Uri.encode(getString(R.string.tiqets_city_path)) + "?partner=YOUR_PARTNER_ID&tq_campaign=android_" + getString(R.string.appName));
                bundle.putString("title", "TICKET EN " + getContext().getPackageName());
                FirebaseUtils.logEventAnalytics(getContext(), "click_in_ticket", new Bundle());

                // The address is built from the stored app language, the URI-encoded city path
                // string and the app name string, so spaces in the path become %20. ACTION_VIEW
                // hands it to whichever app handles web links, and the analytics event is logged
                // with an empty bundle.
                uri = (Uri.parse("https://www.tiqets.com/" + prefManager.getAppLanguage() + "/" + Uri.encode(getString(R.string.tiqets_city_path)) + "?partner=YOUR_PARTNER_ID&tq_campaign=android_" + getString(R.string.appName)));
                Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(mIntent);

            }
        });
        mChooserDialog.show();

    }

    /**
     * Looks up the monument name as a key in the per-language uids asset and returns its int
     * value. An unknown name, or a value that isn't an int, throws and leaves 0.
     */
    private int getMonumentId(String monumentName) {
        int monumentId = 0;
        try {
            PrefManager prefManager = new PrefManager(getContext());
            String fileName = getString(R.string.appName) + "_uids_" + prefManager.getAppLanguage() + ".json";
            JSONObject uids = new JSONObject(GeneralUtils.loadJSONFromAsset(getContext(), fileName));
            monumentId = uids.getInt(monumentName);
        } catch (JSONException e) {

        }
        return monumentId;
    }

    /**
     * Saves the new step, starts the carousel again and finishes the current activity, so back
     * does not return to the old carousel.
     */
    public void continueStep(int newCurrentStep) {
        PrefManager prefManager = new PrefManager(getActivity().getApplicationContext());
        prefManager.setLastTourStep(newCurrentStep);
        Intent mIntent = new Intent(getActivity().getApplicationContext(), CarrouselActivity.class);
        SpyUtils.saveActionSpy(getContext(), "Next step number " + prefManager.getLastTourStep(), "");
        startActivity(mIntent);
        getActivity().finish();
    }

    /**
     * The must-see text and picture reach MainActivity through PrefManager, not through the
     * intent, which carries only showMustSee=true.
     */
    public void timeToExplore(int newCurrentStep, String mustSee) {
        Intent mIntent = new Intent(getContext(), MainActivity.class);
        mIntent.putExtra("showMustSee", true);
        PrefManager prefManager = new PrefManager(getContext());
        prefManager.setMustSeeText(mustSee);
        // mustSee is the monument's name, looked up in the uids file. A miss gives id 0, and
        // getMonumentImage then falls back to "_obra_1" unless "_obra_0" exists.
        prefManager.setMustSeePicture(getMonumentImage(getContext(), getMonumentId(mustSee)));
        startActivity(mIntent);
    }

    /**
     * The id is compared with the asset's keys as a string, so 12 matches key "12". When no key
     * matches, loadMonumentfromId returns null and nothing opens.
     */
    public void infoFromPiece(int next_monument) {

        Monument mMonument = loadMonumentfromId(String.valueOf(next_monument));
        if (mMonument != null) {
            startMonumentActivity(mMonument);
        }
    }

    /**
     * Resolves a drawable by the name of the app name string plus "_" plus the id. When that name
     * has no resource (identifier 0), it falls back to the "_0" name, which is also 0 if that
     * drawable is absent. Example: id 7 tries the "_7" name first, then "_0".
     */
    public int getImageID(Context context, int imageID) {
        String strMonumentName = getString(R.string.appName) + "_" + String.valueOf(imageID);
        int imageResource;

        try {
            imageResource = context.getResources().getIdentifier(strMonumentName, "drawable", context.getPackageName());
            if (context.getResources().getIdentifier(strMonumentName, "drawable", context.getPackageName()) == 0) {
                strMonumentName = getString(R.string.appName) + "_0";
                imageResource = context.getResources().getIdentifier(strMonumentName, "drawable", context.getPackageName());
            }

        } catch (Exception e) {
            strMonumentName = getString(R.string.appName) + "_0";
            imageResource = context.getResources().getIdentifier(strMonumentName, "drawable", context.getPackageName());
        }

        return imageResource;
    }

    /**
     * Scans every object entry in the per-language obras asset except key 9999, deserialising each
     * with Gson until one has a nuid equal to monumentId. It returns the first match's name, or an
     * empty string when nothing matches or the file fails to parse.
     */
    public String getMonumentName(int monumentId) {
        try {
            PrefManager prefManager = new PrefManager(getActivity());
            JSONObject monuments_list = new JSONObject(GeneralUtils.loadJSONFromAsset(getActivity(), getString(R.string.appName) + "_obras_" + prefManager.getAppLanguage() + ".json"));

            Iterator<?> keys = monuments_list.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();

                if (monuments_list.get(key) instanceof JSONObject) {
                    if (!key.equals("9999")) {
                        String monument_json = monuments_list.getString(key);
                        Gson gson = new Gson();

                        Monument monument = gson.fromJson(monument_json, Monument.class);
                        if (monument.getNuid() == monumentId) {
                            return monument.getName();
                        }

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Works like getImageID but uses the "_obra_" prefix and falls back to "_obra_1" instead of
     * "_0". Example: id 4 tries "_obra_4" first.
     */
    public int getMonumentImage(Context context, int imageId) {
        String strMonumentName = getString(R.string.appName) + "_obra_" + String.valueOf(imageId);
        int imageResource = context.getResources().getIdentifier(strMonumentName, "drawable", context.getPackageName());
        if (imageResource == 0) {
            strMonumentName = getString(R.string.appName) + "_obra_1";
            imageResource = context.getResources().getIdentifier(strMonumentName, "drawable", context.getPackageName());
        }
        return imageResource;
    }


    /**
     * Unlike getMonumentName, this matches the JSON key rather than the nuid field and does not
     * skip 9999. setImage(getActivity()) runs on the match before it is returned, and a parse
     * failure leaves the result null.
     */
    private Monument loadMonumentfromId(String monumentId) {
        Monument mMonument = null;
        try {
            PrefManager prefManager = new PrefManager(getContext());
            JSONObject monuments_list = new JSONObject(GeneralUtils.loadJSONFromAsset(getActivity(), getString(R.string.appName) + "_obras_" + prefManager.getAppLanguage() + ".json"));

            Iterator<?> keys = monuments_list.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();

                if (monuments_list.get(key) instanceof JSONObject) {

                    if (key.equals(monumentId)) {
                        String monument_json = monuments_list.getString(key);
                        Gson gson = new Gson();

                        mMonument = gson.fromJson(monument_json, Monument.class);
                        mMonument.setImage(getActivity());
                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mMonument;
    }

    /**
     * The Monument goes as a Serializable extra under MONUMENT, together with the int BACKSTACK
     * set to 2, for MonumentActivity to read.
     */
    private void startMonumentActivity(Monument mon) {
        Intent intent = new Intent(getActivity(), MonumentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("MONUMENT", mon);
        bundle.putInt("BACKSTACK", 2);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Returns null before onCreateView has inflated the page, and when it ran with a null
     * container.
     */
    public View getButtomExplore() {
        return mButtonExplore;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Glide.get returns the app-wide instance, so this clears cached images for the whole app,
        // not only this page's.
        GlideApp.get(getActivity().getApplicationContext()).clearMemory();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The same app-wide memory clear runs again when the fragment is detached from its
        // activity.
        GlideApp.get(getActivity().getApplicationContext()).clearMemory();
    }
}
