package com.selnera.ejemplo.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnera.ejemplo.R;
import com.selnera.ejemplo.YoutubeThumb;

import java.util.List;

/**
 * One row per video, showing its title. A tap on a row hands that video to the listener.
 */
public class YoutubeThumbAdapter extends RecyclerView.Adapter<YoutubeThumbAdapter.ViewHolder> {

    private List<YoutubeThumb> mItems;
    private Context mContext;
    private setOnClickListener listener;

    public YoutubeThumbAdapter(List<YoutubeThumb> items, Context context) {
        // The list is kept as passed, not copied. Changes to it show only once the adapter is
        // notified.
        mItems = items;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows inflate with the constructor's context, not the parent's, so they take that
        // context's theme.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_youtube, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setOnClickListener(setOnClickListener itemClickListener) {
        listener = itemClickListener;
    }

    public interface setOnClickListener {
        void onClickListener(YoutubeThumb item);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView txtTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
        }

        public void bind(final YoutubeThumb item) {
            txtTitle.setText(item.getTitle());
            // The listener is read at tap time. One set after binding still gets the taps, but it
            // must be set before the first tap.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickListener(item);
                }
            });
        }
    }
}
