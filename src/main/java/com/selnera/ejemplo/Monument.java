/*
 * Serializable record of one monument's texts, location, districts, ordering and media, with text
 * fields that start empty instead of null. setImage turns the numeric id into a drawable resource
 * and falls back to a shared image when none matches. Three methods turn the texts into display
 * data keyed by localized labels. They give an unordered map with a position and icon per field,
 * an ordered grouped map for list sections, and the list of labels. compareTo sorts by the
 * truncated numeric id.
 */
package com.selnera.ejemplo;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Monument implements Serializable, Comparable {
    /**
     * Empty defaults let the getters and the attribute maps return text even when a field was
     * never set.
     */
    private String  name = "",
            description = "",
            address = "",
            op_times = "",
            visiting_time = "",
            ticket_prices = "",
            tips = "",
            films = "",
            ticket_url = "",
            audiotext = "";

    private int imageResource;
    private GPS gps;
    private int[] districts;
    /**
     * Stored as a double to match setNuid; getNuid truncates it.
     */
    private double nuid;
    private int order = 99999;
    private String type;
    private boolean activeSwipe = true;
    private boolean blocked;
    /**
     * Starts as an empty list rather than null.
     */
    private List<YoutubeThumb> youtube = new ArrayList<>();

    public void setImage(Context mContext){
        // setNuid must run first; an unset id is 0 and looks up the _obra_0 drawable.
        int id = this.getNuid();
        // Example: with id 12, the name is the appName string followed by _obra_12.
        String m_resourceName = mContext.getString(R.string.appName)+"_obra_" + String.valueOf(id);
        try {
            this.imageResource = mContext.getResources().getIdentifier(m_resourceName, "drawable", mContext.getPackageName());
            // getIdentifier returns 0 when no drawable has that name. In that case the app's
            // _obra_1 image is used instead, and imageResource can still be 0 if that one is also
            // missing.
            if(mContext.getResources().getIdentifier(m_resourceName, "drawable", mContext.getPackageName()) == 0) {
                m_resourceName = mContext.getString(R.string.appName)+"_obra_1";
                this.imageResource = mContext.getResources().getIdentifier(m_resourceName, "drawable", mContext.getPackageName());
            }
        } catch (Exception e) {
            m_resourceName = mContext.getString(R.string.appName)+"_obra_1";
            this.imageResource = mContext.getResources().getIdentifier(m_resourceName, "drawable", mContext.getPackageName());
        }
    }

    public int getImage(){
        return this.imageResource;
    }

    public String getTime() {
        return op_times;
    }

    public void setTime(String time) {
        this.op_times = time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNuid() {
        // The cast truncates toward zero: 12.9 becomes 12.
        return (int)nuid;
    }

    /**
     * Takes a boxed Double; null throws NullPointerException on unboxing.
     */
    public void setNuid(Double numid) {
        this.nuid = numid;
    }

    public String getTicket_prices() {
        return ticket_prices;
    }

    public void setTicket_prices(String ticket_prices) {
        this.ticket_prices = ticket_prices;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getFilms() {
        return films;
    }

    public void setFilms(String films) {
        this.films = films;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getVisiting_time() {
        return visiting_time;
    }

    public void setVisiting_time(String visiting_time) {
        this.visiting_time = visiting_time;
    }

    public int[] getDistricts() {
        return districts;
    }

    public void setDistricts(int[] districts) {
        this.districts = districts;
    }

    public boolean isActiveSwipe() {
        return activeSwipe;
    }

    public void setActiveSwipe(boolean activeSwipe) {
        this.activeSwipe = activeSwipe;
    }

    public String getTicket_url() {
        return ticket_url;
    }

    public void setTicket_url(String ticket_link) {
        this.ticket_url = ticket_link;
    }

    public GPS getGps() {
        return gps;
    }

    public void setGps(GPS gps) {
        this.gps = gps;
    }

    public Map<String, String[]> getAttributes(Context c) {
        // A HashMap keeps no order; a fixed label order is available from getAttributesNameList.
        Map<String, String[]> attr = new HashMap<>();
        // Icon ids are stored as decimal strings; a missing drawable gives id 0, so the string is
        // "0".
        String ic_description = String.valueOf(c.getResources().getIdentifier("ic_description", "drawable", c.getPackageName()));
        String ic_visiting_time = String.valueOf(c.getResources().getIdentifier("ic_history", "drawable", c.getPackageName()));
        String ic_tips = String.valueOf(c.getResources().getIdentifier("ic_tips", "drawable", c.getPackageName()));
        String ic_address = String.valueOf(c.getResources().getIdentifier("ic_address", "drawable", c.getPackageName()));
        String ic_op_times = String.valueOf(c.getResources().getIdentifier("ic_op_times", "drawable", c.getPackageName()));
        String ic_ticket_prices = String.valueOf(c.getResources().getIdentifier("ic_ticket_prices", "drawable", c.getPackageName()));
        String ic_films = String.valueOf(c.getResources().getIdentifier("ic_web_site", "drawable", c.getPackageName()));
        String ic_ticket_link = String.valueOf(c.getResources().getIdentifier("ic_cash", "drawable", c.getPackageName()));
        // Each value is {text, position, icon id}. The name entry has only two elements and
        // position -1, so code that reads index 2 must skip it.
        String[] m_name = new String[]{this.name, "-1"};
        String[] m_description = new String[]{this.description, "0", ic_description};
        String[] m_address = new String[]{this.address, "1", ic_address};
        String[] m_time = new String[]{this.op_times, "2", ic_op_times};
        String[] m_visiting_time = new String[]{this.visiting_time, "3", ic_visiting_time};
        String[] m_prices = new String[]{this.ticket_prices, "4", ic_ticket_prices};
        String[] m_tips = new String[]{this.tips, "5", ic_tips};
        String[] m_films = new String[]{this.films, "6", ic_films};
        String[] m_url = new String[]{this.ticket_url, "7", ic_ticket_link};
        // Keys are localized labels; if two labels had the same text, the later put would replace
        // the earlier entry.
        attr.put(c.getString(R.string.monument_name), m_name);
        attr.put(c.getString(R.string.monument_visiting_time), m_visiting_time);
        attr.put(c.getString(R.string.monument_description), m_description);
        attr.put(c.getString(R.string.monument_address), m_address);
        attr.put(c.getString(R.string.monument_films), m_films);
        attr.put(c.getString(R.string.monument_time), m_time);
        attr.put(c.getString(R.string.monument_tips), m_tips);
        attr.put(c.getString(R.string.monument_prices), m_prices);
        attr.put(c.getString(R.string.monument_ticket_url), m_url);
        return attr;
    }

    public LinkedHashMap<String, List<String>> getGroupedAttributesHashMap(Context c) {
        // A LinkedHashMap keeps insertion order. Sections therefore come out as description, tips,
        // films, visiting time, address, opening times, prices and ticket URL, and the name is
        // left out.
        LinkedHashMap<String, List<String>> attr = new LinkedHashMap<>();
        // Each list holds a single string, the field's text.
        List<String> m_description = new ArrayList<>();
        List<String> m_address = new ArrayList<>();
        List<String> m_time = new ArrayList<>();
        List<String> m_visiting_time = new ArrayList<>();
        List<String> m_prices = new ArrayList<>();
        List<String> m_tips = new ArrayList<>();
        List<String> m_films = new ArrayList<>();
        List<String> m_url = new ArrayList<>();
        m_description.add(this.description);
        m_address.add(this.address);
        m_time.add(this.op_times);
        m_visiting_time.add(this.visiting_time);
        m_prices.add(this.ticket_prices);
        m_tips.add(this.tips);
        m_films.add(this.films);
        m_url.add(this.ticket_url);
        attr.put(c.getString(R.string.monument_description), m_description);
        attr.put(c.getString(R.string.monument_tips), m_tips);
        attr.put(c.getString(R.string.monument_films), m_films);
        attr.put(c.getString(R.string.monument_visiting_time), m_visiting_time);
        attr.put(c.getString(R.string.monument_address), m_address);
        attr.put(c.getString(R.string.monument_time), m_time);
        attr.put(c.getString(R.string.monument_prices), m_prices);
        attr.put(c.getString(R.string.monument_ticket_url), m_url);
        return attr;
    }

    public List<String> getAttributesNameList(Context c) {
        // Uses the same label order as the puts in getAttributes, with the name first.
        List<String> attrList = new ArrayList<>();
        attrList.add(c.getString(R.string.monument_name));
        attrList.add(c.getString(R.string.monument_visiting_time));
        attrList.add(c.getString(R.string.monument_description));
        attrList.add(c.getString(R.string.monument_address));
        attrList.add(c.getString(R.string.monument_films));
        attrList.add(c.getString(R.string.monument_time));
        attrList.add(c.getString(R.string.monument_tips));
        attrList.add(c.getString(R.string.monument_prices));
        attrList.add(c.getString(R.string.monument_ticket_url));
        return attrList;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Casts without a check, so comparing with a non-Monument throws ClassCastException.
        int compareUid = ((Monument) o).getNuid();
        // Sorts ascending by truncated id: ids 5 and 12 give -7, which puts 5 first.
        return this.getNuid() - compareUid;
    }

    public List<YoutubeThumb> getYoutube() {
        return youtube;
    }

    public void setYoutube(List<YoutubeThumb> youtube) {
        this.youtube = youtube;
    }

    public String getAudiotext() {
        return audiotext;
    }

    public void setAudiotext(String audiotext) {
        this.audiotext = audiotext;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }
}
