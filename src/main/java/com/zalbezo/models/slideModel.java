/*
 * Read-only slide with a title, intro text, image address and number, mapped by Firebase. The
 * number is a string, and FragmentTutorials compares it with a saved string using equals.
 */
package com.zalbezo.models;

/** A slide, read from SLIDES. */
public class slideModel {
    private String title;
    private String intro_text;
    private String intro_image;
    private String number;

    public slideModel() {
    }

    public String getTitle() {
        return title;
    }

    public String getIntro_text() {
        return intro_text;
    }

    public String getIntro_image() {
        return intro_image;
    }

    public String getNumber() {
        return number;
    }
}
