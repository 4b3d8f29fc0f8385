/*
 * Shows a JSON array of plans in a RecyclerView, one row per object, and reports a tap on a row to
 * a registered listener. Rows are inflated from plans_list_item and filled in onBindViewHolder
 * from the amount, validity and remark keys. Each row's holder view is tagged with its amount
 * string. A tap on the holder passes the view, the row's layout position and that tag to
 * OnButtonClickListener.onConfirmClick. With no listener set, taps do nothing.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class PlansListAdapter extends RecyclerView.Adapter<PlansListAdapter.ViewHolder> {

    private OnButtonClickListener mButtonClickListener;

    private JSONArray array;

    public PlansListAdapter(Context context, JSONArray res) {
        // A null or empty input falls back to an empty array, so getItemCount returns 0 instead of
        // dereferencing null.
        this.array = new JSONArray();
        if (res != null && res.length() > 0) {
            this.array = res;
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout item_holder;
        private TextView item_plans_amount;
        private TextView item_plans_name;
        private TextView item_plans_validity;

        private ViewHolder(View itemView) {
            super(itemView);

            item_holder = (LinearLayout) itemView.findViewById(R.id.item_holder);
            item_plans_amount = (TextView) itemView.findViewById(R.id.item_plans_amount);
            item_plans_name = (TextView) itemView.findViewById(R.id.item_plans_name);
            item_plans_validity = (TextView) itemView.findViewById(R.id.item_plans_validity);

            item_holder.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is read at tap time, so setOnButtonClickListener may be called after
            // rows are bound. v is the holder view, and its tag is the amount string set in
            // onBindViewHolder.
            if (mButtonClickListener != null)
                mButtonClickListener.onConfirmClick(v, getLayoutPosition(), v.getTag());
        }
    }

    public interface OnButtonClickListener {
        void onConfirmClick(View v, int position, Object obj);
    }

    public void setOnButtonClickListener(OnButtonClickListener buttonClickListener) {
        mButtonClickListener = buttonClickListener;
    }

    @Override
    public int getItemCount() {
        return array.length();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.plans_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // getJSONObject throws JSONException if the entry at this position is not an object. The
        // catch ignores it, and the recycled row keeps whatever text it showed before.
        try {
            JSONObject obj = array.getJSONObject(position);
            // optString does not throw for a missing key, so a plan without amount or validity
            // still fills its resource template.
            holder.item_plans_amount.setText(String.format(holder.item_plans_amount.getResources().getString(R.string.message_plans_amount), obj.optString("amount")));
            holder.item_plans_validity.setText(String.format(holder.item_plans_validity.getResources().getString(R.string.message_plans_validity), obj.optString("validity")));
            holder.item_plans_name.setText(obj.optString("remark"));
            // The amount is stored as the tag so onClick can hand it to the listener without
            // looking the plan up again.
            holder.item_holder.setTag(obj.optString("amount"));
        } catch (Exception e) {
        }
    }
}
