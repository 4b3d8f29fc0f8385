/*
 * Shows a plain placeholder layout and, as soon as its view is created, asks for the agent's
 * balance with itself as the reply callback. The reply comes back through handleMessage, which on
 * the main thread either passes the balance to the hosting MenuActivity and saves it to
 * preferences, or, for an error with code 20, shows a re-login toast.
 */
package com.prilanor.rocketagentapp.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.prilanor.rocketagentapp.R;
import com.prilanor.rocketagentapp.models.BalanceResponse;
import com.prilanor.rocketagentapp.utils.Utility;

public class DummyFragment extends Fragment implements Handler.Callback {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dummy,null);
        // Sends the balance request every time the view is created or re-created; the reply
        // arrives in handleMessage.
        Utility.getAgentBalance(getContext().getApplicationContext(),this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("FAST PAY INDIA");
    }

    @Override
    public boolean handleMessage(final Message msg) {
        // 161: agent balance response
        if (161 == msg.arg1) {
            try {
                // UI work goes through runOnUiThread so it runs on the main thread whatever thread
                // delivers the message; if the fragment has no activity at that point, the outer
                // catch drops the reply.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (msg.obj instanceof BalanceResponse) {
                            // A balance is shown and saved only when api_status is true; the cast
                            // to MenuActivity requires that host, and any failure in either step
                            // is ignored.
                            if (((BalanceResponse) msg.obj).getApi_status()) {
                                try {
                                    ((MenuActivity) getActivity()).displayBalance((((BalanceResponse) msg.obj).getBalance()));
                                    Utility.updateAgentBalanceInPrefs(getContext().getApplicationContext(), ((BalanceResponse) msg.obj).getBalance());
                                } catch (Exception e){
                                }
                            }
                        } else if (msg.obj instanceof com.prilanor.rocketagentapp.models.Error) {
                            // 20: re-login required
                            if (20 == (((com.prilanor.rocketagentapp.models.Error) msg.obj).getErrorCodeInt())) {
                                Toast.makeText(getContext(), getString(R.string.message_relogin), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        // Returns true for every message, including arg1 values other than 161, so all of them
        // count as handled.
        return true;
    }
}
