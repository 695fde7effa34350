/*
 * Lists payment codes and lets a manager settle one. A tap reads the request stored under the code
 * and shows its details in a confirm dialog. On OK, every field of the request is blanked and the
 * host activity is told to delete the code's child nodes. Each database path starts from node(),
 * which reads the host's level flag at call time, so the host must be a MgtPaymentRequest or the
 * cast fails. Row binding makes its own one-time read of the amount to decide whether the code
 * text appears.
 */
package com.zalbezo.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zalbezo.models.encashModel;
import com.zalbezo.models.paymentCodeModel;
import com.zalbezo.thegateconsult.MgtPaymentRequest;
import com.zalbezo.thegateconsult.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.List;

/**
 * Each row is a payment code. The code is the key of a node under primary_encash (secondary_encash
 * once the host has switched level) that holds the request fields.
 */
public class paymentAdapter extends RecyclerView.Adapter<paymentAdapter.ViewHolder> {
    private Activity activity;
    private List<paymentCodeModel> list;
    /**
     * One root reference per adapter. Every read and write below goes through ref.child(node()),
     * so each one follows the level the host shows at that moment.
     */
    DatabaseReference ref= FirebaseDatabase.getInstance().getReference();

    public paymentAdapter(Activity activity, List<paymentCodeModel> list) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.payment_row_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The amount is read once. Any later change under the node makes the host list the codes
        // again with a new adapter. Until the read answers, a recycled row shows no code.
        holder.paymentCode.setText("");
        ref.child(node()).child(list.get(position).getCode()).child("amount").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The amount child must exist, since a missing one gives a null value here. A
                // settled request keeps amount "", so its row keeps the blank text set above.
                if (!dataSnapshot.getValue().toString().equals("")){
                    holder.paymentCode.setText(list.get(position).getCode());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        holder.paymentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is looked up in the list again at tap time, using the position captured
                // when the row was bound.
                loadMoneyToPay(list.get(position).getCode());
            }
        });
    }

    /** The request node of the level the host shows. */
    String node() {
        return ((MgtPaymentRequest) activity).level ? "secondary_encash" : "primary_encash";
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout paymentContainer;
        TextView paymentCode;

        public ViewHolder(View v) {
            super(v);
            paymentContainer = (LinearLayout) v.findViewById(R.id.paymentContainer);
            paymentCode = (TextView) v.findViewById(R.id.paymentCode);
        }
    }

    /**
     * Reads the request once per tap, so a later change to it opens no further dialog. A request
     * already settled has amount "", and showDialog's empty check opens no dialog for it.
     */
    public void loadMoneyToPay(final String key) {
        ref.child(node()).child(key)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // getValue maps the node's children onto the encashModel fields. The node
                        // must exist under node(), or model is null here.
                        encashModel model= dataSnapshot.getValue(encashModel.class);
                        showDialog(key, model.getAmount(), model.getName(), model.getEmail(), model.getPhone(), model.getBank(), model.getBank_account(), model.getYoucode(), model.getCountry());
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * The amount becomes the title and the other eight fields become one line each, for example
     * "Name: …\nEmail: …". Only OK goes on to settle the request. CANCEL and the back key just
     * close the dialog.
     */
    public void showDialog(final String key, final String getAmount, final String getName, final String getEmail, final String getPhone, final String getBank, final String getAccNo, final String getYoucode, final String getCountry) {
        if (!getAmount.equals("")) {
            SweetAlertDialog d = new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);
            d.setTitleText(getAmount);
            d.setCancelable(true);
            d.setContentText("Name: " + getName+"\nEmail: "+getEmail+"\nPhone: "+getPhone+"\nBank: "+getBank+"\nAccount No: "+getAccNo+"\nYoucode: "+getYoucode+"\nCountry: "+getCountry);
            d.setCancelText("CANCEL");
            d.setConfirmText("OK");
            d.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    // The settle write is started but not awaited before the dialog closes.
                    uploadPrimaryEncash(key);
                    sDialog.cancel();
                }
            });

            d.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.cancel();
                }
            });
            d.show();
        }
    }

    /**
     * Overwrites the request with ten keys, all set to "", instead of removing it. The code node
     * therefore stays, and a later read finds amount "", which both the row bind and showDialog
     * skip.
     */
    public void uploadPrimaryEncash(final String key) {
        HashMap<String, String> value = new HashMap<>();
        value.put("amount", "");
        value.put("bank", "");
        value.put("bank_account", "");
        value.put("country", "");
        value.put("email", "");
        value.put("encash_type", "");
        value.put("name", "");
        value.put("phone", "");
        value.put("state", "");
        value.put("youcode", "");
        // setValue replaces the whole node with the map, so any child not named in it is dropped.
        // The host's deleteChildNodes follows at once, without waiting for this write.
        ref.child(node()).child(key).setValue(value);
        ((MgtPaymentRequest) activity).deleteChildNodes(key);
    }
}
