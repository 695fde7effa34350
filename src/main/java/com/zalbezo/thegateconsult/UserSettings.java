/*
 * Edits the signed-in user's profile fields and password. onCreate fills the fields from the
 * "facebook_marketing" preferences. saveProfile sends the current values as URL-encoded query
 * parameters in a GET request, and savePassword POSTs the three password fields as a form body.
 * Both show an indeterminate ProgressDialog until the Volley response or error arrives, and report
 * recognised server statuses through validateSubmission's alert. The URLs built in onCreate are
 * replaced by each save method before use.
 */
package com.zalbezo.thegateconsult;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.zalbezo.utils.FacebookApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;

public class UserSettings extends AppCompatActivity {


    /**
     * editPass, editNewPass and editRetypePass map to the cp, np and rp parameters.
     */
    EditText editPass,editNewPass,editRetypePass,editFirstName,editLastName,editPhone,editEmail;

    /**
     * Each field holds the last URL built. Each save method reassigns its own URL before sending.
     */
    String url_password = null;
    String url_profile = null;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_settings);

        pref = getSharedPreferences("facebook_marketing", MODE_PRIVATE);
        editor = pref.edit();


        editPass = (EditText)findViewById(R.id.editCurrentPass);
        editNewPass = (EditText)findViewById(R.id.editNewPass);
        editRetypePass = (EditText)findViewById(R.id.editRetypePass);
        editFirstName = (EditText)findViewById(R.id.editFirstName);
        editLastName = (EditText)findViewById(R.id.editLastName);
        editPhone = (EditText)findViewById(R.id.editPhone);
        editEmail = (EditText)findViewById(R.id.editEmail);

        // Missing preference keys leave the fields empty.
        editEmail.setText(pref.getString("email",""));
        editFirstName.setText(pref.getString("first_name",""));
        editLastName.setText(pref.getString("last_name",""));
        editPhone.setText(pref.getString("phone_no",""));


        String user_id = pref.getString("user_id","");
        String fn = editFirstName.getText().toString();
        String ln = editLastName.getText().toString();
        String ph = editPhone.getText().toString();
        String em = editEmail.getText().toString();


        // Built from the text just loaded, before the user can type, which is why saveProfile
        // rebuilds it at send time.
        url_profile = "https://api.example/app/tools/api_calls?action=edit_profile&user_id="+user_id+"&fn="+fn+"&ln="+ln+"&ph="+ph+"&em="+em+"&api_key=YOUR_API_KEY";
        url_password = "https://api.example/app/tools/api_calls?action=change_password&user_id="+user_id+"&cp="+editPass.getText().toString()+"&np="+editNewPass.getText().toString()+"&rp="+editRetypePass.getText().toString()+"&api_key=YOUR_API_KEY";



    }

    // URL-encodes a query parameter value entered by the user
    private String encodeParam(String value)
    {
        // Example: "a b&c" becomes "a+b%26c", so spaces and ampersands cannot split the query.
        // Every Java platform must support UTF-8, so the fallback that returns the value unencoded
        // is not expected to run.
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }


    public void savePassword(View view)
    {

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setMessage("Authenticating...");
        dialog.show();

        // Use the passwords as currently entered; they go in the POST body, not the URL
        url_password = "https://api.example/app/tools/api_calls?action=change_password&user_id="+pref.getString("user_id","")+"&api_key=YOUR_API_KEY";
        // Example: current "old" with new and repeat "n w!" gives cp=old&np=n+w%21&rp=n+w%21.
        // user_id and api_key stay in the URL.
        final String passwords = "cp="+encodeParam(editPass.getText().toString())+"&np="+encodeParam(editNewPass.getText().toString())+"&rp="+encodeParam(editRetypePass.getText().toString());

        String REQUEST_TAG = "edit_password_reques";

        // The body argument is null here. getBody below supplies the form body instead, and
        // getBodyContentType marks it as form-urlencoded so the server reads cp, np and rp as
        // fields.
        JsonArrayRequest jsonArrayReq = new JsonArrayRequest(Request.Method.POST, url_password, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        try {

                            // Statuses are matched by exact text; any other status shows no alert
                            // and only closes the progress dialog. The response must be an array
                            // whose first element has "status", or a JSONException is printed.
                            if((response.getJSONObject(0).getString("status").equals("Current password is incorrect.")))
                            {
                                validateSubmission("Authentication","Oops! Your current password is incorrect.");

                            }

                            if((response.getJSONObject(0).getString("status").equals("Successful!")))
                            {
                                validateSubmission("Authentication","Your password has been successfully changed");

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Placed after the try, so the dialog closes even when parsing fails.
                        dialog.dismiss();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A network failure only closes the dialog and shows no message.
                dialog.dismiss();

            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public byte[] getBody() {
                return passwords.getBytes(Charset.forName("UTF-8"));
            }
        };

        jsonArrayReq.setRetryPolicy(new DefaultRetryPolicy(30000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        FacebookApplication.getInstance().addToRequestQueue(jsonArrayReq, REQUEST_TAG);
    }


    public void saveProfile(View view)
    {


        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setMessage("Saving your profile...");
        dialog.show();

        // Use the profile fields as currently entered
        url_profile = "https://api.example/app/tools/api_calls?action=edit_profile&user_id="+pref.getString("user_id","")+"&fn="+encodeParam(editFirstName.getText().toString())+"&ln="+encodeParam(editLastName.getText().toString())+"&ph="+encodeParam(editPhone.getText().toString())+"&em="+encodeParam(editEmail.getText().toString())+"&api_key=YOUR_API_KEY";

        String REQUEST_TAG = "edit_Profile_request";

        // A GET request, so every profile value travels in the query string above. user_id is
        // appended as stored, and the four edited fields are encoded.
        JsonArrayRequest jsonArrayReq = new JsonArrayRequest(url_profile,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // Dismissed before parsing, so the dialog closes even if a JSONException
                        // follows.
                        dialog.dismiss();

                        // Shows the raw response array as text.
                        Toast.makeText(UserSettings.this,String.valueOf(response),Toast.LENGTH_SHORT).show();

                        try {

                            // Only the exact text "TRUE" counts as success. Any other status gets
                            // the "fields" message.
                            if((response.getJSONObject(0).getString("status").equals("TRUE")))
                            {
                                validateSubmission("Edit Profile","Your profile has been edited successfully!!");
                            }
                            else
                            {
                                validateSubmission("Edit Profile","Ensure that the fields are entered correctly");
                            }




                        } catch (JSONException e) {
                            e.printStackTrace();
                        }



                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                // Shows the VolleyError's string form.
                Toast.makeText(UserSettings.this,String.valueOf(error),Toast.LENGTH_SHORT).show();
            }
        });

        jsonArrayReq.setRetryPolicy(new DefaultRetryPolicy(30000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        FacebookApplication.getInstance().addToRequestQueue(jsonArrayReq, REQUEST_TAG);
    }

    // Alert Dialog
    public void validateSubmission(String title, String message)
    {
        // Both success and failure use WARNING_TYPE. Cancel closes the alert with cancel() and OK
        // with dismissWithAnimation(), and neither starts further work.
        new SweetAlertDialog(UserSettings.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title).setContentText(message)
                .setConfirmText("OK").showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {@Override public void onClick(SweetAlertDialog sDialog) {sDialog.cancel();
                }}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        }).show();
    }

}
