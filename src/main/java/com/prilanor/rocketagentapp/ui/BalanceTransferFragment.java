/*
 * Lets the signed-in user move balance to another account, identified by a mobile number.
 * onViewCreated loads the saved login response into resp and sets isAgent from whether an agent is
 * present. The button checks that the amount is positive, the mobile is filled in and, when resp
 * is available, the amount does not exceed the stored balance. It then sends amount and toAgent
 * through Utility.transferBalance with this fragment as the callback. handleMessage, for code 441,
 * hides the loader and shows a failure toast or a success dialog.
 */
package com.prilanor.rocketagentapp.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.prilanor.rocketagentapp.R;
import com.prilanor.rocketagentapp.models.LoginResponse;
import com.prilanor.rocketagentapp.models.RocketResponse;
import com.prilanor.rocketagentapp.utils.Util;
import com.prilanor.rocketagentapp.utils.Utility;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * {@link Fragment} subclass.
 * Use the {@link BalanceTransferFragment#newInstance} factory method to
 * create an instance of this fragment.
 * <p/>
 */
public class BalanceTransferFragment extends Fragment implements Handler.Callback {

    /**
     * Loader held while a transfer is pending; it is replaced on each submit and dismissed in
     * handleMessage.
     */
    private RocketLoader pd   = null;
    /**
     * Loaded once in onViewCreated so the click handler can compare against the stored balance; it
     * stays null if loading fails.
     */
    private LoginResponse resp = null;
    private boolean isAgent = true;

    public BalanceTransferFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment BalanceTransferFragment.
     */
    public static BalanceTransferFragment newInstance() {
        BalanceTransferFragment fragment = new BalanceTransferFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null parent means the layout's root layout_* attributes are not applied against the
        // container.
        return inflater.inflate(R.layout.fragment_balance_transfer, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ViewGroup vg = (ViewGroup) view;

        try {
            Gson gson = new GsonBuilder().create();
            // Parse failures are swallowed, leaving resp null and isAgent true.
            resp = gson.fromJson(Util.getInstance(getContext().getApplicationContext()).getString("prefs.login.response"), new TypeToken<LoginResponse>() {}.getType());
            if (resp != null) {
                isAgent = (resp.getAgent() != null);
            }
        } catch (Exception e) {
        }

        final TextInputLayout request_mobile  = (TextInputLayout) vg.findViewById(R.id.text_balance_transfer_mobile);
        final TextInputLayout request_amount  = (TextInputLayout) vg.findViewById(R.id.text_balance_transfer_amount);
        final Button   request_button  = (Button) vg.findViewById(R.id.button_transfer_balance);

        request_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<BasicNameValuePair> params = new ArrayList<>();

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(request_button.getWindowToken(), 0);

                // This negative placeholder survives when the text is empty or not a number, so
                // the amount <= 0 check catches it. For example, "abc" throws
                // NumberFormatException, amount stays -121.0 and the required error is shown.
                double amount = -121.0;
                String mobile;
                try {
                    try {
                        amount = Double.parseDouble(request_amount.getEditText().getText().toString().trim());
                    } catch (NumberFormatException e) {
                    }
                    mobile = request_mobile.getEditText().getText().toString().trim();

                    if (amount <= 0.0) {
                        request_amount.setError(getString(R.string.error_field_required));
                        return;
                    }
                    if (mobile == null || mobile.equals("")) {
                        request_mobile.setError(getString(R.string.error_field_required));
                        return;
                    }
                    // The balance check is skipped when the login response could not be loaded;
                    // the limit is the balance as saved, not a fresh value.
                    if (resp != null) {
                        if (isAgent && (amount > resp.getAgent().getBalance())) {
                            request_amount.setError(getString(R.string.error_insuff_balance));
                            return;
                        }

                        if (!isAgent && (amount > resp.getDistributor().getBalance())) {
                            request_amount.setError(getString(R.string.error_insuff_balance));
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Any other exception during the checks ends the click silently without
                    // sending anything.
                    return;
                }
                // The amount is sent as String.valueOf of a double, so an entry of 50 is sent as
                // "50.0".
                params.add(new BasicNameValuePair("amount", String.valueOf(amount)));
                params.add(new BasicNameValuePair("toAgent", mobile));
                if (pd != null) {
                    pd.cancel();
                    pd = null;
                }
                pd = RocketLoader.show(BalanceTransferFragment.this.getContext());
                // The result returns through handleMessage with arg1 set to 441.
                Utility.transferBalance(BalanceTransferFragment.this.getContext(), BalanceTransferFragment.this, isAgent, params);
            }
        });
    }

    @Override
    public boolean handleMessage(final Message msg) {

        // Only code 441 is handled; other messages are consumed and leave the loader showing.
        switch (msg.arg1) {
            case 441: {
                if (pd != null) {
                    pd.cancel();
                    pd = null;
                }

                final FragmentActivity activity = BalanceTransferFragment.this.getActivity();
                if (activity == null) return true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An Error shows a generic failure toast, not the error's own message.
                        if(msg.obj instanceof com.prilanor.rocketagentapp.models.Error){
                            Toast.makeText(getContext(), BalanceTransferFragment.this.getString(R.string.transfer_failed), Toast.LENGTH_LONG).show();
                        }else
                        if(msg.obj instanceof RocketResponse){
                            // A RocketResponse whose api_status is false is also shown as a
                            // failure. On success the host is cast to MenuActivity whatever
                            // isAgent is, so the host must be that activity.
                            if(((RocketResponse)msg.obj).getApi_status()) {
                                AlertDialog dialog = new AlertDialog.Builder(BalanceTransferFragment.this.getContext()).setMessage(BalanceTransferFragment.this.getString(R.string.transfer_success)).create();
                                dialog.show();
                                ((MenuActivity) BalanceTransferFragment.this.getActivity()).showNavItem(0);
                            }else{
                                Toast.makeText(getContext(), BalanceTransferFragment.this.getString(R.string.transfer_failed), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }
            break;
        }

        return true;
    }
}
