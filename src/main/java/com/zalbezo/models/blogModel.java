/*
 * Holds one message: sender, text, time, website, image and sender thumbnail, all strings.
 * Firebase fills the fields by name through the empty constructor, and there are no setters, so an
 * instance is read-only once mapped.
 */
package com.zalbezo.models;

/** One chat room message, read from blog. */
public class blogModel {
    private String user;
    private String message;
    private String time;
    private String website;
    private String blogImage;
    private String thumbnail;

    public blogModel() {
    }

    public String getUser() {
        return user;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public String getWebsite() {
        return website;
    }

    public String getBlogImage() {
        return blogImage;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
