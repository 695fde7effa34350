/*
 * Binds notification messages to recycler rows, each showing the sender name, the message text, a
 * relative time and an avatar. onBindViewHolder fills the text views from the list item at the
 * position. It then passes the icon address to setNotificationImage, which starts a Glide load
 * into the row's circle image only when the address is non-empty. The activity supplies both the
 * layout inflater and the Glide context.
 */
package com.zalbezo.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalbezo.models.not_messages;
import com.zalbezo.thegateconsult.R;
import com.zalbezo.utils.UtilityFunctions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    private Activity activity;
    private List<not_messages> list;

    public NotificationAdapter(Activity activity, List<not_messages> list) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params and leaves attaching it to the RecyclerView.
        View view = activity.getLayoutInflater().inflate(R.layout.facebook_notification_row_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.notUser.setText(list.get(position).getName());
        holder.notMessage.setText(list.get(position).getMessage());
        // The stored time string must parse as a long, or Long.valueOf throws
        // NumberFormatException during the bind. The parsed value goes to
        // UtilityFunctions.getTimeAgo together with the activity.
        holder.notTime.setText(UtilityFunctions.getTimeAgo(Long.valueOf(list.get(position).getTime()), activity));

        // The icon must not be null, because setNotificationImage calls isEmpty on it. A recycled
        // row drops its old picture first, so an empty icon shows the layout's image.
        Glide.clear(holder.notAvatar);
        holder.notAvatar.setImageResource(android.R.color.darker_gray);
        setNotificationImage(holder.notAvatar, list.get(position).getIcon());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView notUser;
        TextView notMessage;
        TextView notTime;
        CircleImageView notAvatar;

        public ViewHolder(View v) {
            super(v);
            container = (RelativeLayout) v.findViewById(R.id.fb_not_container);
            notUser = (TextView) v.findViewById(R.id.notUser);
            notMessage = (TextView) v.findViewById(R.id.notMessage);
            notTime = (TextView) v.findViewById(R.id.notTime);
            notAvatar = (CircleImageView) v.findViewById(R.id.notAvater);
        }
    }


    /**
     * Both listener callbacks return false, so Glide handles the loaded image or the failure
     * itself on the view. When the address is empty, the view keeps whatever the caller set in it.
     */
    public void setNotificationImage(final CircleImageView blogImg, final String url) {
        if (!url.isEmpty()){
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
}
