/*
 * Fills a timeline screen with the stored name and thumbnail, the primary and secondary earnings
 * amounts, and a horizontal RecyclerView of connections. Connections load as a strict chain. The
 * primary response goes to extractUsers, which resets the shared list and calls
 * searchForSecondary. Its response feeds extractUsers_2, which appends to the same list, and
 * populateList then sets a new adapter. The earnings requests run on their own, and only when
 * CheckConnectivity reports a connection; the connection chain is queued regardless. All URLs take
 * user_id, and the connection URLs also take the pin, from the "facebook_marketing" preferences.
 */
package com.zalbezo.thegateconsult;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalbezo.adapters.primaryPictureAdapter;
import com.zalbezo.models.primaryPictureModel;
import com.zalbezo.utils.AppSingleton;
import com.zalbezo.utils.CheckConnectivity;
import com.zalbezo.utils.FacebookApplication;
import com.zalbezo.utils.UtilityFunctions;
import com.facebook.FacebookSdk;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TimeLine extends AppCompatActivity {


    ImageView imgSrc;
    TextView name,priEarning,secEarning;
    Button facebook,google,twitter,linkedin;
    /**
     * Shared by both extract methods. Primaries go in first, then secondaries are appended in
     * response order, and populateList hands the whole list to the adapter.
     */
    List<primaryPictureModel> list;
    primaryPictureAdapter adapter1;
    RecyclerView primaryCon;
    SharedPreferences pref;SharedPreferences.Editor editor;


    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_line2);

        FacebookSdk.sdkInitialize(getApplicationContext());

        pref = getSharedPreferences("facebook_marketing", MODE_PRIVATE);
        editor = pref.edit();

        imgSrc = (ImageView)findViewById(R.id.imgSrc);
        name = (TextView)findViewById(R.id.name);
        facebook = (Button)findViewById(R.id.facebook);
        google = (Button)findViewById(R.id.google);
        linkedin = (Button)findViewById(R.id.linkedin);
        twitter = (Button)findViewById(R.id.twitter);

        list = new ArrayList<primaryPictureModel>();

        priEarning = (TextView)findViewById(R.id.priEarning);
        secEarning = (TextView)findViewById(R.id.secEarning);
        primaryCon = (RecyclerView) findViewById(R.id.conList);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        // Horizontal, so connections scroll sideways. setHasFixedSize tells the RecyclerView that
        // item changes never alter its own size.
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        primaryCon.setHasFixedSize(true);
        // Keeps up to 20 off-screen item views attached before recycling them.
        primaryCon.setItemViewCacheSize(20);
        primaryCon.setDrawingCacheEnabled(true);
        primaryCon.setLayoutManager(llm);


        String first_part = "https://api.example/app/tools/api_calls?action=get_primary_connections&";
        String user_part = pref.getString("user_id","");
        String access_pin = pref.getString("pin","");

        // Example: user_id "7" and pin "1234" give
        // ...action=get_primary_connections&user_id=7&access_pin=1234&api_key=YOUR_API_KEY. The
        // values are appended as stored.
        String full_path = first_part+ "user_id="+user_part+"&access_pin="+access_pin+"&api_key=YOUR_API_KEY";

        // If building or queuing the request throws, it is tried once more. An exception on the
        // second call propagates out of onCreate.
        try
        {
            volleyJsonArrayRequest(full_path, "primary_connection_pictures");
        }catch (Exception e)
        {
            volleyJsonArrayRequest(full_path, "primary_connection_pictures");
        }

        renderAvater();


        String i = pref.getString("user_id","");

        // Only the earnings requests depend on this check. The connection request above is already
        // queued either way.
        if(CheckConnectivity.checkNow(this)) {

            // The type parameter is Pri or Sec, and each result fills its own TextView.
            String urlPri = "https://api.example/app/tools/api_calls?action=get_earnings&user_id="+i+"&type=Pri&api_key=YOUR_API_KEY";
            String urlSec = "https://api.example/app/tools/api_calls?action=get_earnings&user_id="+i+"&type=Sec&api_key=YOUR_API_KEY";
            String s = "https://api.example/app/tools/api_calls?action=get_balance&user_id="+i+"&api_key=YOUR_API_KEY";

            getMoneyPri(urlPri,"primary");
            getMoneySec(urlSec,"secondary");

        }





    }

    /**
     * Puts the first element's "amount", formatted by UtilityFunctions.getCurrency, into
     * priEarning. An empty array or a missing "amount" throws JSONException, which is printed and
     * leaves the text unchanged. Network errors are ignored.
     */
    public void getMoneyPri(String url,String type)
    {

        String REQUEST_TAG = "primary_earnings";

        JsonArrayRequest jsonArrayReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        try
                        {
                            priEarning.setText(UtilityFunctions.getCurrency(TimeLine.this,response.getJSONObject(0).getString("amount")));
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // 30000 ms initial timeout, with Volley's default retry count and backoff multiplier.
        jsonArrayReq.setRetryPolicy(new DefaultRetryPolicy(30000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The earnings requests go through AppSingleton's queue, while the connection requests use
        // FacebookApplication's.
        AppSingleton.getInstance(this).addToRequestQueue(jsonArrayReq, REQUEST_TAG);

    }

    /**
     * Sends the primary-connections request. Any exception from extractUsers, including a missing
     * field, is only printed, so the secondary stage never starts. The error listener is empty, so
     * a failed request leaves the list unshown.
     */
    public void volleyJsonArrayRequest(String url,String tag) {

        String REQUEST_TAG = tag;

        JsonArrayRequest jsonArrayReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if(String.valueOf(response.length()).equals("0"))
                        {

                        }
                        try {
                            extractUsers(response);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        jsonArrayReq.setRetryPolicy(new DefaultRetryPolicy(30000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        FacebookApplication.getInstance().addToRequestQueue(jsonArrayReq, REQUEST_TAG);
    }


    public void extractUsers(JSONArray arr) throws Exception{

        // Clearing first means a repeated primary response replaces the list instead of doubling
        // it.
        list.clear();

        // Each element needs thumbnail, first_name, last_name and phone_no, or getString throws
        // and stops the chain. The name is first_name, a space and last_name, and phone_no fills
        // both of the last two constructor arguments.
        for(int i=0; i<arr.length(); i++) {

            // Adding thumbnail, full name and phone number to the list
            list.add(new primaryPictureModel(arr.getJSONObject(i).getString("thumbnail"),
                        arr.getJSONObject(i).getString("first_name")+" "+arr.getJSONObject(i).getString("last_name"),arr.getJSONObject(i).getString("phone_no"),arr.getJSONObject(i).getString("phone_no")));

        }


        try
        {
            // Starts only after every primary is in the list, which keeps primaries ahead of
            // secondaries.
            searchForSecondary();
        }catch(Exception e)
        {
            // Errors from starting the secondary request end here as a toast instead of reaching
            // onResponse's handler.
            Toast.makeText(TimeLine.this,e.getMessage().toString(),Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Builds the secondary-connections URL the same way as the primary one, with
     * action=get_secondary_connections and the stored user_id and pin.
     */
    public void searchForSecondary()
    {

        String first_part_1 = "https://api.example/app/tools/api_calls?action=get_secondary_connections&";
        String user_part_1 = pref.getString("user_id","");
        String access_pin_1 = pref.getString("pin","");

        String full_path_1 = first_part_1+ "user_id="+user_part_1+"&access_pin="+access_pin_1+"&api_key=YOUR_API_KEY";

        try
        {
            volleyJsonArrayRequest_2(full_path_1, "secondary_connection_pictures");
        }catch (Exception e)
        {
            volleyJsonArrayRequest_2(full_path_1, "secondary_connection_pictures");
        }

    }

    /**
     * Like volleyJsonArrayRequest, but it feeds extractUsers_2. A network error and a parse
     * failure both still call populateList, so primaries are displayed when this stage fails.
     */
    public void volleyJsonArrayRequest_2(String url,String tag) {

        String REQUEST_TAG = tag;

        JsonArrayRequest jsonArrayReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if(String.valueOf(response.length()).equals("0"))
                        {

                        }
                        try {
                            extractUsers_2(response);

                        } catch (Exception e) {
                            e.printStackTrace();
                            // the primary connections already loaded are still shown
                            populateList();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                populateList();
            }
        });

        jsonArrayReq.setRetryPolicy(new DefaultRetryPolicy(30000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        FacebookApplication.getInstance().addToRequestQueue(jsonArrayReq, REQUEST_TAG);
    }


    public void extractUsers_2(JSONArray arr) throws Exception{


        // No clear here, so secondaries follow the primaries. If an element lacks a field, the
        // loop stops there and keeps the elements added before it.
        for(int i=0; i<arr.length(); i++) {

            // Adding thumbnail, full name and phone number to the list
            list.add(new primaryPictureModel(arr.getJSONObject(i).getString("thumbnail"),
                    arr.getJSONObject(i).getString("first_name")+" "+arr.getJSONObject(i).getString("last_name"),arr.getJSONObject(i).getString("phone_no"),arr.getJSONObject(i).getString("phone_no")));

        }


        try
        {

            populateList();

        }
        catch(Exception e)
        {
            Toast.makeText(TimeLine.this,e.getMessage().toString(),Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Builds a fresh adapter over the whole list on each call. With an empty list nothing is set,
     * and the RecyclerView keeps whatever adapter it had. Exceptions are swallowed.
     */
    public void populateList()
    {

        try
        {
            if(list.size() > 0)
            {
                adapter1 = new primaryPictureAdapter(list,this);
                primaryCon.setAdapter(adapter1);
            }

        }catch(Exception e)
        {

        }

    }


    /**
     * Same as getMoneyPri, but it fills secEarning and uses the tag "secondary_earning".
     */
    public void getMoneySec(String url,String type)
    {

        String REQUEST_TAG = "secondary_earning";

        JsonArrayRequest jsonArrayReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        try
                        {
                            secEarning.setText(UtilityFunctions.getCurrency(TimeLine.this,response.getJSONObject(0).getString("amount")));
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        jsonArrayReq.setRetryPolicy(new DefaultRetryPolicy(30000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(this).addToRequestQueue(jsonArrayReq, REQUEST_TAG);

    }

    /**
     * An empty stored "thumbnail" skips the Glide load, leaving the layout's own image in imgSrc.
     * A missing "name" shows empty text.
     */
    private void renderAvater() {

        name.setText(pref.getString("name",""));

        String url = pref.getString("thumbnail","");

        if (!url.isEmpty()) {

            Glide.with(this).load(url)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(imgSrc);


        }

    }

    /**
     * Opens Home with a fade. No finish() is called, so this screen stays beneath it.
     */
    public void gotoHome(View view)
    {
        Intent dash = new Intent(TimeLine.this,Home.class);
        startActivity(dash);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);


    }
}
