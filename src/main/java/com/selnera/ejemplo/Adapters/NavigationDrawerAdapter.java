package com.selnera.ejemplo.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnera.ejemplo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer menu rows, one per title. A tap reports the row's own index, so the order of the titles
 * decides what each row opens.
 */
public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.ViewHolder> {

    private List<String> mListTitles;
    private OnClickInItem listener;

    public NavigationDrawerAdapter() {
        mListTitles = new ArrayList<>();
    }

    @Override
    public NavigationDrawerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The RecyclerView adds the row itself, so it is not attached to the parent here.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.nav_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(NavigationDrawerAdapter.ViewHolder viewHolder, int i) {
        viewHolder.bindData(i);
    }

    /**
     * Copies the titles, so later changes to the caller's list are not shown.
     */
    public void setData(List<String> data) {
        // Clearing first means setData with an empty list empties the menu.
        mListTitles.clear();
        mListTitles.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mListTitles.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private View v;

        public ViewHolder(View itemView) {
            super(itemView);
            v = itemView;
            title = (TextView) itemView.findViewById(R.id.txtTitle);
        }

        /**
         * The click listener is set again on every bind because a holder is reused for other
         * positions.
         */
        public void bindData(final int position) {
            title.setText(mListTitles.get(position));
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The index is the one bound. setOnClickInItemListener must have been called
                    // before any row is tapped.
                    listener.clickInItem(view, position);
                }
            });
        }
    }

    public void setOnClickInItemListener(OnClickInItem itemClickListener) {
        listener = itemClickListener;
    }

    public interface OnClickInItem {
        void clickInItem(View v, int position);
    }
}
