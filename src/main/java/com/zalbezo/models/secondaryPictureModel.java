package com.zalbezo.models;

/** A secondary connection picture from the API. */
public class secondaryPictureModel {
    private String thumbnail;
    private String name;
    private String phone;
    private String email;

    public secondaryPictureModel(String thumbnail, String name, String phone, String email) {
        this.thumbnail = thumbnail;
        this.name = name;
        this.phone = phone;
        this.email = email;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
