/*
 * Shows a ledger report over a date range for the logged-in agent. Both date fields default to
 * today and open a date picker when tapped. The view button shows a loader and calls
 * transactionReport, which validates the dates, builds the request URL from the stored agent, the
 * device id and the dates, and fetches on a new thread. The worker stores the result in output and
 * posts back to the UI thread. There, a non-empty AepsHistoryResponse fills the RecyclerView
 * through LaserAdapter, while an empty history or any other result shows a Snackbar. Each of those
 * three branches dismisses the loader created by the click.
 */
package com.prilanor.rocketagentapp.ui;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.prilanor.rocketagentapp.R;
import com.prilanor.rocketagentapp.models.AepsHistoryResponse;
import com.prilanor.rocketagentapp.models.Agent;
import com.prilanor.rocketagentapp.models.LaserAdapter;
import com.prilanor.rocketagentapp.models.LoginResponse;
import com.prilanor.rocketagentapp.models.RechargeListAdapter;
import com.prilanor.rocketagentapp.utils.HTTPUtil;
import com.prilanor.rocketagentapp.utils.Util;
import com.prilanor.rocketagentapp.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.message.BasicNameValuePair;

public class LaserHistoryReport extends Fragment {

    private View vg;
    private EditText textDateFrom;
    private EditText textDateTo;
    private Button buttonView, buttonBack;

    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    private RechargeListAdapter mRechargeListAdapter;

    private RocketLoader progressLoader;

    /**
     * Written by the worker thread with the fetch result, then read by that same thread to pick
     * the branch.
     */
    private Object output = null;
    /**
     * Set on each tap of the view button and dismissed by whichever result branch runs.
     */
    private RocketLoader loader;

    @Override
    public void onResume() {
        super.onResume();
        ((MenuActivity)getActivity()).setActionBarTitle("LaserHistoryReport");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        vg = inflater.inflate(R.layout.fragment_transation_report, container, false);

        textDateFrom = (EditText)vg.findViewById(R.id.text_history_from_date);
        textDateTo = (EditText)vg.findViewById(R.id.text_history_to_date);
        buttonView = (Button)vg.findViewById(R.id.button_history_view);
        mRecyclerView = (RecyclerView) vg.findViewById(R.id.mpos_history);

        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Calendar months start at 0, so one is added; in March, MONTH is 2 and the field shows 3.
        textDateFrom.setText(String.format(getString(R.string.date), year, month + 1, day));
        textDateTo.setText(String.format(getString(R.string.date), year, month + 1, day));

        textDateFrom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker is told which field opened it through that field's view id.
                DatePickerFragment.getInstance(v.getId()).show(LaserHistoryReport.this.getActivity().getSupportFragmentManager(), "Date");
            }
        });

        textDateTo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerFragment.getInstance(v.getId()).show(LaserHistoryReport.this.getActivity().getSupportFragmentManager(), "Date");
            }
        });

        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loader is shown before validation, and the fetch branches dismiss it.
                loader = RocketLoader.show(getContext());
                transactionReport();
            }
        });

        return vg;
    }

    /**
     * The lock is held only while validating and starting the worker; the network fetch runs on
     * the new thread outside it.
     */
    private synchronized void transactionReport(){

        String date_from, date_to;
        try {

            date_from = textDateFrom.getText().toString();
            date_to = textDateTo.getText().toString();

            // The empty-string test is what catches a cleared field. The first empty field gets
            // the error, and the method returns without a request.
            if (date_from == null || date_from.equals("")) {
                textDateFrom.setError(getString(R.string.error_field_required));
                return;
            } else if(date_to == null || date_to.equals("")){
                textDateTo.setError(getString(R.string.error_field_required));
                return;
            }
        } catch (Exception e){
            // Any exception while reading the fields ends the request without a message.
            return;
        }
        Log.d("date---->","from" + date_from + "..to..." + date_to);
        // Agent details come from the login response stored as JSON.
        LoginResponse resp = Util.getInstance(getContext()).pickGsonObject("prefs.login.response", new TypeToken<LoginResponse>(){});
        Agent agent = resp.getAgent();

        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        // The query carries a device id plus the from and to strings exactly as they appear in the
        // fields.
        params.add(new BasicNameValuePair("device_id", Utility.randomID(getContext())));
        params.add(new BasicNameValuePair("from", date_from));
        params.add(new BasicNameValuePair("to", date_to));

        // Utility.prepareURL merges the endpoint template with the agent and these parameters into
        // the final URL, which is logged below.
        final String LASER_REPORT = Utility.prepareURL("https://api.payments.example/internal/aeps/v2/{agent_id}/wallet/ledger?", agent,params);
        Log.d("LASER_REPORT", LASER_REPORT);

        // Network I/O must stay off the main thread, so the fetch runs on its own thread.
        Thread laserReport = new Thread(new Runnable() {
            @Override
            public void run() {

                // The result is an AepsHistoryResponse on success, or some other object such as an
                // Error.
                output = HTTPUtil.fetchAndSerializeToList(LASER_REPORT, null, new TypeToken<AepsHistoryResponse>() {});
                final FragmentActivity activity = LaserHistoryReport.this.getActivity();
                // A detached fragment has no activity, so the worker stops without touching the
                // UI.
                if (activity == null) return;

                if (output instanceof AepsHistoryResponse) {
                    final ArrayList history = ((AepsHistoryResponse) output).getHistory();
                    // A history with at least one entry goes to the list; an empty one gets a
                    // Snackbar saying there were no transactions.
                    if (history.size() > 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A new layout manager and adapter are set on each successful
                                // fetch, replacing the previous list.
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                                LaserAdapter laserAdapter = new LaserAdapter(LaserHistoryReport.this.getContext(), history);
                                mRecyclerView.setLayoutManager(mLayoutManager);
                                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                                mRecyclerView.setAdapter(laserAdapter);
                                loader.dismiss();
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loader.dismiss();
                                Snackbar.make(LaserHistoryReport.this.getView(), "No Transaction done on selected dates", Snackbar.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    // An Error payload supplies its own message; anything else, including null,
                    // gets a generic text.
                    final String message = output instanceof com.prilanor.rocketagentapp.models.Error ? ((com.prilanor.rocketagentapp.models.Error) output).getMessage() : "There is some technical error";
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loader.dismiss();
                            Snackbar.make(LaserHistoryReport.this.getView(), message, Snackbar.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        laserReport.start();
    }
}
