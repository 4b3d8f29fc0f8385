/*
 * Lists agents' balance requests and lets the distributor act on one. onCreateView builds a
 * one-column list over mRequestList, hides the search box and calls fetchList, which clears the
 * list, shows a loader and asks Utility for the requests with this fragment as handler. Replies
 * arrive in handleMessage: arg1 601 refills the list or shows the empty notice, and 602 reports
 * the result of an update sent from onConfirmClick. The pd loader field is shared by all three
 * paths, each of which replaces or cancels it.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prilanor.rocketagentapp.R;
import com.prilanor.distributor.models.AgentBalanceRequestResponse;
import com.prilanor.distributor.models.BalanceRequestListAdapter;
import com.prilanor.distributor.models.BalanceRequestListResponse;
import com.prilanor.rocketagentapp.models.RocketResponse;
import com.prilanor.rocketagentapp.ui.RocketLoader;
import com.prilanor.rocketagentapp.utils.Utility;

import java.util.ArrayList;

public class ManageRequestsFragment extends Fragment implements android.os.Handler.Callback, BalanceRequestListAdapter.OnButtonClickListener, TextWatcher {

    /**
     * Backing list given to the adapter; it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<AgentBalanceRequestResponse> mRequestList;

    private EditText textSearch;

    private RecyclerView mRecyclerView;

    private StaggeredGridLayoutManager mStaggeredLayoutManager;

    private BalanceRequestListAdapter mRequestListAdapter;

    private RocketLoader pd;

    TextView no_request;

    public static ManageRequestsFragment newInstance(int historyType) {
        ManageRequestsFragment fragment = new ManageRequestsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Reuses the fragment_view_agent layout, whose list, search field and empty-notice ids
        // serve this screen.
        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.fragment_view_agent, null);

        mRecyclerView = (RecyclerView) vg.findViewById(R.id.list_agent_search);
        // One span in the vertical direction gives a plain one-column list.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mStaggeredLayoutManager);

        textSearch = (EditText) vg.findViewById(R.id.text_agent_search);
        no_request = (TextView) vg.findViewById(R.id.no_request);

        textSearch.addTextChangedListener(this);
        // The search box is wired to the adapter's filter but hidden.
        textSearch.setVisibility(View.GONE);

        mRequestList = new ArrayList<>();
        mRequestListAdapter = new BalanceRequestListAdapter(getContext(), mRequestList);

        mRequestListAdapter.setOnButtonClickListener(ManageRequestsFragment.this);

        mRecyclerView.setAdapter(mRequestListAdapter);
        mRecyclerView.getAdapter().notifyDataSetChanged();

        // The fetch starts as soon as the view is built, so each recreation of the view requests
        // the list again.
        fetchList();

        return vg;
    }

    private void fetchList() {

        if (pd != null) {
            pd.cancel();
            pd = null;
        }
        pd = RocketLoader.show(getContext());

        try {
            // Clears the current rows before the request so old entries are not shown while
            // loading.
            mRequestList.clear();
            mRequestListAdapter.notifyDataSetChanged();
        } catch (Exception ex) {

        }

        // This fragment is the callback, so the list arrives in handleMessage with arg1 601.
        Utility.getAgentBalanceRequests(getContext(), this);

    }

    @Override
    public boolean handleMessage(final Message msg) {

        if (pd != null) {
            pd.cancel();
            pd = null;
        }
        // The loader is closed first so it disappears even when the fragment is detached, in which
        // case the message is consumed with no UI.
        final Activity activity = getActivity();
        if (activity == null) return true;

        // 601: list of balance requests, 602: result of a request update
        if (601 == msg.arg1) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // status stays false when the object is not a BalanceRequestListResponse or
                    // holds zero requests, and then the no-request text is shown; e.g. an empty
                    // response leaves the list cleared and the notice visible.
                    boolean status = false;
                    if (msg.obj instanceof BalanceRequestListResponse) {
                        if (((BalanceRequestListResponse) msg.obj).getRequests().size() > 0) {
                            status = true;
                        }
                        mRequestList.clear();
                        mRequestList.addAll(((BalanceRequestListResponse) msg.obj).getRequests());
                        mRequestListAdapter.notifyDataSetChanged();
                    }

                    if (!status) {
                        no_request.setVisibility(View.VISIBLE);
                    }
                }
            });

        } else if (602 == msg.arg1) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (msg.obj instanceof com.prilanor.rocketagentapp.models.Error) {
                        Toast.makeText(getContext(), ((com.prilanor.rocketagentapp.models.Error) msg.obj).getMessage(), Toast.LENGTH_LONG).show();
                        mRequestListAdapter.notifyDataSetChanged();
                    } else if (msg.obj instanceof RocketResponse) {
                        // On success, the host returns to the first drawer item, which replaces
                        // this fragment.
                        new AlertDialog.Builder(getContext()).setMessage(getString(R.string.message_balance_request_update_successful)).create().show();
                        ((DistActivity)getActivity()).showNavItem(0);
                    }
                }
            });

        }

        return true;
    }

    /**
     * Called by the adapter when a row's button is pressed. position indexes the adapter's items
     * through getItemAt, and status is sent with that row's request id and agent mobile. The reply
     * comes back as arg1 602.
     */
    @Override
    public void onConfirmClick(View view, int position, String status) {

        if (pd != null) {
            pd.cancel();
            pd = null;
        }
        pd = RocketLoader.show(getContext());

        Utility.updateAgentBalanceRequests(getContext(), this, ((BalanceRequestListAdapter) mRecyclerView.getAdapter()).getItemAt(position).getRequestid(), status, ((BalanceRequestListAdapter) mRecyclerView.getAdapter()).getItemAt(position).getAgent_mobile());
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // The watcher is attached before the adapter is created in onCreateView, so the null check
        // covers any text change in between.
        if (mRequestListAdapter != null)
            mRequestListAdapter.getFilter().filter(charSequence);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
