/*
 * Shows the agent's transaction history for a date range the user picks, as a list. onCreateView
 * fills both date fields with today's date and opens a shared date picker when either field is
 * tapped. The view button shows a loader and calls transactionReport. transactionReport checks the
 * fields, builds the report URL from the stored login response's agent, the device id and the two
 * dates, and fetches on a worker thread. It then, on the UI thread, binds the list, reports that
 * nothing was found, or shows an error, and dismisses the loader in each of those three branches.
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
import com.prilanor.rocketagentapp.models.Agent;
import com.prilanor.rocketagentapp.models.LoginResponse;
import com.prilanor.rocketagentapp.models.MPosHistoryResponse;
import com.prilanor.rocketagentapp.models.MposAdapter;
import com.prilanor.rocketagentapp.models.RechargeListAdapter;
import com.prilanor.rocketagentapp.utils.HTTPUtil;
import com.prilanor.rocketagentapp.utils.Util;
import com.prilanor.rocketagentapp.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.message.BasicNameValuePair;

public class TransationReport extends Fragment {
    private View view;
    private EditText textDateTo ;
    private EditText textDateFrom ;
    private Button buttonView;
    private RecyclerView mRecyclerView;
    private RechargeListAdapter mRechargeListAdapter;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    /**
     * Holds the latest fetch result, typed Object because the fetch yields a history response, an
     * Error model or something else, which the worker thread tells apart with instanceof.
     */
    private Object output = null;
    /**
     * loader is created by the view button and dismissed later by the result branches of
     * transactionReport's worker thread.
     */
    private RocketLoader pd,loader;
    private Button  buttonBack;

    @Override
    public void onResume() {
        super.onResume();
        ((MenuActivity) getActivity()).setActionBarTitle("Transaction Report");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_transation_report, container, false);
        textDateFrom = (EditText) view.findViewById(R.id.text_history_from_date);
        textDateTo = (EditText) view.findViewById(R.id.text_history_to_date);
        buttonView = (Button) view.findViewById(R.id.button_history_view);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.mpos_history);
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence month+1 below; in March it returns 2 and the field
        // shows 3.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // R.string.date receives year, month and day in that order, and both fields start on the
        // same day, so the first request covers a single day.
        textDateFrom.setText(String.format(getString(R.string.date),year,month+1,day));
        textDateTo.setText(String.format(getString(R.string.date),year,month+1,day));
        textDateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both date fields use the same handler shape; only the tapped view's id passed to
                // getInstance differs.
                DatePickerFragment.getInstance(v.getId()).show(getActivity().getSupportFragmentManager(), "Date");
            }
        });

        textDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment.getInstance(v.getId()).show(getActivity().getSupportFragmentManager(), "Date");
            }
        });

        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loader must exist before transactionReport starts, because the worker thread
                // dismisses this same field.
                loader = RocketLoader.show(getContext());
               transactionReport();
            }
        });
        return view;


    }
    /**
     * synchronized covers only validation and URL building; the request itself runs on a new
     * thread after this method has returned.
     */
    public synchronized void transactionReport() {
        String date_from = null;
        String date_to = null;
        try {
            date_from = textDateFrom
                    .getText().toString();
            date_to = textDateTo
                    .getText().toString();
            // An empty field gets an error marker and the method returns before any request
            // starts.
            if (date_from == null || date_from.equals("")) {
                textDateFrom.setError(getString(R.string.error_field_required));
                return;
            }
            if (date_to == null || date_to.equals("")) {
                textDateTo.setError(getString(R.string.error_field_required));
                return;
            }

        } catch (Exception e) {
            return;
        }
        Log.d("date---->","from"+date_from+"..to..."+date_to);
        // The agent from the login response saved in preferences is passed to prepareURL along
        // with the query parameters.
        final LoginResponse resp = Util.getInstance(getContext()).pickGsonObject("prefs.login.response", new TypeToken<LoginResponse>() {});
        final Agent agent = resp.getAgent();
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("device_id", Utility.randomID(getContext())));
        params.add(new BasicNameValuePair("from",date_from));
        params.add(new BasicNameValuePair("to",date_to));
        final String MPOS_REPORT = Utility.prepareURL("https://api.example/internal/mpos/v1/report?", agent, params);
        Log.d("MPOS_REPORT", MPOS_REPORT);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread because Android does not allow network calls on it.
                output = HTTPUtil.fetchAndSerializeToList(MPOS_REPORT, null, new TypeToken<MPosHistoryResponse>() {});
                final FragmentActivity activity = getActivity();
                // A null activity means the fragment was detached while the request ran, so the UI
                // is not touched.
                if (activity == null) return;
                if (output instanceof MPosHistoryResponse) {
                    final ArrayList arrayList = ((MPosHistoryResponse) output).getHistory();
                    if(arrayList.size() > 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A new layout manager and adapter are built on every successful
                                // load, replacing whatever list was shown before.
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                                MposAdapter mposAdapter = new MposAdapter(getContext(), arrayList);
                                mRecyclerView.setLayoutManager(mLayoutManager);
                                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                                mRecyclerView.setAdapter(mposAdapter);
                                loader.dismiss();
                            }
                        });
                    }else{
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loader.dismiss();
                                Snackbar.make(getView(), "No Transaction done on selected dates", Snackbar.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    // An Error model supplies the server's message; any other non-history result
                    // gets the generic text.
                    final String message = output instanceof com.prilanor.rocketagentapp.models.Error ? ((com.prilanor.rocketagentapp.models.Error) output).getMessage() : "There is some technical error";
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loader.dismiss();
                            Snackbar.make(getView(), message, Snackbar.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
}
