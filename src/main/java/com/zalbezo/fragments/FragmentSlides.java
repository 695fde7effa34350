/*
 * Lists the tutorial slides stored under the Firebase SLIDES node through a
 * FirebaseRecyclerAdapter, binding each slide's image, title and intro text into a SlideViewHolder
 * row. Glide loads the images, and the first image that loads hides the progress bar. Tapping a
 * row stores that slide's number in shared preferences under program_slide_number and then swaps
 * the activity's frame container to FragmentTutorials. The preferences and list are set up in
 * onCreateView, and onViewCreated binds the adapter once load_slide is assigned.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalbezo.models.slideModel;
import com.zalbezo.thegateconsult.R;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class FragmentSlides extends Fragment {
    RecyclerView slideList;
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    ProgressBar load_slide;
    LinearLayoutManager llm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_slides, container, false);
        pref = getActivity().getSharedPreferences("facebook_marketing", Context.MODE_PRIVATE);
        editor = pref.edit();
        slideList = (RecyclerView) view.findViewById(R.id.slide_list);
        llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        slideList.setHasFixedSize(true);
        // Up to 220 off-screen rows stay bound, so scrolling back to them does not rebind the rows
        // or reload their images.
        slideList.setItemViewCacheSize(220);
        slideList.setDrawingCacheEnabled(true);
        slideList.setLayoutManager(llm);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        load_slide = (ProgressBar) view.findViewById(R.id.load_slide);
        // Called after load_slide is assigned, because the Glide listener set up through this
        // adapter hides it.
        loadBlogInformation();


        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }



    public void loadBlogInformation() {
        // The FirebaseRecyclerAdapter listens to SLIDES and keeps the rows in step with it,
        // turning each child into a slideModel; it builds the holder by reflection from its View
        // constructor, which is why SlideViewHolder is a public static class.
        FirebaseRecyclerAdapter<slideModel, SlideViewHolder> adapter = new FirebaseRecyclerAdapter<slideModel, SlideViewHolder>(
                slideModel.class,
                R.layout.slides_row_item,
                FragmentSlides.SlideViewHolder.class,
                ref.child("SLIDES")
        ) {
            @Override
            protected void populateViewHolder(final FragmentSlides.SlideViewHolder viewHolder, final slideModel model, int position) {
                getSlideImage(viewHolder.slide_image, model.getIntro_image());
                viewHolder.slide_intro.setText(model.getIntro_text());
                viewHolder.slide_title.setText(model.getTitle());


                viewHolder.slide_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // commit stores the tapped slide's number synchronously, before the
                        // fragment swap below.
                        editor.putString("program_slide_number",model.getNumber());
                        editor.commit();
                        replaceFrameContent(FragmentTutorials.class);
                    }
                });

            }
        };
        slideList.setAdapter(adapter);
    }


    public void getSlideImage(ImageView img, String url) {
        // Rows with an empty image URL load nothing, so they never hide the spinner.
        if (!url.isEmpty()) {
            Glide.with(this)
                    .load(url)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                            return false;

                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                            // Any row's first successful image hides the shared spinner; returning
                            // false lets Glide place the drawable into the view itself.
                            load_slide.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(img);

        }

    }

    /**
     * Caches the row's views, looked up once from slides_row_item, so binding skips findViewById.
     */
    public static class SlideViewHolder extends RecyclerView.ViewHolder {
        ImageView slide_image;
        TextView slide_title;
        TextView slide_intro;
        RelativeLayout slide_container;

        public SlideViewHolder(View v) {
            super(v);
            slide_image = (ImageView) v.findViewById(R.id.slide_image);
            slide_title = (TextView) v.findViewById(R.id.slide_title);
            slide_intro = (TextView) v.findViewById(R.id.slide_intro);
            slide_container = (RelativeLayout) v.findViewById(R.id.slide_container);
        }

    }

    /**
     * Creates the target through its no-argument constructor and replaces the content of
     * R.id.frame; the transaction is not added to the back stack.
     */
    public void replaceFrameContent(Class fragmentClass) {
        Fragment fragment = null;
        try {
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {

        }
        FragmentManager tm = getFragmentManager();
        FragmentTransaction transaction = tm.beginTransaction();
        transaction.replace(R.id.frame, fragment);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.commit();


    }
}
