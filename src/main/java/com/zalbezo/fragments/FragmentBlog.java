/*
 * Shows a shared message board kept under the database's "blog" node and lets the user post to it.
 * Two seconds after the view is created, senseBlogKeys attaches a child listener that collects
 * entry keys and then calls loadBlogInformation. That method sets a FirebaseRecyclerAdapter over
 * the same node, which renders each entry's author, text, time, avatar and optional image.
 * sendMessage pushes a new entry built from the text box and saved preferences, and the adapter's
 * live query then adds it to the list. Loading and sending share one progress bar, and
 * onDestroyView stops the timer and detaches whatever listening has started.
 */
package com.zalbezo.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalbezo.models.blogModel;
import com.zalbezo.thegateconsult.R;
import com.zalbezo.utils.UtilityFunctions;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class FragmentBlog extends Fragment {
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    RecyclerView blogList;
    LinearLayoutManager llm;
    /**
     * This is the root reference; every read and write in this class goes through its "blog"
     * child.
     */
    DatabaseReference ref= FirebaseDatabase.getInstance().getReference();
    ProgressBar blogProgres;
    Button btnSendMessage;
    EditText editMessage;
    GifImageView opening;
    /**
     * The timer is started in onViewCreated and cancelled in onDestroyView.
     */
    CountDownTimer timer;
    private InterstitialAd interstitialAd;
    /**
     * Holds the keys of entries reported by the child listener. The list is emptied when loading
     * starts and only appended to after that.
     */
    List<String> lstKeys=new ArrayList<>();
    /**
     * Kept so onDestroyView can detach it; it stays null if the view is destroyed before the timer
     * fires.
     */
    ChildEventListener blogKeysListener;
    /**
     * Null until the timer fires; onDestroyView calls cleanup on it so it stops listening to the
     * database.
     */
    FirebaseRecyclerAdapter<blogModel,blogViewHolder> adapter;
    public FragmentBlog() {

    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_blog,container,false);
        // This is the same preferences file the certificate screen reads; the name, thumbnail and
        // code saved there go into each posted message.
        pref=getActivity().getSharedPreferences("facebook_marketing",Context.MODE_PRIVATE);
        editor=pref.edit();
        //for representing recycler view
        blogList=(RecyclerView) view.findViewById(R.id.blogList);
        llm=new LinearLayoutManager(getActivity());
        llm.setOrientation(llm.VERTICAL);
        // Tells RecyclerView that the adapter's contents never change its own size, so inserts do
        // not force the list itself to be laid out again.
        blogList.setHasFixedSize(true);
        // Keeps up to 220 off-screen rows bound, so they are reused without calling
        // populateViewHolder again.
        blogList.setItemViewCacheSize(220);
        blogList.setDrawingCacheEnabled(true);
        blogList.setLayoutManager(llm);
        return  view;
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        blogProgres=(ProgressBar) view.findViewById(R.id.blogProgress);
        opening=(GifImageView)view.findViewById(R.id.opening);
        btnSendMessage=(Button) view.findViewById(R.id.btnSendMessage);
        editMessage=(EditText) view.findViewById(R.id.editMessage);
        btnSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });



        // The bar stays visible until a row is bound in populateViewHolder, so if the blog node
        // has no entries nothing hides it.
        blogProgres.setVisibility(View.VISIBLE);
        // With (2000, 1000), onTick fires about once a second and onFinish after 2 seconds. Only
        // onFinish does any work, starting the database listening.
        timer=new CountDownTimer(2000,1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                senseBlogKeys();
            }
        }.start();






        // Requests a banner ad with a default request; the load runs asynchronously.
        AdView mAdView = (AdView)view.findViewById(R.id.adView05);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        // Creates the interstitial and requests its first ad, using the unit id from the string
        // resources.
        interstitialAd=new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.blog_interstitial_id));
        final AdRequest ar=new AdRequest.Builder().build();
        interstitialAd.loadAd(ar);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view left within the two seconds loads nothing; the listeners of one that loaded are removed.
        timer.cancel();
        // The listener is removed from the same "blog" child it was added to.
        if(blogKeysListener!=null) ref.child("blog").removeEventListener(blogKeysListener);
        if(adapter!=null) adapter.cleanup();
    }

    /**
     * Pushes an entry with a generated key; any missing preference becomes an empty string, and
     * the text box is sent as it is, even when empty. Every field is a string, so time holds the
     * current epoch milliseconds as decimal text, which populateViewHolder parses back. Because
     * blogImage and website are empty, the entry's row hides the image and ignores taps on it.
     */
    private  void  sendMessage()
    {
        blogProgres.setVisibility(View.VISIBLE);
        HashMap<String,String> value=new HashMap<>();
        value.put("thumbnail",pref.getString("thumbnail",""));
        value.put("time",String.valueOf(System.currentTimeMillis()));
        value.put("likes","0");
        value.put("unlikes","0");
        value.put("message",editMessage.getText().toString());
        value.put("user",pref.getString("name",""));
        value.put("code",pref.getString("code",""));
        value.put("blogImage","");
        value.put("blogType","");
        value.put("website","");
        // On failure onComplete also runs with isSuccessful false and does nothing; the failure
        // listener below then shows the toast and hides the bar.
        ref.child("blog").push().setValue(value).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if(task.isSuccessful()) {
                    Toast.makeText(getActivity(),"Message successfully sent",Toast.LENGTH_SHORT).show();
                    blogProgres.setVisibility(View.GONE);
                    // The text is cleared only on success, so the message stays in the box while
                    // the write is in flight and after it fails.
                    editMessage.setText("");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(getActivity(),"Message sending failed",Toast.LENGTH_SHORT).show();
                blogProgres.setVisibility(View.GONE);

            }
        });
    }

    //listens for added blog entries and collects their keys
    public void senseBlogKeys()
    {
         blogProgres.setVisibility(View.VISIBLE);
        // onChildAdded runs for each existing child and then for each new one, and adds its key to
        // lstKeys. Changes, removals, moves and cancellation are ignored.
        blogKeysListener=ref.child("blog").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                blogModel model=dataSnapshot.getValue(blogModel.class);
                lstKeys.add(dataSnapshot.getKey());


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
        // Builds the adapter at once, without waiting for any event from the listener above.
        loadBlogInformation(lstKeys);
    }

    //shows all entries under the blog node in the list
    public void loadBlogInformation(List<String> key)
    {
        lstKeys.clear();
        // FirebaseRecyclerAdapter listens to the whole "blog" node itself, decodes each child into
        // blogModel and inflates blog_row_item for it, so the rows follow the database directly.
        adapter=new FirebaseRecyclerAdapter<blogModel, blogViewHolder>(blogModel.class,R.layout.blog_row_item,blogViewHolder.class,ref.child("blog")) {
            @Override
            protected void populateViewHolder(blogViewHolder viewHolder, final blogModel model, int position) {
                viewHolder.blogUser.setText(model.getUser());
                viewHolder.blogMessage.setText(model.getMessage());
                // time must be a decimal millisecond string, such as "1500000000000", which parses
                // to a long; a value that is not a number throws NumberFormatException during the
                // bind.
                viewHolder.blogAgoTime.setText(UtilityFunctions.getTimeAgo(Long.valueOf(model.getTime()),getActivity()));
                // Each bind replaces the recycled row's listener with one that captures this row's
                // model. website and blogImage must not be null because equals is called on them,
                // and an empty website makes taps do nothing.
                viewHolder.blogImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!model.getWebsite().equals("")) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(model.getWebsite()));
                            // ACTION_VIEW lets the system choose an app for the URI; if no app can
                            // handle it, startActivity throws ActivityNotFoundException.
                            startActivity(i);
                        }
                    }
                });
                //show the blog image if there is one
                if(!model.getBlogImage().equals("")) {
                    viewHolder.blogImage.setVisibility(View.VISIBLE);
                    getBlogImage(viewHolder.blogImage, model.getBlogImage());
                    viewHolder.blogType.setVisibility(View.VISIBLE);
                }else {
                    // A recycled row may still show the image and label of an earlier entry.
                    viewHolder.blogImage.setVisibility(View.GONE);
                    viewHolder.blogType.setVisibility(View.GONE);
                }
                final String nodeKey=ref.child("blog").getKey();
                // An empty thumbnail starts no load for this row.
                getBlogAvater(viewHolder.blogAvater,model.getThumbnail());
                // Any row bind hides the shared bar, including while a send started by sendMessage
                // is still in progress.
                blogProgres.setVisibility(View.GONE);

            }
        };
        // The opening view is hidden as soon as the adapter exists, not when the first data
        // arrives.
        opening.setVisibility(View.GONE);
        blogList.setAdapter(adapter);
        // Every insertion scrolls to its first new position. For example, with 10 rows, one new
        // entry inserted at position 10 brings the list to that last row.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                blogList.scrollToPosition(positionStart);
            }
        });
    }
    /**
     * Must be public and static with a View constructor, because FirebaseRecyclerAdapter creates
     * it by reflection from blogViewHolder.class.
     */
    public static class blogViewHolder extends RecyclerView.ViewHolder {
        CircleImageView blogAvater;
        TextView blogUser;
        TextView blogMessage;
        TextView blogAgoTime;
        TextView blogType;
        ImageView blogImage;
        public blogViewHolder(View v) {
            super(v);
            blogAvater=(CircleImageView) v.findViewById(R.id.blogAvater);
            blogUser=(TextView) v.findViewById(R.id.blogUser);
            blogMessage=(TextView) v.findViewById(R.id.blogMessage);
            blogAgoTime=(TextView)v.findViewById(R.id.blogAgoTime);
            blogType=(TextView) v.findViewById(R.id.blogType);
            blogImage=(ImageView)v.findViewById(R.id.blogImage);


        }
    }

    /**
     * Loads url into img with Glide tied to this fragment's lifecycle, so the request pauses and
     * clears with the fragment; an empty url loads nothing. Both callbacks return false, which
     * leaves Glide to set the result on the view.
     */
    public void getBlogImage(ImageView img,String url)
    {
        if(!url.isEmpty()) {
            Glide.with(this).load(url).listener(new RequestListener<String, GlideDrawable>() {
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
     * Performs the same load as getBlogImage, but for the round avatar view.
     */
    public void getBlogAvater(CircleImageView blogImg,String url)
    {
        if(!url.isEmpty()) {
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

}
