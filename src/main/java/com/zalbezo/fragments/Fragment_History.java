/*
 * Shows the signed-in user's encashment history as a vertical list fetched from a web API.
 * onCreateView sets up the RecyclerView and an empty list. onViewCreated reads the stored user id,
 * builds the request URL and sends a Volley JSON array request through the queue of
 * FacebookApplication's instance. On success, extractHistory refills the list and hands it to
 * populateList, which attaches a new adapter; on failure, a toast names the kind of error. The
 * image button swaps FragmentEarnings into the frame container.
 */
package com.zalbezo.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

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
import com.zalbezo.adapters.historyAdapter;
import com.zalbezo.models.historyModel;
import com.zalbezo.thegateconsult.R;
import com.zalbezo.utils.FacebookApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class Fragment_History extends Fragment {

    RecyclerView history_list;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    historyAdapter adapter;
    /**
     * Owned by this fragment and refilled in place by extractHistory; each adapter built in
     * populateList is given this same list object.
     */
    List<historyModel> list;
    ImageView gotoEarnings;
    ProgressBar progress;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View layout =inflater.inflate(R.layout.fragment_encashment_history, container, false);

        // Created before onViewCreated sends the request, so extractHistory always has a list to
        // clear.
        list = new ArrayList<>();

        history_list = (RecyclerView) layout.findViewById(R.id.history_list);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        // Tells RecyclerView that adapter changes don't alter its own size, so it can skip a full
        // relayout on updates.
        history_list.setHasFixedSize(true);
        // Keeps up to 20 off-screen rows ready without rebinding them.
        history_list.setItemViewCacheSize(20);
        history_list.setDrawingCacheEnabled(true);
        history_list.setLayoutManager(llm);

        return layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // "user_id" defaults to an empty string when absent, so the request is still sent, with
        // an empty user_id.
        pref =  getActivity().getSharedPreferences("facebook_marketing", Context.MODE_PRIVATE);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        gotoEarnings = (ImageView) view.findViewById(R.id.returnToEarnings);
        gotoEarnings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFragment(FragmentEarnings.class);
            }
        });
        editor = pref.edit();

        String userId = pref.getString("user_id","");
        String urlHistory = "https://content.example/app/tools/api_calls?action=get_encashment_history&user_id=" + userId + "&api_key=YOUR_API_KEY";

        // If the first call throws, the catch block makes the same call once more; an exception
        // from that second call is not caught here.
        try{
            volleyJsonArrayRequest(urlHistory);
        }
        catch (Exception ec){
            volleyJsonArrayRequest(urlHistory);
        }

    }

    //take you to other screens when things are clicked
    public void addFragment(Class fragmentClass){
        // The class is built through its no-argument constructor; if that throws, the exception is
        // swallowed and fragment stays null when passed to replace.
        Fragment fragment = null;

        try {
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
        }
        FragmentManager tm = getFragmentManager();
        FragmentTransaction transaction = tm.beginTransaction();

        // Custom animations apply only to operations added after this call, so it has to come
        // before replace.
        transaction.setCustomAnimations( R.animator.enter_anim,  R.animator.exit_anim);

        // Replaces whatever sits in R.id.frame, this fragment included; with no back stack entry,
        // Back does not return here.
        transaction.replace(R.id.frame, fragment);
        transaction.commit();
    }

    //Method to handle volley ---------
    public void volleyJsonArrayRequest(String url){
        //show progress
        progress.setVisibility(View.VISIBLE);


        // The tag is passed to the queue together with the request.
        String REQUEST_TAG = "history_things";

        // A plain GET with no body; Volley delivers both callbacks on the main thread, so they can
        // touch views directly.
        JsonArrayRequest jsonArrayReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Hidden before parsing, so the spinner goes away even when parsing
                        // throws.
                        progress.setVisibility(View.GONE);
                        // An exception from extractHistory, such as a missing key, skips
                        // populateList, so the rows on screen are not updated.
                        try{

                            extractHistory(response);
                        }
                        catch (Exception ec){
                            ec.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.setVisibility(View.GONE);
                        // A screen already left has no activity to show a toast on.
                        if (getActivity() == null) {
                            return;
                        }
                        // NoConnectionError is a subclass of NetworkError in Volley, so it must be
                        // tested before the NetworkError branch. Errors matching no branch show no
                        // toast.
                        if( error instanceof TimeoutError || error instanceof NoConnectionError){
                            Toast.makeText(getActivity(), "Check your internet connection!", Toast.LENGTH_SHORT).show();
                        } else if ( error instanceof AuthFailureError) {
                            Toast.makeText(getActivity(), "Authentication Error", Toast.LENGTH_SHORT).show();
                        } else if ( error instanceof ServerError) {
                            Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                        } else if ( error instanceof NetworkError) {
                            Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
                        } else if ( error instanceof ParseError) {
                            Toast.makeText(getActivity(), "Parsing Error", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
        // A 30000 ms initial timeout, with Volley's default retry count and backoff multiplier.
        jsonArrayReq.setRetryPolicy(new DefaultRetryPolicy(30000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        FacebookApplication.getInstance().addToRequestQueue(jsonArrayReq,REQUEST_TAG);


    }


    //extract history info
    public void extractHistory(JSONArray arr) throws Exception{

        // Cleared first, so a second response replaces the rows instead of appending to them.
        list.clear();
        for (int i = 0; i < arr.length(); i++) {

            // Each element must be an object with amount, date and status; a missing key throws
            // JSONException, which stops the loop and reaches onResponse. For example, a
            // one-element array yields one historyModel.
            list.add(new historyModel(
                    arr.getJSONObject(i).getString("amount"),
                    arr.getJSONObject(i).getString("date"),
                    arr.getJSONObject(i).getString("status")));
        }

        populateList();

    }

    //populate list
    public   void populateList(){

        // Any exception while building or setting the adapter is ignored.
        try{

            // With an empty response no adapter is set, so on a first load the list stays blank.
            if(list.size() > 0){
                // A fresh adapter per response, rather than a change notification to the old one.
                adapter =  new historyAdapter(getActivity(),list);
                history_list.setAdapter(adapter);
            }
        }
        catch (Exception ec){

        }
    }
}
