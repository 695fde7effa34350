/*
 * Runs on the IntentService worker thread for each started intent. It asks InstanceID for a token
 * under the sender id resource and saves it to the app's named preferences. It records in the
 * default preferences whether that worked, and always ends with a local REGISTRATION_COMPLETE
 * broadcast.
 */
package com.zalbezo.utils;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.zalbezo.thegateconsult.R;

/**
 * Gets this device's push registration token and stores it as "registration_token", where
 * ModifiedSignup reads it, then tells the app that registration is complete.
 */
public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";
    private static final String INSTANCE_ID_SCOPE = "GCM";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Stays false if getToken or the save throws, so SENT_TOKEN_TO_SERVER records the failure.
        boolean sent = false;
        try {
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId),
                    INSTANCE_ID_SCOPE, null);
            getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE).edit().putString("registration_token", token).commit();
            sent = true;
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
        // Runs after the try whether or not it failed, so listeners for REGISTRATION_COMPLETE
        // always hear back and must read SENT_TOKEN_TO_SERVER to tell success from failure.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, sent).commit();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(QuickstartPreferences.REGISTRATION_COMPLETE));
    }
}
