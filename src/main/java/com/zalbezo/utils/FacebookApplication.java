/*
 * Keeps the running Application in a static field for getInstance, starts OneSignal with a handler
 * that gets this Application on launch, and passes Volley requests on to AppSingleton's queue.
 */
package com.zalbezo.utils;

import android.app.Application;

import com.android.volley.Request;
import com.onesignal.OneSignal;

/**
 * The Application: starts OneSignal with the handler that stores received notifications, and
 * queues requests on the app's one request queue.
 */
public class FacebookApplication extends Application {
    private static FacebookApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before OneSignal starts, so getInstance already returns this object while
        // notifications are being set up; before onCreate runs it returns null.
        mInstance = this;
        OneSignal.startInit(this)
                .setNotificationReceivedHandler(new FacebookNotificationRecievedHandler(this))
                .init();
    }

    public static synchronized FacebookApplication getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        AppSingleton.getInstance(this).addToRequestQueue(req, tag);
    }
}
