package com.zalbezo.utils;

/**
 * Preference file name shared by every class. Renaming it loses all stored values.
 */
public class Constants {
    //Shared Pref Name String
    public static final String PREF_NAME = "facebook_marketing";
}
