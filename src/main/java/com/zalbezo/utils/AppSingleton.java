/*
 * Creates the one request queue lazily, on the first getInstance call, from the application
 * context rather than an activity. Requests run through a HurlStack whose UrlRewriter reads the
 * property again for every request. The property can therefore be set or cleared while the app
 * runs and takes effect on the next request.
 */
package com.zalbezo.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue; FacebookApplication hands its requests to it too.
 * When the system property "api.base.url" is set (e.g. http://127.0.0.1:8080), every request's
 * scheme and host are replaced by it.
 */
public class AppSingleton {
    public static final String BASE_URL_PROPERTY = "api.base.url";
    private static AppSingleton mAppSingletonInstance;
    private RequestQueue mRequestQueue;

    /**
     * The constructor is private, so getInstance is the only way to build the object and its
     * queue.
     */
    private AppSingleton(Context context) {
        HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                String base = System.getProperty(BASE_URL_PROPERTY);
                return base == null ? originalUrl : base + originalUrl.replaceFirst("^[a-z]+://[^/]+", "");
            }
        });
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), stack);
    }

    /**
     * Synchronized so that two threads calling first cannot build two queues; any context passed
     * after the first call is ignored.
     */
    public static synchronized AppSingleton getInstance(Context context) {
        if (mAppSingletonInstance == null) {
            mAppSingletonInstance = new AppSingleton(context);
        }
        return mAppSingletonInstance;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // The tag is set before the request joins the queue, so it can later be cancelled by that
        // tag.
        req.setTag(tag);
        mRequestQueue.add(req);
    }
}
