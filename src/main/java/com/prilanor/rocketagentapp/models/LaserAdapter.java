/*
 * Binds a list of AepsHistory entries to rows of the laser_list_item layout for a RecyclerView.
 * onCreateViewHolder inflates a row and looks up its text views once in ViewHolder, and
 * onBindViewHolder writes one entry's labelled values into them. The adapter keeps the caller's
 * list rather than a copy of it, so the caller must notify the adapter after changing that list.
 */
package com.prilanor.rocketagentapp.models;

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

public class LaserAdapter extends RecyclerView.Adapter<LaserAdapter.ViewHolder> {

    private ArrayList<AepsHistory> arrayList;
    private Context context;

    public LaserAdapter(Context context, ArrayList<AepsHistory> elementList) {

        this.context = context;
        this.arrayList = elementList;

    }

    /**
     * Looks up each row's views once, so binding only sets text and does not search the view tree
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout placeHolder;
        public TextView serviceText, txnDate, reqAmount, balAfterTxn, txnRefNo;

        public ViewHolder(View view) {
            super(view);
            placeHolder = (LinearLayout) view.findViewById(R.id.main_holder);
            serviceText = (TextView) view.findViewById(R.id.serviceText);
            txnDate= (TextView) view.findViewById(R.id.txnDate);
            reqAmount=(TextView) view.findViewById(R.id.reqAmount);
            balAfterTxn=(TextView) view.findViewById(R.id.balAfterTxn);
            txnRefNo=(TextView) view.findViewById(R.id.txnRefNo);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.laser_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;

    }

    /**
     * Every field must be non-null, since the date and amount are cut with substring.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Both branches set a colour because recycled rows keep their old background, and odd and
        // even positions alternate between the two.
        if (position % 2 == 1) {
            holder.itemView.setBackgroundColor(Color.parseColor("#f6f6f6"));
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#EEEEEE"));
        }

        AepsHistory item = arrayList.get(position);

        holder.balAfterTxn.setText("Balance: "+ item.getBalAfterTxn());

        holder.serviceText.setText("Remarks: "+ item.getServiceText());
        // Keeps characters 0 to 18; a shorter date throws StringIndexOutOfBoundsException.
        holder.txnDate.setText("Date: "+ item.getTxnDate().substring(0,19));
        holder.txnRefNo.setText("Ref: "+ item.getTxnRefNo());

        // A leading minus marks a debit; show the amount without the sign
        String amount=item.getReqAmount();
        // Any minus sends the amount to the debit branch, which drops the first character, so
        // "-150.00" becomes "150.00 (DR)" and "200" becomes "200 (CR)".
        if(amount.contains("-")){            amount=amount.substring(1,amount.length())+" (DR)";
        }else{
            amount=amount+" (CR)";
        }
        holder.reqAmount.setText("Req Amount: "+ amount);

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }
}
