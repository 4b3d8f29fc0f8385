/*
 * Lists agents' balance requests in a RecyclerView, filtered by agent email or mobile in the same
 * way as the agents list. Each row has a status spinner; pressing the status button with Approve
 * or Deny selected rewrites the row title and flips to a confirmation view. Its confirm button
 * reports the row position and the spinner's selected text to OnButtonClickListener. Binding
 * resets the flipper and spinner for every row it fills.
 */
package com.prilanor.distributor.models;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prilanor.rocketagentapp.R;

import java.util.ArrayList;

public class BalanceRequestListAdapter extends RecyclerView.Adapter<BalanceRequestListAdapter.ViewHolder>
        implements Filterable {

    /**
     * Full request list from the caller; filtering always reads from this one.
     */
    private ArrayList<AgentBalanceRequestResponse> requestArrayList;
    /**
     * Displayed list used for counts, binding and getItemAt; initially the same object as
     * requestArrayList.
     */
    private ArrayList<AgentBalanceRequestResponse> requestArrayListFiltered;
    private Context mContext;
    private OnButtonClickListener mButtonClickListener;

    public BalanceRequestListAdapter(Context context, ArrayList<AgentBalanceRequestResponse> requestList) {
        this.requestArrayList = requestList;
        this.requestArrayListFiltered = requestList;
        this.mContext = context;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mButtonClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return requestArrayListFiltered.size();
    }

    /**
     * Index into the filtered list, matching the positions rows were bound with.
     */
    public AgentBalanceRequestResponse getItemAt(int pos) {
        return requestArrayListFiltered.get(pos);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.balance_request_list_item, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AgentBalanceRequestResponse request = requestArrayListFiltered.get(position);
        // Holders are reused, so the row is forced back to the details child and the spinner to
        // its first entry; without this a scrolled-in row could open on another request's
        // confirmation view.
        holder.flipper.setDisplayedChild(0);
        holder.email.setText(request.getAgent_email());
        holder.mobile.setText(request.getAgent_mobile());
        holder.amount.setText("Amount Rs.  " + String.valueOf(request.getAmount()));
        holder.date.setText(request.getDate());
        holder.time.setText(request.getTime());
        holder.payment_mode.setText(request.getPayment_mode());
        holder.transid.setText(request.getTransid());
        holder.bank_name.setText(request.getBank_name());
        holder.agency_name.setText(request.getAgency_name());
        holder.spinner_status.setSelection(0);

        // Title is filled with email, mobile and amount; the status button later swaps the approve
        // and deny words inside this text, which changes it only where one of those words appears.
        holder.text_item_balance_request_title.setText(String.format(holder.text_item_balance_request_title.getResources()
                        .getString(R.string.prompt_balance_request_dist_title),
                request.getAgent_email(), request.getAgent_mobile(), String.valueOf(request.getAmount())));
    }

    /**
     * Clears the displayed list in place; when unfiltered that is the caller's list too.
     */
    public void clearData() {
        if (requestArrayListFiltered != null) requestArrayListFiltered.clear();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Empty query brings back the full list; otherwise email is matched ignoring case
                // and mobile as a plain substring of the typed text, e.g. "987" keeps every
                // request whose mobile contains 987.
                String charString = charSequence.toString();
                ArrayList<AgentBalanceRequestResponse> result;

                if (charString.isEmpty()) {
                    result = requestArrayList;
                } else {

                    ArrayList<AgentBalanceRequestResponse> filteredList = new ArrayList<>();

                    for (AgentBalanceRequestResponse request : requestArrayList) {
                        if (request.getAgent_email().toLowerCase().contains(charString.toLowerCase()) ||
                                request.getAgent_mobile().contains(charSequence)) {
                            filteredList.add(request);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Adopts the filter's list and redraws all rows.
                requestArrayListFiltered = (ArrayList<AgentBalanceRequestResponse>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public interface OnButtonClickListener {

        /**
         * status is the text of the spinner item selected when confirm was pressed, not its
         * position.
         */
        void onConfirmClick(View view, int position, String status);
    }

    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private ViewFlipper flipper;

        private TextView email;
        private TextView mobile;
        private TextView amount;
        private TextView date;
        private TextView time;
        private TextView payment_mode;
        private TextView transid;
        private TextView bank_name;
        private TextView agency_name;
        /**
         * Entry 0 is the neutral state set on bind; entries 1 and 2 let the status button open the
         * confirmation view.
         */
        private Spinner spinner_status;
        private Button btn_status;

        private Button btn_deny;
        private Button btn_confirm;

        private TextView text_item_balance_request_title;

        private ViewHolder(View itemView) {
            super(itemView);

            flipper = (ViewFlipper) itemView.findViewById(R.id.flipper_request_item);

            email = (TextView) itemView.findViewById(R.id.item_request_email);
            mobile = (TextView) itemView.findViewById(R.id.item_request_mobile);
            amount = (TextView) itemView.findViewById(R.id.item_request_amount);
            date = (TextView) itemView.findViewById(R.id.item_request_date);
            time = (TextView) itemView.findViewById(R.id.item_request_time);
            payment_mode = (TextView) itemView.findViewById(R.id.item_request_payment_mode);
            transid = (TextView) itemView.findViewById(R.id.item_request_transid);
            bank_name = (TextView) itemView.findViewById(R.id.item_request_bank);
            agency_name = (TextView) itemView.findViewById(R.id.item_request_agency);
            spinner_status = (Spinner) itemView.findViewById(R.id.spinner_balance_request_status);
            btn_status = (Button) itemView.findViewById(R.id.button_item_request_status);

            btn_deny = (Button) itemView.findViewById(R.id.button_item_request_deny);
            btn_confirm = (Button) itemView.findViewById(R.id.button_item_request_confirm);

            btn_status.setOnClickListener(this);
            btn_deny.setOnClickListener(this);
            btn_confirm.setOnClickListener(this);

            text_item_balance_request_title = (TextView) itemView.findViewById(R.id.text_item_balance_request_title);
        }

        @Override
        public void onClick(View view) {
            // Without a listener no button does anything, so the confirmation view cannot be
            // opened either.
            if (mButtonClickListener != null)
                switch (view.getId()) {
                    case R.id.button_item_request_confirm:
                        // Passes the holder's current layout position, which indexes the currently
                        // filtered list.
                        mButtonClickListener.onConfirmClick(view, getLayoutPosition(), spinner_status.getSelectedItem().toString());
                        flipper.setDisplayedChild(0);
                        break;
                    case R.id.button_item_request_deny:
                        flipper.setDisplayedChild(0);
                        break;
                    case R.id.button_item_request_status:
                        // Replacing the opposite action word lets one title switch back and forth
                        // on repeated presses, e.g. choosing Deny after Approve turns the approve
                        // word back into deny. Position 0 matches neither branch, so the row stays
                        // on its details child.
                        if (1 == spinner_status.getSelectedItemPosition()) { //Approve
                            text_item_balance_request_title.setText(text_item_balance_request_title.getText().toString()
                                    .replace(view.getResources().getString(R.string.action_deny),
                                            view.getResources().getString(R.string.action_approve)));
                            flipper.setDisplayedChild(1);
                        } else if (2 == spinner_status.getSelectedItemPosition()) { //Deny
                            text_item_balance_request_title.setText(text_item_balance_request_title.getText().toString()
                                    .replace(view.getResources().getString(R.string.action_approve),
                                            view.getResources().getString(R.string.action_deny)));
                            flipper.setDisplayedChild(1);
                        }
                        break;
                }
        }
    }
}
