package com.selnera.ejemplo;

import java.io.Serializable;

/**
 * One video of a monument, read by Gson from the "youtube" array {title, id}; id is the video's id.
 */
public class YoutubeThumb implements Serializable {
    private String title;
    /**
     * Gson fills this by field name, so renaming it loses the "id" value.
     */
    private String id;

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }
}
