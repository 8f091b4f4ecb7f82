/*
 * Lists monuments as rows with an icon and a name, and reports a tapped row through OnClickInItem
 * together with the row's position. The adapter keeps its own list, which either constructor or
 * setData fills by copying the given elements. setData replaces the whole list and redraws it, and
 * a listener must be registered before any row is tapped.
 */
package com.selnera.ejemplo.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnera.ejemplo.Monument;
import com.selnera.ejemplo.R;

import java.util.ArrayList;
import java.util.List;

public class ItineraryDrawerAdapter extends RecyclerView.Adapter<ItineraryDrawerAdapter.ViewHolder> {

    /**
     * Owned by the adapter: both constructors create a new list, and setData clears and refills it
     * in place.
     */
    List<Monument> mMonuments;
    private OnClickInItem listener;
    private long selected;

    /**
     * Copies the given monuments so that later changes to the caller's list do not reach the
     * adapter; selected keeps its default of 0 here, unlike the no-argument constructor.
     */
    public ItineraryDrawerAdapter(List<Monument> monuments) {
        mMonuments = new ArrayList<>();
        mMonuments.addAll(monuments);
        notifyDataSetChanged();
    }

    /**
     * Starts with no rows and selected set to -1.
     */
    public ItineraryDrawerAdapter() {
        mMonuments = new ArrayList<>();
        selected = -1;
    }

    @Override
    public ItineraryDrawerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.nav_itinerary, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ItineraryDrawerAdapter.ViewHolder viewHolder, final int i) {
        viewHolder.bindData(i);
    }

    public void setData(List<Monument> data) {
        mMonuments.clear();
        mMonuments.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Only stores the value; nothing here redraws the rows.
     */
    public void setSelected(long selected) {
       this.selected = selected;
    }

    @Override
    public int getItemCount() {
        return mMonuments.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private View v;
        private ImageView imageView;
        private LinearLayout lnLayout;


        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.txtTitle);
            v = itemView;
            imageView = (ImageView) itemView.findViewById(R.id.imgIco);
            lnLayout = (LinearLayout) itemView.findViewById(R.id.lnLayout);
        }

        /**
         * Sets the name and the drawable resource id from the monument at this position, and
         * attaches the click handler that reports a monument and this position.
         */
        public void bindData(final int position) {
            title.setText(mMonuments.get(position).getName());
            imageView.setImageResource(mMonuments.get(position).getImage());
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(position != 0){
                        listener.clickInItem(mMonuments.get(position - 1), position);
                    }else{
                        listener.clickInItem(mMonuments.get(0), position);
                    }
                }
            });
        }
    }

    public void setOnClickInItemListener(OnClickInItem itemClickListener){
        listener = itemClickListener;
    }

    public interface OnClickInItem{
        void clickInItem(Monument monument, int position);
    }


}
