/*
 * Shows monuments as square picture cards with a name band along the bottom, in one of three modes
 * fixed at construction. Picture-only mode sizes the card and shows name and image. Click mode and
 * itinerary mode also forward a card tap to OnClickInMonument, except for monuments whose nuid is
 * 9999. In the two clickable modes a listener must be set with setListener before a card is
 * tapped.
 */
package com.selnera.ejemplo.Adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selnera.ejemplo.Monument;
import com.selnera.ejemplo.R;
import com.selnera.ejemplo.SwipeHelper.ItemTouchHelperViewHolder;
import com.selnera.ejemplo.Utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

public class MonumentsAdapter extends RecyclerView.Adapter<MonumentsAdapter.ItemViewHolder> {

    private List<Monument> mItems = new ArrayList<>();
    private Context mContext;
    private OnClickInMonument listener;
    /**
     * One of CLICK_MODE, NO_CLICK_MODE or ITINERARY_MODE; any other value leaves each row unbound.
     */
    private int viewMode;
    public static final int CLICK_MODE    = 0;
    public static final int NO_CLICK_MODE = 1;
    public static final int ITINERARY_MODE = 2;

    public MonumentsAdapter(Context context, List<Monument> items, int viewMode) {
        // Keeps the caller's list itself, so the caller's later changes show once the adapter is
        // notified.
        mItems = items;
        mContext = context;
        this.viewMode = viewMode;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.monument_recyclercard_fragment, parent, false);
        return new ItemViewHolder(view);
    }

    public void setListener(OnClickInMonument listener) {
        this.listener = listener;
    }

    public interface OnClickInMonument{
        void clickInMonument(Monument monument);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
            final Monument tMonument = mItems.get(position);
        switch (viewMode){
            case CLICK_MODE:
                viewHolder.bindForClickMode(tMonument);
                break;
            case NO_CLICK_MODE:
                viewHolder.bindForViewMode(tMonument, position);
                break;
            case ITINERARY_MODE:
                viewHolder.bindForItineraryMode(tMonument);
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewAttachedToWindow(ItemViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override public int getItemCount() {
        return mItems.size();
    }
    /**
     * Each position gets its own view type, so a holder is never reused for a row at a different
     * position.
     */
    @Override public int getItemViewType(int position) {
        return position;
    }

    protected class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder
    {
        private View view;
        private CardView MonumentsCard;
        private ImageView MonumentsCardPicture;
        private TextView MonumentsCardName;
        private LinearLayout MonumentsCardTextLayout;
        private ImageView MonumentsCardSeen;

        public ItemViewHolder(View itemView)
        {
            super(itemView);
            view = itemView;

            MonumentsCard = (CardView) itemView.findViewById(R.id.monumentsCard);
            MonumentsCardPicture = (ImageView) itemView.findViewById(R.id.monumentsCardPicture);
            MonumentsCardName = (TextView) itemView.findViewById(R.id.monumentsCardName);
            MonumentsCardTextLayout = (LinearLayout) itemView.findViewById(R.id.monumentsCardTextLayout);
            MonumentsCardSeen = (ImageView) itemView.findViewById(R.id.monumentsCardSeen);

        }

        @Override
        public void onItemSelected()
        {
        }

        @Override
        public void onItemClear()
        {
        }

        public View getView() {
            return view;
        }


        /**
         * The card side is a third of the screen width minus ten times the width divided by 160,
         * using integer division. For example, a width of 1080 gives 360 - 6 * 10 = 300, and the
         * name band is 300 / 3 = 100 pixels high, pinned to the bottom.
         */
        public void bindForViewMode(final Monument tMonument, int position){

            int widthCard = (GeneralUtils.getWidthScreen(mContext)/3) - ((GeneralUtils.getWidthScreen(mContext)/160)*10);
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(widthCard, widthCard);
            MonumentsCard.setLayoutParams(cardParams);

            FrameLayout.LayoutParams textLayoutParams = new FrameLayout.LayoutParams(widthCard, widthCard/3);
            textLayoutParams.gravity = Gravity.BOTTOM;
            MonumentsCardTextLayout.setLayoutParams(textLayoutParams);

            MonumentsCardName.setText(tMonument.getName());
            Picasso.with(mContext)
                    .load(tMonument.getImage())
                    .centerCrop()
                    .resize(widthCard, widthCard)
                    .into(MonumentsCardPicture);
        }


        /**
         * Uses a smaller margin than the other modes: width 1080 gives 360 - 6 * 4 = 336 for the
         * card and 112 for the name band.
         */
        public void bindForClickMode(final Monument tMonument){

            int widthCard = (GeneralUtils.getWidthScreen(mContext)/3) - ((GeneralUtils.getWidthScreen(mContext)/160)*4);
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(widthCard, widthCard);
            MonumentsCard.setLayoutParams(cardParams);

            FrameLayout.LayoutParams textLayoutParams = new FrameLayout.LayoutParams(widthCard, widthCard/3);
            textLayoutParams.gravity = Gravity.BOTTOM;
            MonumentsCardTextLayout.setLayoutParams(textLayoutParams);

            MonumentsCardName.setText(tMonument.getName());
            Picasso.with(mContext)
                    .load(tMonument.getImage())
                    .centerCrop()
                    .resize(widthCard, widthCard)
                    .into(MonumentsCardPicture);

            MonumentsCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cards whose monument has nuid 9999 ignore taps.
                    if(tMonument.getNuid()  != 9999)
                        listener.clickInMonument(tMonument);
                }
            });
        }


        /**
         * Sized like the picture-only mode, for example 300 pixels for a width of 1080, but the
         * card forwards taps the same way click mode does.
         */
        public void bindForItineraryMode(final Monument tMonument){

            int widthCard = (GeneralUtils.getWidthScreen(mContext)/3) - ((GeneralUtils.getWidthScreen(mContext)/160)*10);
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(widthCard, widthCard);
            MonumentsCard.setLayoutParams(cardParams);

            FrameLayout.LayoutParams textLayoutParams = new FrameLayout.LayoutParams(widthCard, widthCard/3);
            textLayoutParams.gravity = Gravity.BOTTOM;
            MonumentsCardTextLayout.setLayoutParams(textLayoutParams);

            MonumentsCardName.setText(tMonument.getName());
            Picasso.with(mContext)
                    .load(tMonument.getImage())
                    .centerCrop()
                    .resize(widthCard, widthCard)
                    .into(MonumentsCardPicture);

            MonumentsCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(tMonument.getNuid()  != 9999)
                        listener.clickInMonument(tMonument);
                }
            });
        }


    }

}
