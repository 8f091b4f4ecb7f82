/*
 * Shows GsonItinerary entries in a RecyclerView, each with a round image, a title, a duration and
 * a cost button, and works out which of the entry's three SKUs the user may use. Callers supply
 * rows with setItems and purchased SKUs with setBuyedItems, and each call redraws the whole list.
 * setBuyedItems and setClickListener must be called before rows are bound or tapped, since bind
 * loops over the purchased list and clicks call the listener directly. ItemViewHolder.bind
 * resolves the SKUs from direct purchases, owned packs, the referral source and the promo flag,
 * then hands them to the listener when the row or its button is tapped.
 */
package com.selnera.ejemplo.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.selnera.ejemplo.GsonItinerary;
import com.selnera.ejemplo.PrefManager;
import com.selnera.ejemplo.R;
import com.selnera.ejemplo.SwipeHelper.ItemTouchHelperViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ItineraryAdapter extends RecyclerView.Adapter<ItineraryAdapter.ItemViewHolder> {

    /**
     * Holds the caller's list itself rather than a copy once setItems has run, so the caller's
     * later changes appear only after another notify.
     */
    private List<GsonItinerary> mItems = new ArrayList<>();
    private Context mContext;
    private OnClickInItineraryAdapter listener;
    /**
     * Purchased SKU ids, read by every bind call and never null-checked there.
     */
    private List<String> buyedItems;


    public ItineraryAdapter(Context context) {
        mContext = context;
    }

    /**
     * Redraws every row, because each row's unlocked SKUs and button state depend on this list.
     */
    public void setBuyedItems(List<String> buyedItems) {
        this.buyedItems = buyedItems;
        notifyDataSetChanged();
    }

    @Override public int getItemCount() { return mItems.size();}


    public void setItems(List<GsonItinerary> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_itinerary, parent, false);

        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bind(mItems.get(position), position);
    }


    public void setClickListener(OnClickInItineraryAdapter itemClickListener) {
        listener = itemClickListener;
    }

    public interface OnClickInItineraryAdapter {
        /**
         * Each SKU argument is either one of the item's own SKUs or an empty string when that
         * product was not unlocked.
         */
        void clickInItinerary(GsonItinerary itineraryItem, String itemSku, String itemAudioSku, String itemOnlyAudioSku);
    }

    /**
     * Binds one itinerary row and also meets the swipe helper's selection callbacks.
     */
    protected class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        private View view;
        private ImageView imgItinerary, imgClock;
        private TextView txtTitle, txtDuration;
        private Button btnCost;


        public ItemViewHolder(View itemView) {
            super(itemView);
            view = itemView;

            imgItinerary = (CircleImageView) itemView.findViewById(R.id.imgItinerary);
            imgClock = (ImageView) itemView.findViewById(R.id.imgClock);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtDuration = (TextView) itemView.findViewById(R.id.txtDuration);
            btnCost = (Button) itemView.findViewById(R.id.btnCost);
        }

        /**
         * The three SKU strings are built up in steps, and a later step can overwrite an earlier
         * one: direct purchases, then owned packs, then the referral match, then the promo flag,
         * which wins over all of them.
         */
        public void bind(final GsonItinerary itineraryItem, final int position) {
            Resources resources = mContext.getResources();

            String itemSku = "";
            String itemAudioSku = "";
            String itemOnlyAudioSku = "";
            // Sizes the image to the circleSize dimension in pixels, so the image is square before
            // centerCrop fills the circle.
            final int size = (int) mContext.getResources().getDimension(R.dimen.circleSize);
            // Looks up the drawable whose resource name equals the item's image string; a name
            // with no matching drawable yields 0.
            int identifier = resources.getIdentifier(itineraryItem.getImage(), "drawable", mContext.getPackageName());
            Picasso.with(mContext)
                    .load(identifier)
                    .centerCrop()
                    .resize(size, size)
                    .into(imgItinerary);

            // A purchased id counts only on an exact match. For example, with purchases ["a", "b"]
            // and skuIdAudioGuide "b", itemAudioSku becomes "b" and the other two stay empty.
            for (String itemBuyed : buyedItems) {
                if (itemBuyed.equals(itineraryItem.getSkuId()))
                    itemSku = itemBuyed;
                if(itemBuyed.equals(itineraryItem.getSkuIdAudioGuide()))
                    itemAudioSku = itemBuyed;
                if(itemBuyed.equals(itineraryItem.getSkuIdOnlyAudioGuide()))
                    itemOnlyAudioSku = itemBuyed;
            }
            // Owning any pack that lists this item unlocks each of its non-null SKUs, and the loop
            // stops at the first owned pack.
            if(itineraryItem.getPacksSkuIds() != null && !itineraryItem.getPacksSkuIds().isEmpty())
                for(String packSkuId : itineraryItem.getPacksSkuIds())
                    if(buyedItems.contains(packSkuId)){
                        if(itineraryItem.getSkuId() != null)
                            itemSku = itineraryItem.getSkuId();
                        if(itineraryItem.getSkuIdAudioGuide() != null)
                            itemAudioSku = itineraryItem.getSkuIdAudioGuide();
                        if(itineraryItem.getSkuIdOnlyAudioGuide() != null)
                            itemOnlyAudioSku = itineraryItem.getSkuIdOnlyAudioGuide();
                        break;
                    }
            boolean isFree = false;
            // When the item's referral-free list contains the stored referral source, the item is
            // treated as free: each non-null SKU is unlocked and isFree later hides the cost
            // button.
            if(itineraryItem.getSourceReferredFree()!= null && !itineraryItem.getSourceReferredFree().isEmpty()){
                PrefManager mPrefManager = new PrefManager(mContext);
                if(itineraryItem.getSourceReferredFree().contains(mPrefManager.getSourceReferral())){
                    isFree = true;
                    if(itineraryItem.getSkuId() != null)
                        itemSku = itineraryItem.getSkuId();
                    if(itineraryItem.getSkuIdAudioGuide() != null)
                        itemAudioSku = itineraryItem.getSkuIdAudioGuide();
                    if(itineraryItem.getSkuIdOnlyAudioGuide() != null)
                        itemOnlyAudioSku = itineraryItem.getSkuIdOnlyAudioGuide();
                }
            }
            PrefManager mPrefManager = new PrefManager(mContext);
            // The promo flag overrides every earlier result, so a null SKU here resets an earlier
            // match to an empty string.
            if(mPrefManager.isPromoUnlocked()){
                if(itineraryItem.getSkuId() != null)
                    itemSku = itineraryItem.getSkuId();
                else
                    itemSku = "";
                if(itineraryItem.getSkuIdAudioGuide() != null)
                    itemAudioSku = itineraryItem.getSkuIdAudioGuide();
                else
                    itemAudioSku = "";
                if(itineraryItem.getSkuIdOnlyAudioGuide() != null)
                    itemOnlyAudioSku = itineraryItem.getSkuIdOnlyAudioGuide();
                else
                    itemOnlyAudioSku = "";
            }

            txtTitle.setText(itineraryItem.getTitle());
            // SKUs containing "/", and the "buy_all" and "robot_audioguide" products, show no
            // duration or clock. Others show, for example, "45 mins".
            if (itineraryItem.getSkuId() != null){
                if(itineraryItem.getSkuId().contains("/") || itineraryItem.getSkuId().equals("buy_all") || itineraryItem.getSkuId().equals("robot_audioguide")){
                    txtDuration.setText("");
                    imgClock.setVisibility(View.GONE);
                }else{
                    txtDuration.setText(itineraryItem.getTime() + " mins");
                    imgClock.setVisibility(View.VISIBLE);
                }
            }

            // Final copies so the anonymous listeners can capture them; the row and the button
            // report the same values.
            final String finalItemSku = itemSku;
            final String finalItemAudioSku = itemAudioSku;
            final String finalItemOnlyAudioSku = itemOnlyAudioSku;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.clickInItinerary(itineraryItem, finalItemSku, finalItemAudioSku, finalItemOnlyAudioSku);
                }
            });
            btnCost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.clickInItinerary(itineraryItem, finalItemSku, finalItemAudioSku, finalItemOnlyAudioSku);
                }
            });



            // Button state is chosen in a fixed order: a non-empty link shows a download button
            // with the link description as the duration text, then free items hide the button,
            // then purchased items show it. getLink must not be null here.
            if(!itineraryItem.getLink().isEmpty()){
                imgClock.setVisibility(View.GONE);
                btnCost.setText(R.string.link_download);
                btnCost.setVisibility(View.VISIBLE);
                txtDuration.setText(itineraryItem.getLinkDesc());
            }else if(itineraryItem.getFree() || isFree){
                btnCost.setText(R.string.billing_free);
                btnCost.setVisibility(View.GONE);
            }else{
                // Repeats the owned-pack test from above, this time only as a flag for the
                // purchased check.
                boolean isFromPack = false;
                if(itineraryItem.getPacksSkuIds() != null && !itineraryItem.getPacksSkuIds().isEmpty())
                    for(String packSkuId : itineraryItem.getPacksSkuIds())
                        if(buyedItems.contains(packSkuId)){
                            isFromPack = true;
                            break;
                        }

                // Only the main and audio-guide SKUs count as direct purchases here; owning only
                // the only-audio SKU leaves the button hidden unless a pack or the promo applies.
                if(buyedItems.contains(itineraryItem.getSkuId()) || buyedItems.contains(itineraryItem.getSkuIdAudioGuide()) || isFromPack || mPrefManager.isPromoUnlocked()) {
                    // Even when the item is bought, a main SKU containing "/" hides the button
                    // instead of showing the bought label.
                    if(itineraryItem.getSkuId().contains("/"))
                        btnCost.setVisibility(View.GONE);
                    else {
                        btnCost.setText(R.string.billing_buyed);
                        btnCost.setVisibility(View.VISIBLE);
                    }
                }else {
                    btnCost.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Shows a short toast when the swipe helper selects the row; clearing the selection does
         * nothing.
         */
        @Override
        public void onItemSelected() {
            Toast.makeText(mContext,"Hola",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onItemClear() {
        }

        public View getView() {
            return view;
        }
    }

    /**
     * Maps itinerary SKU names to audio-guide SKU names through a fixed table. For example,
     * "itinerary_fiveteen" gives "audioguide_itinerary15", and any name not in the table gives an
     * empty string.
     */
    private String getItemAudioGuide(String itemSku) {
        switch (itemSku){
            case "itinerary_one":
                return "audioguide_itinerary1";
            case "itinerary_two":
                return "audioguide_itinerary2";
            case "itinerary_third":
                return "audioguide_itinerary3";
            case "itinerary_fourth":
                return "audioguide_itinerary4";
            case "itinerary_fifth":
                return "audioguide_itinerary5";
            case "itinerary_sixth":
                return "audioguide_itinerary6";
            case "itinerary_seven":
                return "audioguide_itinerary7";
            case "itinerary_eight":
                return "audioguide_itinerary8";
            case "itinerary_nine":
                return "audioguide_itinerary9";
            case "itinerary_ten":
                return "audioguide_itinerary10";
            case "itinerary_eleven":
                return "audioguide_itinerary11";
            case "itinerary_twelve":
                return "audioguide_itinerary12";
            case "itinerary_thirteen":
                return "audioguide_itinerary13";
            case "itinerary_fourteen":
                return "audioguide_itinerary14";
            case "itinerary_fiveteen":
                return "audioguide_itinerary15";
            case "itinerary_sixteen":
                return "audioguide_itinerary16";
            default:
                return "";
        }
    }

}
