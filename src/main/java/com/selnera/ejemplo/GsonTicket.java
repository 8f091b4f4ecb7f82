package com.selnera.ejemplo;

/**
 * An entry of the "<appName>_tickets_<lang>.json" list, matched to a monument by nuid.
 */
public class GsonTicket {
    /**
     * The nuid is 0 when the key is absent, and it is compared against a monument's nuid.
     */
    private int nuid;

    public int getNuid() {
        return nuid;
    }
}
