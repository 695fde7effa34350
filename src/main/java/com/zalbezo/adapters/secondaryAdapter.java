/*
 * Lists second-level members with their bank and contact details and a paid toggle. A tap calls
 * editPaid. It flips the paid flag under mobile_register, the member's code, second_level and key,
 * relabels the button at once, and asks the host for a token. The host activity must be a
 * SecondaryPanel for that cast to succeed.
 */
package com.zalbezo.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbezo.models.mgtModel;
import com.zalbezo.thegateconsult.R;
import com.zalbezo.thegateconsult.SecondaryPanel;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;

public class secondaryAdapter extends RecyclerView.Adapter<secondaryAdapter.ViewHolder> {
    private Activity activity;
    private List<mgtModel> list;
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();

    public secondaryAdapter(Activity activity, List<mgtModel> list) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.management_row_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mgtName.setText(list.get(position).getName());
        holder.mgtEmail.setText(list.get(position).getEmail());
        holder.mgtBank.setText(list.get(position).getBank());
        holder.mgtAccountName.setText(list.get(position).getAccName());
        holder.mgtAccountNumber.setText(list.get(position).getAccNumber());
        holder.phone.setText(list.get(position).getPhone());
        // Only an exact "0" counts as pending. "1", null or any other value shows PAID.
        holder.paid.setText("0".equals(list.get(position).getPaid()) ? "PENDING..." : "PAID");
        holder.paid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key, code and paid value all come from the list item at the position
                // captured when the row was bound.
                editPaid(holder.paid, list.get(position).getKey(), list.get(position).getYou_code(), list.get(position).getPaid());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mgtContainer;
        TextView mgtName;
        TextView mgtEmail;
        TextView mgtBank;
        TextView mgtAccountName;
        TextView mgtAccountNumber;
        TextView phone;
        Button paid;

        public ViewHolder(View v) {
            super(v);
            mgtContainer = (RelativeLayout) v.findViewById(R.id.mgtContainer);
            mgtName = (TextView) v.findViewById(R.id.mgtName);
            mgtEmail = (TextView) v.findViewById(R.id.mgtEmail);
            mgtBank = (TextView) v.findViewById(R.id.mgtBank);
            mgtAccountName = (TextView) v.findViewById(R.id.mgtAccountName);
            mgtAccountNumber = (TextView) v.findViewById(R.id.mgtAccountNumber);
            phone = (TextView) v.findViewById(R.id.mgtPhoneNumber);
            paid = (Button) v.findViewById(R.id.mgtPaid);
        }
    }

    /**
     * A paid value of "0" writes "1" and shows PAID. Any other value, such as "1", writes "0" and
     * shows PENDING.... The label changes at once, without waiting for the write. Here paid must
     * be non-null, unlike in the bind check.
     */
    public void editPaid(Button paidButton, String key, String code, String paid) {
        if (paid.equals("0")) {
            // Example path: mobile_register/<code>/second_level/<key>/paid. Only that one child is
            // set, and the member's other fields stay as they were.
            ref.child("mobile_register").child(code).child("second_level").child(key).child("paid").setValue("1");
            paidButton.setText("PAID");
        } else {
            ref.child("mobile_register").child(code).child("second_level").child(key).child("paid").setValue("0");
            paidButton.setText("PENDING...");
        }
        ((SecondaryPanel) activity).getToken();
    }
}
