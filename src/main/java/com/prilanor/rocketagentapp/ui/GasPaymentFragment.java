/*
 * Handles a gas bill payment. When the fragment is created it requests the provider list and puts
 * it in a spinner. When the button is pressed it checks the form against the stored login response
 * and sends an instant-pay transaction. Both replies come back through handleMessage as Handler
 * callbacks, told apart by msg.arg1, and each reply closes the loader opened before its request.
 * The list is kept in paymentList, and both the spinner's selection listener and the pay button
 * index it by spinner position, so the spinner's adapter must come from that same list.
 */
package com.prilanor.rocketagentapp.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.prilanor.rocketagentapp.R;
import com.prilanor.rocketagentapp.models.LoginResponse;
import com.prilanor.rocketagentapp.models.OperatorAdapter;
import com.prilanor.rocketagentapp.models.payments.InstantPayTransRequest;
import com.prilanor.rocketagentapp.models.payments.InstantPayTransResponse;
import com.prilanor.rocketagentapp.models.payments.Payment;
import com.prilanor.rocketagentapp.models.payments.PaymentList;
import com.prilanor.rocketagentapp.utils.Constants;
import com.prilanor.rocketagentapp.utils.Util;
import com.prilanor.rocketagentapp.utils.Utility;

import java.util.ArrayList;

public class GasPaymentFragment extends Fragment implements Handler.Callback {

    /**
     * Loader shown while a request is pending. handleMessage cancels and clears it on any reply,
     * and each new request shows a fresh one.
     */
    private RocketLoader pd = null;

    private TextInputLayout account;
    private EditText amount;
    private TextInputLayout optional1;

    private Spinner spinner_provider;
    /**
     * Provider list from the last 241 reply, null until then. The listeners below index it, and
     * their catch blocks absorb the NullPointerException raised while it is still null.
     */
    private PaymentList paymentList = null;

    /**
     * The fragment argument representing the section number for this
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static GasPaymentFragment newInstance(int sectionNumber) {
        GasPaymentFragment fragment = new GasPaymentFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public GasPaymentFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //to populate the bill providers drop down
        pd = RocketLoader.show(getContext());
        // Starts the provider-list request as soon as the fragment is created, with code 241 and
        // this fragment as the callback. handleMessage receives the reply and closes the loader
        // opened just above.
        Utility.getPaymentsList(getContext().getApplicationContext(), 241, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getArguments().getInt(ARG_SECTION_NUMBER);
        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.fragment_section_gas, container, false);

        //spinner for providers
        spinner_provider = (Spinner) vg.findViewById(R.id.spinner_gas_provider);
        account = (TextInputLayout) vg.findViewById(R.id.input_gas_account_number);
        amount = (EditText) vg.findViewById(R.id.text_gas_amount);
        optional1 = (TextInputLayout) vg.findViewById(R.id.input_gas_optional_1);
        spinner_provider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                try {
                    // Maps the selected service's provider key to a GAS constant. Its desc becomes
                    // the account hint, and a null optional1 hides the second input. If
                    // paymentList is still null, or fromName gives null, the NullPointerException
                    // is swallowed and the form stays as it was.
                    Constants.GAS gas = Constants.GAS.fromName(paymentList.getServices().get(pos).getProvider_key());
                    account.setHint(gas.desc);
                    optional1.setVisibility(gas.optional1 == null ? View.GONE : View.VISIBLE);
                }catch (NullPointerException e){

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        ((Button)vg.findViewById(R.id.button_new_gas_bill)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Reads the cached login response on each click, so the balance check uses the
                    // latest stored agent balance.
                    LoginResponse resp = Util.getInstance(getContext().getApplicationContext()).pickGsonObject("prefs.login.response", new TypeToken<LoginResponse>(){});

                    String provider_key = null;
                    String provider_name = null;
                    String provider_desc = null;
                    String account_ = null;
                    String amount_ = null;
                    String optional1_ = null;


                    // Store values at the time of the payment attempt.
                    Payment provider = paymentList.getServices().get(spinner_provider.getSelectedItemPosition());
                    provider_key = provider.getProvider_key();
                    provider_name = provider.getService_provider();
                    provider_desc = provider.getService_desc();
                    account_ = account.getEditText().getText().toString().trim();
                    amount_ = amount.getText().toString().trim();
                    optional1_ = optional1.getEditText().getText().toString().trim();

                    boolean cancel = false;
                    View focusView = null;

                    // Check for a valid provider, account and amount.
                    if (TextUtils.isEmpty(provider_key) || getString(R.string.val_service_provider).equals(spinner_provider.getSelectedItem())) {
                        // A missing provider, or the prompt entry val_service_provider still
                        // selected, has no field to focus, so a toast is shown and focusView stays
                        // null.
                        Toast.makeText(getContext(), getString(R.string.error_gas_field_required), Toast.LENGTH_SHORT).show();
                        cancel = true;
                    }
                    else if (TextUtils.isEmpty(account_)) {
                        account.setError(getString(R.string.error_field_required));
                        focusView = account;
                        cancel = true;
                    }
                    else if (TextUtils.isEmpty(amount_)) {
                        amount.setError(getString(R.string.error_field_required));
                        focusView = amount;
                        cancel = true;
                    } else { //if amount > balance, an error is shown
                        // Text such as "12a" makes Double.valueOf throw NumberFormatException,
                        // which the outer catch swallows, so that click does nothing. Example:
                        // amount "150" with balance 100.0 gives 150.0 > 100.0, so the
                        // insufficient-balance toast is shown and no request is sent.
                        double amountValue = Double.valueOf(amount_);
                        if (amountValue > resp.getAgent().getBalance()) {
                            Toast.makeText(getContext(), getString(R.string.error_insuff_balance), Toast.LENGTH_SHORT).show();
                            cancel = true;
                        }
                    }

                    if (cancel) {
                        // There was an error; don't attempt the payment and focus the first
                        // form field with an error.
                        if (focusView != null) focusView.requestFocus();
                    } else {

                        //hide keyboard
                        InputMethodManager inputManager = (InputMethodManager)
                                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(amount.getWindowToken(),0);

                        // The request is built from the strings captured above, so changing the
                        // spinner or fields afterwards does not alter what is sent.
                        InstantPayTransRequest request = new InstantPayTransRequest();
                        request.setService_type(Constants.INSTANT_SERVICE_TYPE.GAS.type);
                        request.setSpkey(provider_key);
                        request.setSpname(provider_name);
                        request.setSpdesc(provider_desc);
                        request.setAccount(account_);
                        request.setAmount(amount_);
                        // optional1 is set only when it holds text other than the literal "null";
                        // otherwise the request leaves it unset.
                        if (optional1_ != null && !"".equals(optional1_) && !"null".equals(optional1_)) {
                            request.setOptional1(optional1_);
                        }
                        pd = RocketLoader.show(getContext());
                        // The reply is delivered to handleMessage on this fragment, which closes
                        // the loader shown on the line above.
                        Utility.transactInstantPay(getContext().getApplicationContext(), request, GasPaymentFragment.this);
                    }

                }catch (NullPointerException | NumberFormatException | IndexOutOfBoundsException e){

                }
            }
        });

        // When paymentList already holds a list as the view is rebuilt, a built 241 message
        // replays it through handleMessage so the new spinner gets an adapter.
        if(null != paymentList){
            try {
                Message msg = Message.obtain();
                msg.arg1 = 241;
                msg.obj = paymentList.getServices();
                handleMessage(msg);
            }catch (Exception e){

            }
        }

        return vg;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Any reply ends the pending request, so the loader is closed before arg1 is examined.
        if (null != pd) {
            pd.cancel();
            pd = null;
        }
        // arg1 241 carries the provider list as an ArrayList in msg.obj.
        if(241 == msg.arg1) {
            try {
                // View work is posted to the UI thread. If the fragment is detached, getActivity()
                // is null and the empty catch absorbs the exception.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (msg.obj instanceof ArrayList) {
                            PaymentList oprs = new PaymentList();
                            // Only the ArrayList type is checked; its elements are taken to be
                            // Payment.
                            oprs.setServices((ArrayList<Payment>) msg.obj);

                            populateBillProviders(oprs);
                        }
                    }
                });
            } catch (Exception e) {

            }
        }else if(251 == msg.arg1) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        // The failure text is the default. It is replaced only when the reply is
                        // an InstantPayTransResponse whose res_code is "TXN".
                        String message = getString(R.string.gas_failed);
                        boolean stepStatus = false;
                        if (msg.obj instanceof InstantPayTransResponse) {
                            stepStatus = "TXN".equals(((InstantPayTransResponse) msg.obj).getRes_code());
                            if (stepStatus) {
                                // Fee is charged amount minus transaction amount, parsed as
                                // floats. Example: charged "505.00" and trans "500" give 5.0,
                                // which is formatted into gas_success.
                                float fee = Float.valueOf(((InstantPayTransResponse) msg.obj).getCharged_amt()) - Float.valueOf(((InstantPayTransResponse) msg.obj).getTrans_amt());
                                message = String.format(getString(R.string.gas_success), fee);
                            }
                        }

                        // Copied to a final local so the dismiss listener can read it.
                        final boolean finalStepStatus = stepStatus;
                        AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(message).create();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // Only after a success does dismissing the dialog switch the host,
                                // cast to MenuActivity, to nav item 0.
                                if (finalStepStatus) {
                                    ((MenuActivity) getActivity()).showNavItem(0);
                                }
                            }
                        });
                        dialog.show();
                    }
                });
            } catch (Exception e) {

            }
        }
        // Reports every message as handled, whatever its code.
        return true;
    }

    public void populateBillProviders(PaymentList oprs){
        try{
            // The list is stored before the spinner is touched. If the view is not built yet, the
            // exception is swallowed but paymentList is kept for onCreateView to replay.
            paymentList = oprs;
            spinner_provider.setAdapter(new OperatorAdapter(getContext(), oprs.serviceProviderList()));
        }catch (Exception e){

        }
    }

}
