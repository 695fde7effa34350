/*
 * The constructor stores a thumbnail, name, phone and email. Only the thumbnail is exposed,
 * through getThumbnail. secondaryPictureModel passes its values straight to this constructor.
 */
package com.zalbezo.models;

/** A primary connection picture from the API. */
public class primaryPictureModel {
    private String thumbnail;
    private String name;
    private String phone;
    private String email;

    public primaryPictureModel(String thumbnail, String name, String phone, String email) {
        this.thumbnail = thumbnail;
        this.name = name;
        this.phone = phone;
        this.email = email;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
