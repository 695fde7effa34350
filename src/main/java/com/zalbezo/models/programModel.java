/*
 * Read-only business program: title, short description, timestamp, small image, large banner,
 * content, x_key and conclusion, all strings. Firebase maps them through the empty constructor.
 * The names, underscores included, must match the stored keys exactly, or the value stays null.
 */
package com.zalbezo.models;

/** A business program, read from programs. */
public class programModel {
    private String title;
    private String short_description;
    private String timestamp;
    private String img_small;
    private String content;
    private String large_banner;
    private String x_key;
    private String conclusion;

    public programModel() {
    }

    public String getTitle() {
        return title;
    }

    public String getShort_description() {
        return short_description;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getImg_small() {
        return img_small;
    }

    public String getContent() {
        return content;
    }

    public String getLarge_banner() {
        return large_banner;
    }

    public String getX_key() {
        return x_key;
    }

    public String getConclusion() {
        return conclusion;
    }
}
