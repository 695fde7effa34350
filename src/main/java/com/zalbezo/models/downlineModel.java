package com.zalbezo.models;

/** A downline chat message, read from upline_chat_new/<pin>. */
public class downlineModel {
    private String name;
    private String email;
    private String phone;
    private String thumbnail;
    private String message;
    private String time;

    public downlineModel() {
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }
}
