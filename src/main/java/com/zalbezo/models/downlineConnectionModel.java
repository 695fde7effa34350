package com.zalbezo.models;

/** A chat message on the dashboard, read from upline_chat_new/<code>: the same fields as uplineModel. */
public class downlineConnectionModel extends uplineModel {
}
