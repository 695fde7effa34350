/*
 * Immutable holder for a connection's name, email, thumbnail and phone. Unlike the Firebase-mapped
 * models it has no empty constructor, so calling code builds it directly.
 */
package com.zalbezo.models;

/** A primary connection from the API. */
public class connectionModel {
    private String name;
    private String email;
    private String thumbnail;
    private String phone;

    /**
     * The argument order is name, email, thumbnail, phone; all four are strings, so swapping two
     * of them still compiles.
     */
    public connectionModel(String name, String email, String thumbnail, String phone) {
        this.name = name;
        this.email = email;
        this.thumbnail = thumbnail;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getPhone() {
        return phone;
    }
}
