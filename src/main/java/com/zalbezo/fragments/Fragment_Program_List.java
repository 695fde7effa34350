/*
 * Shows a vertical list of programs read live from the "programs" node of the Firebase database,
 * and decides which row may be opened from progress values kept in shared preferences.
 * onCreateView sets up the RecyclerView and records the fragment type. onViewCreated runs a
 * one-time reset of the progress keys and then calls loadProgram. loadProgram binds each model to
 * a programViewHolder and loads its thumbnail through loadPicture. A tap compares the row's
 * position with next_position, and today's date from getCurretTimeExact with next_time; allowed
 * rows add the intro fragment with the row's data, and refused rows get a warning through Error.
 * pref and editor are set in onCreateView, so they exist before onViewCreated and any click reads
 * them.
 */
package com.zalbezo.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalbezo.models.programModel;
import com.zalbezo.thegateconsult.R;
import com.zalbezo.utils.UtilityFunctions;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Fragment_Program_List extends Fragment {

    /**
     * Holds the program rows; it is set in onCreateView and receives its adapter in loadProgram.
     */
    RecyclerView connectionList;
    /**
     * Root reference of the default Firebase database; loadProgram reads its "programs" child.
     */
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
    /**
     * Holds the progress keys next_position and next_time and the codified flag, all written
     * through editor.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Spinner that loadPicture hides as soon as any thumbnail finishes loading.
     */
    ProgressBar progress;

  @Override
   public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.program_list, container, false);

        pref = getActivity().getSharedPreferences(
                "facebook_marketing", Context.MODE_PRIVATE);
        editor = pref.edit();

        connectionList = (RecyclerView)view.findViewById(R.id.program_listing);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // A fixed size lets the list skip re-measuring itself when rows change, and a view cache
        // of 20 keeps recently scrolled-off rows bound for quick return.
        connectionList.setHasFixedSize(true);
        connectionList.setItemViewCacheSize(20);
        connectionList.setDrawingCacheEnabled(true);
        connectionList.setLayoutManager(llm);

        // Records that the list is the screen being shown; commit writes synchronously before
        // returning.
        editor.putString("fragment_type", "list");
        editor.commit();

     return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // A one-time step guarded by the codified flag: it runs on the first view creation while
        // the flag is false, and then sets the flag so later visits skip it.
        if(!pref.getBoolean("codified", false))
        {
            //get the current version code of the App
            int vCode = UtilityFunctions.getVersionCode(getActivity());
            // The reset happens only when the version code equals 10. Empty next_time and
            // next_position send the click handler to its first branch, where only row 0 opens.
            if(vCode == 10)
            {
                editor.putString("next_time", "");
                editor.putString("next_position", "");
                editor.commit();

            }
            editor.putBoolean("codified", true);
            editor.commit();
        }

        progress = (ProgressBar)view.findViewById(R.id.progress);
        // Any exception while building the adapter is swallowed, which leaves the list empty and
        // the spinner visible.
        try {loadProgram();}catch (Exception e){}
    }

    /**
     * Creates fragmentClass through its no-argument constructor and gives it bundle. add places it
     * over this list in program_container without removing the list, and addToBackStack lets Back
     * take it off again.
     */
    public void addFragment(Class fragmentClass, Bundle bundle) {
        Fragment fragment = null;

        try {
            fragment = (Fragment) fragmentClass.newInstance();
            fragment.setArguments(bundle);
        } catch (Exception e) {
        }

        FragmentManager tm = getFragmentManager();
        tm.beginTransaction().add(R.id.program_container, fragment).addToBackStack(null).commit();
    }

    /**
     * Holds the views of one programs_row_item row. FirebaseRecyclerAdapter creates it by
     * reflection, so it stays public static with a (View) constructor.
     */
    public static class programViewHolder extends RecyclerView.ViewHolder {

        ImageView program_image;
        TextView program_title, program_intro, program_date;
        RelativeLayout program_container;

        public programViewHolder(View v) {
            super(v);

            program_container = (RelativeLayout) v.findViewById(R.id.program_container);
            program_image = (ImageView) v.findViewById(R.id.program_image);
            program_title = (TextView) v.findViewById(R.id.program_title);
            program_intro = (TextView) v.findViewById(R.id.program_intro);
            program_date = (TextView) v.findViewById(R.id.program_date);
        }


    }

    public void loadProgram() {

        // The adapter listens to the programs node and keeps the rows in step with the database.
        // Each child is mapped onto programModel and passed to populateViewHolder together with
        // its index.
        FirebaseRecyclerAdapter<programModel, programViewHolder> adapter = new FirebaseRecyclerAdapter<programModel, programViewHolder>(
                programModel.class,
                R.layout.programs_row_item,
                programViewHolder.class,
                ref.child("programs")) {

            @Override
            protected void populateViewHolder(programViewHolder viewHolder, final programModel model, int position) {

                // Copied into a final local so the click listener can capture the index the row
                // had when it was bound.
                final int pos = position;
                viewHolder.program_title.setText(model.getTitle());
                viewHolder.program_intro.setText(model.getShort_description());
                viewHolder.program_date.setText(model.getTimestamp());

                loadPicture(viewHolder.program_image, model.getImg_small());
                // A new Bundle is built on each bind to carry this row's fields to
                // Fragment_Progam_Intro; position and save are added only after the click decides.
                final Bundle bundle = new Bundle();
                bundle.putString("title",model.getTitle());
                bundle.putString("content", model.getContent());
                bundle.putString("large_banner", model.getLarge_banner());
                // x_key goes in as a string under tutorial_key, which Fragment_Program_Test reads
                // to find this program's quiz.
                bundle.putString("tutorial_key", String.valueOf(model.getX_key()));
                bundle.putString("conclusion", model.getConclusion());

                viewHolder.program_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The checks run in order. An empty next_position opens only row 0, with
                        // save true. A row equal to next_position opens once its date has come. A
                        // row below it reopens with save false, and any row above it is refused.
                        // Example: with next_position "2", rows 0 and 1 open freely, row 2 waits
                        // for next_time, and row 3 is refused.
                        if(pref.getString("next_position","").equals("")){
                            if(pos == 0) {
                                bundle.putLong("position", pos);
                                bundle.putBoolean("save", true);
                                addFragment(Fragment_Progam_Intro.class, bundle);
                            }
                            else {Error("START LESSON",  "Oops! You must start from the first Lesson");}
                        } else if (String.valueOf(pos).equals(pref.getString("next_position",""))){

                            // The row matching next_position opens when today's date string equals
                            // next_time, and then returns so the getDiffInDates check below does
                            // not open it a second time.
                            if(getCurretTimeExact().equals(pref.getString("next_time",""))){
                                bundle.putLong("position", pos);
                                bundle.putBoolean("save", true);
                                addFragment(Fragment_Progam_Intro.class, bundle);
                                return;
                            }



                            // This is reached only when today's string differs from next_time;
                            // getDiffInDates compares the two date strings, and a result of zero
                            // or less opens the row.
                            Long hoursDeferrence = UtilityFunctions.getDiffInDates(getCurretTimeExact(), pref.getString("next_time",""));
                            if(hoursDeferrence<=0){
                                bundle.putLong("position", pos);
                                bundle.putBoolean("save", true);
                                addFragment(Fragment_Progam_Intro.class, bundle);
                            }
                            else {Error("NEXT PROGRAM",  "Oops! Your next program starts in 24 hours' time");}
                        } else if (pos<Integer.valueOf(pref.getString("next_position",""))) {
                            bundle.putLong("position", pos);
                            bundle.putBoolean("save", false);
                            addFragment(Fragment_Progam_Intro.class, bundle);
                        } else { Error("NEXT PROGRAM",  "This Program comes up after the previous program ");}


                    }
                });
            }
        };

        connectionList.setAdapter(adapter);
    }

    /**
     * Glide loads url, appended to a fixed upload path, into blogImg and ties the request to this
     * fragment's lifecycle. An empty url skips loading and leaves the image as it was.
     */
    public void loadPicture(ImageView blogImg, String url) {
        final String image_url = "https://portal.example/api/news/uploads/" + url;

        if(!url.isEmpty()) {
            Glide.with(this)
                    .load(image_url)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false from both callbacks keeps Glide's default handling,
                            // so a failed load leaves the spinner showing.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // The shared spinner is hidden by whichever row's image is ready
                            // first; later calls just set GONE again.
                            progress.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(blogImg);
        }

    }



    /**
     * Returns today's date as month abbreviation, two-digit day and four-digit year, in the
     * default locale and time zone. The click handler compares it with next_time for exact
     * equality, so next_time must be stored in this same form.
     */
    public String getCurretTimeExact(){
        //Getting the current date as "MMM dd yyyy"
        Calendar c = Calendar.getInstance();
        SimpleDateFormat y = new SimpleDateFormat("yyyy");
        String datetime1 = y.format(c.getTime());

        SimpleDateFormat m = new SimpleDateFormat("MMM");
        String datetime2 = m.format(c.getTime());

        SimpleDateFormat d = new SimpleDateFormat("dd");
        String datetime3 = d.format(c.getTime());

        // The three parts are joined with single spaces, which gives the same text as one "MMM dd
        // yyyy" pattern.
        String completeDate = datetime2 + " " + datetime3 +" " + datetime1;

        return completeDate;
    }

    /**
     * Shows a warning dialog with the given title and message; both buttons only close it and
     * change no state.
     */
    public void Error(String title, String message){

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
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                })
                .show();
    }

}
