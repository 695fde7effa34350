package com.zalbezo.models;

/** A downline chat message, read from upline_chat_new/<pin>: the same fields as a support message. */
public class downlineModel extends supportModel {
}
