/*
 * Signs a user in by sending the typed email and phone number to a remote JSON API. A successful
 * reply is stored in shared preferences, and the device's push registration token is recorded in
 * the realtime database and with the server. A daily alarm is then scheduled and Dashboard opens.
 * The button handler checks for blank fields, a fixed pair that opens AdsUploader, and
 * connectivity before calling getJSONInformation. On success, that request uploads the token, and
 * saveReferralInfo stores the profile and then calls sendRegIdToServer. When that second request
 * reports success, the alarm is set and the screen moves on. onCreate also resets ten tab flags
 * and starts the token registration service when Play services are available.
 */
package com.zalbezo.thegateconsult;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalbezo.utils.AlarmReceiver;
import com.zalbezo.utils.CheckConnectivity;
import com.zalbezo.utils.FacebookApplication;
import com.zalbezo.utils.RegistrationIntentService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifiedSignup extends AppCompatActivity {

    EditText editEmail;
    EditText editPhone;
    private static final String TAG = "MainActivity";
    /**
     * Registered for registrationComplete local broadcasts in onResume and unregistered in
     * onPause.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Request code handed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
    Button btnContinue;
    SharedPreferences.Editor editor;
    SharedPreferences pref;
    /**
     * Guards against registering the receiver twice, since onResume can run many times; onPause
     * resets it.
     */
    private boolean isReceiverRegistered;

    AlarmManager alarmManager;
    private PendingIntent pendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modified_signup);
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sentTokenToServer", false);
            }
        };
        editEmail = (EditText) findViewById(R.id.editEmail);
        editPhone = (EditText) findViewById(R.id.editPhone);
        btnContinue = (Button) findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank fields are rejected first, so the later branches always see both fields
                // filled.
                if (ModifiedSignup.this.editEmail.getText().toString().equals("") || ModifiedSignup.this.editPhone.getText().toString().equals("")) {
                    ModifiedSignup.this.validateSubmission("User authentication", "Please enter the required fields");
                } else if (ModifiedSignup.this.editEmail.getText().toString().equals("ads") && ModifiedSignup.this.editPhone.getText().toString().equals("2017")) {
                    ModifiedSignup.this.startActivity(new Intent(ModifiedSignup.this.getApplicationContext(), AdsUploader.class));
                } else if (!CheckConnectivity.checkNow(ModifiedSignup.this)) {
                    ModifiedSignup.this.validateSubmission("Internet Error", "Please Try Again!");
                } else {
                    ModifiedSignup.this.getJSONInformation();
                }
            }
        });
        pref = getSharedPreferences("facebook_marketing", MODE_PRIVATE);
        editor = pref.edit();
        // Resets the flags 0_tab through 9_tab to false each time this screen is created.
        saveButtonStates();
        // When checkPlayServices fails it has already shown a resolution dialog or finished the
        // screen, so the registration service is not started.
        if (checkPlayServices()) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    public void GotoLogin(View v) {
        startActivity(new Intent(this, Login.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void saveButtonStates() {
        editor.putBoolean("0_tab", false);
        editor.putBoolean("1_tab", false);
        editor.putBoolean("2_tab", false);
        editor.putBoolean("3_tab", false);
        editor.putBoolean("4_tab", false);
        editor.putBoolean("5_tab", false);
        editor.putBoolean("6_tab", false);
        editor.putBoolean("7_tab", false);
        editor.putBoolean("8_tab", false);
        editor.putBoolean("9_tab", false);
        editor.commit();
    }

    public void getJSONInformation() {
        String REQUEST_TAG = "joining_now";
        // Not cancelable, so it stays up until one of the response handlers cancels it.
        final SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("Authenticating...");
        dialog.setCancelable(false);
        dialog.show();
        // Uri.encode escapes each value so it stays a single path segment; for example, an email
        // containing a slash sends it as %2F.
        String url = "http://mobilestore.example/api/index.php/" + Uri.encode(this.editEmail.getText().toString()) + "/" + Uri.encode(this.editPhone.getText().toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The progress dialog is closed before any branch runs, so every outcome below is
                // shown without it.
                dialog.cancel();
                try {
                    // With no registration_token stored, the reply is not examined and a network
                    // error dialog is shown instead.
                    if (!ModifiedSignup.this.pref.getString("registration_token", "").equals("")) {
                        // getString throws JSONException when status is absent; the catch below
                        // turns that into a toast.
                        if (response.getString("status").equals("successful")) {
                            // The token upload runs before the profile is saved and does not
                            // depend on whether that save succeeds.
                            ModifiedSignup.this.uploadRegIdToFirebase(ModifiedSignup.this.pref.getString("registration_token", ""));
                            ModifiedSignup.this.saveReferralInfo(response.getJSONArray("data"), ModifiedSignup.this.pref.getString("registration_token", ""), dialog);
                        } else {
                            ModifiedSignup.this.Error("User Authentication", response.getString("msg"));
                        }
                    } else {
                        ModifiedSignup.this.Error("User Authentication", "Network Error, Pls Try Again later");
                    }
                } catch (JSONException e) {
                    Toast.makeText(ModifiedSignup.this, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
                    dialog.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ModifiedSignup.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
                dialog.cancel();
            }
        });
        // Queued on the application's shared request queue under REQUEST_TAG; the reply is
        // delivered to the listeners above.
        FacebookApplication.getInstance().addToRequestQueue(jsonObjectRequest, REQUEST_TAG);
    }

    /**
     * Only the first element of the data array is read. A missing key throws JSONException before
     * commit, and the puts already made stay pending in the shared editor until its next commit.
     */
    public void saveReferralInfo(JSONArray arr, String mobile_id, final SweetAlertDialog dialog) {
        try {
            editor.putString("user_q", arr.getJSONObject(0).getString("user_q"));
            editor.putString("partner_code", arr.getJSONObject(0).getString("ref_pin"));
            editor.putString("email", arr.getJSONObject(0).getString("email"));
            editor.putString("code", arr.getJSONObject(0).getString("youcode"));
            editor.putString("bank_account", arr.getJSONObject(0).getString("bank_account_no"));
            editor.putString("first_name", arr.getJSONObject(0).getString("firstname"));
            editor.putString("last_name", arr.getJSONObject(0).getString("lastname"));
            // Joined with one space; for example, first name A and last name B are stored as "A
            // B".
            editor.putString("name", arr.getJSONObject(0).getString("firstname") + " " + arr.getJSONObject(0).getString("lastname"));
            editor.putString("bank_account_name", arr.getJSONObject(0).getString("bank_account_name"));
            editor.putString("phone_number", arr.getJSONObject(0).getString("phone_no"));
            // Some values are stored under two keys: phone_no here, youcode also under code, and
            // ref_pin under both partner_code and referral_pin.
            editor.putString("phone_no", arr.getJSONObject(0).getString("phone_no"));
            editor.putString("pin", arr.getJSONObject(0).getString("pin"));
            editor.putString("referral_pin", arr.getJSONObject(0).getString("ref_pin"));
            editor.putString("user_id", arr.getJSONObject(0).getString("user_id"));
            editor.putString("user_token", arr.getJSONObject(0).getString("token"));
            editor.putString("youcode", arr.getJSONObject(0).getString("youcode"));
            editor.putString("tutorial_started", "NO");
            editor.commit();
            // Runs only after the commit, and passes the dialog along so the server step can close
            // it.
            sendRegIdToServer(mobile_id, dialog);
            return;
        } catch (JSONException e) {
            Error("user Authentication", e.getMessage());
        }
    }

    public void validateSubmission(String title, String message) {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText(title).setContentText(message).setConfirmText("OK").showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.cancel();
            }
        }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        }).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with registerReceiver in onResume; resetting the flag lets the next onResume
        // register again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        isReceiverRegistered = false;
        // Finishing on pause means the screen is always recreated on return, so onCreate resets
        // the tab flags again.
        finish();
    }

    @Override
    public void onBackPressed() {
        // The default handling finishes this screen, and IntroPage is then started in its place.
        super.onBackPressed();
        startActivity(new Intent(this, IntroPage.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver();
    }

    private void registerReceiver() {
        if (!isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("registrationComplete"));
            isReceiverRegistered = true;
        }
    }

    /**
     * Returns true only when the Play services check reports SUCCESS. A user-resolvable problem
     * shows the library's error dialog; any other problem finishes the screen.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    public void Error(String title, String message) {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText(title).setContentText(message).setConfirmText("OK").showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.cancel();
            }
        }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        }).show();
    }

    /**
     * The completion callback is empty, so the result of the write is not acted on.
     */
    public void uploadRegIdToFirebase(String token) {
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile_reg_id", token);
        // push() makes a new unique child key on every call, so each sign-in adds an entry instead
        // of overwriting an earlier one.
        ref.child("Mobile_Reg_ID").push().setValue(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
            }
        });
    }

    public void sendRegIdToServer(String mobile_id, final SweetAlertDialog dialog) {
        String REQUEST_TAG = "joining_now_mobile_reg_id";
        // Same path scheme as the sign-in request, with the registration token as a third encoded
        // segment.
        String url = "http://mobilestore.example/api/mobile_ids.php/" + Uri.encode(this.editEmail.getText().toString()) + "/" + Uri.encode(this.editPhone.getText().toString()) + "/" + Uri.encode(mobile_id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equals("successful")) {
                        dialog.cancel();
                        // The alarm is scheduled before Dashboard starts, and only when the server
                        // reports success.
                        ModifiedSignup.this.setUpAlarm();
                        ModifiedSignup.this.startActivity(new Intent(ModifiedSignup.this, Dashboard.class));
                        ModifiedSignup.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else {
                        ModifiedSignup.this.Error("User Authentication", "Please Check your Login Credentials");
                    }
                } catch (JSONException e) {
                    dialog.cancel();
                    e.printStackTrace();
                    Toast.makeText(ModifiedSignup.this, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.cancel();
                Toast.makeText(ModifiedSignup.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
        FacebookApplication.getInstance().addToRequestQueue(jsonObjectRequest, REQUEST_TAG);
    }

    private void setUpAlarm()
    {
        // Resets the first_not and second_not flags before the repeating alarm is scheduled.
        editor.putBoolean("first_not",false);
        editor.putBoolean("second_not",false);
        editor.commit();
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent myIntent = new Intent(this, AlarmReceiver.class);
        // Request code 0 and the same explicit intent give an equal PendingIntent each time, so
        // AlarmManager replaces an earlier alarm with it instead of adding a second one.
        pendingIntent = PendingIntent.getBroadcast(this, 0,myIntent, 0);
        // The first delivery is about 60000 ms (one minute) from now on the elapsed-time clock,
        // waking the device, and then roughly once a day; inexact scheduling lets the system shift
        // these times.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() +
                60000,AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
