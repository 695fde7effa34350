/*
 * Shows the content blocks of one program lesson, read live from "program_details" under the
 * tutorial key in Firebase through a FirebaseRecyclerAdapter; each row has text and an optional
 * Glide image. onCreateView reads the arguments. When save is true, it stores next_position
 * (position plus one) and next_time (a date one day ahead) in shared preferences, then loads the
 * list. The button passes tutorial_key and conclusion to Fragment_Program_Test, replacing this
 * fragment in program_container without a back stack entry.
 */
package com.zalbezo.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalbezo.models.lessonModel;
import com.zalbezo.thegateconsult.R;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Fragment_Program_Lesson extends Fragment {

    RecyclerView recyclerView ;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Long position;
    Button btnGotoTest;
    /**
     * The root reference, taken when the fragment object is constructed.
     */
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();

    String key = "";
    boolean save = false;
    String conclusion = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.program_lesson, container, false);
        pref = getActivity().getSharedPreferences("facebook_marketing", Context.MODE_PRIVATE);
        editor = pref.edit();

        //Resources
        recyclerView = (RecyclerView) view.findViewById(R.id.lessonList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);


        //try animation
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        // Rows added or removed as the database changes animate over one second each.
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);

        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setLayoutManager(llm);

        //key
        key =  getArguments().getString("tutorial_key");
        save =  getArguments().getBoolean("save");
        position = getArguments().getLong("position");
        conclusion = getArguments().getString("conclusion");


        //change pref data on updates
        if(save){
            // Stored as a string; position 3 gives "4", and an absent position reads as 0 and
            // gives "1".
            editor.putString("next_position",String.valueOf(position + 1));
            editor.putString("next_time",saveNexTime());
            // commit writes synchronously, so both values are stored before the list starts
            // loading.
            editor.commit();
        }

        //get program details
        loadProgram();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnGotoTest = (Button) view.findViewById(R.id.btnGotoTest);
        btnGotoTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //send to test
                Bundle bundle = new Bundle();
                bundle.putString("tutorial_key",key);
                bundle.putString("conclusion",conclusion);

                // Only the key and conclusion go on to the test; position and save are not passed.
                addFragment(Fragment_Program_Test.class,bundle);
            }
        });

    }

    //fix time for next program
    private String saveNexTime(){

        Date now=new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        // Calendar.add carries into larger fields, so adding a day on the last of a month moves to
        // the first of the next month, and into the next year if needed.
        cal.add(Calendar.DAY_OF_MONTH, 1);

        //Date.toString(): "EEE MMM dd HH:mm:ss zzz yyyy", the year is always the last four characters
        String next_date_string = String.valueOf(cal.getTime());
        char[] list_date = next_date_string.toCharArray();
        // With a three-letter zone name the string is 28 characters long, so yearStart is 24;
        // measuring from the end also holds if the zone name has another length.
        int yearStart = list_date.length - 4;
        // Date.toString puts the two-digit, zero-padded day at 8-9. Its month is always English,
        // so the month is written in the default locale, as the program list reads it.
        String month = new SimpleDateFormat("MMM").format(cal.getTime());
        String day1 = String.valueOf(list_date[8]);
        String day2 = String.valueOf(list_date[9]);
        String year1 = String.valueOf(list_date[yearStart]);
        String year2 = String.valueOf(list_date[yearStart + 1]);
        String year3 = String.valueOf(list_date[yearStart + 2]);
        String year4 = String.valueOf(list_date[yearStart + 3]);
        // Produces "month day year" separated by single spaces, with a two-digit day; day 1
        // becomes "01".
        String next_lesson = month+" "+day1+day2+" "+year1+year2+year3+year4;


        return next_lesson;

    }

    //add fragments initial on user position
    public void addFragment(Class fragmentClass, Bundle bundle){
        Fragment fragment = null;

        try {
            // Needs a public no-argument constructor; on failure the exception is swallowed,
            // fragment stays null and the bundle is never attached.
            fragment = (Fragment) fragmentClass.newInstance();
            fragment.setArguments(bundle);
        } catch (Exception e) {
        }
        FragmentManager tm = getFragmentManager();
        FragmentTransaction transaction = tm.beginTransaction();


        // Not added to the back stack, so Back does not return to this lesson.
        transaction.replace(R.id.program_container,fragment);
        transaction.commit();
    }
    //load program details
    public void loadProgram(){

        // Listens on "program_details" under key and maps each child to a lessonModel, in the
        // database's child order.
        FirebaseRecyclerAdapter<lessonModel, lessonViewHolder> adapter = new FirebaseRecyclerAdapter<lessonModel, lessonViewHolder>(
                lessonModel.class,
                R.layout.lesson_row_item,
                lessonViewHolder.class,
                ref.child("program_details").child(key)) {

            @Override
            protected void populateViewHolder(lessonViewHolder viewHolder,
                                              lessonModel model,
                                              int position) {

                viewHolder.lesson_content.setText(model.getContent());
                // The image file name from the model is appended to the uploads URL inside
                // loadPicture.
                loadPicture(viewHolder.lesson_image,model.getImage());


            }
        };
        recyclerView.setAdapter(adapter);

    }

    //load lesson image

    public void loadPicture(final ImageView blogImg, String url){
        String image_url = "https://content.example/api/news/uploads/" +  url;
        // An empty name skips loading and leaves the ImageView as it was.
        if (!url.isEmpty()) {

           // Both callbacks return false, so Glide shows the image or handles the failure itself.
           Glide.with(this).load(image_url)        .listener(new RequestListener<String, GlideDrawable>() {
               @Override
               public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                   return false;
               }

               @Override
               public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                   return false;
               }
           }).into(blogImg);

        }
    }


    //extract lesson components

    public static class lessonViewHolder extends RecyclerView.ViewHolder {

        LinearLayout lesson_container;

        ImageView lesson_image;

        TextView lesson_content;



        /**
         * FirebaseRecyclerAdapter creates holders reflectively through this single View
         * constructor, so the class must stay public and static.
         */
        public lessonViewHolder(View v) {
            super(v);

            lesson_container = (LinearLayout) v.findViewById(R.id.lesson_container);
            lesson_image = (ImageView) v.findViewById(R.id.lesson_image);
            lesson_content = (TextView) v.findViewById(R.id.lesson_content);


        }
    }

}
