/*
 * Holds one registered user's email, code, thumbnail and notification state as strings. It has
 * only a no-argument constructor and getters, so the values come from Firebase property mapping,
 * and code cannot set them.
 */
package com.zalbezo.models;

/** A registered user under mobile_register/<code>/first_level or second_level. */
public class UsersManagement {
    private String email;
    private String you_code;
    private String thumbnail;
    private String notification_state;

    public UsersManagement() {
    }

    public String getEmail() {
        return email;
    }

    public String getYou_code() {
        return you_code;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getNotification_state() {
        return notification_state;
    }
}
