/*
 * Shows the user's connections, each with a name, a contact line and an avatar, and lets the user
 * send one of them a message. A row tap opens a dialog. Send, with text entered, calls
 * sendMessage, which pushes the message under upline_chat_new for the user's pin. Then, one after
 * the other, it writes a state timestamp and the sender's name under sent_connections for the pin
 * and the receiver key. The sender's details and pin come from the facebook_marketing preferences.
 * These are opened in onCreateViewHolder, which has always run before a row can be tapped.
 */
package com.zalbezo.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalbezo.models.connectionModel;
import com.zalbezo.thegateconsult.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

public class primaryConnectionAdapter extends RecyclerView.Adapter<primaryConnectionAdapter.ViewHolder> {

    private Activity activity;
    private List<connectionModel> list;
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
    /**
     * Set again each time a row is created, always to the same preference file. sendMessage reads
     * the sender's name, email, phone_no, thumbnail and pin from it.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    public primaryConnectionAdapter(Activity activity, List<connectionModel> list) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        pref = activity.getSharedPreferences("facebook_marketing", Context.MODE_PRIVATE);
        editor = pref.edit();
        View view = activity.getLayoutInflater().inflate(R.layout.primary_connection_row_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.connectionName.setText(list.get(position).getName());
        holder.connectionEmail.setText(list.get(position).getEmail());
        // A recycled row drops its old picture first, so an empty thumbnail shows the layout's image.
        Glide.clear(holder.connectionAvater);
        holder.connectionAvater.setImageResource(android.R.color.darker_gray);
        renderAvater(holder.connectionAvater, list.get(position).getThumbnail());
        holder.primaryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The values are passed swapped. The model's phone goes into the email parameter,
                // and its email goes into the phone parameter. FragmentConnections fills the model
                // with phone_no as its email and the email as its phone, so in sendMessage the tag
                // holds the email, and sent_connections is keyed by the phone number.
                sendMessageDialog(list.get(position).getPhone(), list.get(position).getName(), list.get(position).getEmail());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView connectionName;
        TextView connectionEmail;
        CircleImageView connectionAvater;
        RelativeLayout primaryContainer;

        public ViewHolder(View v) {
            super(v);
            connectionName = (TextView) v.findViewById(R.id.connectionName);
            connectionEmail = (TextView) v.findViewById(R.id.connectionPhone);
            connectionAvater = (CircleImageView) v.findViewById(R.id.connectionAvater);
            primaryContainer = (RelativeLayout) v.findViewById(R.id.primaryContainer);
        }
    }

    /**
     * Loads the thumbnail into the circle view only when the address is non-empty, so the url must
     * be non-null. Both callbacks return false, leaving Glide to handle the result on the view.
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

    /**
     * Builds a dialog with no title that names the receiver. Send does nothing while the message
     * box is empty, so the dialog stays open until text is typed. Cancel closes it without writing
     * anything.
     */
    public void sendMessageDialog(final String email, final String name, final String phone) {
        final Dialog dialog = new Dialog(activity);
        activity.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_conn_message);
        final EditText editMessage = (EditText) dialog.findViewById(R.id.editMessage);
        Button btnSend = (Button) dialog.findViewById(R.id.btnSend);
        TextView txtReceiver = (TextView) dialog.findViewById(R.id.txtReceiver);
        txtReceiver.setText("Receiver:\n" + name);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editMessage.getText().toString().isEmpty()) {
                    // The arguments follow sendMessage's order of message, email, phone, name. The
                    // dialog closes as soon as sending starts, and a spinner takes over.
                    sendMessage(editMessage.getText().toString(),
                             email, phone, name);
                    dialog.dismiss();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows a spinner, then builds the chat entry. It takes the sender's saved profile, adds the
     * message and the current time in milliseconds as a decimal string, and uses the email
     * argument as the tag.
     */
    public void sendMessage(String message, final String email,  final String phone, final String name) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Sending...");
        dialog.setTitle("");
        dialog.show();

        HashMap<String, String> hash = new HashMap<>();
        hash.put("name", pref.getString("name", ""));
        hash.put("email", pref.getString("email", ""));
        hash.put("phone", pref.getString("phone_no", ""));
        hash.put("thumbnail", pref.getString("thumbnail", ""));
        hash.put("message", message);
        hash.put("time", String.valueOf(System.currentTimeMillis()));
        hash.put("tag", email);

        // push() creates a new unique child under the pin, so each send adds an entry and never
        // overwrites an earlier one.
        ref.child("upline_chat_new").child(pref.getString("pin", "")).push().setValue(hash).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // onComplete runs on failure as well as success. If the chat write fails, the
                // failure listener shows "Failed!" and the follow-up writes do not start.
                if (!task.isSuccessful()) return;
                // A fresh timestamp taken after the chat write succeeded, so it can be slightly
                // later than the entry's time field. It is stored as the state under
                // sent_connections.
                String randomTime = String.valueOf(System.currentTimeMillis());
                ref.child("sent_connections").child(pref.getString("pin", ""))
                        .child(phone).child("state")
                        .setValue(randomTime)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // Starts once the state write completes, whatever its outcome,
                                // because this listener does not check the task.
                                ref.child("sent_connections").child(pref.getString("pin", ""))
                                        .child(phone).child("name")
                                        .setValue(pref.getString("name", ""))
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                // The spinner closes and "Sent!" appears once the
                                                // name write completes, whatever its outcome. Only a
                                                // failed chat push leads to "Failed!".
                                                dialog.dismiss();
                                                Toast.makeText(activity, "Sent!", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            }
                        });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Attached only to the chat push. The two sent_connections writes have no failure
                // listener.
                dialog.dismiss();
                Toast.makeText(activity, "Failed!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
