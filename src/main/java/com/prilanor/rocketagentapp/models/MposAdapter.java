/*
 * Binds a list of MPosHistory entries to rows of the recharge_list_item layout for a RecyclerView.
 * ViewHolder looks up the row's text views once, and onBindViewHolder fills them with labelled
 * values from one entry. The settlement line is shown or hidden per row depending on the entry's
 * status. The adapter keeps the caller's list itself, so the caller must notify the adapter after
 * changing it.
 */
package com.prilanor.rocketagentapp.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilanor.rocketagentapp.R;

import java.util.ArrayList;

public class MposAdapter extends RecyclerView.Adapter<MposAdapter.ViewHolder> {

    private ArrayList<MPosHistory> arrayList;
    private Context context;

    public MposAdapter(Context context, ArrayList<MPosHistory> elementList) {

        this.arrayList = elementList;
        this.context = context;
    }

    /**
     * The view names don't match what they show: rechAmount holds the card type, rechId the
     * payment method and rechCommission the reference number.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout placeHolder;
        public TextView rechDetail, rechDate, rechCommission, rechAmount, rechId, rechStatus, settlement_amt;

        public ViewHolder(View view) {
            super(view);
            placeHolder = (LinearLayout) view.findViewById(R.id.main_holder);
            rechDetail = (TextView) view.findViewById(R.id.rech_detail);
            rechDate= (TextView) view.findViewById(R.id.rech_date);
            rechAmount=(TextView) view.findViewById(R.id.rech_amount);
            rechCommission=(TextView) view.findViewById(R.id.rech_commission);
            rechId=(TextView) view.findViewById(R.id.rech_id);
            rechStatus=(TextView) view.findViewById(R.id.rech_status);
            settlement_amt=(TextView) view.findViewById(R.id.settlement_amt);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recharge_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;

    }

    @SuppressLint("StringFormatMatches")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Odd and even positions get different backgrounds, and both branches set one so recycled
        // rows don't keep a stale colour.
        if (position % 2 == 1) {
            holder.itemView.setBackgroundColor(Color.parseColor("#f6f6f6"));
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#EEEEEE"));
        }

        MPosHistory item = arrayList.get(position);

        // A double is concatenated in Java's default form, e.g. 1500.5 gives "Rs.1500.5".
        String  rech = "Rs." + item.getAmount();
        holder.rechDetail.setText(rech);

        holder.rechDate.setText(item.getDateTime());

        holder.rechAmount.setText("Card Type: " + item.getCardType());

        holder.rechId.setText("Payment Method: " + item.getPaymentMethod());

        String status= item.getMposStatus();
        // A null status is shown as the text "null".
        holder.rechStatus.setText(String.valueOf(status));

        holder.rechCommission.setText("Ref: " + item.getRefNumber());

        // Settlement amount is shown only for approved transactions
        if("Approved".equals(item.getMposStatus())){
            holder.settlement_amt.setVisibility(View.VISIBLE);
            // For example, a settlement amount of 980.5 shows "Settlement Amount :980.5".
            holder.settlement_amt.setText("Settlement Amount :" +String.valueOf(item.getSettlementAmount()));
        } else {
            // Hiding is needed because a recycled row may come from an approved entry whose
            // settlement line was visible; GONE also frees the space that line took.
            holder.settlement_amt.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }
}
