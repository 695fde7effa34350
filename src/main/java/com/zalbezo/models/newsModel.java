/*
 * Read-only news item: title, description, view count, small and large image addresses, timestamp,
 * category and body. Firebase fills it by field name through the empty constructor. no_of_views
 * and time_stamp are strings, so any numeric use has to parse them. dashbardNewsModel inherits all
 * of it unchanged.
 */
package com.zalbezo.models;

/** A news item, read from news_updates. */
public class newsModel {
    private String title;
    private String description;
    private String no_of_views;
    private String img_small;
    private String time_stamp;
    private String category;
    private String content;
    private String img_large;

    public newsModel() {
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getNo_of_views() {
        return no_of_views;
    }

    public String getImg_small() {
        return img_small;
    }

    public String getTime_stamp() {
        return time_stamp;
    }

    public String getCategory() {
        return category;
    }

    public String getContent() {
        return content;
    }

    public String getImg_large() {
        return img_large;
    }
}
