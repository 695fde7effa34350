/*
 * Shows the chat messages stored under upline_chat_new at the user's pin, and lets the user reply
 * to a message picked from the list. onViewCreated sets a tracker preference, binds the views and
 * calls newAvailable. newAvailable adds a value listener on that node; on each change it rebuilds
 * the FirebaseRecyclerAdapter through loadDownlineChat when the node has children, and shows a
 * warning when it has none. Tapping a left-side row copies that message's email, name and phone
 * into the extracted_* fields and shows the input. sendMessage then pushes a reply tagged with
 * that email and stamps sent_connections for that phone. onDestroyView detaches both the value
 * listener and the adapter.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalbezo.models.downlineModel;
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

public class Fragment_DownlineChat extends Fragment {
    LinearLayoutManager llm;
    RecyclerView supportList;
    ProgressBar progress;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    EditText downlineMessage;
    /**
     * Root reference of the default database, created in the constructor and used for every path
     * in this fragment.
     */
    DatabaseReference ref;
    Button btnDownline;

    /**
     * extracted_tag, extracted_name and extracted_phone hold the email, name and phone of the last
     * tapped row. They start empty, are overwritten on each tap and are read by sendMessage.
     */
    String extracted_tag = "";
    String extracted_name = "";
    String extracted_phone = "";
    LinearLayout text_container;
    ImageView close;
    /**
     * Holds the listener returned by addValueEventListener so onDestroyView can remove that exact
     * instance.
     */
    ValueEventListener chatListener;
    /**
     * Replaced on each data change by loadDownlineChat; null until the node first reports
     * children.
     */
    FirebaseRecyclerAdapter<downlineModel, supportViewHolder> adapter;

    public Fragment_DownlineChat(){
        ref = FirebaseDatabase.getInstance().getReference();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dowline_chat, container, false);
        pref = getActivity().getSharedPreferences("facebook_marketing", Context.MODE_PRIVATE);
        editor = pref.edit();
        supportList = (RecyclerView) view.findViewById(R.id.downlineList);

        llm = new LinearLayoutManager(this.getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        supportList.setHasFixedSize(true);
        supportList.setItemViewCacheSize(220);
        supportList.setDrawingCacheEnabled(true);
        supportList.setLayoutManager(llm);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // commit writes synchronously, so the flag is already stored when this method returns. It
        // stays true until addFragment clears it.
        editor.putBoolean("downline_fragment_tracker", true);
        editor.commit();

        //alert
        close = (ImageView) view.findViewById(R.id.close);
        // Declared final so the click listener below can capture it.
        final LinearLayout info_message = (LinearLayout) view.findViewById(R.id.info_message);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                info_message.setVisibility(View.GONE);
            }
        });

        progress = (ProgressBar) view.findViewById(R.id.progress);
        text_container = (LinearLayout) view.findViewById(R.id.text_container);
        downlineMessage = (EditText) view.findViewById(R.id.editDownline);
        btnDownline = (Button) view.findViewById(R.id.btnDownline);

        //check whether any messages are available
        newAvailable();

      // Only empty text is rejected; whitespace-only text passes and is sent.
      btnDownline.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              if(!downlineMessage.getText().toString().isEmpty()){
                  //send messages
                  sendMessage();
              }
          }
      });

        // Opens Fragment_UplineChat through addFragment, which also clears the tracker flag.
        view.findViewById(R.id.gotoUpline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFragment(Fragment_UplineChat.class);
            }
        });

        ((Home)getActivity()).setTitleText("PRIMARY CONNECTIONS");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removal has to use the path the listener was added on, so pin is read again from the
        // same preference.
        ref.child("upline_chat_new").child(pref.getString("pin","")).removeEventListener(chatListener);
        if(adapter != null) adapter.cleanup();
    }

   /**
    * Replaces the content of R.id.frame with a new instance of fragmentClass and adds the change to the back
    * stack, so Back returns here. fragmentClass needs a public no-arg constructor. A failed newInstance is
    * swallowed and leaves fragment null.
    */
   public void addFragment(Class fragmentClass){
       // The flag is cleared before the transaction, so it is already false when the next fragment
       // is created.
       editor.putBoolean("downline_fragment_tracker", false);
       editor.commit();

       Fragment fragment = null;
       try {
           fragment = (Fragment) fragmentClass.newInstance();
       } catch (Exception e) {
       }
       FragmentManager tm = getFragmentManager();
       FragmentTransaction transaction = tm.beginTransaction();
       // Custom animations apply only to operations added after them, so this call must come
       // before replace.
       transaction.setCustomAnimations(R.animator.enter_anim, R.animator.exit_anim);
       transaction.replace(R.id.frame, fragment)
               .addToBackStack(null)
               .commit();
   }

    /**
     * Shows a warning dialog with OK and Cancel. Both only close it: Cancel through cancel, OK
     * through dismissWithAnimation.
     */
    public void Error(String title, String message){
        new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE).setTitleText(title).setContentText(message).setConfirmText("OK").showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.cancel();
            }
        }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        }).show();
    }


    /**
     * Same record as the support screen plus tag, the email of the tapped message, which ties the
     * reply to the message it answers.
     */
    private void sendMessage() {
        HashMap<String, String> hash = new HashMap<>();
        hash.put("name",pref.getString("name",""));
        hash.put("email", pref.getString("email", ""));
        hash.put("phone", pref.getString("phone_no", ""));
        hash.put("thumbnail", pref.getString("thumbnail", ""));
        hash.put("message",downlineMessage.getText().toString());
        hash.put("time", String.valueOf(System.currentTimeMillis()));
        hash.put("tag",extracted_tag);
        // The input is cleared before the write finishes; onFailure restores the text from hash.
        downlineMessage.setText("");
        // The message is pushed first, then sent_connections/<pin>/<extracted_phone> is stamped
        // with the time and then with the sender's name. onComplete fires on failure too, so the
        // later steps are gated on the message write's success.
        ref.child("upline_chat_new").child(pref.getString("pin","")).push().setValue(hash).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                //mark the tagged connection with the send time
             String send_time = String.valueOf(System.currentTimeMillis());
                if(task.isSuccessful()) {
                // The stamp is a fresh time taken when the push completes, so it can be later than
                // the time field of the message by the length of the write.
                ref.child("sent_connections").child(pref.getString("pin","")).child(extracted_phone).child("state").setValue(send_time).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                      // Runs after the state write completes, succeeded or not, and stores the
                      // sender's own name under the tapped phone.
                      ref.child("sent_connections").child(pref.getString("pin","")).child(extracted_phone).child("name").setValue(pref.getString("name","")).addOnCompleteListener(new OnCompleteListener<Void>() {
                          @Override
                          public void onComplete(@NonNull Task<Void> task) {
                              Toast.makeText(getActivity(), "Sent!", Toast.LENGTH_SHORT).show();
                          }
                      });
                    }
                });
                }

                // Runs on success and failure alike, so a failed send also hides the input.
                // Tapping a row shows it again with the restored text.
                text_container.setVisibility(View.GONE);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The message goes back into the input, so it can be sent again.
                downlineMessage.setText(hash.get("message"));
                Toast.makeText(getActivity(), "Sending Message Failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A value listener fires once with the current data and again on every change under the node.
     * Each change, including the user's own sent message, therefore runs this check again.
     */
    public void newAvailable(){
        chatListener = ref.child("upline_chat_new").child(pref.getString("pin","")).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Counts children only to tell empty from not empty. For example, 0 children leads
                // to the dialog and 3 children lead to loadDownlineChat.
                int newsCounter = 0;
                for (DataSnapshot messages : dataSnapshot.getChildren()) {
                    newsCounter++;
                }
                if(newsCounter != 0){
                    //messages available
                    loadDownlineChat();
                }else{
                    //hide progress bar
                    progress.setVisibility(View.GONE);
                    // Fires on every change that leaves the node empty, so the dialog can appear
                    // more than once.
                    Error("Principal Chat", "Oops! You have no chat conversation from your principal connection");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public void loadDownlineChat() {
        //initiate FirebaseRecycleViewAdapter, letting go of the one an earlier change made
        if(adapter != null) adapter.cleanup();
        // Same holder type and row ids as the support screen, inflated from dowline_row_item.
        adapter =
                new FirebaseRecyclerAdapter<downlineModel, supportViewHolder>(
                        downlineModel.class,
                        R.layout.dowline_row_item,
                        supportViewHolder.class,
                        ref.child("upline_chat_new").child(pref.getString("pin","")))
                {
                    @Override
                    protected void populateViewHolder(supportViewHolder viewHolder, final downlineModel model, int position) {
                        // Set on each bind because rows are recycled. model is final so the
                        // listener captures this row's message. Only rows from other senders show
                        // their left container, so only those can be tapped to start a reply.
                        viewHolder.left_container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                extracted_tag = model.getEmail();
                                extracted_name = model.getName();
                                extracted_phone = model.getPhone();
                                text_container.setVisibility(View.VISIBLE);
                            }
                        });
                        // Own messages go right and others left, matched on the stored email; a
                        // message with an equal email hides the tappable left container.
                        if(pref.getString("email","").equals(model.getEmail())){
                            viewHolder.right_container.setVisibility(View.VISIBLE);
                            viewHolder.left_container.setVisibility(View.GONE);
                            viewHolder.right_name.setText(model.getName());
                            viewHolder.right_number.setText(model.getPhone());
                            viewHolder.right_message.setText(model.getMessage());
                            // Parses the stored millisecond string; a non-numeric time throws
                            // NumberFormatException during binding.
                            viewHolder.right_time.setText(UtilityFunctions.getTimeAgo(Long.valueOf(model.getTime()), getActivity()));
                            viewHolder.right_name.setText(model.getName());
                            getAvater(viewHolder.right_avater, model.getThumbnail());
                        }else {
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
                };
        supportList.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                // Each single insertion from Firebase scrolls to its position, so the list settles
                // on the last row added and later messages are scrolled into view.
                supportList.scrollToPosition(positionStart);
            }
        });
    }

    /**
     * Skips empty thumbnails, so that avatar view keeps its previous content.
     */
    public void getAvater(CircleImageView target, String url){
        if(!url.isEmpty()) {
            Glide.with(this)
                    .load(url)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // In this fragment the spinner is hidden here, or in newAvailable when
                            // the node is empty. A list whose avatars never load leaves it
                            // showing.
                            progress.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(target);
        }
    }
    /**
     * Row holder with both layouts; populateViewHolder shows one side and hides the other on every
     * bind.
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
}
