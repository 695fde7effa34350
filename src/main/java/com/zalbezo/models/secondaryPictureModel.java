/*
 * Carries exactly the data of primaryPictureModel, passed straight to its constructor, and adds
 * only its own type.
 */
package com.zalbezo.models;

/** A secondary connection picture from the API. */
public class secondaryPictureModel extends primaryPictureModel {

    public secondaryPictureModel(String thumbnail, String name, String phone, String email) {
        super(thumbnail, name, phone, email);
    }
}
