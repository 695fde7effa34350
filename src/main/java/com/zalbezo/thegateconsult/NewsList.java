/*
 * Shows the news_updates items from the Firebase Realtime Database as a live vertical list and
 * opens NewsUpdates for a tapped item with a shared-element transition. onCreate sets up the
 * RecyclerView, then displayNews attaches a FirebaseRecyclerAdapter whose populateViewHolder fills
 * each row, starts a Glide image load and attaches a comment-count listener through
 * getCommentNumber. Each comment listener is recorded both in a view tag on its label and in
 * commentListeners, so a rebound row can detach its old one. onDestroy stops the adapter and
 * detaches every listener still in the map.
 */
package com.zalbezo.thegateconsult;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalbezo.models.newsModel;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class NewsList extends AppCompatActivity {
    /**
     * Root reference shared by the adapter's news_updates query and every comment-count lookup.
     */
    DatabaseReference ref= FirebaseDatabase.getInstance().getReference();
    /**
     * Holds one row's views, looked up once per inflated row; FirebaseRecyclerAdapter creates it
     * from the class passed to it, so it keeps a public View constructor.
     */
    public static class newsViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout newsContainer;
        ImageView news_image;
        TextView news_desc,news_comments,news_seen,news_title;
        CardView slide_card;
        public newsViewHolder(View v){
            super(v);
            newsContainer=(RelativeLayout)v.findViewById(R.id.news_container);
            news_image=(ImageView)v.findViewById(R.id.news_image);
            news_desc=(TextView)v.findViewById(R.id.news_desc);
            news_comments=(TextView)v.findViewById(R.id.news_comments);
            news_seen=(TextView)v.findViewById(R.id.news_seen);
            news_title=(TextView)v.findViewById(R.id.news_title);
            slide_card=(CardView)v.findViewById(R.id.slide_card);

        }
    }
    RecyclerView connectionList;
    FirebaseRecyclerAdapter<newsModel,newsViewHolder> adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        connectionList=(RecyclerView)findViewById(R.id.nList);
        LinearLayoutManager llm=new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        connectionList.setHasFixedSize(true);
        // Up to 20000 off-screen rows are kept bound without rebinding, so their comment listeners
        // also stay attached while they sit in that cache.
        connectionList.setItemViewCacheSize(20000);
        connectionList.setDrawingCacheEnabled(true);
        connectionList.setLayoutManager(llm);
        // displayNews runs last, so the adapter goes onto a RecyclerView that already has its
        // layout manager.
        displayNews();
    }

    /**
     * Takes a View so it can serve as a layout onClick handler; opens Home with a fade instead of
     * the default animation.
     */
    public void gotoHome(View view) {
        startActivity(new Intent(this,Home.class));
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    public void displayNews() {
        // The adapter stays subscribed to news_updates until the screen is destroyed, so rows
        // added, changed or removed in the database update the list live.
        adapter=new FirebaseRecyclerAdapter<newsModel, newsViewHolder>(newsModel.class,
                R.layout.news_row_item,
                NewsList.newsViewHolder.class,
                ref.child("news_updates")
                ) {
            @Override
            protected void populateViewHolder(final newsViewHolder viewHolder,final newsModel model, final int position) {
                viewHolder.news_title.setText(model.getTitle());
                viewHolder.news_desc.setText(model.getDescription());
                // The seen count shown is twice the stored value: a stored no_of_views of 15 shows
                // as 30.
                viewHolder.news_seen.setText(String.valueOf(Long.valueOf(model.getNo_of_views())*2));
                displayNewsImage(viewHolder.news_image,model.getImg_small());
                // The item's time_stamp is the key of its comment list under news_comments.
                getCommentNumber(viewHolder.news_comments,model.getTime_stamp());
               viewHolder.newsContainer.setOnClickListener(new View.OnClickListener() {
                   @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                   @Override
                   public void onClick(View v) {
                       // These names match the ones NewsUpdates gives its image container and
                       // title, which pairs the views for the shared-element transition;
                       // setTransitionName needs API 21, hence the annotation above.
                       viewHolder.slide_card.setTransitionName("moving_image");
                       viewHolder.news_title.setTransitionName("moving_title");
                       Pair[] pairs= new Pair[] {Pair.create(viewHolder.slide_card,viewHolder.slide_card.getTransitionName()),Pair.create(viewHolder.news_title,viewHolder.news_title.getTransitionName())};
                        Intent i=new Intent(getApplicationContext(),NewsUpdates.class);
                       i.putExtra("category",model.getCategory());
                       i.putExtra("title",model.getTitle());
                       i.putExtra("views",model.getNo_of_views());
                       // The time stamp travels as date_author; NewsUpdates uses it as the comment
                       // key and to find this item again when counting a view.
                       i.putExtra("date_author",model.getTime_stamp());
                       i.putExtra("content",model.getContent());
                       // The detail screen gets the large image name, while the row itself loads
                       // the small one.
                       i.putExtra("thumbnail",model.getImg_large());
                       startActivity(i, ActivityOptionsCompat.makeSceneTransitionAnimation(NewsList.this, pairs).toBundle());
                   }
               });
            }
        };
        connectionList.setAdapter(adapter);
    }
    /**
     * Shared by every row's listener; each snapshot resets it to zero before counting.
     */
    public long comment_counter=0;
    // Each comment label's listener, with where it listens, so a rebound row drops its old one
    Map<ValueEventListener, DatabaseReference> commentListeners = new HashMap<>();
    /**
     * The listener stays attached while the row shows this item, so the label refreshes on every
     * comment change. The counter restarts at zero on each snapshot, so one snapshot gives the
     * full count.
     */
    public void getCommentNumber(final TextView t, String auth){
        // A tag holding a listener means the label is being rebound, so that listener is detached
        // from the reference saved for it before a new one is added; otherwise an old listener
        // could keep writing another item's count into the reused label.
        ValueEventListener old = (ValueEventListener) t.getTag(R.id.news_comments);
        if (old != null) {
            commentListeners.remove(old).removeEventListener(old);
        }
        ValueEventListener listener = ref.child("news_comments").child(auth).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                comment_counter=0;
                for(DataSnapshot ds: dataSnapshot.getChildren()){
                    comment_counter++;
                }
                // A snapshot with three children, for example, shows "3 COMMENTS".
                t.setText(String.valueOf(comment_counter)+" COMMENTS");
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // The tag and the map entry record the new listener so the next rebind and onDestroy can
        // detach it from the right path.
        t.setTag(R.id.news_comments, listener);
        commentListeners.put(listener, ref.child("news_comments").child(auth));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cleanup stops the adapter listening to news_updates; the loop then detaches each comment
        // listener still registered.
        adapter.cleanup();
        for (Map.Entry<ValueEventListener, DatabaseReference> comments : commentListeners.entrySet()) {
            comments.getValue().removeEventListener(comments.getKey());
        }
    }
    public void displayNewsImage(final ImageView img,String url){
        // The stored image name is appended to a fixed upload path; an empty name starts no load
        // at all.
        String image_url = "https://media-host.example/api/news/uploads/"+url;
        if (!url.isEmpty()) {
            Glide.with(this).
                    load(image_url).
                    listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Each successful load hides the activity's view with id progress;
                            // returning false lets Glide set the image into the view as usual.
                            NewsList.this.findViewById(R.id.progress).setVisibility(View.GONE);
                            return false;
                        }
                    }).
                    into(img);
        }
    }
    //sweet alert dialog***********************************
    public  void Error(String title,String message){
        // Shows a warning dialog with the given title and message plus OK and cancel buttons;
        // cancel closes it at once and OK closes it with the dismiss animation.
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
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
