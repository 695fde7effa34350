/*
 * Shows the welcome dashboard: two sideways strips of connection pictures loaded from a web API, a
 * three-image slider with a description read from the Firebase Realtime Database, and the stored
 * profile picture. onCreate sets up both RecyclerViews and queues two Volley array requests. Each
 * response goes through extractUsers or extractUsers_2 into its list, then through populateList or
 * populateList_2 into a new adapter. Dashboard values arrive through a chain of nested database
 * listeners that write each value into shared preferences, and addSlide and the description read
 * those keys back. The listener fields are kept so onDestroy can detach them.
 */
package com.zalbezo.thegateconsult;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.zalbezo.adapters.primaryPictureAdapter;
import com.zalbezo.adapters.secondaryPictureAdapter;
import com.zalbezo.models.primaryPictureModel;
import com.zalbezo.models.secondaryPictureModel;
import com.zalbezo.utils.Constants;
import com.zalbezo.utils.FacebookApplication;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class WelcomePage extends AppCompatActivity {
    /**
     * The dashboard listeners write through editor, and addSlide and the content listener read the
     * same keys back through pref.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    /**
     * Strip of primary connections: list is cleared and refilled on each response, then handed to
     * a newly built adapter1.
     */
    RecyclerView primaryCon;
    primaryPictureAdapter adapter1;
    List<primaryPictureModel> list;

    /**
     * Strip of secondary connections, filled from list2 the same way through adapter2.
     */
    RecyclerView secondaryCon;
    secondaryPictureAdapter adapter2;
    List<secondaryPictureModel> list2;

    /**
     * Root of the Realtime Database; every path this class reads lies under its Dashboard child.
     */
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();

    String url_1 = "";
    String url_2 ="";
    String url_3 ="";

    SliderLayout sliderShow;
    TextView txtDesc;

    // The dashboard listeners; a nested one is replaced, not added again, when its parent fires
    ValueEventListener image1Listener, image2Listener, image3Listener, contentListener;

    CircleImageView profile_picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_page);

        // Both lists must exist before the requests are queued, because each response calls
        // clear() on its list.
        list = new ArrayList<>();
        list2 = new ArrayList<>();

        // The same file name is opened by the receiver, handler and
        // service, so keys such as "user_id", "pin" and "email" are shared with them.
        pref = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        // This one editor serves every dashboard listener, and each write is followed by commit
        // before the value is read back.
        editor = pref.edit();

        primaryCon = (RecyclerView) findViewById(R.id.primaryCon);
        txtDesc = (TextView) findViewById(R.id.txtDesc);
        profile_picture = (CircleImageView) findViewById(R.id.profile_picture);

        // A horizontal layout lets the pictures scroll sideways. Fixed size and a cache of 20 item
        // views spare the strip from re-measuring and rebinding while it scrolls.
        LinearLayoutManager llm = new LinearLayoutManager(WelcomePage.this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        primaryCon.setHasFixedSize(true);
        primaryCon.setItemViewCacheSize(20);
        primaryCon.setDrawingCacheEnabled(true);
        primaryCon.setLayoutManager(llm);

        //secondary connections
        secondaryCon = (RecyclerView) findViewById(R.id.secondaryCon);

        // secondaryCon gets its own LinearLayoutManager, because a layout manager can be attached
        // to only one RecyclerView at a time.
        LinearLayoutManager llm2 = new LinearLayoutManager(WelcomePage.this);
        llm2.setOrientation(LinearLayoutManager.HORIZONTAL);
        secondaryCon.setHasFixedSize(true);
        secondaryCon.setItemViewCacheSize(20);
        secondaryCon.setDrawingCacheEnabled(true);
        secondaryCon.setLayoutManager(llm2);

        //SLIDER FUNC
        sliderShow = (SliderLayout) findViewById(R.id.slider);


        // The parts join into the request URL. With user_id "42" and pin "1234", the URL ends
        // "...get_primary_connections&user_id=42&access_pin=1234" followed by the api_key
        // parameter. A missing preference gives an empty value, as in "user_id=&access_pin=".
        String first_part = "https://api.example/app/tools/api_calls?action=get_primary_connections&";
        String user_part = pref.getString("user_id", "");
        String access_pin = pref.getString("pin", "");
        String api = "&api_key=YOUR_API_KEY";

        String full_path = first_part + "user_id=" + user_part + "&access_pin=" + access_pin +api;
        try {
            volleyJsonArrayRequest(full_path, "primary_connection_pictures");
        }catch (Exception e){
            volleyJsonArrayRequest(full_path, "primary_connection_pictures");
        }

        //Second Get Initial Data
        String first_part_1 = "https://api.example/app/tools/api_calls?action=get_secondary_connections&";
        String user_part_1 = pref.getString("user_id", "");
        String access_pin_1 = pref.getString("pin", "");
        String api_1 = "&api_key=YOUR_API_KEY";

        // Built the same way as full_path, but with the get_secondary_connections action.
        String full_path_1 = first_part_1 + "user_id=" + user_part_1 + "&access_pin=" + access_pin_1 +api_1;
        try {
            volleyJsonArrayRequest_2(full_path_1, "secondary_connection_pictures");
        }catch (Exception e){
            volleyJsonArrayRequest_2(full_path_1, "secondary_connection_pictures");
        }

        //read dashboard images from firebase
        readDashboardInfo();
        //Render Avater
        renderAvater();
    }


    /**
     * Queues a GET request that expects a JSON array. A successful response goes to extractUsers,
     * and any exception it throws is only printed, so populateList is not reached for that
     * response.
     */
    public void volleyJsonArrayRequest(String url, String tag) {
        final String REQUEST_TAG = tag;

        JsonArrayRequest jsonArrayReq = new JsonArrayRequest(url ,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        if (String.valueOf(response.length()).equals("0")) {
                        }

                        try {
                            //extract the users from the array response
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

        //Adding our request to our request queue
        jsonArrayReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        FacebookApplication.getInstance().addToRequestQueue(jsonArrayReq, REQUEST_TAG);
    }


    /**
     * Rebuilds list from the array. Every element needs the string fields thumbnail, first_name,
     * last_name and phone_no. If one is missing, getString throws, the loop stops and the
     * exception goes to the caller. The shown name joins first and last with one space, so "x" and
     * "y" give "x y". phone_no fills both of the last two model arguments.
     */
    public void extractUsers(JSONArray arr) throws Exception {
        //then pass it to the adapter
        list.clear();
        for(int i = 0; i < arr.length(); i++)
        {
            list.add(new primaryPictureModel(arr.getJSONObject(i).getString("thumbnail"),arr.getJSONObject(i).getString("first_name")+" "+arr.getJSONObject(i).getString("last_name"), arr.getJSONObject(i).getString("phone_no"), arr.getJSONObject(i).getString("phone_no")));
        }
        // An exception from populateList is shown to the user as a toast with its message.
        try {
            populateList();
        }catch (Exception e){
            Toast.makeText(WelcomePage.this, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets a new adapter only when list has entries, so an empty response sets no adapter on the
     * strip.
     */
    public void populateList(){
        try {
            if (list.size() > 0) {
                adapter1 = new primaryPictureAdapter(list, WelcomePage.this);
                primaryCon.setAdapter(adapter1);
            }
        }catch (Exception e){

        }
    }


    /**
     * Same as volleyJsonArrayRequest, except the array goes to extractUsers_2, which fills list2
     * and secondaryCon.
     */
    public void volleyJsonArrayRequest_2(String url, String tag) {
        final String REQUEST_TAG = tag;

        JsonArrayRequest jsonArrayReq = new JsonArrayRequest(url ,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        if (String.valueOf(response.length()).equals("0")) {
                        }

                        try {
                            //extract the users from the array response
                            extractUsers_2(response);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        //Adding our request to our request queue
        jsonArrayReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        FacebookApplication.getInstance().addToRequestQueue(jsonArrayReq, REQUEST_TAG);
    }


    /**
     * Needs the same four fields per element as extractUsers, and builds secondaryPictureModel
     * entries the same way.
     */
    public void extractUsers_2(JSONArray arr) throws Exception {
        //then pass it to the adapter
        list2.clear();
        for(int i = 0; i < arr.length(); i++)
        {
            list2.add(new secondaryPictureModel(arr.getJSONObject(i).getString("thumbnail"),arr.getJSONObject(i).getString("first_name")+" "+arr.getJSONObject(i).getString("last_name"), arr.getJSONObject(i).getString("phone_no"), arr.getJSONObject(i).getString("phone_no")));
        }
        try {
            populateList_2();
        }catch (Exception e){
            Toast.makeText(WelcomePage.this, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * As in populateList, an empty list2 sets no adapter.
     */
    public void populateList_2(){
        try {
            if (list2.size() > 0) {
                adapter2 = new secondaryPictureAdapter(list2 , WelcomePage.this);
                secondaryCon.setAdapter(adapter2);
            }
        }catch (Exception e){

        }
    }

    /**
     * Reads Dashboard/images/1, 2 and 3 and then Dashboard/content as a chain. Each listener
     * stores its value and only then attaches the next one, so addSlide first runs once all three
     * image values have arrived. A later change to image 1 makes the chain below run again.
     */
    public void readDashboardInfo (){
        image1Listener = ref.child("Dashboard").child("images").child("1").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node gives getValue() null, and String.valueOf turns that into the
                // text "null", which is what gets stored.
                editor.putString("url_1", String.valueOf(dataSnapshot.getValue()));
                editor.commit();
                if (image2Listener != null) {
                    ref.child("Dashboard").child("images").child("2").removeEventListener(image2Listener);
                }
                // A newly attached listener fires at once with the current value of image 2, so
                // its nested steps run again too.
                image2Listener = ref.child("Dashboard").child("images").child("2").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        editor.putString("url_2", String.valueOf(dataSnapshot.getValue()));
                        editor.commit();
                        if (image3Listener != null) {
                            ref.child("Dashboard").child("images").child("3").removeEventListener(image3Listener);
                        }
                        image3Listener = ref.child("Dashboard").child("images").child("3").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                editor.putString("url_3", String.valueOf(dataSnapshot.getValue()));
                                editor.commit();
                                // Runs on each delivery for image 3, including the ones set off by
                                // changes to images 1 or 2, so the slider is rebuilt from the
                                // three stored values each time.
                                addSlide();
                                //Reading the slider text
                                if (contentListener != null) {
                                    ref.child("Dashboard").child("content").removeEventListener(contentListener);
                                }
                                contentListener = ref.child("Dashboard").child("content").addValueEventListener(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        editor.putString("slider_text", String.valueOf(dataSnapshot.getValue()));
                                        editor.commit();
                                        // The text is read back from preferences rather than from
                                        // the snapshot, the same key addSlide shows.
                                        txtDesc.setText(pref.getString("slider_text", ""));
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    //Adds Slides To The Slider
    public void addSlide(){
        // These are preference keys, not addresses. Each slide's image is the value stored under
        // its key, or "" if nothing has been stored yet.
        String[] urls = {"url_1", "url_2", "url_3"};
        // The slides of an earlier read are replaced, not kept
        sliderShow.removeAllSliders();

        // One slide per key in urls, each with an empty description because the text is shown in
        // txtDesc instead.
        for (int i = 0; i < 3; i++) {
            TextSliderView textSliderView = new TextSliderView(WelcomePage.this);
            textSliderView
                    .description("")
                    .image(pref.getString(urls[i], ""));
            sliderShow.addSlider(textSliderView);
        }
        // On the first addSlide call this is the text stored on an earlier run, or "" if none was
        // stored, because the content listener is attached only after addSlide returns.
        txtDesc.setText(pref.getString("slider_text", ""));
    }

    /**
     * Detaches the dashboard listeners so their callbacks stop updating this activity's views. The
     * nested listeners stay null until their parent has fired at least once, hence the checks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ref.child("Dashboard").child("images").child("1").removeEventListener(image1Listener);
        if (image2Listener != null) {
            ref.child("Dashboard").child("images").child("2").removeEventListener(image2Listener);
        }
        if (image3Listener != null) {
            ref.child("Dashboard").child("images").child("3").removeEventListener(image3Listener);
        }
        if (contentListener != null) {
            ref.child("Dashboard").child("content").removeEventListener(contentListener);
        }
    }

    /**
     * Loads the URL stored under thumbnail into profile_picture with Glide, and leaves the view as
     * it is when no URL is stored. Both listener methods return false, so Glide still does its
     * default handling on success and on failure.
     */
    private void renderAvater() {
        String url = pref.getString("thumbnail","");
        if (!url.isEmpty()){
            Glide.with(this).load(url).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            }).into(profile_picture);
        }
    }

    /**
     * Has the public (View) signature that a layout onClick handler needs, and opens Home.
     */
    public void HomeNav(View view) {
        startActivity(new Intent(this, Home.class));
        // Must follow startActivity directly for the fade to apply to this transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
