/*
 * Shows three money figures for the signed-in user, each fetched by its own request. onViewCreated
 * reads the user id from the facebook_marketing preferences and calls getAmount three times. Each
 * call queues a JSON array request, and its reply writes the formatted value into the TextView it
 * was handed. The views are found in onCreateView, which runs before onViewCreated starts the
 * requests whose callbacks write into them. The history button swaps this fragment for
 * Fragment_History.
 */
package com.zalbezo.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.zalbezo.thegateconsult.R;
import com.zalbezo.utils.FacebookApplication;
import com.zalbezo.utils.UtilityFunctions;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The user's primary and secondary earnings and balance, with a way to the encashment history.
 */
public class FragmentEarnings extends Fragment {
    /**
     * Found in onCreateView and written later, asynchronously, by the response callbacks set up in
     * getAmount.
     */
    TextView primaryEarnings, secondaryEarnings, balance;
    SharedPreferences pref;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_earnings, container, false);
        primaryEarnings = (TextView) view.findViewById(R.id.primaryEarnings);
        secondaryEarnings = (TextView) view.findViewById(R.id.secondaryEarnings);
        balance = (TextView) view.findViewById(R.id.balance);
        Button btnHistory = (Button) view.findViewById(R.id.btnHistory);
        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The replace goes into R.id.frame with no addToBackStack call, so Back does not
                // undo this swap.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.animator.enter_anim, R.animator.exit_anim);
                transaction.replace(R.id.frame, new Fragment_History());
                transaction.commit();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing user_id gives an empty string, which is still placed into all three URLs.
        pref = getActivity().getSharedPreferences("facebook_marketing", Context.MODE_PRIVATE);
        String userId = pref.getString("user_id", "");
        String api = "https://api.example/app/tools/api_calls?action=";
        // The two earnings requests hit the same action and differ only in type, Pri or Sec; each
        // one carries its own queue tag.
        getAmount(api + "get_earnings&user_id=" + userId + "&type=Pri&api_key=YOUR_API_KEY", "amount", primaryEarnings, "primary_earnings");
        getAmount(api + "get_earnings&user_id=" + userId + "&type=Sec&api_key=YOUR_API_KEY", "amount", secondaryEarnings, "secondary_earnings");
        // The balance reply carries its value under "balance" rather than "amount", so the field
        // name is passed per call.
        getAmount(api + "get_balance&user_id=" + userId + "&api_key=YOUR_API_KEY", "balance", balance, "balance");
    }

    /**
     * Shows the named field of the first element of the answer, formatted as money.
     */
    public void getAmount(String url, final String field, final TextView view, String tag) {
        // The reply must be a JSON array whose first object holds field. For example,
        // [{"amount":"150"}] with field "amount" puts getCurrency's rendering of "150" into view.
        JsonArrayRequest jsonArrayReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // An empty array or a missing field throws JSONException, which is
                            // caught below and leaves the text view unchanged.
                            view.setText(UtilityFunctions.getCurrency(getActivity(), response.getJSONObject(0).getString(field)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Errors are ignored, so after a network or server failure the view keeps the text the
            // layout gave it.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Each attempt may take up to 30000 ms, while Volley's default retry count and backoff
        // multiplier are kept.
        jsonArrayReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag labels the request in the shared queue, so it can be cancelled by that tag.
        FacebookApplication.getInstance().addToRequestQueue(jsonArrayReq, tag);
    }
}
