/*
 * Lists the messages stored under upline_chat_new/<pin>, using the "pin" preference where
 * Fragment_UplineChat uses partner_code. newAvailable attaches a value listener that builds a
 * FirebaseRecyclerAdapter over the same node and hides default_container once any message exists.
 * The button starts Home with two boolean extras. pref is set in onCreateView and read by the
 * listener and the adapter, and onDestroyView detaches both.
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

public class Fragment_dashboard_connection extends Fragment{

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
    RecyclerView connection_list;
    RelativeLayout default_container;
    Button btnPrimaryChat;
    /**
     * Handle kept so onDestroyView can remove exactly this listener from the pin node.
     */
    ValueEventListener chatListener;
    /**
     * Null until the first change that finds messages; it is replaced each time the listener finds
     * messages again.
     */
    FirebaseRecyclerAdapter<downlineConnectionModel, supportViewHolder> adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_dashboard_connection, container, false);
        // Same preferences file as the chat screen; here "pin" chooses the node and "email"
        // chooses the row side.
        pref = getActivity().getSharedPreferences("facebook_marketing", Context.MODE_PRIVATE);
        editor = pref.edit();

        connection_list = (RecyclerView) layout.findViewById(R.id.connection_list);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        connection_list.setHasFixedSize(true);
        // Keeps up to 220 off-screen rows bound before they are recycled, so scrolling back skips
        // rebinding.
        connection_list.setItemViewCacheSize(220);
        connection_list.setDrawingCacheEnabled(true);
        connection_list.setLayoutManager(llm);


        return layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        default_container =(RelativeLayout) view.findViewById(R.id.default_container);
        btnPrimaryChat = (Button) view.findViewById(R.id.btnPrimaryChat);

        btnPrimaryChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens Home with primary_chat_view set to true and principal_chat_view set to
                // false.
                Intent i = new Intent(Fragment_dashboard_connection.this.getActivity(), Home.class);
                i.putExtra("primary_chat_view",true);
                i.putExtra("principal_chat_view",false);
                startActivity(i);
                // overridePendingTransition must follow startActivity at once to apply to this
                // transition; here the new screen fades in and the old one fades out.
                getActivity().overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });

        // Runs after default_container is looked up, because the listener's callback hides it.
        newAvailable();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Rebuilds the pin path that newAvailable used, then stops the adapter's own listener.
        ref.child("upline_chat_new").child(pref.getString("pin", "")).removeEventListener(chatListener);
        if(adapter != null) adapter.cleanup();
    }


    /**
     * The listener stays attached until the view is destroyed and runs on every change under the
     * node. A missing node and an empty node both count as zero.
     */
    public void newAvailable(){
        chatListener = ref.child("upline_chat_new").child(pref.getString("pin", ""))
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        int newsCounter = 0;
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            newsCounter += 1;
                        }

                        if(newsCounter != 0){
                            // Each run that finds messages builds and sets a new adapter, and
                            // lets go of the one before.
                            loadDownlineChat();
                            // There is no else branch, so a count of zero leaves default_container
                            // as the layout set it, and nothing is loaded.
                            default_container.setVisibility(View.GONE);
                        }
                    }
                    // On a cancelled read nothing changes, and the default container stays as it
                    // was.
                    @Override public void onCancelled(DatabaseError databaseError) {}
                });
    }

    public void loadDownlineChat(){
        if(adapter != null) adapter.cleanup();
        // FirebaseUI inflates connection_downline_row_item for each child and creates
        // supportViewHolder by reflection through its (View) constructor.
        adapter = new FirebaseRecyclerAdapter<downlineConnectionModel, supportViewHolder>(
                downlineConnectionModel.class,
                R.layout.connection_downline_row_item,
                supportViewHolder.class,
                ref.child("upline_chat_new").child(pref.getString("pin", ""))) {

            @Override
            protected void populateViewHolder(supportViewHolder viewHolder, downlineConnectionModel model, int position) {
                // Unlike the chat screen, there is no tag test here, so every message is shown.
                // The viewer's own messages go right and all others go left, and each branch hides
                // the other half because views are recycled.
                if(pref.getString("email", "").equals(model.getEmail())){
                    viewHolder.right_container.setVisibility(View.VISIBLE);
                    viewHolder.left_container.setVisibility(View.GONE);
                    viewHolder.right_name.setText(model.getName());
                    viewHolder.right_number.setText(model.getPhone());
                    viewHolder.right_message.setText(model.getMessage());
                    // The stored time is parsed as epoch milliseconds; a value that is not numeric
                    // throws NumberFormatException.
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
            }
        };

        connection_list.setAdapter(adapter);
        // Scrolls to the first inserted position, so new messages come into view.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                connection_list.scrollToPosition(positionStart);
            }
        });
    }

    /**
     * An empty url skips the load. Both listener methods return false, so Glide handles success
     * and failure in its normal way, and the listener has no other effect.
     */
    public void getAvater(final ImageView blogImg, String url){
        if(!url.isEmpty()){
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
                    .into(blogImg);
        }
    }


    /**
     * One row with a left half and a right half; populateViewHolder shows exactly one of them.
     */
    public static class supportViewHolder extends RecyclerView.ViewHolder {
        ImageView left_avater, right_avater;
        TextView left_name, left_number, left_message, left_time, right_name, right_number, right_message, right_time;
        RelativeLayout left_container, right_container;


        public supportViewHolder(View v) {
            super(v);
            left_avater = (ImageView) v.findViewById(R.id.left_avater);
            left_name = (TextView) v.findViewById(R.id.left_name);
            left_number = (TextView) v.findViewById(R.id.left_number);
            left_message = (TextView) v.findViewById(R.id.left_message);
            left_time = (TextView) v.findViewById(R.id.left_time);
            left_container = (RelativeLayout) v.findViewById(R.id.left_container);

            right_avater = (ImageView) v.findViewById(R.id.right_avater);
            right_name = (TextView) v.findViewById(R.id.right_name);
            right_number = (TextView) v.findViewById(R.id.right_number);
            right_message = (TextView) v.findViewById(R.id.right_message);
            right_time = (TextView) v.findViewById(R.id.right_time);
            right_container = (RelativeLayout) v.findViewById(R.id.right_container);
        }
    }

}
