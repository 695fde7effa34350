/*
 * Read-only holder for a comment's author name, thumbnail, text and date, all strings. Firebase
 * fills it through the no-argument constructor by matching field names to the stored keys.
 */
package com.zalbezo.models;

/** One comment on a news item, read from news_comments/<time_stamp>. */
public class commentModel {
    private String name;
    private String thumbnail;
    private String message;
    private String date;

    public commentModel() {
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }
}
