/*
 * Binds a list of RechargeHistory records to RecyclerView rows inflated from recharge_list_item.
 * Each field is formatted through string resources taken from the context given at construction. A
 * tap on a row's main holder goes to the OnItemClickListener, if one is set, with the whole row
 * view and its position. The adapter keeps the caller's list itself, so clearData empties that
 * same list. clearData does not notify the RecyclerView, so the caller must do that.
 */
package com.prilanor.rocketagentapp.models;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilanor.rocketagentapp.R;

import java.util.ArrayList;

public class RechargeListAdapter extends RecyclerView.Adapter<RechargeListAdapter.ViewHolder>{

    OnItemClickListener mItemClickListener;
    private ArrayList<RechargeHistory> historyArrayList;

    Context mContext;

    public RechargeListAdapter(android.content.Context context, ArrayList<RechargeHistory> historyArrayList) {
        // The empty list is replaced at once by the argument, so the field refers to the caller's
        // list. Changes the caller makes to that list show up on the next rebind.
        this.historyArrayList = new ArrayList<>();
        this.historyArrayList = historyArrayList;
        mContext = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public LinearLayout placeHolder;
        public TextView rechDetail;
        public TextView rechDate;
        public TextView rechAmount;
        public TextView rechCommission;
        public TextView rechId;
        public TextView rechStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            placeHolder = (LinearLayout) itemView.findViewById(R.id.main_holder);
            rechDetail = (TextView) itemView.findViewById(R.id.rech_detail);
            rechDate = (TextView) itemView.findViewById(R.id.rech_date);
            rechAmount = (TextView) itemView.findViewById(R.id.rech_amount);
            rechCommission = (TextView) itemView.findViewById(R.id.rech_commission);
            rechId = (TextView) itemView.findViewById(R.id.rech_id);
            rechStatus = (TextView) itemView.findViewById(R.id.rech_status);
            placeHolder.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener receives itemView, the whole row, not the placeHolder that was tapped.
            // getPosition gives the row's position at tap time.
            if (mItemClickListener != null)
                mItemClickListener.onItemClick(itemView,getPosition());
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }


    @Override
    public int getItemCount() {
        return historyArrayList.size();
    }

    @Override
    public RechargeListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recharge_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RechargeListAdapter.ViewHolder holder, int position) {
        RechargeHistory rechargeHistory = historyArrayList.get(position);
        // Operator name and number fill the message_recharge_detail template in that order.
        holder.rechDetail.setText(String.format(mContext.getString(R.string.message_recharge_detail), rechargeHistory.getOperatorName(), rechargeHistory.getNumber()));
        holder.rechDate.setText(rechargeHistory.getDateTime());
        // Amount and commission are doubles, so their templates need a floating-point conversion
        // such as %.2f, which turns 100.0 into "100.00". With %d, String.format throws
        // IllegalFormatConversionException.
        holder.rechAmount.setText(String.format(mContext.getString(R.string.message_recharge_amount), rechargeHistory.getAmount()));
        holder.rechCommission.setText(String.format(mContext.getString(R.string.message_recharge_commission), rechargeHistory.getCommission()));
        holder.rechId.setText(String.format(mContext.getString(R.string.message_recharge_id), rechargeHistory.getRechargeId()));
        // String.valueOf turns a null status into the text "null" rather than passing null to
        // setText.
        holder.rechStatus.setText(String.valueOf(rechargeHistory.getRechargeStatus()));
    }

    /**
     * Clears the shared list in place, which also empties the caller's list. The null check skips
     * the clear when no list was given.
     */
    public void clearData(){
        if(historyArrayList != null) historyArrayList.clear();
    }
}
