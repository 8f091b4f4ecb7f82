package com.selnera.ejemplo;

import java.io.Serializable;

/**
 * A monument's position, read by Gson from the "gps" object {lat, lng}.
 */
public class GPS implements Serializable {
    /**
     * Values are in degrees, as in the JSON. Both are 0 when a key is absent.
     */
    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
