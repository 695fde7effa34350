/*
 * Immutable notification record of icon, name, time and message, set once by the constructor. With
 * no empty constructor and no setters, it is built directly from stored values rather than by
 * property mapping.
 */
package com.zalbezo.models;

/** A notification saved in LocalDB. */
public class not_messages {
    private String icon;
    private String name;
    private String time;
    private String message;

    public not_messages(String icon, String name, String time, String message) {
        this.icon = icon;
        this.name = name;
        this.time = time;
        this.message = message;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getMessage() {
        return message;
    }
}
