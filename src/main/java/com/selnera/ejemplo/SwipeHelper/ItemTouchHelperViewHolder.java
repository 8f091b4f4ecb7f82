package com.selnera.ejemplo.SwipeHelper;

/**
 * A list row told when a touch helper picks it up and when it lets it go.
 */
public interface ItemTouchHelperViewHolder {

    /**
     * Called when the row is picked up for a drag or swipe.
     */
    void onItemSelected();

    /**
     * Called when the row is let go.
     */
    void onItemClear();
}
