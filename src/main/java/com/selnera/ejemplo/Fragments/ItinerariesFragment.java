package com.selnera.ejemplo.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnera.ejemplo.Adapters.ItineraryAdapter;
import com.selnera.ejemplo.GsonItinerary;
import com.selnera.ejemplo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of itineraries. A tap on a row is handed to the host activity with the SKUs the
 * adapter worked out for that row.
 */
public class ItinerariesFragment extends Fragment implements ItineraryAdapter.OnClickInItineraryAdapter {

    private static final String ARG_LIST = "list";
    private static final String ARG_BOUGHT = "bought";

    private List<GsonItinerary> mList;
    private List<String> mBoughtItems;
    private ItineraryAdapter mAdapter;
    private OnSelectItineraryFromList mListener;

    public ItinerariesFragment() {
        // Required empty public constructor
    }

    /**
     * The list and SKUs go through the arguments so they survive the fragment being re-created.
     */
    public static ItinerariesFragment newInstance(ArrayList<GsonItinerary> list, ArrayList<String> bought) {
        ItinerariesFragment fragment = new ItinerariesFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_LIST, list);
        args.putStringArrayList(ARG_BOUGHT, bought);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // This is an unchecked cast. The argument must be the ArrayList put in by newInstance.
            mList = (ArrayList<GsonItinerary>) getArguments().getSerializable(ARG_LIST);
            mBoughtItems = getArguments().getStringArrayList(ARG_BOUGHT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_itineraries, container, false);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.rcvItineraries);
        mAdapter = new ItineraryAdapter(getActivity());
        mAdapter.setClickListener(this);
        // The bought items go in before the rows, because binding a row reads them.
        mAdapter.setBuyedItems(mBoughtItems);
        mAdapter.setItems(mList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);
        return v;
    }

    /**
     * Rebinds the rows with the given bought items; before the view exists they are only kept.
     */
    public void setBoughtItems(List<String> boughtItems) {
        // The list is kept so that onCreateView, if it runs later, hands the latest bought items
        // to the adapter.
        mBoughtItems = boughtItems;
        if (mAdapter != null) {
            mAdapter.setBuyedItems(boughtItems);
        }
    }

    @Override
    public void clickInItinerary(GsonItinerary itineraryItem, String itemSku, String itemAudioSku, String itemOnlyAudioSku) {
        // mListener is set in onAttach, which runs before any row can be tapped.
        mListener.selectItineraryFromList(itineraryItem, itemSku, itemAudioSku, itemOnlyAudioSku);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interface; otherwise attaching fails at once
        // instead of at the first tap.
        if (context instanceof OnSelectItineraryFromList) {
            mListener = (OnSelectItineraryFromList) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnSelectItineraryFromList");
        }
    }

    public interface OnSelectItineraryFromList {
        void selectItineraryFromList(GsonItinerary item, String itemSku, String itemAudioSku, String itemOnlyAudioSku);
    }
}
