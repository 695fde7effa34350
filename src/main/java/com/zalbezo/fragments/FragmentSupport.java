/*
 * Shows the user's support conversation, stored in the Firebase Realtime Database under Support at
 * a key built from user_token, and lets the user add messages to it. onCreateView inflates the
 * layout, opens the preferences and sets up the RecyclerView. onViewCreated then binds the input,
 * button and progress bar, starts the live adapter through loadSupportInfo and requests a banner
 * ad. sendMessage pushes to the same node the adapter listens on, so a sent message reaches the
 * list through the adapter and not through a direct insert. onDestroyView releases the adapter's
 * database listener, and pref must be set before onViewCreated because both the send path and the
 * adapter read it.
 */
package com.zalbezo.fragments;

import android.app.Fragment;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalbezo.models.supportModel;
import com.zalbezo.thegateconsult.R;
import com.zalbezo.utils.UtilityFunctions;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

public class FragmentSupport extends Fragment {
    /**
     * Root reference of the default database, set in the constructor. The adapter query and every
     * write build their paths from it.
     */
    DatabaseReference ref;
    RecyclerView supportList;
    EditText supportMessage;
    Button supportSend;
    ProgressBar supportProgress;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    LinearLayoutManager llm;
    /**
     * Stays null until loadSupportInfo assigns it, which is why onDestroyView checks it before
     * cleanup.
     */
    FirebaseRecyclerAdapter<supportModel, supportViewHolder> adapter;

    /**
     * Runs on every instantiation, including when the framework recreates the fragment, so ref is
     * ready before any lifecycle callback.
     */
    public FragmentSupport(){
        ref = FirebaseDatabase.getInstance().getReference();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_support, container, false);
        // The keys read here are name, email, phone_no, thumbnail and user_token, and each falls
        // back to an empty string.
        pref = getActivity().getSharedPreferences("facebook_marketing", Context.MODE_PRIVATE);
        editor = pref.edit();
        supportList = (RecyclerView) v.findViewById(R.id.supportList);

        llm = new LinearLayoutManager(this.getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // A fixed size tells RecyclerView that adapter changes never resize the list itself, so
        // inserts skip a full relayout of the parent.
        supportList.setHasFixedSize(true);
        // Keeps up to 220 off-screen rows bound before they are recycled, so scrolling back over
        // recent messages does not bind them or load their avatars again.
        supportList.setItemViewCacheSize(220);
        supportList.setDrawingCacheEnabled(true);
        supportList.setLayoutManager(llm);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        supportMessage = (EditText) view.findViewById(R.id.supportMessage);
        supportSend = (Button) view.findViewById(R.id.supportSend);
        supportProgress = (ProgressBar) view.findViewById(R.id.supportProgress);

        supportSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        // Only exceptions thrown while the adapter is built and attached are caught here. Rows are
        // bound later during layout, outside this try, so a parse error in populateViewHolder is
        // not caught.
        try {
            loadSupportInfo();
        } catch (Exception e1) {
            Toast.makeText(getActivity(), "An loading Error occurred..", Toast.LENGTH_SHORT).show();
        }

        AdView mAdView = (AdView) view.findViewById(R.id.adView04);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cleanup removes the adapter's listener on the Support node, so no further database
        // events reach the destroyed views.
        if(adapter != null) adapter.cleanup();
    }

    /**
     * Builds a record whose keys name, email, phone, thumbnail, message and time match the getters
     * the adapter reads back through supportModel. Nothing checks the text first, so an empty
     * input is pushed as an empty message.
     */
    private void sendMessage() {
        HashMap<String, String> hash = new HashMap<>();
        hash.put("name",pref.getString("name",""));
        hash.put("email", pref.getString("email", ""));
        hash.put("phone", pref.getString("phone_no", ""));
        hash.put("thumbnail", pref.getString("thumbnail", ""));
        hash.put("message",supportMessage.getText().toString());
        // Epoch milliseconds stored as a decimal string; populateViewHolder parses it back with
        // Long.valueOf.
        hash.put("time", String.valueOf(System.currentTimeMillis()));
        // The input is cleared before the write finishes, so the failure handler restores the text
        // from hash.
        supportMessage.setText("");
        // The three writes run one after another, each started from the previous onComplete.
        // onComplete fires on failure as well as success, so the notification flag and timestamp
        // are written only when the message write succeeded. Only this first write has a failure
        // toast.
        ref.child("Support").child("support@youcode_"+pref.getString("user_token","")).push().setValue(hash).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if(!task.isSuccessful()) return;
                // Sets state under support_notification, at the same user key as the message, to
                // the string "true".
                ref.child("support_notification").child("support@youcode_"+pref.getString("user_token","")).child("state").setValue("true").addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        //indicate that a support message has been sent
                        ref.child("support_send_not").child("state").setValue(String.valueOf(System.currentTimeMillis())).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                Toast.makeText(getActivity(), "sent!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The message goes back into the input, so it can be sent again.
                supportMessage.setText(hash.get("message"));
                Toast.makeText(getActivity(), "Sending Message Failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each row holds both a left and a right layout; populateViewHolder shows one and hides the
     * other, so a recycled row never shows both.
     */
    public static class supportViewHolder extends RecyclerView.ViewHolder{
        CircleImageView left_avater, right_avater;
        TextView left_name, left_number, left_message, left_time, right_name, right_number, right_message, right_time;
        RelativeLayout left_container, right_container;
        public supportViewHolder(View v){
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

    /**
     * The adapter keeps one row per child of the user's Support node, ordered by key. push keys
     * sort by creation time, so rows appear oldest first.
     */
    public void loadSupportInfo() {
        //initiate FirebaseRecycleViewAdapter
        adapter =
                new FirebaseRecyclerAdapter<supportModel, supportViewHolder>(
                        supportModel.class,
                        R.layout.admin_chat_row_item,
                        supportViewHolder.class,
                        ref.child("Support").child("support@youcode_" + pref.getString("user_token", ""))

                ) {
                    @Override
                    protected void populateViewHolder(supportViewHolder viewHolder, supportModel model, int position) {
                        // Side is chosen by email. A message whose email equals the stored one
                        // goes right, any other goes left. For example, a stored "a@x" and a
                        // message email "a@x" go right. When no email is stored, only messages
                        // with an empty email go right.
                        if(pref.getString("email","").equals(model.getEmail())){
                            viewHolder.right_container.setVisibility(View.VISIBLE);
                            viewHolder.left_container.setVisibility(View.GONE);
                            viewHolder.right_name.setText(model.getName());
                            viewHolder.right_number.setText(model.getPhone());
                            viewHolder.right_message.setText(model.getMessage());
                            // Parses the stored string, for example "1000", as milliseconds for
                            // getTimeAgo. A time that is not a plain integer throws
                            // NumberFormatException during binding.
                            viewHolder.right_time.setText(UtilityFunctions.getTimeAgo(Long.valueOf(model.getTime()), getActivity()));
                            viewHolder.right_name.setText(model.getName());
                            getAvater(viewHolder.right_avater, model.getThumbnail());
                        }
                        else {
                            viewHolder.left_container.setVisibility(View.VISIBLE);
                            viewHolder.right_container.setVisibility(View.GONE);
                            viewHolder.left_name.setText(model.getName());
                            viewHolder.left_number.setText(model.getPhone());
                            viewHolder.left_message.setText(model.getMessage());
                            viewHolder.left_time.setText(UtilityFunctions.getTimeAgo(Long.valueOf(model.getTime()), getActivity()));
                            viewHolder.left_name.setText(model.getName());
                            getAvater(viewHolder.left_avater, model.getThumbnail());
                        }
                    }

                    @Override
                    protected void onDataChanged() {
                        // The thread has loaded, so an empty one or one without avatars leaves no
                        // spinner behind.
                        supportProgress.setVisibility(View.GONE);
                    }
                };
        // The adapter must be attached before observers are registered for its insertions to reach
        // the list.
        supportList.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                // Firebase delivers children as single insertions, and each one scrolls to its own
                // position. After the initial load the list rests on the last row added, and a
                // message that arrives later is scrolled into view.
                supportList.scrollToPosition(positionStart);
            }
        });
    }

    /**
     * An empty thumbnail skips the request, so that row's avatar view keeps whatever it last
     * showed.
     */
    public void getAvater(CircleImageView target, String url){
      if(!url.isEmpty()) {
          // Glide.with(this) ties the request to the fragment's lifecycle, so Glide pauses and
          // clears it with the fragment.
          Glide.with(this)
                  .load(url)
                  .listener(new RequestListener<String, GlideDrawable>() {
                      @Override
                      public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                          // Returning false leaves Glide's own error handling in place; the
                          // progress bar is left to onDataChanged.
                          return false;
                      }

                      @Override
                      public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                          // The progress bar is hidden here once some avatar has loaded, and in
                          // onDataChanged once the thread has loaded.
                          // Returning false lets Glide put the image into the target itself.
                          supportProgress.setVisibility(View.GONE);
                          return false;
                      }
                  })
                  .into(target);
      }
    }
}
