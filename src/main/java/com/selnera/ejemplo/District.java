package com.selnera.ejemplo;

import android.content.Context;

/**
 * A district of the city, read by Gson: its name, the nuids of its monuments and the name of its
 * drawable.
 */
public class District {
    private String name;
    private int[] monuments;
    private String image;
    private int imageResource;

    /**
     * Resolves the drawable named by "image"; 0 when there is none.
     */
    public void setImage(Context mContext) {
        // Gson does not call this, so imageResource stays 0 until this runs.
        this.imageResource = mContext.getResources().getIdentifier(image, "drawable", mContext.getPackageName());
    }

    public String getName() {
        return name;
    }

    public int[] getMonuments() {
        return monuments;
    }
}
