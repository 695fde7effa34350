/*
 * Fills rows with round thumbnails, one per secondaryPictureModel, each inside a container that
 * takes clicks. onCreateViewHolder inflates a row and the holder finds its two views once.
 * onBindViewHolder attaches a click listener, resets the image, and then has renderAvater ask
 * Glide for the thumbnail.
 */
package com.zalbezo.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalbezo.models.secondaryPictureModel;
import com.zalbezo.thegateconsult.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class secondaryPictureAdapter extends RecyclerView.Adapter<secondaryPictureAdapter.myviewHolder>{
    /**
     * This is the caller's list, read directly by getItemCount and by each bind.
     */
    List<secondaryPictureModel> list;
    Activity activity;
    public secondaryPictureAdapter(List<secondaryPictureModel> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public myviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v=activity.getLayoutInflater().inflate(R.layout.secondary_connection_picture_row_item,parent,false);
        return new myviewHolder(v);
    }

    @Override
    public void onBindViewHolder(myviewHolder holder, int position) {
        // A new listener replaces the one from the row's previous position on every bind. Its body
        // is empty, so a tap only finds the container clickable and does nothing more.
        holder.secondaryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // The thumbnail must be non-null. An empty string skips loading, so the row shows the
        // layout's own image, set again here for a recycled row.
        Glide.clear(holder.secondaryAvater);
        // Glide.clear above cancels any request still pending for this recycled view, so an image
        // for the row's old position cannot arrive after the new one starts.
        holder.secondaryAvater.setImageResource(android.R.color.darker_gray);
        renderAvater(holder.secondaryAvater,list.get(position).getThumbnail());

    }
    /**
     * Works like the load in the connection adapter but has no progress bar. Both callbacks return
     * false and change nothing, so Glide handles success and failure on the target by itself.
     */
    private void renderAvater(CircleImageView blogImg, String url)
    {
        if(!url.isEmpty()) {
            Glide.with(activity).load(url).listener(new RequestListener<String, GlideDrawable>() {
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
    public int getItemCount() {
        return list.size();
    }

    public class myviewHolder extends RecyclerView.ViewHolder {
        RelativeLayout secondaryContainer;
        CircleImageView secondaryAvater;
        public myviewHolder(View itemView) {
            super(itemView);
            secondaryContainer=(RelativeLayout)itemView.findViewById(R.id.secondaryContainer);
            secondaryAvater=(CircleImageView)itemView.findViewById(R.id.secondaryAvater);
        }
    }
}
