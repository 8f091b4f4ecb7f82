package com.selnera.ejemplo;

/**
 * A plan of visit by days, read by Gson: for each day, the indexes of the districts to see.
 */
public class DailyItineraries {
    /**
     * districts[d] holds the district indexes for day d. It is null when the key is absent.
     */
    private int[][] districts;

    public int[][] getDistricts() {
        return districts;
    }
}
