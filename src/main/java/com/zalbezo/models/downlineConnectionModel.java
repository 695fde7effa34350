package com.zalbezo.models;

/** A chat message on the dashboard, read from upline_chat_new/<code>. */
public class downlineConnectionModel {
    private String name;
    private String email;
    private String phone;
    private String thumbnail;
    private String message;
    private String time;
    private String tag;

    public downlineConnectionModel() {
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

    public String getTag() {
        return tag;
    }
}
