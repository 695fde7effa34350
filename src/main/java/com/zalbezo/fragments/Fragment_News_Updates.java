/*
 * Lists news items live from the "news_updates" node of the Firebase Realtime Database through
 * FirebaseUI's FirebaseRecyclerAdapter. Each bound row gets its texts, a view count, an image
 * loaded with Glide, and a comment count kept current by a listener on "news_comments" under the
 * item's time_stamp. Two maps record, for each comment TextView, the active listener and the
 * reference it listens on. getCommentNumber swaps these when a row is rebound, and onDestroyView
 * removes them all and cleans up the adapter. Tapping a row opens the NewsUpdates activity with
 * the item's fields as extras.
 */
package com.zalbezo.fragments;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalbezo.models.dashbardNewsModel;
import com.zalbezo.thegateconsult.NewsUpdates;
import com.zalbezo.thegateconsult.R;
import com.zalbezo.utils.CustomRecyclerView;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class Fragment_News_Updates extends Fragment {

    CustomRecyclerView news_list;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * The root reference, taken when the fragment object is constructed; every path used here
     * hangs off it.
     */
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
    /**
     * Shared by every row's listener. Each callback resets it to zero and writes its text at once,
     * so its value only means something inside a single callback.
     */
    public long comment_counter = 0;
    /**
     * Each row's comment count view with its listener and where that listens, so that a rebound
     * row and a destroyed view let go of them.
     */
    Map<TextView, ValueEventListener> commentListeners = new HashMap<>();
    /**
     * Has the same keys as commentListeners, because both are put together in getCommentNumber and
     * cleared together in onDestroyView; a key found in one is always found in the other.
     */
    Map<TextView, DatabaseReference> commentRefs = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout =inflater.inflate(R.layout.fragment_news_update, container, false);

        news_list = (CustomRecyclerView) layout.findViewById(R.id.news_list);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        news_list.setHasFixedSize(true);
        // Keeps up to 220 off-screen rows bound without rebinding, so their comment listeners stay
        // registered while cached.
        news_list.setItemViewCacheSize(220);
        news_list.setDrawingCacheEnabled(true);
        news_list.setLayoutManager(llm);

        return layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        displayNews();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each listener is removed from the exact reference it was added to, which is why that
        // reference is kept in commentRefs.
        for (TextView commentText : commentListeners.keySet()) {
            commentRefs.get(commentText).removeEventListener(commentListeners.get(commentText));
        }
        // The maps are emptied only after the loop, since removing entries during keySet iteration
        // would throw ConcurrentModificationException. The adapter's cleanup then releases its own
        // database listener.
        commentListeners.clear();
        commentRefs.clear();
        ((FirebaseRecyclerAdapter) news_list.getAdapter()).cleanup();
    }

    public void displayNews() {
        // The adapter keeps the list in step with "news_updates" and maps each child to a
        // dashbardNewsModel before binding it.
        FirebaseRecyclerAdapter<dashbardNewsModel, dashViewHolder> adapter =
                new FirebaseRecyclerAdapter<dashbardNewsModel, dashViewHolder>(
                    dashbardNewsModel.class,
                    R.layout.dashboard_new_row,
                    dashViewHolder.class,
                    ref.child("news_updates")) {

                @Override
                protected void populateViewHolder(dashViewHolder viewHolder, final dashbardNewsModel model, int position) {

                    //add info to the list
                    viewHolder.news_text.setText(model.getDescription());

                    viewHolder.news_title.setText(model.getDescription());
                    viewHolder.news_desc.setText(model.getTitle());

                    // Shows twice the stored view count; for example, 15 is shown as 30.
                    viewHolder.viewNumber.setText(String.valueOf(Long.valueOf(model.getNo_of_views()) * 2));

                    displayNewsImage(viewHolder.news_image, model.getImg_small());

                    // The item's time_stamp is the key under "news_comments"; the same value is
                    // sent as the "date_author" extra below.
                    getCommentNumber(viewHolder.commentNumber, model.getTime_stamp());


                        // Set again on every bind, replacing the previous listener, so a recycled
                        // row opens the item it currently shows.
                        viewHolder.newsContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent i = new Intent(getActivity(), NewsUpdates.class);

                                i.putExtra("category", model.getCategory());
                                i.putExtra("title", model.getTitle());
                                i.putExtra("views", model.getNo_of_views());
                                i.putExtra("date_author", model.getTime_stamp());
                                i.putExtra("content", model.getContent());
                                i.putExtra("thumbnail", model.getImg_large());

                                startActivity(i);
                                // Called right after startActivity so the fade applies to this
                                // transition.
                                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                            }
                        });
                }
            };
        news_list.setAdapter(adapter);
    }

    /**
     * The listener stays registered, so the text is rewritten every time the comments under this
     * key change, until the view is bound to another item or destroyed.
     */
    public void getCommentNumber(final TextView commentText, String auth) {

        // A recycled view first drops the listener left from its previous item; otherwise two
        // items' counts would fight over one TextView.
        if (commentListeners.containsKey(commentText)) {
            commentRefs.get(commentText).removeEventListener(commentListeners.get(commentText));
        }
        commentRefs.put(commentText, ref.child("news_comments").child(auth));
        // addValueEventListener returns the listener it was given, so the stored value is the one
        // to remove later.
        commentListeners.put(commentText, commentRefs.get(commentText).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Counts the direct children of the node; three comment children give "3
                // COMMENTS", and a missing or empty node gives "0 COMMENTS".
                comment_counter = 0;
                for(DataSnapshot snapshot : dataSnapshot.getChildren()){
                    comment_counter++;
                }

                commentText.setText(String.valueOf(comment_counter) + " COMMENTS");

            }

            // When a read is cancelled, the text keeps its last value.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        }));
    }

    public void displayNewsImage(final ImageView img, String url){
        String image_url = "https://content.example/api/news/uploads/" +  url;
        // An empty file name loads nothing and leaves the ImageView as it was.
        if (!url.isEmpty()) {

            // Glide.with(this) ties the load to the fragment's lifecycle. Both callbacks return
            // false, so Glide still shows the image or handles the error itself.
            Glide.with(this).load(image_url).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }

            }).into(img);

        }
    }


    /**
     * Public and static with a single View constructor, because FirebaseRecyclerAdapter creates
     * holders reflectively from the class passed to it.
     */
    public static class dashViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout newsContainer;

        ImageView news_image;

        TextView news_desc;
        TextView news_comments;
        TextView news_seen;
        TextView news_title;
        TextView commentNumber;
        TextView viewNumber;
        TextView news_text;


        public dashViewHolder(View v) {
            super(v);

            newsContainer = (RelativeLayout) v.findViewById(R.id.news_container);
            news_image = (ImageView) v.findViewById(R.id.news_image);

            news_desc = (TextView) v.findViewById(R.id.news_desc);

            news_comments = (TextView) v.findViewById(R.id.news_comments);
            news_seen = (TextView) v.findViewById(R.id.news_seen);
            news_title = (TextView) v.findViewById(R.id.news_title);
            commentNumber = (TextView) v.findViewById(R.id.commentNumber);
            viewNumber = (TextView) v.findViewById(R.id.viewNumber);
            news_text = (TextView) v.findViewById(R.id.news_text);


        }
    }

}
