/*
 * Shows one kind of history for a from/to date range, chosen by the history-type argument.
 * Pressing the view button checks both date fields and clears the current rows. It then requests
 * recharges, instant-pay payments of one service type, or fund transfers. Each reply returns
 * through handleMessage, keyed by msg.arg1, which installs a matching adapter on the single shared
 * RecyclerView. Clicking a fund-transfer row opens a refund dialog as a child fragment, and a
 * successful dismissal re-clicks the view button so the same range is reloaded.
 */
package com.prilanor.rocketagentapp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.prilanor.rocketagentapp.R;
import com.prilanor.rocketagentapp.models.RechargeHistoryResponse;
import com.prilanor.rocketagentapp.models.RechargeListAdapter;
import com.prilanor.rocketagentapp.models.payments.IPListAdapter;
import com.prilanor.rocketagentapp.models.payments.PaymentHistoryResponse;
import com.prilanor.rocketagentapp.models.remittance.DmrHistoryResponse;
import com.prilanor.rocketagentapp.models.remittance.DmrListAdapter;
import com.prilanor.rocketagentapp.utils.Constants;
import com.prilanor.rocketagentapp.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.message.BasicNameValuePair;

/**
 * Shows the recharge, payment or fund transfer history for a date range.
 */
public class HistoryFragment extends Fragment implements RechargeListAdapter.OnItemClickListener, IPListAdapter.OnItemClickListener, DmrListAdapter.OnItemClickListener, Handler.Callback, DmrRefundFragment.DismissDialogListener {

    /**
     * The fragment argument representing the history type for this
     * fragment.
     */
    private static final String ARG_HISTORY_TYPE = "history_type";

    /**
     * One adapter per history kind. handleMessage replaces the matching one on each reply, and the
     * refund click handler reads only mDmrListAdapter.
     */
    private RechargeListAdapter mRechargeListAdapter;
    private IPListAdapter mIPListAdapter;
    private DmrListAdapter mDmrListAdapter;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    private RecyclerView mRecyclerView;
    /**
     * Loader for the pending request. It is replaced before each new request and closed by
     * whichever reply arrives.
     */
    private RocketLoader pd = null;
    private EditText textDateFrom;
    private EditText textDateTo;
    private Button buttonView;
    private int historyType;

    /**
     * Returns a new instance of this fragment for the given history
     * type.
     */
    public static HistoryFragment newInstance(int historyType) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_HISTORY_TYPE, historyType);
        fragment.setArguments(args);
        return fragment;
    }

    public HistoryFragment() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.fragment_history, null);

        mRecyclerView = (RecyclerView) vg.findViewById(R.id.list_recharge_history);
        // With one vertical span, the staggered grid lays rows out as a plain list.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mStaggeredLayoutManager);

        textDateFrom = (EditText) vg.findViewById(R.id.text_history_from_date);
        textDateTo = (EditText) vg.findViewById(R.id.text_history_to_date);
        buttonView = (Button) vg.findViewById(R.id.button_history_view);

        // Both dates default to today. Calendar.MONTH is zero-based, so March gives 2, which month
        // + 1 turns into 3 in the R.string.date format.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        textDateFrom.setText(String.format(getString(R.string.date), year, month +1, day));
        textDateTo.setText(String.format(getString(R.string.date), year, month +1, day));

        textDateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both date fields open a DatePickerFragment built from the tapped field's view
                // id, under the tag "Date".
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
            public void onClick(View v) {
                String date_from = null;
                String date_to = null;

                try{

                    // Only emptiness is checked. The text is sent as typed, and the from date is
                    // not compared with the to date.
                    date_from = textDateFrom.getText().toString();
                    date_to = textDateTo.getText().toString();

                    // Check for a valid date.
                    if (date_from == null || date_from.equals("")) {
                        textDateFrom.setError(getString(R.string.error_field_required));
                        return;
                    }else if (date_to == null || date_to.equals("")) {
                        textDateTo.setError(getString(R.string.error_field_required));
                        return;
                    }
                }catch(Exception e){
                    // If reading the fields throws, the click ends here and no request or loader
                    // is started.
                    return;
                }

                // Closes any loader left from an earlier request so repeated taps do not stack
                // loaders.
                if (null != pd) {
                    pd.cancel();
                    pd = null;
                }

                pd = RocketLoader.show(getContext());
                // Every request carries from and to. Some history types add a type or device_id
                // pair below.
                ArrayList<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("from", date_from));
                params.add(new BasicNameValuePair("to", date_to));

                // The history type picks both the request and the adapter class used to clear the
                // old rows. If the current adapter is absent or of another class, the cast fails
                // and the empty catch skips the clearing. A type outside these cases sends no
                // request.
                switch(getArguments().getInt(ARG_HISTORY_TYPE)){
                    case 151:
                        try{
                            ((RechargeListAdapter)mRecyclerView.getAdapter()).clearData();
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                        }catch(Exception e){}
                        Utility.getRecharges(getContext(), HistoryFragment.this, params);
                        break;
                    case 191:
                        try{
                            ((IPListAdapter)mRecyclerView.getAdapter()).clearData();
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                        }catch(Exception e){}
                        // Types 191, 291 and 221 all call getPaymentRequests and differ only in
                        // the service type sent.
                        params.add(new BasicNameValuePair("type", Constants.INSTANT_SERVICE_TYPE.DTH_CONNECTION.type));
                        Utility.getPaymentRequests(getContext(), HistoryFragment.this, params);
                        break;

                    case 291:
                        try{
                            ((IPListAdapter)mRecyclerView.getAdapter()).clearData();
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                        }catch(Exception e){}
                        params.add(new BasicNameValuePair("type", Constants.INSTANT_SERVICE_TYPE.GAS_ELEX.type));
                        Utility.getPaymentRequests(getContext(), HistoryFragment.this, params);
                        break;

                    case 221:
                        try{
                            ((IPListAdapter)mRecyclerView.getAdapter()).clearData();
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                        }catch(Exception e){}
                        params.add(new BasicNameValuePair("type", Constants.INSTANT_SERVICE_TYPE.INSURANCE.type));
                        Utility.getPaymentRequests(getContext(), HistoryFragment.this, params);
                        break;

                    case 401:
                        try{
                            ((DmrListAdapter)mRecyclerView.getAdapter()).clearData();
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                        }catch(Exception e){}

                        // Fund-transfer history also sends the value of Utility.randomID as
                        // device_id.
                        params.add(new BasicNameValuePair("device_id", Utility.randomID(getContext())));
                        Utility.getDmrTransactions(getContext(), HistoryFragment.this, params);
                        break;
                }
            }
        });

        return vg;
    }

    @Override
    public void onItemClick(View v, int position, String msg) {
        // This three-argument callback reads the row from mDmrListAdapter, taking its id, vendor
        // transaction and payee number as the refund dialog's arguments.
        DmrRefundFragment frag = new DmrRefundFragment();
        Bundle args = new Bundle();
        args.putString(DmrRefundFragment.ARG_TRANS_ID, mDmrListAdapter.getItem(position).getId());
        args.putString(DmrRefundFragment.ARG_REF_ID, mDmrListAdapter.getItem(position).getVendorTxn());
        args.putString(DmrRefundFragment.ARG_CUSTOMER_ID, mDmrListAdapter.getItem(position).getPayee_no());
        frag.setArguments(args);
        // A dialog already found under the same tag is dismissed before the new one is shown. The
        // lookup uses getFragmentManager, while the show uses getChildFragmentManager.
        if (null != getFragmentManager().findFragmentByTag("DMR_REFUND_DIALOG")) {
            ((DialogFragment) getFragmentManager().findFragmentByTag("DMR_REFUND_DIALOG")).dismiss();
        }
        frag.show(getChildFragmentManager(), "DMR_REFUND_DIALOG");
    }

    /**
     * Row clicks without a message do nothing.
     */
    @Override
    public void onItemClick(View v, int position) {
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        // Each attached DmrRefundFragment child gets this fragment as its dismiss listener, so its
        // result reaches onDialogDismiss.
        if (childFragment instanceof DmrRefundFragment) {
            ((DmrRefundFragment) childFragment).setDismissListener(this);
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        if (null != pd) {
            pd.cancel();
            pd = null;
        }
        // The reply comes on a worker thread; a user who left the screen has no activity to show it in.
        final Activity activity = getActivity();
        if (activity == null) {
            return true;
        }

        // arg1 151 is handled as recharge history, 231 as payment history and 401 as fund-transfer
        // history. Any other code only closes the loader.
        if(151 == msg.arg1) {
            activity.runOnUiThread(new Runnable() {
                public void run() {

                    boolean status = false;
                    if(msg.obj instanceof RechargeHistoryResponse){

                        // An empty history still installs an empty adapter, which clears the list,
                        // and then shows the no-history Snackbar. A reply of another class leaves
                        // the rows unchanged and also shows it.
                        if(((RechargeHistoryResponse)msg.obj).getHistory().size()>0) {
                            status = true;
                        }
                        // Each reply gets a new adapter instead of updating the old one, so the
                        // list always holds only the latest range.
                        mRechargeListAdapter = new RechargeListAdapter(getContext(), ((RechargeHistoryResponse)msg.obj).getHistory());
                        mRecyclerView.setAdapter(mRechargeListAdapter);
                        mRechargeListAdapter.setOnItemClickListener(HistoryFragment.this);
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    }

                    if(!status) {
                        Snackbar.make(getView(), R.string.error_no_history, Snackbar.LENGTH_SHORT).show();
                    }
                }
            });
        }else if(231 == msg.arg1){
            activity.runOnUiThread(new Runnable() {
                public void run() {

                    boolean status = false;
                    if(msg.obj instanceof PaymentHistoryResponse){

                        // As with recharges, an empty payment list still replaces the adapter
                        // before the Snackbar is shown.
                        if(((PaymentHistoryResponse)msg.obj).getHistory().size()>0) {
                            status = true;
                        }
                        mIPListAdapter = new IPListAdapter(getContext(), ((PaymentHistoryResponse)msg.obj).getHistory());
                        mRecyclerView.setAdapter(mIPListAdapter);
                        mIPListAdapter.setOnItemClickListener(HistoryFragment.this);
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    }

                    if(!status) {
                        Snackbar.make(getView(), R.string.error_no_payments_history, Snackbar.LENGTH_SHORT).show();
                    }
                }
            });
        }else if(401 == msg.arg1){
            activity.runOnUiThread(new Runnable() {
                public void run() {

                    boolean status = false;
                    if(msg.obj instanceof DmrHistoryResponse){

                        // As with recharges, an empty fund-transfer list still replaces the
                        // adapter before the Snackbar is shown.
                        if(((DmrHistoryResponse)msg.obj).getHistory().size()>0) {
                            status = true;
                        }
                        mDmrListAdapter = new DmrListAdapter(getContext(), ((DmrHistoryResponse) msg.obj).getHistory());
                        mRecyclerView.setAdapter(mDmrListAdapter);
                        // The click listener is attached to every new fund-transfer adapter, so
                        // its rows keep opening the refund dialog after each reload.
                        mDmrListAdapter.setOnItemClickListener(HistoryFragment.this);
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    }

                    if(!status) {
                        Snackbar.make(getView(), R.string.error_no_fund_transfer_history, Snackbar.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // Returns true for every code, including ones it ignores.
        return true;
    }

    @Override
    public void onDialogDismiss(DialogFragment dlg, boolean status){
        // Only a successful dismissal reloads. performClick reruns the view handler with the dates
        // still in the fields.
        if (status) {
            try {
                buttonView.performClick(); // refresh data
            }catch(Exception e){

            }
        }
    }

}
