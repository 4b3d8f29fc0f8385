/*
 * Binds DmrHistory records to rows of a RecyclerView. onCreateViewHolder inflates a row and the
 * ViewHolder finds its views once; onBindViewHolder then fills them from the record at each
 * position, using the stored Context to load format strings. Only the status button takes clicks;
 * each click goes to the registered OnItemClickListener with the row's position, and getItem lets
 * the listener fetch that record. The adapter keeps the caller's list, not a copy, so clearData
 * and outside changes share one list.
 */
package com.prilanor.rocketagentapp.models.remittance;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilanor.rocketagentapp.R;

import java.util.ArrayList;

public class DmrListAdapter extends RecyclerView.Adapter<DmrListAdapter.ViewHolder>{

    /**
     * The empty default is replaced by the constructor's argument, so this refers to the caller's
     * list; a null argument makes getItemCount throw.
     */
    private ArrayList<DmrHistory> historyArrayList = new ArrayList<>();
    OnItemClickListener mItemClickListener; // Click listener for the items' status buttons
    Context mContext; // Context used to load the message strings


    public DmrListAdapter(Context context, ArrayList<DmrHistory> dmrHistoryList) {
        historyArrayList = dmrHistoryList;
        mContext = context;
    }

    /*
     * Interface for setOnItemClickListener for all items in ViewHolder
     */
    public interface OnItemClickListener {
        /**
         * The ViewHolder in this adapter always passes null as message.
         */
        void onItemClick(View view, int position, String message);
    }

    /*
     * Sets the listener notified when an item's status button is clicked
     */
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public int getItemCount() {
        return historyArrayList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; attaching here as
        // well would throw when it does.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_dmr_trans_list_item, parent, false);
        return (new ViewHolder(view));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        DmrHistory dmr = historyArrayList.get(position);
        holder.dmrAccount.setText(dmr.getPayee_account());
        holder.dmrBank.setText(dmr.getPayee_bank());
        holder.dmrName.setText(dmr.getPayee_name());

        holder.dmrDate.setText(String.format(mContext.getString(R.string.message_dmr_trans_date), dmr.getDatetime()));
        holder.dmrAmount.setText(String.format(mContext.getString(R.string.message_dmr_amount), dmr.getAmount()));
        String commMessage;
        // A negative commission is shown as a fee and a positive or zero one as a commission, both
        // with the sign dropped: -12.5 becomes a fee of 12.5, 8 a commission of 8.
        if(dmr.getCommission() < 0) {
            commMessage = String.format(mContext.getString(R.string.message_dmr_fee), Math.abs(dmr.getCommission()));
        } else {
            commMessage = String.format(mContext.getString(R.string.message_dmr_commission), Math.abs(dmr.getCommission()));
        }
        holder.dmrCommission.setText(commMessage);

        // String.valueOf turns a null status into the text "null" instead of throwing.
        holder.dmrStatus.setText(String.valueOf(dmr.getStatus()));
        // The button is enabled only when the lowercased status holds both "refund" and "pending",
        // as in "Refund Pending"; "Refunded" stays disabled. Both branches set the state because
        // rows are reused and would otherwise keep the last record's state.
        if(String.valueOf(dmr.getStatus()).toLowerCase().contains("refund") &&
                String.valueOf(dmr.getStatus()).toLowerCase().contains("pending")) {
            holder.dmrStatus.setEnabled(true);
        } else {
            holder.dmrStatus.setEnabled(false);
        }

        // Clearing to an empty string in the else branches stops a reused row from showing the
        // previous record's reference or id.
        if(dmr.getBank_reference_number() != null) {
            holder.dmrBankRef.setText(String.format(mContext.getString(R.string.message_dmr_bank_ref), dmr.getBank_reference_number()));
        } else {
            holder.dmrBankRef.setText("");
        }

        if(dmr.getId() != null) {
            holder.dmrId.setText(String.format(mContext.getString(R.string.message_dmr_id), dmr.getId()));
        } else {
            holder.dmrId.setText("");
        }
    }

    /*
     * Clears the data from the list.
     */
    public void clearData() {
        // Empties the list in place, which is also the list the caller handed to the constructor.
        if(historyArrayList != null)
            historyArrayList.clear();
    }

    /**
     * An inner, non-static class, so its click handler reads the adapter's current
     * mItemClickListener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public RelativeLayout placeHolder;
        public TextView dmrAccount;
        public TextView dmrBank;
        public TextView dmrName;
        public TextView dmrAmount;
        public TextView dmrCommission;
        public TextView dmrDate;
        public Button dmrStatus;
        public TextView dmrBankRef;
        public TextView dmrId;

        public ViewHolder(View view) {
            super(view);

            placeHolder = (RelativeLayout) view.findViewById(R.id.main_holder);
            dmrAccount = (TextView) view.findViewById(R.id.dmr_payee_account);
            dmrBank = (TextView) view.findViewById(R.id.dmr_payee_bank);
            dmrName = (TextView) view.findViewById(R.id.dmr_payee_name);
            dmrAmount = (TextView) view.findViewById(R.id.dmr_amount);
            dmrCommission = (TextView) view.findViewById(R.id.dmr_commission);
            dmrDate = (TextView) view.findViewById(R.id.dmr_datetime);
            dmrStatus = (Button) view.findViewById(R.id.dmr_status);
            dmrBankRef = (TextView) view.findViewById(R.id.dmr_bank_ref_number);
            dmrId = (TextView) view.findViewById(R.id.dmr_id);

            dmrStatus.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener is read at click time, so it may be set after rows are bound.
            if (mItemClickListener != null) {
                // Passes the whole row view rather than the button, and the row's layout position,
                // which getItem can then use.
                mItemClickListener.onItemClick(itemView, getLayoutPosition(), null);
            }
        }
    }

    public DmrHistory getItem(int index) {
        return historyArrayList.get(index);
    }
}
