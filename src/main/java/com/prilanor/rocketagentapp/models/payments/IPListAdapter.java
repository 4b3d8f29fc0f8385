/*
 * Shows payment history rows in a RecyclerView. Each row is inflated from ip_list_item, and
 * onBindViewHolder fills its text views from one PaymentHistory using format strings from
 * resources. A tap on a row's main_holder layout is passed, with the row position, to the listener
 * set by setOnItemClickListener, if one is set. The adapter holds the caller's list itself, so
 * changes to it, including clearData, show in both places.
 */
package com.prilanor.rocketagentapp.models.payments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilanor.rocketagentapp.R;

import java.util.ArrayList;

/* Adapter class to show list of Instant Pay(Payment) service
 */
public class IPListAdapter extends RecyclerView.Adapter<IPListAdapter.ViewHolder> {

    /**
     * The constructor replaces this with its argument, so the empty list is only the field's
     * starting value.
     */
    private ArrayList<PaymentHistory> historyArrayList = new ArrayList<>();
    OnItemClickListener mItemClickListener;
    Context mContext;

    /**
     * Stores the caller's list by reference. The list must be non-null, because getItemCount calls
     * size on it.
     */
    public IPListAdapter(Context context, ArrayList<PaymentHistory> list){
        this.historyArrayList = list;
        this.mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public int getItemCount() {
        return historyArrayList.size();
    }

    @Override
    public IPListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ip_list_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(IPListAdapter.ViewHolder holder, int i) {
        PaymentHistory data = historyArrayList.get(i);
        holder.rechDetail.setText(String.format(mContext.getString(R.string.message_recharge_detail), data.getServiceProvider(), data.getNumber()));
        holder.rechDate.setText(data.getDateTime());
        holder.rechAmount.setText(String.format(mContext.getString(R.string.message_recharge_amount), data.getAmount()));
        String commMessage;
        // A negative commission is shown as a fee, and a positive or zero one as commission, both
        // with the sign dropped. For example, -2.5 shows as a fee of 2.5 and 0.0 shows as
        // commission.
        if (data.getCommission() < 0.0) commMessage = String.format(mContext.getString(R.string.message_recharge_fee), Math.abs(data.getCommission()));
        else commMessage = String.format(mContext.getString(R.string.message_recharge_commission), Math.abs(data.getCommission()));
        holder.rechCommission.setText(commMessage);
        holder.rechId.setText(String.format(mContext.getString(R.string.message_payment_id), data.getPaymentId()));
        holder.rechStatus.setText(String.valueOf(data.getPaymentStatus()));
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public LinearLayout placeHolder;
        public TextView rechDetail;
        public TextView rechDate;
        public TextView rechAmount;
        public TextView rechCommission;
        public TextView rechId;
        public TextView rechStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            placeHolder = itemView.findViewById(R.id.main_holder);
            rechDetail = itemView.findViewById(R.id.rech_detail);
            rechDate = itemView.findViewById(R.id.rech_date);
            rechAmount = itemView.findViewById(R.id.rech_amount);
            rechCommission = itemView.findViewById(R.id.rech_commission);
            rechId = itemView.findViewById(R.id.rech_id);
            rechStatus = itemView.findViewById(R.id.rech_status);
            // Only the main_holder layout listens for clicks, so taps reach this holder's onClick.
            placeHolder.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener set, taps do nothing.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(itemView, getPosition());
            }
        }
    }

    /**
     * Empties the same list the caller passed in. The null check lets a null list pass without
     * error here.
     */
    public void clearData() {
        if (historyArrayList != null) historyArrayList.clear();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
