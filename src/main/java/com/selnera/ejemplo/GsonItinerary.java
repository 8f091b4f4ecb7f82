package com.selnera.ejemplo;

import java.io.Serializable;
import java.util.List;

/**
 * An itinerary of "<appName>_itineraries_<lang>.json", read by Gson; Serializable so the fragments
 * can put it in their arguments. Texts the code reads without a null check start as empty strings;
 * the optional ones stay null when their key is absent.
 */
public class GsonItinerary implements Serializable {
    /**
     * The id is an Integer, so an absent id stays null rather than 0.
     */
    private Integer id;
    private String title = "",
            description = "",
            image = "",
            time = "",
            price = "",
            priceAudioGuide = "",
            priceOnlyAudioGuide = "",
            link = "",
            linkDesc = "",
            authorAudioGuide = "",
            robotIntroAudioGuide = "",
            stepsFile = "";
    private String skuId,
            skuIdAudioGuide,
            skuIdOnlyAudioGuide,
            tourblinker,
            tourblinkerImage,
            facebookAccount,
            twitterAccount,
            instagramAccount,
            fileIntroAudioGuide;
    /**
     * Both flags are false when their keys are absent.
     */
    private boolean free;
    private boolean lockItinerary;
    /**
     * These lists are null when their keys are absent.
     */
    private List<Integer> uids;
    private List<String> sourceReferredFree;
    private List<String> packsSkuIds;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getTime() {
        return time;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getSkuIdAudioGuide() {
        return skuIdAudioGuide;
    }

    public String getSkuIdOnlyAudioGuide() {
        return skuIdOnlyAudioGuide;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceAudioGuide() {
        return priceAudioGuide;
    }

    public String getPriceOnlyAudioGuide() {
        return priceOnlyAudioGuide;
    }

    public boolean getFree() {
        return free;
    }

    public boolean getLockItinerary() {
        return lockItinerary;
    }

    public List<Integer> getUids() {
        return uids;
    }

    public String getLink() {
        return link;
    }

    public String getLinkDesc() {
        return linkDesc;
    }

    public String getTourblinker() {
        return tourblinker;
    }

    public String getTourblinkerImage() {
        return tourblinkerImage;
    }

    public String getFacebookAccount() {
        return facebookAccount;
    }

    public String getTwitterAccount() {
        return twitterAccount;
    }

    public String getInstagramAccount() {
        return instagramAccount;
    }

    public String getAuthorAudioGuide() {
        return authorAudioGuide;
    }

    public String getFileIntroAudioGuide() {
        return fileIntroAudioGuide;
    }

    public String getRobotIntroAudioGuide() {
        return robotIntroAudioGuide;
    }

    public List<String> getSourceReferredFree() {
        return sourceReferredFree;
    }

    public List<String> getPacksSkuIds() {
        return packsSkuIds;
    }

    public String getStepsFile() {
        return stepsFile;
    }

    /**
     * This is the only setter, so stepsFile can be replaced after reading. It is not kept
     * non-null.
     */
    public void setStepsFile(String stepsFile) {
        this.stepsFile = stepsFile;
    }
}
