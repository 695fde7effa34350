/*
 * Shows the intro screen for a program tutorial: a title, text and banner image taken from the
 * fragment arguments, plus a button that opens Fragment_Program_Lesson. onCreateView records
 * "intro" as fragment_type in shared preferences and copies the arguments into fields.
 * onViewCreated finds the views, wires the button and fills them through loadAllInfo. The click
 * handler repacks the same seven values, so the lesson receives exactly what this screen received,
 * and the replace is added to the back stack so Back returns here.
 */
package com.zalbezo.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalbezo.thegateconsult.R;

public class Fragment_Progam_Intro extends Fragment {

    String title = "";
    String large_banner = "";
    String content="";
    String key = "";
    String tutorial_pos = "";
    String conclusion = "";
    boolean activate = true;
    TextView tutorial_title,tutorial_content;
    ImageView tutorial_image;
    Button btnLaunchLesson;
    /**
     * Boxed from getLong, which gives 0 when the key is absent; putLong unboxes it again on click.
     */
    Long position;
    /**
     * Holds getBoolean's result, which is false when "save" is absent.
     */
    Boolean save = false;

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.program_intro, container, false);

        //get resources
        pref = getActivity().getSharedPreferences("facebook_marketing", Context.MODE_PRIVATE);
        editor = pref.edit();

        //conditon to tell which fragment app is in 
        editor.putString("fragment_type","intro");
        // commit writes synchronously before returning, so the value is stored by the time the
        // view is built.
        editor.commit();


        // Arguments must be set before this fragment is shown. A missing key yields null, and
        // large_banner must be present because loadPicture calls isEmpty on it.
        title = getArguments().getString("title");
        content = getArguments().getString("content");
        large_banner = getArguments().getString("large_banner");
        key =  getArguments().getString("tutorial_key");
        position = getArguments().getLong("position");
        save =  getArguments().getBoolean("save");
        conclusion = getArguments().getString("conclusion");


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

            tutorial_title = (TextView) view.findViewById(R.id.tutorial_title);
            tutorial_content = (TextView) view.findViewById(R.id.tutorial_content);
            tutorial_image = (ImageView) view.findViewById(R.id.tutorial_image);
            btnLaunchLesson = (Button) view.findViewById(R.id.btnLaunchLesson);
            btnLaunchLesson.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("tutorial_key",key);
                    bundle.putString("title",title);
                    bundle.putString("content",content);
                    bundle.putString("large_banner",large_banner);
                    bundle.putLong("position",position);
                    bundle.putBoolean("save",save);
                    bundle.putString("conclusion",conclusion);

                    addFragment(Fragment_Program_Lesson.class,bundle);
                }
            });

        // Runs after the views above are found, since it writes into them.
        loadAllInfo();
    }


    public void addFragment(Class fragmentClass, Bundle bundle){
        Fragment fragment = null;

        try {
            // Needs a public no-argument constructor; if that fails, the exception is swallowed,
            // fragment stays null and the bundle is never attached.
            fragment = (Fragment) fragmentClass.newInstance();
            fragment.setArguments(bundle);
        } catch (Exception e) {
        }
        FragmentManager tm = getFragmentManager();

        // Added to the back stack, so Back brings this intro back into program_container.
        tm.beginTransaction().replace(R.id.program_container,fragment).addToBackStack(null).commit();
    }
    public void loadAllInfo(){
        tutorial_content.setText(content);
        tutorial_title.setText(title);
        loadPicture(tutorial_image,large_banner);


    }
    public void loadPicture(final ImageView blogImg, String url){
        String image_url = "https://content.example/api/news/uploads/" +  url;
        // An empty banner name skips loading, and the image keeps the visibility the layout gave
        // it.
        if (!url.isEmpty()) {

            Glide.with(this).load(image_url)        .listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // The image is made visible only once Glide has the resource, so a failed load
                    // leaves it as the layout set it.
                    blogImg.setVisibility(View.VISIBLE);
                    return false;
                }
            }).into(blogImg);

        }
    }


}
