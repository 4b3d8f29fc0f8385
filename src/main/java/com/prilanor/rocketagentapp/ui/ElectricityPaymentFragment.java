/*
 * Lets an agent pay an electricity bill through three server round trips, all of which report back
 * through handleMessage. Creating the fragment requests the provider list (261), which fills the
 * spinner; picking a provider reshapes the account hint and the optional fields; focusing the
 * amount field validates the bill (281) and fills in the due amount; the pay button checks the
 * inputs and the stored balance, then sends the transaction (271) and shows the result. The loader
 * pd and paymentList are shared across these steps, and the spinner position indexes straight into
 * paymentList.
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
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.prilanor.rocketagentapp.R;
import com.prilanor.rocketagentapp.models.LoginResponse;
import com.prilanor.rocketagentapp.models.OperatorAdapter;
import com.prilanor.rocketagentapp.models.payments.ErrorInstantPay;
import com.prilanor.rocketagentapp.models.payments.InstantPayTransRequest;
import com.prilanor.rocketagentapp.models.payments.InstantPayTransResponse;
import com.prilanor.rocketagentapp.models.payments.Payment;
import com.prilanor.rocketagentapp.models.payments.PaymentList;
import com.prilanor.rocketagentapp.utils.Constants;
import com.prilanor.rocketagentapp.utils.Util;
import com.prilanor.rocketagentapp.utils.Utility;

import java.util.ArrayList;

public class ElectricityPaymentFragment extends Fragment implements Handler.Callback {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private Spinner spinner_provider;
    private TextInputLayout account, optional1, optional2, amount;
    /**
     * Progress dialog for whichever request is in flight; each new request replaces it, and
     * handleMessage cancels and clears it on any reply.
     */
    private RocketLoader pd = null;
    /**
     * Provider list from the 261 reply; it is null until that reply arrives, so before then the
     * listeners that index into it throw and fall into their catch blocks.
     */
    private PaymentList paymentList = null;
    /**
     * Raised after a validation request is sent and lowered when its 281 reply arrives, so
     * refocusing the amount field in between does not send a second validation.
     */
    private boolean validateInProgress = false;


    public ElectricityPaymentFragment() {
    }

    /**
     * The section number travels in the arguments Bundle, so it is still there when the system
     * recreates the fragment.
     */
    public static ElectricityPaymentFragment newInstance(int sectionNumber) {
        ElectricityPaymentFragment fragment = new ElectricityPaymentFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is shown before the view exists, and the 261 reply closes it in
        // handleMessage.
        pd = RocketLoader.show(getContext());
        // 261: service provider list
        Utility.getPaymentsList(getContext().getApplicationContext(), 261, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getArguments().getInt(ARG_SECTION_NUMBER);

        ViewGroup vg =
                (ViewGroup) inflater.inflate(R.layout.fragment_section_electricity, container, false);

        spinner_provider = (Spinner) vg.findViewById(R.id.spinner_electricity_provider);
        account = (TextInputLayout) vg.findViewById(R.id.input_electricity_account_number);
        amount = (TextInputLayout) vg.findViewById(R.id.input_electricity_amount);
        // When the amount field gains focus, the bill for the selected provider and account is
        // validated, provided the fields pass checkErrors first.
        amount.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    if (hasFocus && !validateInProgress) {
                        // The spinner position is used directly as an index into getServices(), so
                        // the spinner's items must be in the same order as that list.
                        Payment provider = paymentList.getServices().get(spinner_provider.getSelectedItemPosition());
                        String provider_key = provider.getProvider_key();
                        String provider_name = provider.getService_provider();
                        String provider_desc = provider.getService_desc();
                        String account_ = account.getEditText().getText().toString().trim();
                        String optional1_ = optional1.getEditText().getText().toString().trim();
                        String optional2_ = optional2.getEditText().getText().toString().trim();

                        View error = checkErrors(provider_key, account_, optional1_, optional2_);

                        if (error == null) {
                            InputMethodManager inputManager = (InputMethodManager) getActivity().
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(amount.getWindowToken(), 0);

                            InstantPayTransRequest request = new InstantPayTransRequest();
                            request.setService_type(Constants.INSTANT_SERVICE_TYPE.ELECTRICITY.type);
                            request.setSpkey(provider_key);
                            request.setSpname(provider_name);
                            request.setSpdesc(provider_desc);
                            request.setAccount(account_);
                            // The validation request carries a fixed amount of "1"; the real
                            // amount is written into the field later from the due amount in the
                            // 281 reply.
                            request.setAmount("1");
                            // Optional fields that are blank, or whose text is the literal "null",
                            // are left off the request.
                            if (!(optional1_ == null || "".equals(optional1_) || "null".equals(optional1_)))
                                request.setOptional1(optional1_);
                            if (!(optional2_ == null || "".equals(optional2_) || "null".equals(optional2_)))
                                request.setOptional2(optional2_);
                            pd = RocketLoader.show(getContext());
                            Utility.validateInstantPay(getContext().getApplicationContext(), request, ElectricityPaymentFragment.this);
                            // The flag is raised only after the request has been dispatched; the
                            // 281 branch of handleMessage lowers it.
                            validateInProgress = true;
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        // These two fields are assigned after the focus listener is built; this works because the
        // listener reads them only when focus changes later.
        optional1 = (TextInputLayout) vg.findViewById(R.id.input_electricity_optional_1);
        optional2 = (TextInputLayout) vg.findViewById(R.id.input_electricity_optional_2);
        spinner_provider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Maps the chosen provider's key to its ELECTRICITY entry. Its desc becomes
                    // the account hint, and its optional1/optional2 labels decide whether each
                    // extra field is shown: a null label hides the field. A NullPointerException
                    // anywhere here stops the update at that point.
                    Constants.ELECTRICITY electric = Constants.ELECTRICITY.fromName(paymentList.getServices().get(position).getProvider_key());
                    account.setHint(electric.desc);
                    optional1.setVisibility(electric.optional1 == null ? View.GONE : View.VISIBLE);
                    optional1.setHint(electric.optional1);
                    optional2.setVisibility(electric.optional2 == null ? View.GONE : View.VISIBLE);
                    optional2.setHint(electric.optional2);

                    // Switching provider clears the account number and moves focus to it, so an
                    // account typed for one provider is not reused for another.
                    account.getEditText().setText("");
                    account.requestFocus();
                } catch (NullPointerException npe) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        Button new_bill = (Button) vg.findViewById(R.id.button_new_electricity_bill);
        new_bill.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                try {
                    // The balance used for the insufficiency check comes from the login response
                    // saved in preferences, not from a fresh balance query.
                    LoginResponse resp = Util.getInstance(getContext().getApplicationContext()).pickGsonObject("prefs.login.response", new TypeToken<LoginResponse>() {
                    });
                    Payment provider = paymentList.getServices().get(spinner_provider.getSelectedItemPosition());
                    String provider_key = provider.getProvider_key();
                    String provider_name = provider.getService_provider();
                    String provider_desc = provider.getService_desc();
                    String account_ = account.getEditText().getText().toString().trim();
                    // -1 marks an unparsable amount. For example, an empty field or "12a" makes
                    // parseDouble throw, amount_ stays -1, and the 0 > amount_ test below flags it
                    // as invalid.
                    double amount_ = -1;
                    try {
                        amount_ = Double.parseDouble(amount.getEditText().getText().toString().trim());
                    } catch (Exception e) {
                    }
                    String optional1_ = optional1.getEditText().getText().toString().trim();
                    String optional2_ = optional2.getEditText().getText().toString().trim();

                    View error = checkErrors(provider_key, account_, optional1_, optional2_);
                    if (error == null) {

                        // Amount checks run only once the other fields pass, in this order: a
                        // negative or unparsable amount gets an invalid-field error, an amount
                        // above the stored balance gets an insufficient-balance toast, and exactly
                        // 0 blocks without any message. For example, 250.0 against a balance of
                        // 200.0 hits the second case.
                        if (0 > amount_) {
                            amount.setError(getString(R.string.error_invalid));
                            error = amount;
                        } else if (amount_ > resp.getAgent().getBalance()) {
                            Toast.makeText(getContext(), getString(R.string.error_insuff_balance), Toast.LENGTH_SHORT).show();
                            error = amount;
                        } else if (0 == amount_) {
                            error = amount;
                        }
                    }
                    if (error == null) {

                        InputMethodManager inputManager = (InputMethodManager) getActivity().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(amount.getWindowToken(), 0);

                        InstantPayTransRequest request = new InstantPayTransRequest();
                        request.setService_type(Constants.INSTANT_SERVICE_TYPE.ELECTRICITY.type);
                        request.setSpkey(provider_key);
                        request.setSpname(provider_name);
                        request.setSpdesc(provider_desc);
                        request.setAccount(account_);
                        // String.valueOf on the double sends an entry of 250 as "250.0".
                        request.setAmount(String.valueOf(amount_));
                        if (!(optional1_ == null || "".equals(optional1_) || "null".equals(optional1_)))
                            request.setOptional1(optional1_);
                        if (!(optional2_ == null || "".equals(optional2_) || "null".equals(optional2_)))
                            request.setOptional2(optional2_);
                        pd = RocketLoader.show(getContext());
                        // The transaction result comes back as a 271 message.
                        Utility.transactInstantPay(getContext().getApplicationContext(), request, ElectricityPaymentFragment.this);
                    }
                } catch (NullPointerException | IndexOutOfBoundsException npe) {
                }

            }
        });
        // Hides the soft keyboard once the view is built; any failure in doing so is ignored.
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(amount.getWindowToken(), 0);
        } catch (Exception e) {
        }
        // A view made again for a kept fragment (as the pager does) gets the list fetched in onCreate.
        if (paymentList != null) populateBillProviders(paymentList);
        return vg;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Any reply closes the current loader, so this runs before arg1 is examined.
        if (pd != null) {
            pd.cancel();
            pd = null;
        }
        // 261: service provider list, 271: payment result, 281: bill validation result
        if (261 == msg.arg1) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The provider list arrives as a raw ArrayList and is wrapped in a
                        // PaymentList; any other payload leaves the spinner empty.
                        if (msg.obj instanceof ArrayList) {
                            PaymentList list = new PaymentList();
                            list.setServices((ArrayList<Payment>) msg.obj);
                            populateBillProviders(list);
                        }
                    }
                });
            } catch (Exception e) {
            }
        } else if (271 == msg.arg1){
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String message = getString(R.string.electricity_failed);
                        boolean status = false;
                        if (msg.obj instanceof InstantPayTransResponse) {
                            // Only a res_code of "TXN" counts as success; every other code or
                            // payload type keeps the failure message.
                            status = ("TXN".equals(((InstantPayTransResponse) msg.obj).getRes_code()));
                            if (status) {
                                // The fee is the charged amount minus the transaction amount:
                                // charged "510.00" and transaction "500.00" give 10.0, which is
                                // formatted into the success message.
                                float fee = Float.valueOf(((InstantPayTransResponse) msg.obj).getCharged_amt()) - Float.valueOf(((InstantPayTransResponse) msg.obj).getTrans_amt());
                                message = String.format(getString(R.string.electricity_success), fee);
                            }
                        }
                        final boolean stepStatus = status;
                        AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(message).create();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // After a successful payment, closing the dialog sends the host
                                // MenuActivity to navigation item 0; after a failure the form
                                // stays open.
                                if (stepStatus)
                                    ((MenuActivity) getActivity()).showNavItem(0);
                            }
                        });
                        dialog.show();
                    }
                });
            } catch (Exception e) {
            }
        } else if (281 == msg.arg1) {
            // Lowered before the UI work so that the next focus on the amount field can validate
            // again.
            validateInProgress = false;
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String message = getString(R.string.message_please_fill);
                            String due = "";
                            // Bill details arrive as an ErrorInstantPay. When it has particulars,
                            // the due amount fills the message and the amount field, and a due of
                            // 0 sends focus back to the account field. Without particulars, or
                            // with any other payload, due stays empty, so the amount field is
                            // cleared and focus returns to the account.
                            if (msg.obj instanceof ErrorInstantPay) {
                                if (((ErrorInstantPay) msg.obj).getParticulars() != null) {
                                    due = ((ErrorInstantPay) msg.obj).getParticulars().getDueamount();
                                    message = getString(R.string.message_total_bill) + due;
                                    // Double.valueOf throws on a non-numeric due; the surrounding
                                    // catch then skips both the field update and the dialog.
                                    if (0 == Double.valueOf(due))
                                        account.requestFocus();
                                } else {
                                    account.requestFocus();
                                }
                            } else {
                                account.requestFocus();
                            }
                            amount.getEditText().setText(due);

                            AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(message).create();
                            dialog.show();
                        } catch (Exception e) {
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
        return true;

    }

    /**
     * Keeps the list for later index lookups by spinner position and builds the spinner adapter
     * from its provider names.
     */
    public void populateBillProviders(PaymentList oprs) {
        try {
            paymentList = oprs;
            OperatorAdapter adapter = new OperatorAdapter(getContext(), oprs.serviceProviderList());
            spinner_provider.setAdapter(adapter);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first failing view, or null when the form is valid. It checks, in order: a
     * missing provider key or the placeholder board entry (spinner plus toast), an empty account,
     * a visible but empty optional1, then optional2. Each failing field gets an error message; the
     * amount error is only cleared here, never set.
     */
    private View checkErrors(final String provider_key, final String account_, final String optional1_, final String optional2_) {
        View focusView = null;
        try {

            // Reset errors.
            account.setError(null);
            optional1.setError(null);
            optional2.setError(null);
            amount.setError(null);

            // A provider counts as chosen only when it has a non-empty key and the selected item
            // is not the val_electricity_board text.
            if (!(TextUtils.isEmpty(provider_key)) && !getString(R.string.val_electricity_board).equals(spinner_provider.getSelectedItem())) {
                if (TextUtils.isEmpty(account_)) {
                    account.setError(getString(R.string.error_field_required));
                    focusView = account;
                } else if (optional1.isShown() && TextUtils.isEmpty(optional1_)) {
                    optional1.setError(getString(R.string.error_field_required));
                    focusView = optional1;
                } else if (optional2.isShown() && TextUtils.isEmpty(optional2_)) {
                    optional2.setError(getString(R.string.error_field_required));
                    focusView = optional2;
                }
            } else {
                Toast.makeText(getContext(), getString(R.string.error_electricity_field_required), Toast.LENGTH_SHORT).show();
                focusView = spinner_provider;
            }

        } catch (Exception e) {
        }
        return focusView;
    }
}
