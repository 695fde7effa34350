/*
 * Shows one news item passed in through Intent extras, its live comment thread, and a box for
 * posting a comment. onCreate looks up the views, sets up the shared-element enter transition and
 * the comment list, then calls renderContents, updateList, getCommentNumber and updateViewState in
 * that order inside one try block. The date_author extra is the key for all database work: it
 * names this item's path under news_comments, and senseViewState matches it against each item's
 * time_stamp to raise that item's view count. The live listeners from updateList and
 * getCommentNumber are detached in onDestroy, and onPause finishes the screen.
 */
package com.zalbezo.thegateconsult;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.TransitionInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalbezo.models.commentModel;
import com.zalbezo.models.newsModel;
import com.zalbezo.utils.LocalDB;
import com.zalbezo.utils.UtilityFunctions;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

public class NewsUpdates extends AppCompatActivity {
    RelativeLayout image_container,comment_list_container;
    ImageView news_image;
    TextView news_title,news_date_and_author,news_content,title_message,txtComments,views;
    DatabaseReference ref= FirebaseDatabase.getInstance().getReference();
    String commentCount="0";
    // Comment section
    RecyclerView recyclerView;
    EditText commentMessage;
    Button commentSend;
    LocalDB db;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Holds one comment row's views; FirebaseRecyclerAdapter builds it from the class passed to
     * it, so it keeps a public View constructor.
     */
    public static class commentViewHolder extends RecyclerView.ViewHolder{
        CircleImageView comment_avater;
        TextView comment_name,comment_text,comment_date;
        RelativeLayout comment_container;

        public commentViewHolder(View v){
            super(v);
            comment_avater=(CircleImageView) v.findViewById(R.id.comment_avater);
            comment_name=(TextView)v.findViewById(R.id.comment_name);
            comment_text=(TextView)v.findViewById(R.id.comment_text);
            comment_date=(TextView)v.findViewById(R.id.comment_date);
            comment_container=(RelativeLayout) v.findViewById(R.id.comment_container);
        }
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_updates);
        news_image=(ImageView)findViewById(R.id.news_image);
        news_title=(TextView)findViewById(R.id.news_title);
        image_container=(RelativeLayout)findViewById(R.id.image_container);
        // The enter transition and these two names must match the names NewsList sets on the
        // tapped row, or the views are not animated across.
        getWindow().setSharedElementEnterTransition(TransitionInflater.from(this).inflateTransition(R.transition.shared_element_transition));
        image_container.setTransitionName("moving_image");
        news_title.setTransitionName("moving_title");
        // Shared Preference Code
        pref=getSharedPreferences("facebook_marketing",Context.MODE_PRIVATE);
        editor=pref.edit();
        // The flag is written and committed only while it is unset, so later visits leave the
        // preferences file untouched.
        if(!pref.getBoolean("news_notification_activated",false)){
            editor.putBoolean("news_notification_activated",true);
            editor.commit();
        }
        db=new LocalDB(this);
        // Comment Section
        title_message=(TextView)findViewById(R.id.title_message);
        commentSend=(Button)findViewById(R.id.btnComment);
        commentMessage=(EditText)findViewById(R.id.editComment);
        txtComments=(TextView)findViewById(R.id.txtComments);
        commentSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty box sends nothing; text made only of spaces is not empty and is still
                // sent.
                if(!commentMessage.getText().toString().isEmpty()){
                   sendComment();
                }
            }
        });
        comment_list_container=(RelativeLayout)findViewById(R.id.comment_list_container);
        txtComments=(TextView)findViewById(R.id.txtComments);
        views=(TextView)findViewById(R.id.views);
        news_date_and_author=(TextView)findViewById(R.id.news_date_and_author);
        news_content=(TextView)findViewById(R.id.news_content);
        recyclerView=(RecyclerView)findViewById(R.id.comment_List);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm=new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerView.ItemAnimator itemAnimator=new DefaultItemAnimator();
        // Added and removed comment rows each animate over 1000 ms.
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setLayoutManager(llm);
        // The four steps run in this order inside one try; if one throws, the later ones are
        // skipped and nothing is reported.
        try {
            renderContents();
            updateList();
            getCommentNumber();
            updateViewState();
        }catch (Exception ex){
        }
    }
    public void renderContents() {
        title_message.setText(getIntent().getStringExtra("category"));
        news_title.setText(getIntent().getStringExtra("title"));
        // Same doubling as the list: an extra of "15" shows 30. The extra must be a numeric
        // String, since getStringExtra yields null for other types and Long.valueOf then throws.
        views.setText(String.valueOf(Long.valueOf(getIntent().getStringExtra("views"))*2));
        news_date_and_author.setText(getIntent().getStringExtra("date_author"));
        news_content.setText(getIntent().getStringExtra("content"));
        // The thumbnail extra carries the large image name from the list, behind the same upload
        // path NewsList uses.
        String image_url = "https://media-host.example/api/news/uploads/"+getIntent().getStringExtra("thumbnail");
        displayNewsImage(news_image,image_url);
    }
    public void displayNewsImage(final ImageView img, String image_url){
        if (!image_url.isEmpty()) {
            Glide.with(this).
                    load(image_url).
                    listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // The image view is made visible only once the load succeeds; after a
                            // failure it keeps the visibility it had.
                            img.setVisibility(View.VISIBLE);
                            return false;
                        }
                    }).
                    into(img);
        }
    }
    /**
     * Layout onClick handler that opens the comment panel; cancelComment hides it again.
     */
    public void comment(View view) {
        comment_list_container.setVisibility(View.VISIBLE);
    }
    public void senseViewState(final String date){
        // onChildAdded fires once for every existing item and again for any added later. Only the
        // item whose time_stamp equals date is changed, and the listener is removed once it is.
        ref.child("news_updates").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                newsModel model=dataSnapshot.getValue(newsModel.class);
                if(model.getTime_stamp().equals(date)) {
                    // Read-increment-write: a stored no_of_views of "41" is written back as "42".
                    // The listener removes itself after the first match, so later children added
                    // to news_updates cause no further writes.
                    int views = Integer.valueOf(model.getNo_of_views());
                    views++;
                    String key=dataSnapshot.getKey();
                    ref.child("news_updates").child(key).child("no_of_views").setValue(String.valueOf(views));
                    ref.child("news_updates").removeEventListener(this);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    public void updateViewState() {
        // The remote count is raised only when db.getViews returns false for this time stamp and
        // db.saveViews then returns more than zero, so each recorded entry causes at most one
        // increment.
        boolean result=db.getViews(getIntent().getStringExtra("date_author"));
        if(!result){
            if(db.saveViews(getIntent().getStringExtra("date_author"))>0)
                senseViewState(getIntent().getStringExtra("date_author"));
        }
    }

    public void cancelComment(View view){
        comment_list_container.setVisibility(View.GONE);
    }
    public void sendComment(){
        // The comment holds the name and thumbnail from preferences (empty strings if unset), the
        // typed text, and the current time in milliseconds as a string, which updateList later
        // parses with Long.valueOf.
        HashMap<String,String> hash=new HashMap<String, String>();
        hash.put("name",pref.getString("name",""));
        hash.put("thumbnail",pref.getString("thumbnail",""));
        hash.put("message",commentMessage.getText().toString());
        hash.put("date",String.valueOf(System.currentTimeMillis()));
        // The box is cleared before the write completes, so the typed text is gone even if the
        // write fails.
        commentMessage.setText("");
        // push stores the comment under a new generated key below this item's comment path, where
        // the live adapter and the count listener pick it up.
        ref.child("news_comments").child(getIntent().getStringExtra("date_author")).push().setValue(hash).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });
    }

    /**
     * Layout onClick handler that opens NewsList with a fade instead of the default animation.
     */
    public void gotoNewsList(View view) {
        startActivity(new Intent(this,NewsList.class));
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }
    public void getCommentNumber() {
        // The listener stays attached until the screen is destroyed. The count restarts at zero on
        // each snapshot, so the label always shows the current total.
        commentCountListener = ref.child("news_comments").child(getIntent().getStringExtra("date_author")).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                comment_counter = 0;
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    comment_counter++;
                }
                // Three children under the path, for example, show "3 COMMENTS".
                txtComments.setText(String.valueOf(comment_counter) + " COMMENTS");

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
    public long comment_counter=0;
    /**
     * Kept so onDestroy can detach the count listener from the same path it was added to.
     */
    ValueEventListener commentCountListener;
    FirebaseRecyclerAdapter<commentModel,commentViewHolder> adapter;
    public void updateList() {
        // Rows come live from this item's comment path in key order, which for push keys is the
        // order the comments were created.
        adapter=new FirebaseRecyclerAdapter<commentModel,commentViewHolder>(
                commentModel.class,
                R.layout.news_comments_row_item,
                commentViewHolder.class,
                ref.child("news_comments").child(getIntent().getStringExtra("date_author"))
        ) {
            @Override
            protected void populateViewHolder(commentViewHolder viewHolder, commentModel model, int position) {
                viewHolder.comment_name.setText(model.getName());
                viewHolder.comment_text.setText(model.getMessage());
                // The date string of milliseconds is parsed with Long.valueOf before it goes to
                // UtilityFunctions.getTimeAgo, so a non-numeric date throws here.
                viewHolder.comment_date.setText(UtilityFunctions.getTimeAgo(Long.valueOf(model.getDate()),getApplicationContext()));
                getPicture(viewHolder.comment_avater,model.getThumbnail());
            }
        };
        recyclerView.setAdapter(adapter);
    }
    public void getPicture(final  CircleImageView blogImg, String url) {
        // An empty avatar URL starts no load.
        if (!url.isEmpty()) {
            Glide.with(this).load(url).listener(new RequestListener<String, GlideDrawable>() {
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

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on every pause means leaving this screen always ends it, which also runs
        // onDestroy and detaches its listeners.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover an onCreate whose try stopped before the adapter or the count
        // listener was created.
        if (adapter != null) {
            adapter.cleanup();
        }
        if (commentCountListener != null) {
            ref.child("news_comments").child(getIntent().getStringExtra("date_author")).removeEventListener(commentCountListener);
        }
    }
}
