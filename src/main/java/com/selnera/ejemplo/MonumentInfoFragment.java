/*
 * Shows one monument's name above a RecyclerView of expandable sections. newInstance converts an
 * ordered map of section titles to text lists into ContentInfo groups and stores them, with the
 * name, in the fragment arguments. onCreate reads them back, and onCreateView hands them to
 * MExpandableListAdapter, toggles every group and attaches the list.
 */
package com.selnera.ejemplo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnera.ejemplo.Adapters.MExpandableListAdapter;
import com.selnera.ejemplo.Decorators.SimpleItemDecorator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Use the {@link MonumentInfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MonumentInfoFragment extends Fragment{

    private static final String ARG_TITLE_CONTENTS = "titles";
    private static final String ARG_CONTENTS = "contents";
    private static final String ARG_NAME = "name";
    private MExpandableListAdapter listAdapter;
    private List<String> mTitles;
    private List<ContentInfo> mContents;
    private String mName;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment MonumentInfoFragment.
     */
    public static MonumentInfoFragment newInstance(String name, LinkedHashMap<String, List<String>> groupContent) {
        MonumentInfoFragment fragment = new MonumentInfoFragment();
        Bundle args = new Bundle();
        // ContentInfo must be Parcelable to go into the arguments Bundle, which lets the fragment
        // rebuild its list after it is recreated.
        ArrayList<ContentInfo> list = new ArrayList<>(MonumentInfoFragment.generateContentInfo(groupContent));
        args.putParcelableArrayList(ARG_CONTENTS, list);
        args.putString(ARG_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the fragment with no arguments, so onCreate leaves mContents and mName null.
     */
    public static MonumentInfoFragment newComingInstance() {
        return new MonumentInfoFragment();
    }

    public MonumentInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent only for instances made by newComingInstance or the bare
        // constructor.
        if (getArguments() != null) {
            mContents = getArguments().getParcelableArrayList(ARG_CONTENTS);
            mName = getArguments().getString(ARG_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_monument_info, container, false);
        RecyclerView expandableListView = (RecyclerView) v.findViewById(R.id.lvExpandable);
        TextView txtTitleMonument = (TextView) v.findViewById(R.id.txtName);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        txtTitleMonument.setText(mName);
        listAdapter = new MExpandableListAdapter(mContents);

        // The count is taken once, before any toggle. Walking from the last index down means rows
        // that a toggle adds after position i cannot move the positions still to be toggled.
        int size = listAdapter.getItemCount()-1;
        for(int i = size; i >= 0; i--){
            listAdapter.toggleGroup(i);
        }

        RecyclerView.ItemAnimator animator = expandableListView.getItemAnimator();
        // Turning off change animations stops the default crossfade when a row is updated in
        // place.
        if (animator instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        expandableListView.setLayoutManager(layoutManager);
        expandableListView.setAdapter(listAdapter);
        expandableListView.addItemDecoration(new SimpleItemDecorator(getContext(), false));
        return v;
    }

    private static List<ContentInfo> generateContentInfo(LinkedHashMap<String, List<String>> content) {
        // Iterates in the map's insertion order, so the sections keep the order the caller built.
        Iterator<Map.Entry<String,List<String>>> it = content.entrySet().iterator();
        List<ContentInfo> info = new ArrayList<>();
        while(it.hasNext()){
            Map.Entry<String, List<String>> pair = it.next();
            String title = pair.getKey();
            List<String> child = pair.getValue();
            List<Info> childConvert = new ArrayList<>();
            // Each text becomes one Info child; an empty list gives a group with no children.
            for (String element : child) {
                childConvert.add(new Info(element));
            }
            // Example: an entry mapping description to ["Built in stone"] becomes a ContentInfo
            // titled description with one Info.
            ContentInfo childinfo = new ContentInfo(title,childConvert);
            info.add(childinfo);
        }
        return info;
    }
}
