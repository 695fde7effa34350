/*
 * Binds a list of historyModel entries to RecyclerView rows. onCreateViewHolder inflates
 * history_row_item with the activity's inflater, and the ViewHolder looks up its three text views
 * once per row view. onBindViewHolder then fills those views from the entry at the given position.
 * The list is kept by reference, so changes to it show only after the adapter is notified.
 */
package com.zalbezo.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbezo.models.historyModel;
import com.zalbezo.thegateconsult.R;
import com.zalbezo.utils.UtilityFunctions;

import java.util.List;

/**
 * Encashment history rows: amount, date and status.
 */
public class historyAdapter extends RecyclerView.Adapter<historyAdapter.ViewHolder> {
    /**
     * The activity supplies both the layout inflater for new rows and the context that getCurrency
     * formats amounts with.
     */
    private Activity activity;
    private List<historyModel> list;

    public historyAdapter(Activity activity, List<historyModel> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(activity.getLayoutInflater().inflate(R.layout.history_row_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the amount is passed through UtilityFunctions.getCurrency; date and status are
        // shown exactly as the model holds them.
        holder.amount.setText(UtilityFunctions.getCurrency(activity, list.get(position).getAmount()));
        holder.date.setText(list.get(position).getDate());
        holder.status.setText(list.get(position).getStatus());
    }

    @Override
    public int getItemCount() {
        // The row count follows the list size, so an empty list shows no rows.
        return list.size();
    }

    /**
     * Holds the three text views found once per inflated row, so binding a recycled row does no
     * view lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView amount, date, status;

        public ViewHolder(View v) {
            super(v);
            amount = (TextView) v.findViewById(R.id.historyAmount);
            date = (TextView) v.findViewById(R.id.historyDate);
            status = (TextView) v.findViewById(R.id.historyStatus);
        }
    }
}
