/*
 * A RecyclerView subclass with only the context-and-attributes constructor, the one layout
 * inflation uses, so it can be declared in XML but not created in code from a context alone.
 */
package com.zalbezo.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView that the news list is laid out with.
 */
public class CustomRecyclerView extends RecyclerView {

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
