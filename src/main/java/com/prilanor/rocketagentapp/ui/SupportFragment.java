/*
 * Inflates the support layout and fills its five text views from the stored white-label JSON,
 * using optString so that a missing key shows as an empty string.
 */
package com.prilanor.rocketagentapp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilanor.rocketagentapp.R;
import com.prilanor.rocketagentapp.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/* Shows the support contacts of the white label, as fetched at start (EntryActivity) into prefs.white.label.details.
 */
public class SupportFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_support, container, false);
        try {
            // String.valueOf turns a missing preference into the text "null", which JSONObject
            // rejects with a JSONException; only this constructor can throw, so either all fields
            // are set or none is.
            JSONObject details = new JSONObject(String.valueOf(Util.getInstance(getContext()).getString("prefs.white.label.details")));
            ((TextView) view.findViewById(R.id.text_support_name)).setText(details.optString("name"));
            ((TextView) view.findViewById(R.id.text_support_mobile)).setText(details.optString("support_mobile"));
            ((TextView) view.findViewById(R.id.text_support_email)).setText(details.optString("support_email"));
            ((TextView) view.findViewById(R.id.text_support_hours)).setText(details.optString("support_hours"));
            ((TextView) view.findViewById(R.id.text_support_address)).setText(details.optString("address"));
        } catch (JSONException e) {
            // Not fetched yet (no reply at start): the fields stay empty.
        }
        return view;
    }
}
