/*
 * Fetches the signed-in user's primary connections and lists them, and clears their notification
 * flags. Setup in onCreateView reads preferences and views, and onViewCreated builds the request
 * URL from the stored user id and pin and sends it through Volley. extractUsers turns each JSON
 * object into a connectionModel and populateList binds the list to the RecyclerView. A Firebase
 * child listener on mobile_register/<pin>/first_level sets every notification_state of "1" to "0".
 * onCreateView must run before the other methods because it creates pref, editor, list and most
 * views, and onDestroyView removes the listener and cancels the pending request.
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
import com.zalbezo.adapters.primaryConnectionAdapter;
import com.zalbezo.models.UsersManagement;
import com.zalbezo.models.connectionModel;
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

public class FragmentConnections extends Fragment {
    primaryConnectionAdapter adapter;
    RecyclerView connectionList;
    Button btnRetry;
    List<connectionModel> list;
    ProgressBar loadingConnections;
    TextView no_connect_text;
    ImageView network_error;
    ImageView no_connect;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * The root reference is taken when the fragment is built, and every Firebase path here is
     * built from it under mobile_register/<pin>/first_level.
     */
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
    int primaryCount= 0;
    /**
     * Set by clearNotification and removed in onDestroyView. The path is rebuilt from the stored
     * pin each time, so both calls name the same node only while that pin stays the same.
     */
    ChildEventListener notificationListener;
    /**
     * Holds only the most recent request. Each call to volleyJsonArrayRequest overwrites it, so
     * onDestroyView cancels only the latest one.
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
        // pref and editor are created here rather than in onCreate, so onViewCreated,
        // clearNotification and onDestroyView all depend on this method having run first.
        pref =getActivity().getSharedPreferences("facebook_marketing", Context.MODE_PRIVATE);
        editor = pref.edit();
        // The list is allocated once per view, and extractUsers clears and refills this same
        // object on every response.
        list = new ArrayList<>();
        connectionList = (RecyclerView) view.findViewById(R.id.connectionList);

        no_connect = (ImageView) view.findViewById(R.id.no_connect);
        btnRetry = (Button) view.findViewById(R.id.btnRetry);
        no_connect_text = (TextView) view.findViewById(R.id.no_connect_text);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        connectionList.setHasFixedSize(true);
        connectionList.setItemViewCacheSize(20);
        connectionList.setDrawingCacheEnabled(true);

        connectionList.setLayoutManager(llm);
        return view;

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // commit writes "primary_connection" under the key "activity" at once, before the request
        // or the listener starts.
        editor.putString("activity","primary_connection");
        editor.commit();

        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        network_error = (ImageView) view.findViewById(R.id.network_error);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        loadingConnections = (ProgressBar) view.findViewById(R.id.loadingConnections);
        // Values read with an empty default give, for a missing id and pin,
        // "user_id=&access_pin=", and no value is URL-encoded.
        String first_part ="https://api.example/app/tools/api_calls?action=get_primary_connections&";
        String user_part = pref.getString("user_id","");
        String access_pin = pref.getString("pin","");
        final String full_path = first_part+"user_id="+user_part+"&access_pin="+access_pin+"&api_key=YOUR_API_KEY";

        // The request is sent only when a network is reported. Otherwise nothing is queued, the
        // spinner stays untouched, and any exception from the check is swallowed.
        try{
            boolean netCondition = UtilityFunctions.isNetworkAvailable(getActivity());
            if(netCondition){
                volleyJsonArrayRequest(full_path);
            }
        }catch (Exception e){

        }

        // Retry reuses the final full_path captured above, so id or pin changes made after the
        // view was created are not picked up.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    boolean netCondition = UtilityFunctions.isNetworkAvailable(getActivity());
                    if(netCondition){
                        volleyJsonArrayRequest(full_path);
                    }
                }catch (Exception e){

                }
            }
        });

        // Starts the Firebase listener after the first request has been queued. The listener does
        // not depend on that request's result.
        clearNotification();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ref.child("mobile_register").child(pref.getString("pin","")).child("first_level").removeEventListener(notificationListener);
        // A request still in flight delivers no answer to the views that are gone.
        if(jsonArrayReq != null) jsonArrayReq.cancel();
    }



    public void clearNotification()
    {

        // onChildAdded fires once for each existing child and again for each new one. Writing "0"
        // later raises onChildChanged, which does nothing, so the reset causes no loop.
        notificationListener = ref.child("mobile_register").child(pref.getString("pin","")).child("first_level").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                UsersManagement user = dataSnapshot.getValue(UsersManagement.class);
                // Only the exact string "1" triggers a reset, and any other state leaves the child
                // as it is.
                if(user.getNotification_state().equals("1")) {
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

    /**
     * Writes the string "0" into notification_state of the child named by key under the current
     * pin's first_level node.
     */
    private void replaceNotification(String key) {

        ref.child("mobile_register").child(pref.getString("pin","")).child("first_level").child(key).child("notification_state").setValue("0");

    }


    /**
     * Shows the spinner before queuing the request. extractUsers or the error listener hides it
     * again.
     */
    public void volleyJsonArrayRequest(String url) {
        // Tag under which the request is added to the app-wide queue.
        String REQUEST_TAG = "primary_connection";
        loadingConnections.setVisibility(View.VISIBLE);

        jsonArrayReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>()
                {
                    @Override
                    public void onResponse(JSONArray response)
                    {

                        // An empty array shows the warning dialog and then still falls through to
                        // extractUsers. That clears the list and hides the spinner, and
                        // populateList then sets no new adapter.
                        if(String.valueOf(response.length()).equals("0"))
                        {
                            Error("Oops","We're Sorry, You do not have any Primary Connection");
                        }
                        // If extractUsers throws partway, the spinner, error image and retry
                        // button keep their current visibility, because it hides the spinner only
                        // after the loop ends.
                        try{
                            extractUsers(response);
                            network_error.setVisibility(View.GONE);
                            btnRetry.setVisibility(View.GONE);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() { 
            @Override
            public void onErrorResponse(VolleyError error)
            {

                // Each branch hides the spinner and shows retry. Timeout, no-connection and
                // network errors also show the error image; server and parse errors a toast.
                if(error instanceof TimeoutError || error instanceof NoConnectionError) {
                    network_error.setVisibility(View.VISIBLE);
                    btnRetry.setVisibility(View.VISIBLE);
                    loadingConnections.setVisibility(View.GONE);
                }else if(error instanceof AuthFailureError){
                    btnRetry.setVisibility(View.VISIBLE);
                    loadingConnections.setVisibility(View.GONE);
                }else if(error instanceof ServerError){
                    btnRetry.setVisibility(View.VISIBLE);
                    loadingConnections.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "A Server Error Occurred!", Toast.LENGTH_SHORT).show();
                }else if(error instanceof NetworkError){
                    btnRetry.setVisibility(View.VISIBLE);
                    loadingConnections.setVisibility(View.GONE);
                    network_error.setVisibility(View.VISIBLE);
                }else if(error instanceof ParseError){
                    btnRetry.setVisibility(View.VISIBLE);
                    loadingConnections.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "A Parse Error Occurred!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Each attempt waits up to 30000 ms, and the retry count and backoff multiplier come from
        // Volley's defaults.
        jsonArrayReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        // Queued under REQUEST_TAG on the application's shared queue.
        FacebookApplication.getInstance().addToRequestQueue(jsonArrayReq, REQUEST_TAG);
    }
    /**
     * Every element must have first_name, last_name, phone_no, thumbnail and email, or getString
     * throws and leaves the list partly filled. For example,
     * {"first_name":"Ada","last_name":"Lee",...} gives the display name "Ada Lee".
     */
    public void extractUsers(JSONArray arr) throws Exception
    {
        list.clear();
        //name,phone,thumb,email
        for (int i=0;i<arr.length();i++){

            list.add(
                    new connectionModel(arr.getJSONObject(i).getString("first_name")+" "+arr.getJSONObject(i).getString("last_name"),
                            arr.getJSONObject(i).getString("phone_no"), arr.getJSONObject(i).getString("thumbnail"),arr.getJSONObject(i).getString("email"))
            );

        }

        // This point is reached only when every element parsed, and only then are the spinner and
        // the empty-state views hidden.
        loadingConnections.setVisibility(View.GONE);
        no_connect.setVisibility(View.GONE);
        no_connect_text.setVisibility(View.GONE);


        populateList();
    }
    public void populateList(){
        try{

            // A new adapter is built for each non-empty response. An empty list sets none, so the
            // RecyclerView keeps whatever adapter it already had.
            if(list.size() > 0){
                adapter = new primaryConnectionAdapter(getActivity(),list );
                connectionList.setAdapter(adapter);
            }
        }catch(Exception e){

        }
    }


    /**
     * Shows a warning dialog with OK and cancel buttons, and both buttons only close it.
     */
    public void Error(String title,String message){
        new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .setConfirmText("OK")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()  {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                })
                .show();
    }



}
