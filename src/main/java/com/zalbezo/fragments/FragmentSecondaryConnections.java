/*
 * Shows the signed-in user's secondary connections, fetched as a JSON array from the backend and
 * listed in a RecyclerView. Once the view exists it records this screen in shared preferences,
 * loads a banner ad and sends the request with the stored user_id and pin. Each array element
 * becomes a secondaryConnectionModel, and the filled list is handed to a new
 * secondaryConnectionAdapter. Volley error types decide which retry and network-error views
 * appear, and the retry button re-sends the same URL. At the same time a Firebase child listener
 * on the user's second_level node resets each child's notification_state from "1" to "0";
 * onDestroyView detaches it and cancels any pending request.
 */
package com.zalbezo.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.zalbezo.adapters.secondaryConnectionAdapter;
import com.zalbezo.models.UsersManagement;
import com.zalbezo.models.secondaryConnectionModel;
import com.zalbezo.thegateconsult.R;
import com.zalbezo.utils.FacebookApplication;
import com.zalbezo.utils.UtilityFunctions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class FragmentSecondaryConnections extends Fragment {

    RecyclerView connectionList;
    SharedPreferences pref;
    ProgressBar loadingConnections;
    Button btnRetry;
    List<secondaryConnectionModel> list;
    secondaryConnectionAdapter adapter;
    /**
     * Root of the default Firebase database, shared by the notification listener, the reset write
     * and the listener removal.
     */
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
    int item_count = 0;
    ImageView no_connect;
    TextView no_connect_text;
    SharedPreferences.Editor editor;
    ImageView network_error;
    /**
     * Kept so that onDestroyView can remove the exact listener that clearNotification registered.
     */
    ChildEventListener notificationListener;
    /**
     * Holds only the latest request; each retry overwrites it, so onDestroyView cancels just the
     * most recent one.
     */
    JsonArrayRequest jsonArrayReq;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connections, container, false);
        // The user_id and pin read from this file identify the user both in the backend URL and in
        // the Firebase path.
        pref = getActivity().getSharedPreferences("facebook_marketing", Context.MODE_PRIVATE);
        no_connect = (ImageView) view.findViewById(R.id.no_connect);
        no_connect_text = (TextView) view.findViewById(R.id.no_connect_text);
        btnRetry = (Button) view.findViewById(R.id.btnRetry);
        editor = pref.edit();
        connectionList = (RecyclerView) view.findViewById(R.id.connectionList);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // Tells RecyclerView that adapter changes never resize it, so item updates skip a full
        // relayout.
        connectionList.setHasFixedSize(true);
        connectionList.setItemViewCacheSize(20);
        connectionList.setDrawingCacheEnabled(true);
        connectionList.setLayoutManager(llm);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // commit writes synchronously, so the "activity" key already reads "secondary_connection"
        // when this method returns.
        editor.putString("activity", "secondary_connection");
        editor.commit();
        final String user_part, first_part, referral_pin, full_path;
        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        network_error = (ImageView) view.findViewById(R.id.network_error);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        loadingConnections = (ProgressBar) view.findViewById(R.id.loadingConnections);
        list = new ArrayList<>();
        first_part = "https://backend.example/app/tools/api_calls?action=get_secondary_connections&";
        user_part = pref.getString("user_id", "");
        referral_pin = pref.getString("referral_pin","");
        // The URL is built once from the preferences and reused by the retry button, so preference
        // changes made later are not picked up; a missing key gives an empty parameter value.
        full_path = first_part + "user_id=" + user_part + "&access_pin="+pref.getString("pin","")+"&api_key=YOUR_API_KEY";
        try {

            // The first fetch runs only when a network is available; otherwise nothing loads until
            // Retry is tapped, and any exception here is dropped.
            if (UtilityFunctions.isNetworkAvailable(getActivity()))
                volleyJsonArrayRequest(full_path);
        } catch (Exception ex) {
        }

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry sends the request without the availability check and shows the spinner
                // again.
                volleyJsonArrayRequest(full_path);
            }
        });

        // Registered on every view creation; onDestroyView removes it, so listeners do not pile up
        // across view recreations.
        clearNotification();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Builds the same path from the stored pin as clearNotification, so this removes the
        // listener registered there.
        ref.child("mobile_register").child(pref.getString("pin", "")).child("second_level").removeEventListener(notificationListener);
        // A request still in flight delivers no answer to the views that are gone.
        if (jsonArrayReq != null) jsonArrayReq.cancel();
    }

    public void clearNotification() {

        // Firebase calls onChildAdded once for every existing child and again for each new one, so
        // every connection still flagged "1" is reset when the screen opens and while it stays
        // open.
        notificationListener = ref.child("mobile_register").child(pref.getString("pin", "")).child("second_level").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                UsersManagement user = dataSnapshot.getValue(UsersManagement.class);
                if (user.getNotification_state().equals("1")) {
                    replaceNotification(dataSnapshot.getKey().toString());
                }

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    private void replaceNotification(String key) {
        // The reset write raises onChildChanged, which is empty, so it does not set off another
        // write.
        ref.child("mobile_register").child(pref.getString("pin", "")).child("second_level").child(key).child("notification_state").setValue("0");
    }


    public void volleyJsonArrayRequest(String url) {

        String REQUEST_TAG = "secondary_connection";
        // The spinner stays visible until extractUsers or one of the error branches hides it.
        loadingConnections.setVisibility(View.VISIBLE);
        jsonArrayReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override

                    public void onResponse(JSONArray response) {
                        // An empty array, where the length string equals "0", opens the warning
                        // dialog and makes the empty-state image and text fully opaque;
                        // extractUsers still runs and clears the list.
                        if (String.valueOf(response.length()).equals("0")) {
                            Error("Oops", "We're Sorry, You do not have any Secondary Connection");
                            no_connect.setImageAlpha(255);
                            no_connect_text.setAlpha(1);
                        }
                        try {
                            // If an element lacks a field, getString throws and the catch below
                            // only logs it, so the spinner stays shown and the retry views keep
                            // their state.
                            extractUsers(response);
                            network_error.setVisibility(View.GONE);
                            btnRetry.setVisibility(View.GONE);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // NoConnectionError is a subclass of NetworkError in Volley, so this
                        // branch has to come before the NetworkError check to catch it.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            network_error.setVisibility(View.VISIBLE);
                            btnRetry.setVisibility(View.VISIBLE);
                            loadingConnections.setVisibility(View.GONE);
                        } else if (error instanceof AuthFailureError) {
                            btnRetry.setVisibility(View.VISIBLE);
                            loadingConnections.setVisibility(View.GONE);
                        } else if (error instanceof ServerError) {

                            btnRetry.setVisibility(View.VISIBLE);
                            loadingConnections.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "A Server Error Occurred!", Toast.LENGTH_SHORT).show();

                        } else if (error instanceof NetworkError) {
                            btnRetry.setVisibility(View.VISIBLE);
                            loadingConnections.setVisibility(View.GONE);
                            network_error.setVisibility(View.VISIBLE);
                        } else if (error instanceof ParseError) {
                            btnRetry.setVisibility(View.VISIBLE);
                            loadingConnections.setVisibility(View.GONE);

                            Toast.makeText(getActivity(), "A Parse Error Occurred!", Toast.LENGTH_SHORT).show();

                        }
                    }
                });
        // The first attempt waits 30000 ms; with Volley's defaults of one retry and a backoff
        // multiplier of 1, the retry waits 30000 + 30000 × 1 = 60000 ms before the error listener
        // fires.
        jsonArrayReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request goes into the app-wide queue held by the FacebookApplication singleton,
        // tagged with REQUEST_TAG.
        FacebookApplication.getInstance().addToRequestQueue(jsonArrayReq, REQUEST_TAG);
    }


    /**
     * Clears the list first so that a retry replaces earlier rows instead of adding to them; each
     * name joins first_name and last_name with a space, e.g. "Ada" and "Obi" become "Ada Obi",
     * alongside phone_no and thumbnail.
     */
    public void extractUsers(JSONArray arr) throws Exception {
        list.clear();
        for (int i = 0; i < arr.length(); i++) {

            list.add(new secondaryConnectionModel(arr.getJSONObject(i).getString("first_name") + " " + arr.getJSONObject(i).getString("last_name"),
                    arr.getJSONObject(i).getString("phone_no"), arr.getJSONObject(i).getString("thumbnail")));

        }
        loadingConnections.setVisibility(View.GONE);
        // With no connections the empty-state image and text stay shown.
        if (list.size() > 0) {
            no_connect.setVisibility(View.GONE);
            no_connect_text.setVisibility(View.GONE);
        }
        populateList();
    }


    /**
     * A new adapter is set only when the list has entries, so an empty response leaves whatever
     * adapter was there before.
     */
    public void populateList() {
        try {
            if (list.size() > 0) {
                adapter = new secondaryConnectionAdapter(getActivity(), list);
                connectionList.setAdapter(adapter);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Shows a SweetAlert warning dialog with the given title and message; Cancel closes it at once
     * and OK closes it with an animation.
     */
    public void Error(String title, String message) {
        new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE).setTitleText(title).setContentText(message).setConfirmText("OK").showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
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

}
