/*
 * Adds one read-only tag string to the supportModel fields; downlineConnectionModel inherits both,
 * unchanged.
 */
package com.zalbezo.models;

/** An upline chat message, read from upline_chat_new/<partner_code>: a message and its tag. */
public class uplineModel extends supportModel {
    private String tag;

    public uplineModel() {
    }

    public String getTag() {
        return tag;
    }
}
