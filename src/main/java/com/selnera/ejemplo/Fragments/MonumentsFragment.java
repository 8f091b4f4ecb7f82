/*
 * Shows the app's monuments in a three-column grid, narrows them by name as the user types in the
 * host activity's search box, and on a tap either opens the monument's screen or shows a review
 * request when free-use counters reach their limits. Monuments are parsed from a per-language JSON
 * asset into two lists: mList, which the grid shows, and mListBackup, the full sorted set that
 * name searches start from. The district and day spinner handlers replace mList with a subset,
 * copy it into mFilteredBackup and set isFiltered, after which name searches work on that subset
 * instead. onAttach must run before onCreateView, since initSearch reads the search and clear
 * views through mActivity. Each change to mList is followed by a new adapter on the recycler.
 */
package com.selnera.ejemplo.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnera.ejemplo.Adapters.MonumentsAdapter;
import com.selnera.ejemplo.DailyItineraries;
import com.selnera.ejemplo.Decorators.SpacesItemDecoration;
import com.selnera.ejemplo.District;
import com.selnera.ejemplo.MainActivity;
import com.selnera.ejemplo.Monument;
import com.selnera.ejemplo.MonumentActivity;
import com.selnera.ejemplo.PrefManager;
import com.selnera.ejemplo.R;
import com.selnera.ejemplo.Utils.FirebaseUtils;
import com.selnera.ejemplo.Utils.GeneralUtils;
import com.selnera.ejemplo.Utils.SpyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's click callback, and registers itself as the listener on every adapter
 * it builds, so each grid cell tap lands in clickInMonument.
 */
public class MonumentsFragment extends Fragment implements MonumentsAdapter.OnClickInMonument {

    private MainActivity mActivity;
    private RecyclerView recycler;
    private RecyclerView.LayoutManager lManager;
    private MonumentsAdapter adapter;
    private TextWatcher searchWatcher;
    /**
     * Monuments currently shown; it is cleared and refilled in place by filter and the spinner
     * handlers, so each new adapter is built from the same list object.
     */
    List<Monument> mList;
    /**
     * Every unblocked monument from the JSON, sorted by order; a name search and a filter reset
     * copy from it, and nothing clears it after loading.
     */
    List<Monument> mListBackup;
    /**
     * Monuments picked by the last district or day selection; filter reads it instead of
     * mListBackup while isFiltered is true, and the spinner's none entry empties it.
     */
    List<Monument> mFilteredBackup;
    /**
     * Boxed flag that filter uses to pick which backup a search runs over; false until a district
     * or day is chosen.
     */
    Boolean isFiltered = false;

    /**
     * Districts parsed by loadDistrictsJson; district spinner positions below the none entry index
     * into it, and each district lists monument ids.
     */
    List<District> mDistrictsList;
    List<DailyItineraries> mDailyList;
    /**
     * The filter panel and the dimmed background behind it are shown together and hidden together;
     * a tap on the background closes the panel.
     */
    LinearLayout mFilterLayout;
    RelativeLayout mFilterBackground;
    Spinner spinnerDistricts;
    Spinner spinnerDaily;

    @Override
    public void onAttach(Activity myActivity) {
        super.onAttach(myActivity);
        // The cast throws ClassCastException if the host is any other activity; the fragment
        // relies on MainActivity for the search input, clear button and filter button.
        mActivity = (MainActivity)myActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation comes first because the filter views and the recycler are looked up from this
        // view.
        View v = inflater.inflate(R.layout.fragment_monuments, container, false);
        mFilterLayout = (LinearLayout) v.findViewById(R.id.search_filter_layout);
        mFilterBackground = (RelativeLayout) v.findViewById(R.id.search_filter_background);

        // The lists are created afresh on each view creation, so returning to the fragment reloads
        // from the asset instead of appending to old entries.
        mList = new ArrayList<Monument>();
        mListBackup = new ArrayList<>();
        mFilteredBackup = new ArrayList<>();

        // Fills mList and mListBackup with the same Monument objects; sorting both below gives
        // them the same order.
        loadJson(getActivity());

        // Ordenar los monumentos
        Collections.sort(mList, new Comparator<Monument>() {
            @Override
            public int compare(Monument o1, Monument o2) {
            // Integer.compare avoids the overflow that subtracting two orders could hit;
            // Collections.sort is stable, so monuments with equal order keep the order in which
            // the JSON keys were read.
            return Integer.compare(o1.getOrder(), o2.getOrder());
            }
        });
        // The backup is sorted too because filter and the reset branches copy from it; otherwise
        // clearing a search would show the JSON order.
        Collections.sort(mListBackup, new Comparator<Monument>() {
            @Override
            public int compare(Monument o1, Monument o2) {
            return Integer.compare(o1.getOrder(), o2.getOrder());
            }
        });

        // Only attaches the watcher here; the watcher touches adapter and recycler only when the
        // text changes, by which time loadMonuments below has set them.
        initSearch();
        loadMonuments(v);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The search input is the activity's: the next view of a monuments list adds its own watcher.
        mActivity.getmSearchInput().removeTextChangedListener(searchWatcher);
    }

    /**
     * Reads the asset named appName, then "_obras_", then the saved language, then ".json". Each
     * top-level key holding an object becomes a Monument through Gson; the object is turned back
     * into JSON text with getString and reparsed. A JSONException stops the loop, so monuments
     * read before it stay in both lists and the rest are lost; a malformed file leaves the grid
     * blank.
     */
    private void loadJson(Context context) {
        try {

            // Created here only to read the saved app language for the file name.
            PrefManager prefManager = new PrefManager(context);

            // Obtener los monumentos del Json
            JSONObject monuments_list = new JSONObject(GeneralUtils.loadJSONFromAsset(getActivity(), getString(R.string.appName) + "_obras_" + prefManager.getAppLanguage() + ".json"));

            Iterator<?> keys = monuments_list.keys();

            // Entrar a las capas property en el Json
            while (keys.hasNext()) {
                String key = (String) keys.next();
                // Values that are not objects, such as numbers, strings or arrays, are skipped
                // without error.
                if (monuments_list.get(key) instanceof JSONObject) {

                    // omitir la clave 9999
                    if (!key.equals("9999")) {

                        String monument_json = monuments_list.getString(key);
                        Monument monument = new Gson().fromJson(monument_json, Monument.class);
                        monument.setImage(getActivity());
                            // Blocked monuments are left out of both lists, so neither the initial
                            // grid nor a name search shows them.
                            if (!monument.isBlocked()) {
                            mList.add(monument);
                            mListBackup.add(monument);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // The error is only logged; onCreateView carries on with whatever was loaded.
            e.printStackTrace();
        }
    }

    /**
     * Builds the grid once per view: spacing decoration, three columns, and an adapter over mList
     * in CLICK_MODE with this fragment as its tap listener.
     */
    private void loadMonuments(View v) {
        recycler = (RecyclerView) v.findViewById(R.id.recyclerview);

        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing_cards_search);
        // Added once here; later filter changes swap only the adapter, so decorations do not
        // stack.
        this.recycler.addItemDecoration(new SpacesItemDecoration(spacingInPixels));

        lManager = new GridLayoutManager(getActivity(), 3);
        recycler.setLayoutManager(lManager);
        adapter = new MonumentsAdapter(getActivity().getApplicationContext(), mList, MonumentsAdapter.CLICK_MODE);
        adapter.setListener(this);
        recycler.setAdapter(adapter);
    }

    /**
     * Reads the encrypted districts asset through GeneralUtils, takes the "districts" object and
     * then the block for the language in R.string.language, and turns each object-valued key into
     * a District with its image set. The list is created afresh at the start, so repeated calls do
     * not duplicate entries; a JSONException leaves it holding the districts read so far.
     */
    private void loadDistrictsJson() {
        mDistrictsList = new ArrayList<District>();
        try {
            // Obtener los barrios del Json
            JSONObject parent_district = new JSONObject(GeneralUtils.loadEncryptedJsonFromAssets(getActivity(), "districtsEncrypted")).getJSONObject("districts");
            // The language key comes from the string resource, not from PrefManager as in
            // loadJson.
            JSONObject districts_list = parent_district.getJSONObject(getResources().getString(R.string.language));

            Iterator<?> keys = districts_list.keys();

            // Entrar a las capas property en el Json
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (districts_list.get(key) instanceof JSONObject) {

                    String district_json	= districts_list.getString(key);
                    District district = new Gson().fromJson(district_json, District.class);
                    district.setImage(getActivity());
                    mDistrictsList.add(district);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the activity has both views; the watcher is kept in searchWatcher so
     * onDestroyView can remove that same instance.
     */
    private void initSearch() {
        if (mActivity.getmSearchInput() != null && mActivity.getmClearInput() != null ) {
            mActivity.getmSearchInput().addTextChangedListener(searchWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The clear button is shown only while there is text to clear.
                    if ( s.length() > 0 ) {
                        mActivity.getmClearInput().setVisibility(View.VISIBLE);
                    } else {
                        mActivity.getmClearInput().setVisibility(View.GONE);
                    }
                    String input = String.valueOf(s);
                    // filter rewrites mList in place; a new adapter is then set so the grid
                    // redraws from it, instead of notifying the old one.
                    filter(input);
                    adapter = new MonumentsAdapter(getActivity(), mList, MonumentsAdapter.CLICK_MODE);
                    adapter.setListener(MonumentsFragment.this);
                    recycler.setAdapter(adapter);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs on every edit, so typing a word logs one event per keystroke, each with
                    // the whole text so far.
                    SpyUtils.saveActionSpy(mActivity, "Search for " + s.toString(), "");
                }
            });

            mActivity.getmClearInput().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting empty text fires the watcher, and filter with an empty string
                    // restores either the full list or the district/day subset.
                    mActivity.getmSearchInput().setText("");
                }
            });
        }
    }

    /**
     * Wires the filter panel. Both spinners are filled first, because the handlers below reset
     * them through their adapters. The activity's filter button toggles the panel, and closing it
     * either way moves both spinners back to their hidden hint entry.
     */
    private void initItinerariesFilter(View v) {
        initSpinnerDistricts(v);
        initSpinnerDaily(v);

        // Click en el botón Filter
        mActivity.getmFilterInput().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Toggles on current visibility: opening shows panel and background, closing also
                // resets both spinners.
                if(mFilterLayout.getVisibility() == View.VISIBLE) {
                    mFilterLayout.setVisibility(View.GONE);
                    mFilterBackground.setVisibility(View.GONE);
                    // getCount of these adapters leaves out the last entry, so this index is the
                    // hint; the spinner handlers ignore a hint selection, so closing the panel
                    // does not change the list.
                    spinnerDistricts.setSelection(spinnerDistricts.getAdapter().getCount());
                    spinnerDaily.setSelection(spinnerDaily.getAdapter().getCount());
                } else {
                    mFilterLayout.setVisibility(View.VISIBLE);
                    mFilterBackground.setVisibility(View.VISIBLE);
                }
            }
        });

        // Click en el fondo del filtro
        mFilterBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same close-and-reset as the hide branch of the filter button.
                mFilterLayout.setVisibility(View.GONE);
                mFilterBackground.setVisibility(View.GONE);
                spinnerDistricts.setSelection(spinnerDistricts.getAdapter().getCount());
                spinnerDaily.setSelection(spinnerDaily.getAdapter().getCount());
            }
        });
    }

    /**
     * The adapter hides its last entry from the drop-down by reporting one fewer item, and that
     * hidden entry is the hint text. For five districts it holds seven strings: positions 0 to 4
     * are districts, 5 is the none entry, 6 is the hint, and getCount returns 6. Selecting
     * position 6 shows the hint in the closed spinner while the drop-down offers only 0 to 5.
     */
    private void initSpinnerDistricts(View v) {
        spinnerDistricts = (Spinner) v.findViewById(R.id.search_spinner_districts);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                // The hidden hint position is drawn as a hint with empty text, so it reads as a
                // placeholder rather than a chosen value.
                if (position == getCount()) {
                    ((TextView) v.findViewById(android.R.id.text1)).setText("");
                    ((TextView) v.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
                }

                return v;
            }

            @Override
            public int getCount() {
                return super.getCount()-1;
            }
        };

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        for ( District district : mDistrictsList )
            spinnerAdapter.add( district.getName() );

        // The none entry goes after the districts and the hint goes last, so the hint is the entry
        // getCount hides.
        spinnerAdapter.add(getString(R.string.search_filter_none));
        spinnerAdapter.add(getString(R.string.search_filter_district_hint));

        spinnerDistricts.setAdapter(spinnerAdapter);

        // Starts on the hidden hint so no district looks selected.
        spinnerDistricts.setSelection(spinnerAdapter.getCount());

        spinnerDistricts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = parent.getItemAtPosition(position).toString();

                // Hint selections, including those set in code when the panel closes, fall through
                // without touching the list.
                if ( !item.equals(getString(R.string.search_filter_district_hint)) ) {
                    // Below the none entry the position is a district index: in the five-district
                    // example, 0 to 4 filter and 5 resets.
                    if ( position < spinnerDistricts.getAdapter().getCount()-1 ) {
                        ArrayList<Monument> result = new ArrayList<>();
                        // Each monument is loaded by id through GeneralUtils, in the district's
                        // own id order rather than the sorted order.
                        for ( int i : mDistrictsList.get(position).getMonuments() ) {
                            Monument monument = GeneralUtils.loadMonument(getActivity(), i);
                            result.add(monument);
                        }
                        // mList is cleared and refilled in place, keeping the same list object.
                        mList.clear();
                        mList.addAll(result);
                        mFilteredBackup.addAll(result);

                        adapter = new MonumentsAdapter(getActivity().getApplicationContext(), mList, MonumentsAdapter.CLICK_MODE);
                        adapter.setListener(MonumentsFragment.this);
                        recycler.setAdapter(adapter);

                        // From now on filter searches within this district instead of all
                        // monuments.
                        isFiltered = true;

                        mFilterLayout.setVisibility(View.GONE);
                        mFilterBackground.setVisibility(View.GONE);
                        // The district stays shown as chosen and the day spinner goes to its hint,
                        // so only one filter appears active; the hint selection this triggers is
                        // ignored.
                        spinnerDistricts.setSelection(position);
                        spinnerDaily.setSelection(spinnerDaily.getAdapter().getCount());

                    } else {
                        // The none entry restores the full sorted list and empties the subset, so
                        // searches run over all monuments again.
                        mList.clear();
                        mList.addAll(mListBackup);
                        mFilteredBackup.clear();

                        isFiltered = false;

                        adapter = new MonumentsAdapter(getActivity().getApplicationContext(), mList, MonumentsAdapter.CLICK_MODE);
                        adapter.setListener(MonumentsFragment.this);
                        recycler.setAdapter(adapter);

                        mFilterLayout.setVisibility(View.GONE);
                        mFilterBackground.setVisibility(View.GONE);
                        spinnerDistricts.setSelection(spinnerDistricts.getAdapter().getCount());
                        spinnerDaily.setSelection(spinnerDaily.getAdapter().getCount());
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * Uses the same hidden-hint adapter as the district spinner, filled with only the none entry
     * and the hint, so the drop-down offers just none and getCount returns 1.
     */
    private void initSpinnerDaily(View v) {
        spinnerDaily = (Spinner) v.findViewById(R.id.search_spinner_days);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                if (position == getCount()) {
                    ((TextView) v.findViewById(android.R.id.text1)).setText("");
                    ((TextView) v.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
                }

                return v;
            }

            @Override
            public int getCount() {
                return super.getCount()-1;
            }
        };

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerAdapter.add(getString(R.string.search_filter_none));
        spinnerAdapter.add(getString(R.string.search_filter_days_hint));

        spinnerDaily.setAdapter(spinnerAdapter);

        spinnerDaily.setSelection(spinnerAdapter.getCount());

        spinnerDaily.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = parent.getItemAtPosition(position).toString();

                if ( !item.equals(getString(R.string.search_filter_days_hint)) ) {
                    if ( position < spinnerDaily.getAdapter().getCount()-1 ) {

                        ArrayList<Monument> result = new ArrayList<>();
                        for ( int[] i : mDailyList.get(position).getDistricts() ) {
                            for ( int k : i ) {
                                for ( int j : mDistrictsList.get(k).getMonuments() ) {
                                    Monument monument = GeneralUtils.loadMonument(getActivity(), j);
                                    result.add(monument);
                                }
                            }
                        }
                        mList.clear();
                        mList.addAll(result);
                        mFilteredBackup.addAll(result);

                        adapter = new MonumentsAdapter(getActivity().getApplicationContext(), mList, MonumentsAdapter.CLICK_MODE);
                        adapter.setListener(MonumentsFragment.this);
                        recycler.setAdapter(adapter);

                        isFiltered = true;

                        mFilterLayout.setVisibility(View.GONE);
                        mFilterBackground.setVisibility(View.GONE);
                        spinnerDistricts.setSelection(spinnerDistricts.getAdapter().getCount());
                        spinnerDaily.setSelection(position);

                    } else {
                        // Choosing none restores the full list, empties the subset and returns
                        // both spinners to their hints.
                        mList.clear();
                        mList.addAll(mListBackup);
                        mFilteredBackup.clear();

                        isFiltered = false;

                        adapter = new MonumentsAdapter(getActivity().getApplicationContext(), mList, MonumentsAdapter.CLICK_MODE);
                        adapter.setListener(MonumentsFragment.this);
                        recycler.setAdapter(adapter);

                        mFilterLayout.setVisibility(View.GONE);
                        mFilterBackground.setVisibility(View.GONE);
                        spinnerDistricts.setSelection(spinnerDistricts.getAdapter().getCount());
                        spinnerDaily.setSelection(spinnerDaily.getAdapter().getCount());
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * Rebuilds mList from mFilteredBackup when a district or day is active, otherwise from
     * mListBackup. Empty text copies the whole source; other text keeps monuments whose name
     * contains it ignoring case, in source order. For "tor", a monument named "Torre Vieja" passes
     * because "torre vieja" contains "tor". It does not refresh the grid, so callers must set or
     * notify an adapter afterwards.
     */
    public void filter(String text) {
        if (text.isEmpty()) {
            if (isFiltered) {
                mList.clear();
                mList.addAll(mFilteredBackup);
            } else {
                mList.clear();
                mList.addAll(mListBackup);
            }
        } else {
            ArrayList<Monument> result = new ArrayList<>();
            // Lower-casing both the query and each name makes the match case-insensitive; both use
            // the device's default locale.
            text = text.toLowerCase();
            if (isFiltered) {

                for (Monument monument : mFilteredBackup) {
                    if (monument.getName().toLowerCase().contains(text))
                        result.add(monument);
                }
                mList.clear();
                mList.addAll(result);

            } else {

                for (Monument monument : mListBackup) {
                    if (monument.getName().toLowerCase().contains(text))
                        result.add(monument);
                }
                mList.clear();
                mList.addAll(result);
            }
        }
    }

    @Override
    public void clickInMonument(Monument item) {
        // Si se alcanza el límite de la versión gratuita se pide una reseña en lugar de abrir el monumento
        PrefManager prefManager = new PrefManager(getActivity());
        // The first prompt needs review unlocking active for the language, no purchase, no promo
        // unlock, and at least one counter exactly at its limit: opened monuments against
        // getMonumentsToSee, or played monuments against getMonumentsToPlay. Equality is used, so
        // a count already past its limit does not trigger it.
        if (getFreeTourByReview(prefManager) && !isBuyer(prefManager) && !prefManager.isPromoUnlocked() && (prefManager.getMonumentsOpen().size() == prefManager.getMonumentsToSee() || prefManager.getMonumentsPlay().size() == prefManager.getMonumentsToPlay())) {
            if (prefManager.getMonumentsOpen().size() == prefManager.getMonumentsToSee()) {
                // For each counter at its limit, a random value from 1000 to 9999 (nextInt(9000)
                // gives 0 to 8999, plus 1000) is stored through its setter before the dialog
                // opens.
                prefManager.setMonumentsOpen(String.valueOf(new Random().nextInt(9000) + 1000));
            }
            if (prefManager.getMonumentsPlay().size() == prefManager.getMonumentsToPlay()) {
                prefManager.setMonumentsListen(String.valueOf(new Random().nextInt(9000) + 1000));
            }
            // Solicitar la reseña al usuario para cederle el tour gratuito.
            askReviewForItinerary(prefManager);
        } else if (prefManager.isPromoUnlocked() && prefManager.getMonumentsOpen().size() == prefManager.getMonumentsToSee()) {
            // Reached only once promo unlock is set, which the rate button of
            // askReviewForItinerary sets; from then on the opened-monument limit leads to the
            // free-use review instead.
            prefManager.setMonumentsOpen(String.valueOf(new Random().nextInt(9000) + 1000));
            // Solicitar la reseña al usuario por el uso gratuito.
            askReviewForFreeUse(prefManager);
        } else {
            // The monument travels as a Serializable extra under "MONUMENT", with
            // "bottom_position" set to 2 for the opened screen.
            Intent intent = new Intent(getActivity(), MonumentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("MONUMENT", item);
            intent.putExtras(bundle);
            intent.putExtra("bottom_position", 2);

            // Datos para firebase
            Bundle bundleFirebase = new Bundle();
            GeneralUtils.addUserInfo(getActivity(), bundleFirebase);
            // The id goes into the analytics bundle both as a string under "nuid" and as an int
            // under "monumentId"; the event is logged before the activity starts.
            bundleFirebase.putString("nuid", String.valueOf(item.getNuid()));
            bundleFirebase.putString("monumentName", item.getName());
            bundleFirebase.putInt("monumentId", item.getNuid());

            // Registramos en firebase
            FirebaseUtils.logEventAnalytics(getActivity(), "click_in_monument", bundleFirebase);
            startActivity(intent);
        }
    }

    // Comprobamos si está activo el desbloqueo por reseña para el idioma actual.
    private boolean getFreeTourByReview(PrefManager prefManager) {
        // Reads the flag for the saved app language, so the prompt can be on for one language and
        // off for another.
        if (prefManager.isReviewtounlockActive(prefManager.getAppLanguage()))
            return true;
        else
            return false;
    }

    // Diálogo que solicita una reseña a cambio del tour gratuito.
    private void askReviewForItinerary(PrefManager prefManager) {
        // Registrar el evento en firebase
        Bundle bundle = new Bundle();
        // Logged as soon as the dialog is requested, before the user answers.
        GeneralUtils.addUserInfo(getActivity(), bundle);
        FirebaseUtils.logEventAnalytics(getActivity(), "ask_review_3", bundle);

        // Creación y configuración del diálogo.
        final Dialog emailDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // Full-screen translucent theme with no title; it is cancelable, so back also dismisses
        // it.
        emailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emailDialog.setCancelable(true);
        emailDialog.setContentView(R.layout.fragment_dialog);

        LinearLayout mLinear = (LinearLayout) emailDialog.findViewById(R.id.lnDialog);
        Button mContinue = (Button) emailDialog.findViewById(R.id.btnContinue);
        Button mRate = (Button) emailDialog.findViewById(R.id.btnStartNewTour);
        TextView mTitle = (TextView) emailDialog.findViewById(R.id.txtPreference);
        // Audio-only builds get a different title; the button texts are the same in both.
        if (getResources().getBoolean(R.bool.only_audio_app)) {
            mTitle.setText(R.string.reward_by_review_audioguide);
        } else {
            mTitle.setText(R.string.reward_by_review_itineraries);
        }
        mContinue.setText(R.string.reward_by_review_continue);
        mRate.setText(R.string.reward_by_review_rate);

        mContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailDialog.dismiss();
            }
        });

        mRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the package whose store page opens: a fixed one when appName is "paris",
                // otherwise this app's own package.
                final String appPackageName;
                if (getString(R.string.appName).equals("paris")) {
                    appPackageName = "com.selnera.app";
                } else {
                    appPackageName = getActivity().getPackageName();
                }
                try {
                    Bundle bundle = new Bundle();
                    GeneralUtils.addUserInfo(getActivity(), bundle);
                    FirebaseUtils.logEventAnalytics(getActivity(), "user_rate_3", bundle);
                    // The market: scheme opens the store app; if nothing handles it,
                    // ActivityNotFoundException sends the user to the store web page instead.
                    // Dismissal and the unlock flags follow only on the store-app path, so the web
                    // fallback leaves the dialog open and sets no flags.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    emailDialog.dismiss();
                    // With promo unlocked, later taps skip this prompt, and once the
                    // opened-monument limit is reached they go to askReviewForFreeUse.
                    prefManager.setPromoUnlocked(true);
                    prefManager.setAudioGuidePurchase(true);

                    // Forzar la audioguía a idioma local.
                    prefManager.setAudioguideLocalVoice(true);
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        // Tapping the dialog's root layout dismisses it, like the continue button.
        mLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailDialog.dismiss();
            }
        });

        emailDialog.show();
    }

    // Método para abrir el diálogo para solicitar la reseña positiva al usuario.
    private void askReviewForFreeUse(PrefManager prefManager) {
        // Registrar el evento en firebase
        Bundle bundle = new Bundle();
        // Same dialog as askReviewForItinerary, with the free-use texts and the events
        // "ask_review_4" and "user_rate_4"; its rate button changes no preferences.
        GeneralUtils.addUserInfo(getActivity(), bundle);
        FirebaseUtils.logEventAnalytics(getActivity(), "ask_review_4", bundle);

        // Creación y configuración del diálogo.
        final Dialog emailDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        emailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emailDialog.setCancelable(true);
        emailDialog.setContentView(R.layout.fragment_dialog);

        LinearLayout mLinear = (LinearLayout) emailDialog.findViewById(R.id.lnDialog);
        Button mContinue = (Button) emailDialog.findViewById(R.id.btnContinue);
        Button mRate = (Button) emailDialog.findViewById(R.id.btnStartNewTour);
        TextView mTitle = (TextView) emailDialog.findViewById(R.id.txtPreference);
        mTitle.setText(R.string.review_by_free);
        mContinue.setText(R.string.review_by_free_continue);
        mRate.setText(R.string.review_by_free_rate);

        mContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailDialog.dismiss();
            }
        });

        mRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName;
                if (getString(R.string.appName).equals("paris")) {
                    appPackageName = "com.selnera.app";
                } else {
                    appPackageName = getActivity().getPackageName();
                }
                try {
                    Bundle bundle = new Bundle();
                    GeneralUtils.addUserInfo(getActivity(), bundle);
                    FirebaseUtils.logEventAnalytics(getActivity(), "user_rate_4", bundle);
                    // As in the other dialog, the web fallback does not dismiss the dialog.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    emailDialog.dismiss();
                } catch (ActivityNotFoundException anfe) {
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
     * True if any of 32 purchase flags is set: sixteen itinerary purchases and sixteen audio guide
     * itinerary purchases; the || chain stops at the first true flag.
     */
    private boolean isBuyer(PrefManager prefManager) {
        // Devolver el valor del prefManager de alguna compra realizada por el usuario.
        return (prefManager.getFirstItineraryPurchase() || prefManager.getSecondItineraryPurchase() || prefManager.getThirdItineraryPurchase() || prefManager.getFourthItineraryPurchase() || prefManager.getFifthItineraryPurchase() || prefManager.getSixthItineraryPurchase() || prefManager.getSeventhItineraryPurchase() || prefManager.getEIghthItineraryPurchase() || prefManager.getNinethItineraryPurchase() || prefManager.getTenthItineraryPurchase() || prefManager.getEleventhItineraryPurchase() || prefManager.getTwelfthItineraryPurchase() || prefManager.getThirteenthItineraryPurchase() || prefManager.getFourteenthItineraryPurchase() || prefManager.getFiveteenthItineraryPurchase() || prefManager.getSixteenthItineraryPurchase() || prefManager.getAudioGuideItinerary1Purchase() || prefManager.getAudioGuideItinerary2Purchase() || prefManager.getAudioGuideItinerary3Purchase() || prefManager.getAudioGuideItinerary4Purchase() || prefManager.getAudioGuideItinerary5Purchase() || prefManager.getAudioGuideItinerary6Purchase() || prefManager.getAudioGuideItinerary7Purchase() || prefManager.getAudioGuideItinerary8Purchase() || prefManager.getAudioGuideItinerary9Purchase() || prefManager.getAudioGuideItinerary10Purchase() || prefManager.getAudioGuideItinerary11Purchase() || prefManager.getAudioGuideItinerary12Purchase() || prefManager.getAudioGuideItinerary13Purchase() || prefManager.getAudioGuideItinerary14Purchase() || prefManager.getAudioGuideItinerary15Purchase() || prefManager.getAudioGuideItinerary16Purchase());
    }
}
