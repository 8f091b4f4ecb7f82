/*
 * Shows ContentInfo groups as expandable headers with their child entries below, using the
 * thoughtbot expandable RecyclerView adapter. The library decides which rows are headers and which
 * are children. This adapter inflates the group or content layout and hands the header to
 * TitleViewHolder and each child to ContentViewHolder.
 */
package com.selnera.ejemplo.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.selnera.ejemplo.Adapters.ViewHolders.ContentViewHolder;
import com.selnera.ejemplo.Adapters.ViewHolders.TitleViewHolder;
import com.selnera.ejemplo.ContentInfo;
import com.selnera.ejemplo.Info;
import com.selnera.ejemplo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter based on the thoughtbot expandablerecyclerview library.
 *
 */

public class MExpandableListAdapter extends ExpandableRecyclerViewAdapter<TitleViewHolder, ContentViewHolder> {

    private List<ContentInfo> info;
    public MExpandableListAdapter(List<ContentInfo> groups) {
        super(groups);
        // Keeps a separate copy of the groups list; the library works from the list passed to
        // super.
        info = new ArrayList<>(groups);

    }

    @Override
    public TitleViewHolder onCreateGroupViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.monument_list_group, viewGroup, false);
        return new TitleViewHolder(v);
    }

    @Override
    public ContentViewHolder onCreateChildViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.monument_list_content, viewGroup, false);
        return new ContentViewHolder(v);
    }

    @Override
    public void onBindChildViewHolder(ContentViewHolder contentViewHolder, int flatPosition, ExpandableGroup expandableGroup, int childIndex) {
        // Each group's items must be Info objects, because the child is cast before binding.
        Info child = ((Info) expandableGroup.getItems().get(childIndex));
        contentViewHolder.onBind(child);
    }


    @Override
    public void onBindGroupViewHolder(TitleViewHolder titleViewHolder, int flatPosition, ExpandableGroup expandableGroup) {
        titleViewHolder.setTitle(expandableGroup);
    }
}
