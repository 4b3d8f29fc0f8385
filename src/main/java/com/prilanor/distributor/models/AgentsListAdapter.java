/*
 * Shows agents in a RecyclerView, binding each row from a filtered list that starts as the very
 * list passed in and is narrowed by the Filter from getFilter. Each row's ViewFlipper switches
 * between the agent details and an inline form for pushing balance. Only the confirm button
 * reports back, through OnButtonClickListener, with the row position and the parsed amount. Every
 * button press also makes the shared search field visible again.
 */
package com.prilanor.distributor.models;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prilanor.rocketagentapp.R;
import com.prilanor.rocketagentapp.models.Agent;

import java.util.ArrayList;

public class AgentsListAdapter extends RecyclerView.Adapter<AgentsListAdapter.ViewHolder>
        implements Filterable {

    /**
     * Full list given by the caller; the filter always searches this one, never the filtered list.
     */
    private ArrayList<Agent> agentArrayList;
    /**
     * List actually shown and indexed by getItemAt, getItemCount and binding; before any filtering
     * it is the same object as agentArrayList, not a copy.
     */
    private ArrayList<Agent> agentArrayListFiltered;
    private Context mContext;
    private OnButtonClickListener mButtonClickListener;

    /**
     * Search field owned by the screen; rows only ever set it visible.
     */
    private EditText text_search;

    public AgentsListAdapter(Context context, ArrayList<Agent> agentList, EditText text_search) {
        this.agentArrayList = agentList;
        this.agentArrayListFiltered = agentList;
        this.mContext = context;
        this.text_search = text_search;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mButtonClickListener = listener;
    }

    /**
     * Positions refer to the filtered list, so after a search position 0 is the first match, not
     * the first agent.
     */
    public Agent getItemAt(int pos) {
        return agentArrayListFiltered.get(pos);
    }

    @Override
    public int getItemCount() {
        return agentArrayListFiltered.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.agent_list_item, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Agent agent = agentArrayListFiltered.get(position);
        // Holders are reused: a row always opens on the details, not on a push form left open.
        holder.flipper.setDisplayedChild(0);

        Resources res = holder.agentName.getResources();
        holder.agentName.setText(String.format(res.getString(R.string.message_agent_name),
                agent.getAgent_first_name(), agent.getAgent_last_name()));
        holder.agentMobile.setText(agent.getMobile());
        holder.agentEmail.setText(agent.getEmail());
        holder.agentBalance.setText("Balance Rs.  " + String.valueOf(agent.getBalance()));
        holder.agentStatus.setText(agent.getAgentStatus());
        holder.text_item_push_title.setText(String.format(holder.text_item_push_title.getResources()
                .getString(R.string.prompt_balance_push_dist_title), agent.getEmail(), agent.getMobile()));
    }

    /**
     * Empties the displayed list in place; while no filter is applied this also empties the
     * caller's list, since both fields point to it.
     */
    public void clearData() {
        if (agentArrayListFiltered != null) agentArrayListFiltered.clear();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                ArrayList<Agent> result;

                if (charString.isEmpty()) {
                    result = agentArrayList;
                } else {

                    ArrayList<Agent> filteredList = new ArrayList<>();

                    for (Agent agent : agentArrayList) {
                        if (agent.getEmail().toLowerCase().contains(charString.toLowerCase()) ||
                                agent.getMobile().contains(charSequence)) {
                            filteredList.add(agent);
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
                // Adopts the list chosen in performFiltering and redraws every row, since any
                // position may now hold a different agent.
                agentArrayListFiltered = (ArrayList<Agent>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public interface OnButtonClickListener {
        /**
         * position is the holder's layout position at click time; amount is 0.0 when the input is
         * empty or not a number.
         */
        void onConfirmClick(View view, int position, double amount);
    }

    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        /**
         * Child 0 shows the agent details; child 1 is the form opened by the push-balance button,
         * holding the amount input and the deny and confirm buttons.
         */
        private ViewFlipper flipper;

        private TextView agentName;
        private TextView agentMobile;
        private TextView agentEmail;
        private TextView agentBalance;
        private Button agentStatus;
        private Button button_item_push_balance;

        private TextInputLayout input_push_amount;

        private Button btn_deny;
        private Button btn_confirm;

        private TextView text_item_push_title;

        private ViewHolder(View itemView) {
            super(itemView);

            flipper = (ViewFlipper) itemView.findViewById(R.id.flipper_agent_item);

            agentName = (TextView) itemView.findViewById(R.id.item_agent_name);
            agentMobile = (TextView) itemView.findViewById(R.id.item_agent_mobile);
            agentEmail = (TextView) itemView.findViewById(R.id.item_agent_email);
            agentBalance = (TextView) itemView.findViewById(R.id.item_agent_balance);
            agentStatus = (Button) itemView.findViewById(R.id.item_agent_status);
            button_item_push_balance = (Button) itemView.findViewById(R.id.button_item_push_balance);

            input_push_amount = (TextInputLayout) itemView.findViewById(R.id.input_push_amount);

            btn_deny = (Button) itemView.findViewById(R.id.button_item_agent_push_balance_deny);
            btn_confirm = (Button) itemView.findViewById(R.id.button_item_agent_push_balance_confirm);

            text_item_push_title = (TextView) itemView.findViewById(R.id.text_item_push_title);

            // Only these three buttons are routed to onClick; agentStatus gets no listener here.
            button_item_push_balance.setOnClickListener(this);
            btn_deny.setOnClickListener(this);
            btn_confirm.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener registered every press is ignored, including the flips between
            // children, so the push form cannot be opened.
            if (mButtonClickListener != null)
                switch (view.getId()) {
                    case R.id.button_item_agent_push_balance_confirm:
                        text_search.setVisibility(View.VISIBLE);
                        // Input that fails to parse, such as an empty field or "12a", leaves
                        // amount at 0.0 and the listener is still called with it.
                        double amount = 0.0;
                        try {
                            amount = Double.parseDouble(input_push_amount.getEditText().getText().toString());
                        } catch(NumberFormatException e){

                        }
                        mButtonClickListener.onConfirmClick(view, getLayoutPosition(),amount);
                        flipper.setDisplayedChild(0);
                        break;
                    case R.id.button_item_agent_push_balance_deny:
                        text_search.setVisibility(View.VISIBLE);
                        flipper.setDisplayedChild(0);
                        break;
                    case R.id.button_item_push_balance:
                        text_search.setVisibility(View.VISIBLE);
                        flipper.setDisplayedChild(1);
                        // Clears any amount left from an earlier opening of the form, so confirm
                        // only sees what is typed this time.
                        input_push_amount.getEditText().setText("");
                        break;

                }
        }
    }
}
