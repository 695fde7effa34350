package com.zalbezo.models;

/** A news item shown on the dashboard, read from news_updates: the same fields as newsModel. */
public class dashbardNewsModel extends newsModel {
}
