/*
 * Read-only message with sender name, email, phone, thumbnail, text and time, filled by Firebase
 * through the empty constructor. uplineModel and downlineModel extend it, so renaming a field here
 * changes their mapping too.
 */
package com.zalbezo.models;

/** A support message, read from Support/<user>. */
public class supportModel {
    private String name;
    private String email;
    private String phone;
    private String thumbnail;
    private String message;
    private String time;

    public supportModel() {
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }
}
