/*
 * Handles push notifications received through OneSignal. It logs the optional customkey from the
 * payload's additional data. When both email and code are stored in the shared preferences, it
 * saves the icon, name and message fields with the current time in milliseconds to LocalDB.
 */
package com.zalbezo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class FacebookNotificationRecievedHandler implements OneSignal.NotificationReceivedHandler {
    public  Context context;
    private static final String TAG = "MyGcmListenerService";
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    LocalDB db;

    public FacebookNotificationRecievedHandler(Context context){
        this.context = context;
        db = new LocalDB(context);
    }

    @Override
    public void notificationReceived(OSNotification notification) {
        JSONObject data = notification.payload.additionalData;
        String customKey;

        if (data != null) {
            // optString with a null fallback returns null for an absent key, so only a present
            // customkey is logged.
            customKey = data.optString("customkey", null);
            if (customKey != null)
                Log.i("OneSignalExample", "customkey set with value: " + customKey);
        }

        pref = context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);

        String email = pref.getString("email", "");
        String code = pref.getString("code", "");

        if (!email.equals("") && !code.equals("") && data != null){
            // Missing payload fields are saved as "", since optString without a fallback returns
            // an empty string. The time is stored as the decimal text of the epoch milliseconds.
            db.saveNotification(data.optString("icon"), data.optString("name"), String.valueOf(System.currentTimeMillis()), data.optString("message"));
        }
    }
}
