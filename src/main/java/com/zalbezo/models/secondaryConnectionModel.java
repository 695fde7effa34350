/*
 * Immutable name, email and thumbnail of a connection, set once in the constructor. It has
 * connectionModel's fields without the phone and is a separate type, not a subclass of it.
 */
package com.zalbezo.models;

/** A secondary connection from the API. */
public class secondaryConnectionModel {
    private String name;
    private String email;
    private String thumbnail;

    public secondaryConnectionModel(String name, String email, String thumbnail) {
        this.name = name;
        this.email = email;
        this.thumbnail = thumbnail;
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
}
