/*
 * Binds a list of secondaryConnectionModel entries to rows showing a name, an email and a round
 * avatar, with a progress bar in each row until that row's avatar request finishes.
 * onCreateViewHolder inflates a row and the ViewHolder looks its views up once. onBindViewHolder
 * fills the texts, resets the recycled row's avatar and bar, and passes the thumbnail to
 * renderAvater, which starts a Glide load whose listener hides the bar.
 */
package com.zalbezo.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalbezo.models.secondaryConnectionModel;
import com.zalbezo.thegateconsult.R;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class secondaryConnectionAdapter extends RecyclerView.Adapter<secondaryConnectionAdapter.ViewHolder> {
    
    /**
     * This is the caller's own list object, not a copy; getItemCount and every bind read it
     * directly, so any change to it has to be reported to the adapter before rows are bound again.
     */
    private List<secondaryConnectionModel> list;
    private Activity activity;
    DatabaseReference ref= FirebaseDatabase.getInstance().getReference();
    public secondaryConnectionAdapter(Activity activity, List<secondaryConnectionModel> list) {
        this.list = list;
        this.activity = activity;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives the row the RecyclerView's layout
        // params without adding it to the parent; the RecyclerView attaches it itself.
        View view = activity.getLayoutInflater().inflate(R.layout.secondary_connection_row_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.connectionName.setText(list.get(position).getName());
        holder.connectionEmail.setText(list.get(position).getEmail());
        // Every model needs a non-null thumbnail. An empty one loads nothing, so the layout's own
        // image and the progress bar, set again here for a recycled row, stay visible for that row.
        Glide.clear(holder.connectionAvater);
        holder.connectionAvater.setImageResource(android.R.color.darker_gray);
        holder.connectionProgressBar.setVisibility(View.VISIBLE);
        renderAvater(holder.connectionAvater,list.get(position).getThumbnail(),holder.connectionProgressBar);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView connectionName,connectionEmail;
        CircleImageView connectionAvater;
        RelativeLayout primaryContainer;
        ProgressBar connectionProgressBar;
        public ViewHolder(View v) {
            super(v);
            connectionName=(TextView) v.findViewById(R.id.connectionName);
            connectionEmail=(TextView) v.findViewById(R.id.connectionPhone);
            connectionAvater=(CircleImageView) v.findViewById(R.id.connectionAvater);
            primaryContainer=(RelativeLayout) v.findViewById(R.id.primaryContainer);
            connectionProgressBar=(ProgressBar) v.findViewById(R.id.connectionProgressBar);

        }
    }
    /**
     * Starts an asynchronous Glide load of url into blogImg only when url is non-empty, and a null
     * url throws at isEmpty. The listener hides progress whether the load succeeds or fails, so
     * the bar stays up only while a request is in flight.
     */
    private void renderAvater(CircleImageView blogImg,String url,final ProgressBar progress)
    {
        if(!url.isEmpty()) {
            // Glide.with(activity) ties the request to the activity's lifecycle, so it pauses and
            // is cleared with that activity rather than with a single row.
            Glide.with(activity).load(url).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                    progress.setVisibility(View.GONE);
                    // Returning false from either callback lets Glide go on to set the loaded
                    // image, or handle the failure, on the target as usual; returning true would
                    // stop it.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    progress.setVisibility(View.GONE);

                    return false;
                }
            }).into(blogImg);
        }
    }
}
