/*
 * Shows the chat thread stored in Firebase Realtime Database under upline_chat_new/<partner_code>
 * and lets the user post to it. onViewCreated sets a tracker flag in shared preferences and calls
 * newAvailable, whose value listener counts the messages. If there are any, it builds a
 * FirebaseRecyclerAdapter over the same node; if there are none, it shows a warning dialog.
 * sendMessage pushes a map built from stored profile values and, on success, writes a timestamp
 * and a name under receive_connections/<partner_code>. pref and editor are set in onCreateView and
 * read by the listener, the sender and the adapter, so onCreateView must run before any of them.
 * onDestroyView detaches the listener and the adapter.
 */
package com.zalbezo.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalbezo.models.uplineModel;
import com.zalbezo.thegateconsult.Home;
import com.zalbezo.thegateconsult.R;
import com.zalbezo.utils.UtilityFunctions;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

public class Fragment_UplineChat extends Fragment {

    /**
     * Preferences file "facebook_marketing": it holds the user's name, email, phone_no and
     * thumbnail, and partner_code, which picks the chat node every path here uses.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Root of the database; every path in this class is built by calling child() on it.
     */
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
    RecyclerView supportList;
    LinearLayoutManager llm;
    ProgressBar progress;
    EditText uplineMessage;
    Button btnUpline;
    /**
     * Handle returned by addValueEventListener, kept so that onDestroyView can detach this exact
     * listener.
     */
    ValueEventListener chatListener;
    /**
     * Stays null until the first change that finds messages; loadDownlineChat replaces it on each
     * later one.
     */
    FirebaseRecyclerAdapter<uplineModel, supportViewHolder> adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upline_chat, container, false);
        pref = getActivity().getSharedPreferences("facebook_marketing", Context.MODE_PRIVATE);
        editor = pref.edit();

        supportList = (RecyclerView) view.findViewById(R.id.uplineList);
        llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // Tells RecyclerView that changes to the items don't change the list's own size, so it can
        // skip a full relayout on inserts.
        supportList.setHasFixedSize(true);
        // Keeps up to 220 off-screen rows bound before they go to the recycled pool, so scrolling
        // back shows them without rebinding.
        supportList.setItemViewCacheSize(220);
        supportList.setDrawingCacheEnabled(true);
        supportList.setLayoutManager(llm);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The flag is true while this screen is shown; addFragment sets it back to false before
        // navigating away. commit() writes synchronously, so the value is stored before the next
        // step runs.
        editor.putBoolean("upline_fragment_tracker", true);
        editor.commit();

        progress = (ProgressBar) view.findViewById(R.id.progress);
        uplineMessage = (EditText) view.findViewById(R.id.editDownline);
        btnUpline  = (Button) view.findViewById(R.id.btnDownline);
        // Must come after progress is looked up, because the listener's callback can hide it.
        newAvailable();

        btnUpline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a zero-length text is skipped; text made only of spaces is not empty, so it
                // is sent.
                if(!uplineMessage.getText().toString().isEmpty()){
                    sendMessage();
                }
            }
        });

        view.findViewById(R.id.gotoDownlines).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFragment(Fragment_DownlineChat.class);
            }
        });


        ((Home) getActivity()).setTitleText("PRINCIPAL CONNECTION");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The path is rebuilt from partner_code in the same way newAvailable built it, so the same
        // node is addressed. cleanup() stops the adapter's own listener on that node.
        ref.child("upline_chat_new").child(pref.getString("partner_code", "")).removeEventListener(chatListener);
        if(adapter != null) adapter.cleanup();
    }

    /**
     * Clears the tracker flag first, then swaps R.id.frame for a new instance of fragmentClass. The
     * transaction goes on the back stack, so Back returns here. fragmentClass must have a public no-argument
     * constructor.
     */
    public void addFragment(Class fragmentClass){
        editor.putBoolean("upline_fragment_tracker", false);
        editor.commit();
        Fragment fragment = null;
        try {
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
        }
        // This is the android.app FragmentManager, matching the android.app.Fragment this class
        // extends.
        FragmentManager tm = getFragmentManager();
        FragmentTransaction transaction = tm.beginTransaction();
        transaction.setCustomAnimations(R.animator.enter_anim, R.animator.exit_anim);
        transaction.replace(R.id.frame, fragment).addToBackStack(null).commit();
    }

    /**
     * Writes one message and then updates the receive_connections entry. The time field is epoch
     * milliseconds as a string; populateViewHolder parses it back with Long.valueOf.
     */
    private void sendMessage() {
        HashMap<String, String> hash = new HashMap<String, String>();
        hash.put("name", pref.getString("name", ""));
        hash.put("email", pref.getString("email", ""));
        hash.put("phone", pref.getString("phone_no", ""));
        hash.put("thumbnail", pref.getString("thumbnail", ""));
        hash.put("message", uplineMessage.getText().toString());
        hash.put("time", String.valueOf(System.currentTimeMillis()));
        // The tag is the sender's email, the same as the email field; populateViewHolder draws
        // only rows whose tag equals the viewer's email.
        hash.put("tag", pref.getString("email", ""));

        // The field is cleared at once, before the write completes, so the text leaves the field
        // as soon as it is sent.
        uplineMessage.setText("");

        // push() gives each message a unique key in time order. The next writes run one after
        // another, each starting when the previous one completes; they run only if the message
        // write succeeded.
        ref.child("upline_chat_new").child(pref.getString("partner_code", "")).push()
                .setValue(hash)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(!task.isSuccessful()) return;
                        // A fresh millisecond value, so the state child changes on every
                        // successful send. For example, two sends give two different strings
                        // unless they fall in the same millisecond.
                        String randomTime = String.valueOf(System.currentTimeMillis());

                        ref.child("receive_connections").child(pref.getString("partner_code", ""))
                                .child("state")
                                .setValue(randomTime)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        // This runs once the state write completes, whether or not
                                        // that write succeeded, because this callback does not
                                        // check the task.
                                        ref.child("receive_connections").child(pref.getString("partner_code", "")).child("name")
                                                .setValue(pref.getString("name", ""))
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {

                                                        // The toast shows when the name write completes,
                                                        // with no check of whether it succeeded.
                                                        Toast.makeText(getActivity(), "Sent!", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                    }
                                });
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The message goes back into the field, so it can be sent again.
                uplineMessage.setText(hash.get("message"));
                Toast.makeText(getActivity(), "Sending Message Failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The listener runs once with the current data and again on every change under the node.
     * Example: a node with 3 pushed messages counts 3 and loads the list. A missing or empty node
     * counts 0, hides progress and shows the dialog again on each such change.
     */
    public void newAvailable(){
        chatListener = ref.child("upline_chat_new").child(pref.getString("partner_code", ""))
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        int newsCounter = 0;
                        // The loop counts only the node's direct children, which are the pushed
                        // messages; their contents are not read.
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            newsCounter += 1;
                        }

                        if(newsCounter != 0){
                            loadDownlineChat();
                        }else{
                            // progress is hidden only here and in getAvater's onResourceReady.
                            progress.setVisibility(View.GONE);
                            Error("Principal Chat", "Oops! You have no chat conversation from your principal connection");
                        }
                    }
                    // On a cancelled read nothing changes, so progress keeps its current
                    // visibility and no message is shown.
                    @Override public void onCancelled(DatabaseError databaseError) {}
                });
    }

    /**
     * A warning dialog with OK and Cancel buttons. Cancel calls cancel() and OK calls
     * dismissWithAnimation(); both only close the dialog.
     */
    public void Error(String title, String message){
        SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
        pDialog.setTitleText(title)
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

    public void loadDownlineChat(){
        // The adapter watches the same path that newAvailable counts. The one an earlier change
        // made is let go first.
        if(adapter != null) adapter.cleanup();
        // FirebaseUI builds each row from upline_row_item and creates supportViewHolder by
        // reflection through its public (View) constructor. It maps each child of the node to
        // uplineModel.
        adapter = new FirebaseRecyclerAdapter<uplineModel, supportViewHolder>(
                uplineModel.class,
                R.layout.upline_row_item,
                supportViewHolder.class,
                ref.child("upline_chat_new").child(pref.getString("partner_code", ""))) {

            @Override
            protected void populateViewHolder(supportViewHolder viewHolder, uplineModel model, int position) {
                // Only rows whose tag equals this user's email get content set. Other rows show
                // neither half.
                if(pref.getString("email", "").equals(model.getTag()) ){
                    // Rows the viewer sent go on the right and all other rows go on the left. Each
                    // branch hides the other half, because recycled views may still show it from
                    // an earlier row.
                    if(pref.getString("email", "").equals(model.getEmail())){
                        viewHolder.right_container.setVisibility(View.VISIBLE);
                        viewHolder.left_container.setVisibility(View.GONE);
                        viewHolder.right_name.setText(model.getName());
                        viewHolder.right_number.setText(model.getPhone());
                        viewHolder.right_message.setText(model.getMessage());
                        // Long.valueOf parses the stored millisecond string; a value that is not
                        // numeric throws NumberFormatException.
                        viewHolder.right_time.setText(UtilityFunctions.getTimeAgo(Long.valueOf(model.getTime()), getActivity()));
                        viewHolder.right_name.setText(model.getName());
                        getAvater(viewHolder.right_avater, model.getThumbnail());
                    }else{
                        viewHolder.left_container.setVisibility(View.VISIBLE);
                        viewHolder.right_container.setVisibility(View.GONE);
                        viewHolder.left_name.setText(model.getName());
                        viewHolder.left_number.setText(model.getPhone());
                        viewHolder.left_message.setText(model.getMessage());
                        viewHolder.left_time.setText(UtilityFunctions.getTimeAgo(Long.valueOf(model.getTime()), getActivity()));
                        viewHolder.left_name.setText(model.getName());
                        getAvater(viewHolder.left_avater, model.getThumbnail());
                    }
                }else{
                    viewHolder.left_container.setVisibility(View.GONE);
                    viewHolder.right_container.setVisibility(View.GONE);
                }
            }
        };

        supportList.setAdapter(adapter);
        // Scrolls to the first inserted row, so a message added at the end of the list comes into
        // view.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                supportList.scrollToPosition(positionStart);
            }
        });
    }

    /**
     * An empty url skips the load, and the view keeps the image it already has. Glide.with(this)
     * ties the request to this fragment's lifecycle.
     */
    public void getAvater(final CircleImageView blogImg, String url){
        if(!url.isEmpty()){
            Glide.with(this).load(url)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false lets Glide handle the failure in its normal way.
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // The first image that finishes loading also hides the list's progress
                            // bar. Returning false lets Glide put the image into blogImg.
                            progress.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(blogImg);
        }
    }


    /**
     * Holds both halves of one row; populateViewHolder makes at most one half visible.
     */
    public static class supportViewHolder extends RecyclerView.ViewHolder {
        CircleImageView left_avater, right_avater;
        TextView left_name, left_number, left_message, left_time, right_name, right_number, right_message, right_time;
        RelativeLayout left_container, right_container;


        public supportViewHolder(View v) {
            super(v);
            left_avater = (CircleImageView) v.findViewById(R.id.left_avater);
            left_name = (TextView) v.findViewById(R.id.left_name);
            left_number = (TextView) v.findViewById(R.id.left_number);
            left_message = (TextView) v.findViewById(R.id.left_message);
            left_time = (TextView) v.findViewById(R.id.left_time);
            left_container = (RelativeLayout) v.findViewById(R.id.left_container);

            right_avater = (CircleImageView) v.findViewById(R.id.right_avater);
            right_name = (TextView) v.findViewById(R.id.right_name);
            right_number = (TextView) v.findViewById(R.id.right_number);
            right_message = (TextView) v.findViewById(R.id.right_message);
            right_time = (TextView) v.findViewById(R.id.right_time);
            right_container = (RelativeLayout) v.findViewById(R.id.right_container);
        }
    }
}
