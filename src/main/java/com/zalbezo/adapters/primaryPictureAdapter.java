/*
 * Shows a row of connection avatars with no text. Each bind clears the image view and sets the
 * grey placeholder. It then loads the thumbnail address with Glide, unless the address ends in
 * user.png or is empty. Unlike the other adapters, this constructor takes the list first and the
 * activity second.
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
import com.zalbezo.models.primaryPictureModel;
import com.zalbezo.thegateconsult.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class primaryPictureAdapter extends RecyclerView.Adapter<primaryPictureAdapter.myviewHolder> {
    List<primaryPictureModel> list;
    Activity activity;


    public primaryPictureAdapter(List<primaryPictureModel> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public myviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the RecyclerView attaches the
        // row itself.
        View v= activity.getLayoutInflater().inflate(R.layout.primary_connection_picture_row_item, parent, false);
        return new myviewHolder(v);
    }

    @Override
    public void onBindViewHolder(myviewHolder holder, final int position) {
        // Thumbnails ending in "user.png" are not loaded, so the layout's own image, set again here
        // for a recycled row, stays. The thumbnail must be non-null.
        Glide.clear(holder.primaryAvater);
        holder.primaryAvater.setImageResource(android.R.color.darker_gray);
        if (!list.get(position).getThumbnail().endsWith("user.png")) {
            renderAvater(holder.primaryAvater, list.get(position).getThumbnail());
        }
    }
    /**
     * Both listener callbacks return false, so Glide itself sets the loaded image, or handles the
     * failure, on the view.
     */
    private void renderAvater(final CircleImageView blogImg, final String url) {
        if (!url.isEmpty()) {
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
        RelativeLayout primaryContainer;
        CircleImageView primaryAvater;

        public myviewHolder(View itemView) {
            super(itemView);
            primaryContainer = (RelativeLayout) itemView.findViewById(R.id.primaryContainer);
            primaryAvater = (CircleImageView) itemView.findViewById(R.id.primaryAvater);
        }
    }
}
