/*
 * Shows the distributor's agents in a searchable list and sends a balance transfer to the agent
 * whose confirm button is pressed. onCreateView builds the list, restores the saved login response
 * from preferences, then starts an agent-list request and a distributor-balance request. The
 * fragment passes itself as the Handler.Callback to each Utility request, and handleMessage
 * branches on msg.arg1 to fill the list, report a transfer result or show the new balance. The pd
 * loader and mAgentList are shared by all of these paths: each request replaces the loader, and
 * every incoming message cancels it.
 */
package com.prilanor.distributor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.prilanor.rocketagentapp.R;
import com.prilanor.distributor.models.AgentListResponse;
import com.prilanor.distributor.models.AgentsListAdapter;
import com.prilanor.rocketagentapp.models.Agent;
import com.prilanor.rocketagentapp.models.BalanceResponse;
import com.prilanor.rocketagentapp.models.LoginResponse;
import com.prilanor.rocketagentapp.models.RocketResponse;
import com.prilanor.rocketagentapp.ui.RocketLoader;
import com.prilanor.rocketagentapp.utils.Util;
import com.prilanor.rocketagentapp.utils.Utility;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as three listeners at once: the callback for network replies, the adapter's confirm-button
 * listener, and the watcher on the search box.
 */
public class ViewAgentFragment extends Fragment implements Handler.Callback,
                                    AgentsListAdapter.OnButtonClickListener, TextWatcher {

    private EditText textSearch;
    private TextView no_request;
    private RecyclerView mRecyclerView;
    private AgentsListAdapter mAgentListAdapter;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    private ArrayList<Agent> mAgentList;
    /**
     * At most one loader is kept; each request cancels the previous one before showing a new one.
     */
    private RocketLoader pd;
    /**
     * Stays null when the stored login JSON is missing or fails to parse, and the balance check in
     * onConfirmClick is then skipped.
     */
    private LoginResponse resp=null;

    public ViewAgentFragment() {

    }

    public static ViewAgentFragment newInstance(int historyType){
        ViewAgentFragment fragment =new ViewAgentFragment();
        Bundle args=new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.fragment_view_agent, null);

        mRecyclerView = (RecyclerView) vg.findViewById(R.id.list_agent_search);
        // A span count of 1 with vertical orientation makes the grid a single-column list.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mStaggeredLayoutManager);
        textSearch= (EditText) vg.findViewById(R.id.text_agent_search);
        no_request= (TextView) vg.findViewById(R.id.no_request);



        // The watcher is attached before the adapter exists, which is why onTextChanged checks the
        // adapter for null.
        textSearch.addTextChangedListener(this);

        // Any failure while reading or parsing the stored login response is swallowed, leaving
        // resp null.
        try {
            Gson gson = new GsonBuilder().create();
            resp = gson.fromJson(Util.getInstance(getContext().getApplicationContext()).getString("prefs.login.response"),
                    new TypeToken<LoginResponse>() {
                    }.getType());
        }catch (Exception e){

        }

        mAgentList=new ArrayList<>();
        // The adapter is given mAgentList itself, so later code refreshes rows by clearing and
        // refilling this same list and then calling notifyDataSetChanged.
        mAgentListAdapter=new AgentsListAdapter(getContext(),mAgentList,textSearch);
        mAgentListAdapter.setOnButtonClickListener(this);

        mRecyclerView.setAdapter(mAgentListAdapter);
        mRecyclerView.getAdapter().notifyDataSetChanged();


        // Both requests are sent on every onCreateView, so recreating the view reloads the list
        // and the balance.
        fetchList();
        Utility.getDistBalance(getContext().getApplicationContext(),this);

        return vg;

    }

    /**
     * Replaces any open loader, empties the visible list so stale rows vanish while waiting, and
     * requests agents matching the current search text, which may be empty.
     */
    private void fetchList(){

        if(pd!=null){
            pd.cancel();
            pd= null;
        }

        pd = RocketLoader.show(getContext());
        try {
            mAgentList.clear();
            mAgentListAdapter.notifyDataSetChanged();
        }catch (Exception e){

        }


        ArrayList<BasicNameValuePair> params= new ArrayList<>();
        params.add(new BasicNameValuePair("agent_search_key",textSearch.getText().toString()));
        Utility.getAgentList(getContext(),this,params);
    }


    /**
     * The loader is cancelled first for every message, whatever arg1 is, and the method always
     * returns true. If the fragment is no longer attached, getActivity is null and the method
     * returns before any view or context is touched.
     */
    @Override
    public boolean handleMessage(final Message msg) {


        if (pd != null) {
            pd.cancel();
            pd = null;
        }
        final Activity activity = getActivity();
        if (activity == null) return true;

        if (581 == msg.arg1) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // status becomes true only for an AgentListResponse with at least one agent,
                    // so an empty list or any other reply object shows the no-agents text.
                    boolean status = false;
                    if (msg.obj instanceof AgentListResponse) {
                        if (((AgentListResponse) msg.obj).getAgents().size() > 0)
                            status = true;

                        mAgentList.clear();
                        mAgentList.addAll(((AgentListResponse) msg.obj).getAgents());
                        mAgentListAdapter.notifyDataSetChanged();


                        // The whole response is also cached in preferences under
                        // "prefs.agent.list".
                        Util.getInstance(getContext().getApplicationContext()).putGsonObject("prefs.agent.list", msg.obj, new TypeToken<AgentListResponse>() {
                        });

                    }

                    if (!status) {

                        no_request.setVisibility(View.VISIBLE);
                        no_request.setText("There are no Agent");


                    }


                }

            });
        }

        else if (603 == msg.arg1) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // An Error reply shows its message as a toast; a RocketResponse is treated as
                    // a successful transfer.
                    if(mAgentListAdapter!=null)
                    mAgentListAdapter.notifyDataSetChanged();
                    if(msg.obj instanceof com.prilanor.rocketagentapp.models.Error){
                        Toast.makeText(getContext(), ((com.prilanor.rocketagentapp.models.Error) msg.obj).getMessage(),Toast.LENGTH_LONG).show();
                        mAgentListAdapter.notifyDataSetChanged();
                    }
                    else if(msg.obj instanceof RocketResponse){

                        // On success a dialog is shown, and the host activity is then cast to
                        // DistActivity and told to show nav item 0, so this fragment must be
                        // hosted by a DistActivity.
                        AlertDialog.Builder adb=new AlertDialog.Builder(getContext());

                        adb.setMessage(getString(R.string.transfer_success));
                        AlertDialog alert=adb.create();
                        alert.show();
                        ((DistActivity)getActivity()).showNavItem(0);


                    }
                }
            });
        }

        else if (605 == msg.arg1) {
            try {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {



                        // The balance is shown and stored only when getApi_status is true;
                        // exceptions from either call are ignored.
                        if (msg.obj instanceof BalanceResponse) {
                            if (((BalanceResponse) msg.obj).getApi_status()) {

                                try {
                                    ((DistActivity)getActivity()).displayBalance(((BalanceResponse) msg.obj).getBalance());
                                    Utility.updateDistBalanceInPrefs(getContext().getApplicationContext(),((BalanceResponse) msg.obj).getBalance());

                                }catch (Exception e){

                                }

                            }



                        } else if (msg.obj instanceof com.prilanor.rocketagentapp.models.Error) {
                            // Error code 20 shows the re-login message; any other code shows
                            // nothing.
                            if (20 == ((com.prilanor.rocketagentapp.models.Error) msg.obj).getErrorCodeInt()) {
                                Toast.makeText(getContext(), getString(R.string.message_relogin), Toast.LENGTH_LONG).show();
                            }
                        }

                    }

                });
            }catch (Exception e){

            }
        }
        return true;
    }

    /**
     * Checks run in this order, and the first one that fails shows a toast and returns: a non-zero
     * amount, then the agent's mobile, then the agent's email, then an amount no larger than
     * resp's distributor balance. For example, amount 500 against a balance of 300 stops with the
     * insufficient-balance toast. Any exception while reading the agent returns silently without
     * sending anything.
     */
    @Override
    public void onConfirmClick(View view, int position, double amount) {

        ArrayList<BasicNameValuePair> params= new ArrayList<>();

        // The soft keyboard is hidden only while the fragment is attached.
        if(getActivity() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().
                    getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    view.getWindowToken(), 0);
        }

        String agent_mobile="";
        String agent_email="";
        try {
            agent_mobile=((AgentsListAdapter) mRecyclerView.getAdapter()).getItemAt(position).getMobile();

            agent_email=((AgentsListAdapter) mRecyclerView.getAdapter()).getItemAt(position).getEmail();

            if(amount ==0){
                Toast.makeText(getContext(),R.string.error_amount_required,Toast.LENGTH_SHORT).show();
                return;
            }

            if(agent_mobile==null||agent_mobile.trim().equals("")){
                Toast.makeText(getContext(),R.string.error_mobile_required,Toast.LENGTH_SHORT).show();
                return;
            }
            if(agent_email==null||agent_email.trim().equals("")){
                Toast.makeText(getContext(),R.string.error_email_required,Toast.LENGTH_SHORT).show();
                return;
            }

            // The limit is the distributor balance held in resp, which is read from preferences in
            // onCreateView.
            if(resp!=null && amount >resp.getDistributor().getBalance()){
                Toast.makeText(getContext(),R.string.error_insuff_balance,Toast.LENGTH_SHORT).show();
                return;

            }

        }
        catch (Exception e){
            return;
        }



        // The amount is sent as Java's double text, e.g. 500 is sent as "500.0".
        params.add(new BasicNameValuePair("amount",String.valueOf(amount)));
        params.add(new BasicNameValuePair("mobile",agent_mobile));
        params.add(new BasicNameValuePair("email",agent_email));

        if (pd != null) {
            pd.cancel();
            pd = null;
        }

        pd = RocketLoader.show(getContext());

        Utility.pushBalance(getContext(), this,params);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Filtering runs on every keystroke through the adapter's filter over the rows already loaded;
     * no new request is sent.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (mAgentListAdapter != null) {
            mAgentListAdapter.getFilter().filter(s);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
