/*
 * Read-only pair of lesson text and image address, filled through the empty constructor by
 * Firebase property mapping.
 */
package com.zalbezo.models;

/** One part of a lesson, read from program_details/<tutorial_key>. */
public class lessonModel {
    private String content;
    private String image;

    public lessonModel() {
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }
}
