/*
 * Shows a live chat list for the stored partner code, read from the "upline_chat_new" node of a
 * Firebase Realtime Database. onCreateView sets up a vertical RecyclerView and opens the
 * preferences, then onViewCreated wires the principal-chat button and calls newAvailable, which
 * attaches a value listener on that node. When the node has at least one child, the listener hides
 * the placeholder layout and loadDownlineChat builds a FirebaseRecyclerAdapter over the same node,
 * binding rows into supportViewHolder. onDestroyView detaches that listener and cleans up the
 * adapter, so newAvailable must have run first to set chatListener.
 */
package com.zalbezo.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalbezo.models.downlineConnectionModel;
import com.zalbezo.thegateconsult.Home;
import com.zalbezo.thegateconsult.R;
import com.zalbezo.utils.UtilityFunctions;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class Fragment_dashboard_upline_connection extends Fragment {
    /**
     * Root reference of the database; every path in this class is built from it with child calls
     * on "upline_chat_new" and the partner code.
     */
    DatabaseReference ref;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    RecyclerView connection_list;
    RelativeLayout default_container;
    Button btnPrincipalChat;
    ValueEventListener chatListener;
    FirebaseRecyclerAdapter<downlineConnectionModel,supportViewHolder> firebaseRecyclerAdapter;


    /**
     * The root reference is taken at construction, so it is ready before any lifecycle callback
     * uses it.
     */
    public Fragment_dashboard_upline_connection(){
     ref = FirebaseDatabase.getInstance().getReference();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_dashboard_upline_connection,container,false);
        // Later reads of "partner_code" and "email" come from this file.
        pref = getActivity().getSharedPreferences("facebook_marketing", Context.MODE_PRIVATE);
        editor=pref.edit();
        connection_list = (RecyclerView) layout.findViewById(R.id.connection_list);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        connection_list .setHasFixedSize(true);
        connection_list .setItemViewCacheSize(220);
        connection_list .setDrawingCacheEnabled(true);
        connection_list .setLayoutManager(llm);
        return layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        default_container = (RelativeLayout) view.findViewById(R.id.default_container);
        btnPrincipalChat = (Button) view.findViewById(R.id.btnPrincipalChat);
        btnPrincipalChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), Home.class);
                // The launched Home activity gets primary_chat_view set to false and
                // principal_chat_view set to true.
                i.putExtra("primary_chat_view",false).putExtra("principal_chat_view",true);
                startActivity(i);
                // Replaces the default activity transition with a fade in and fade out.
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        
        newAvailable();
        
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The path is rebuilt from the same preference key newAvailable used, because the listener
        // can only be removed from the reference it was added to.
        ref.child("upline_chat_new").child(pref.getString("partner_code","")).removeEventListener(chatListener);
        if(firebaseRecyclerAdapter != null) firebaseRecyclerAdapter.cleanup();
    }

    public void newAvailable(){
        // This listener stays attached until the view is destroyed and runs again on every change
        // under this partner's node, not just once.
        chatListener = ref.child("upline_chat_new").child(pref.getString("partner_code","")).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The loop only counts children, for example three chat entries give newsCounter 3
                // and load the list, while zero leaves the placeholder as it is.
                int newsCounter = 0;
                for (DataSnapshot snapshot: dataSnapshot.getChildren())  {
                    newsCounter++;
                }

                if(newsCounter != 0){
                    loadDownlineChat();
                    // Nothing in this class makes the placeholder visible again once it is hidden
                    // here.
                    default_container.setVisibility(View.GONE);
                }

            }

            // A cancelled read is ignored, so the list and placeholder stay as they were.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public void loadDownlineChat(){
        // The adapter an earlier change made is let go first.
        if(firebaseRecyclerAdapter != null) firebaseRecyclerAdapter.cleanup();
        // The adapter listens on the same node as chatListener and maps each child to one
        // downlineConnectionModel row.
        firebaseRecyclerAdapter =
                new FirebaseRecyclerAdapter<downlineConnectionModel, supportViewHolder>
                        (downlineConnectionModel.class,
                                R.layout.connection_downline_row_item,
                                supportViewHolder.class,
                                ref.child("upline_chat_new").child(pref.getString("partner_code",""))) {

                    // Rows are filled only when the tag matches the stored email. Other rows show
                    // neither bubble.
                    protected void populateViewHolder(supportViewHolder viewHolder, downlineConnectionModel model, int position) {

                        // Messages sent by the current user go on the right, others on the left
                        if(pref.getString("email","").equals(model.getTag())){
                            // Within a row whose tag matches, the email field alone picks the
                            // side.
                            if(pref.getString("email","").equals(model.getEmail())) {
                                viewHolder.right_container.setVisibility(View.VISIBLE);
                                viewHolder.left_container.setVisibility(View.GONE);
                                viewHolder.right_name.setText(model.getName());
                                viewHolder.right_number.setText(model.getPhone());
                                viewHolder.right_message.setText(model.getMessage());
                                // getTime must hold a whole number as a string, since Long.valueOf
                                // parses it and throws NumberFormatException on anything else.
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

        // Each rebuild sets a new adapter and registers a fresh observer on it, so observers never
        // pile up on one adapter.
        connection_list.setAdapter(firebaseRecyclerAdapter);
        firebaseRecyclerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeInserted(int positionStart, int itemCount) {
                // positionStart is the first new row, for example a message added after four rows
                // arrives at position 4, so the list scrolls to it.
                super.onItemRangeInserted(positionStart,itemCount);
                // scroll to the newly inserted items
                connection_list.scrollToPosition(positionStart);

            }
        });
    }

    /**
     * Loads the image at url into blogImg through Glide, tied to this fragment's lifecycle. An
     * empty url loads nothing and leaves the view's current image, and url must not be null since
     * isEmpty is called on it.
     */
    public void getAvater(final ImageView blogImg, String url){
        if(!url.isEmpty()) {
            Glide.with(this)
                    .load(url)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false lets Glide go on with its own error handling for the
                            // target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Returning false lets Glide set the loaded drawable on the target
                            // itself.
                            return false;
                        }
                    })
                    .into(blogImg);
        }
    }



    /**
     * Holds both the left and right bubble views of one row, looked up once when the row view is
     * made, and populateViewHolder shows at most one of them.
     */
    public static class supportViewHolder extends RecyclerView.ViewHolder {
        TextView left_name;
        TextView left_number;
        TextView left_message;
        TextView left_time;
        RelativeLayout left_container;
        ImageView left_avater;

        TextView right_name;
        TextView right_number;
        TextView right_message;
        TextView right_time;
        RelativeLayout right_container;
        ImageView right_avater;

        public supportViewHolder(View v) {

            super(v);
            left_avater = (ImageView)v.findViewById(R.id.left_avater);
            left_name  = (TextView)v.findViewById(R.id.left_name);
            left_number  = (TextView)v.findViewById(R.id.left_number);
            left_message  = (TextView)v.findViewById(R.id.left_message);
            left_time  = (TextView)v.findViewById(R.id.left_time);
            left_container = (RelativeLayout)v.findViewById(R.id.left_container);

            right_avater = (ImageView)v.findViewById(R.id.right_avater);
            right_name  = (TextView)v.findViewById(R.id.right_name);
            right_number  = (TextView)v.findViewById(R.id.right_number);
            right_message  = (TextView)v.findViewById(R.id.right_message);
            right_time  = (TextView)v.findViewById(R.id.right_time);
            right_container = (RelativeLayout)v.findViewById(R.id.right_container);

        }
    }
}
