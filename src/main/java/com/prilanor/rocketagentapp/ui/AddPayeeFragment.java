/*
 * Collects a new payee for a remittance customer (bank, account number, optional IFSC, name and
 * mobile) and submits it for registration. The customer mobile and limit come in through the
 * fragment arguments. Each request goes through a Utility call that is given this fragment as its
 * Handler.Callback, and handleMessage routes the reply by msg.arg1: 331 fills the bank spinner,
 * 411 applies the selected bank's IFSC and verification flags, 341 offers a looked-up account
 * holder name, and 361 reports the registration result. Every request shows a RocketLoader held in
 * pd, and the next reply cancels it. Spinner position p maps to bankList index p - 1.
 */
package com.prilanor.rocketagentapp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.prilanor.rocketagentapp.R;
import com.prilanor.rocketagentapp.models.LoginResponse;
import com.prilanor.rocketagentapp.models.OperatorAdapter;
import com.prilanor.rocketagentapp.models.remittance.DmrBank;
import com.prilanor.rocketagentapp.models.remittance.DmrBankList;
import com.prilanor.rocketagentapp.models.remittance.DmrPayee;
import com.prilanor.rocketagentapp.utils.Util;
import com.prilanor.rocketagentapp.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Because handleMessage may run off the UI thread, each reply branch posts its view work through
 * runOnUiThread.
 */
public class AddPayeeFragment extends DialogFragment implements Handler.Callback {

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * The customer mobile is sent with every request; both it and the limit appear in the header
     * text.
     */
    private static final String ARG_CUSTOMER_MOBILE = "customer_mobile";
    private static final String ARG_CUSTOMER_LIMIT = "customer_limit";
    /**
     * Stays null until the 331 reply arrives, and index i matches spinner position i + 1. An early
     * selection or click therefore throws, and the surrounding catch handles it.
     */
    private ArrayList<DmrBank> bankList = null;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    private Spinner spinner_payee_banks;
    private TextInputLayout payee_account;
    private TextInputLayout payee_ifsc;
    private TextInputLayout payee_name;
    private TextInputLayout payee_mobile;
    private TextView text_current_customer;
    private Button button_back;
    /**
     * Only the most recent loader is kept, because each new request overwrites it; handleMessage
     * cancels and clears whichever one is current.
     */
    private RocketLoader pd;
    /**
     * Set when an account lookup starts and cleared when its 341 reply arrives, so the verify
     * button cannot start a second lookup while one is pending.
     */
    private boolean validateInProgress;

    public AddPayeeFragment() {
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static AddPayeeFragment newInstance(int sectionNumber, String customer_mobile,
                                               String customer_limit) {
        AddPayeeFragment fragment = new AddPayeeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_CUSTOMER_MOBILE, customer_mobile);
        args.putString(ARG_CUSTOMER_LIMIT, customer_limit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader shown here is cancelled by the 331 reply that carries the bank list.
        pd = RocketLoader.show(getContext());
        Utility.fetchPayeeBanks(getContext().getApplicationContext(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        int position = getArguments().getInt(ARG_SECTION_NUMBER);
        final ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.fragment_remittance_add_payee, container, false);

        spinner_payee_banks = (Spinner) vg.findViewById(R.id.spinner_dmr_payee_bank);
        payee_account = (TextInputLayout) vg.findViewById(R.id.input_dmr_payee_account_number);
        // Changing the account number invalidates the name, mobile and IFSC values only for banks
        // that do not require IFSC. For those banks the IFSC field is also hidden, so checkErrors
        // no longer requires it.
        payee_account.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The tag holds the IFSC-required flag from the last 411 reply. It is unboxed
                // here, so it must already hold a Boolean when the first text change fires.
                if (!(Boolean) payee_ifsc.getTag()) {
                    payee_ifsc.setVisibility(View.GONE);
                    payee_ifsc.getEditText().setText("");
                    payee_name.getEditText().setText("");
                    payee_mobile.getEditText().setText("");
                }
            }
        });
        payee_ifsc = (TextInputLayout) vg.findViewById(R.id.input_dmr_payee_ifsc);
        // Starts as false so the account watcher and the 411 handler always find a Boolean here
        // before any bank details arrive.
        payee_ifsc.setTag(false);
        payee_name = (TextInputLayout) vg.findViewById(R.id.input_dmr_payee_name);
        // This tag holds the account-verification-available flag rather than anything about the
        // name itself; the verify button reads it.
        payee_name.setTag(false);
        payee_mobile = (TextInputLayout) vg.findViewById(R.id.input_dmr_payee_mobile);

        spinner_payee_banks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Position 0 gives index -1 and throws, as does a null bankList. The catch
                    // then hides IFSC and clears the account instead of requesting bank details.
                    DmrBank selectedBank = bankList.get(position - 1);
                    pd = RocketLoader.show(getContext());
                    // The bank details reply comes back as arg1 411 and sets the IFSC visibility
                    // and the flags for this bank.
                    Utility.fetchBankDetails(getContext().getApplicationContext(), getArguments().getString(ARG_CUSTOMER_MOBILE), selectedBank.getBank_code(), AddPayeeFragment.this);
                } catch (Exception ignored) {
                    payee_ifsc.setVisibility(View.GONE);
                    payee_account.getEditText().setText("");
                }
                // Runs on both paths, so every bank change wipes IFSC, name and mobile while
                // keeping whatever account number remains.
                clearFields(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        Button button_add_payee = (Button) vg.findViewById(R.id.button_dmr_add_payee);
        button_add_payee.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    LoginResponse currentUser = Util.getInstance(getContext().getApplicationContext()).pickGsonObject("prefs.login.response", new TypeToken<LoginResponse>() {
                    });
                    DmrBank bank = null;
                    // At position 0 the bank stays null, and checkErrors then rejects the form
                    // through the prompt text of the selected spinner item.
                    if (spinner_payee_banks.getSelectedItemPosition() != 0) {
                        bank = bankList.get(spinner_payee_banks.getSelectedItemPosition() - 1);
                    }
                    String payee_account_ = payee_account.getEditText().getText().toString().trim();
                    String payee_ifsc_ = payee_ifsc.getEditText().getText().toString().trim();
                    String payee_name_ = payee_name.getEditText().getText().toString().trim();
                    String payee_mobile_ = payee_mobile.getEditText().getText().toString().trim();

                    // checkErrors returns the first invalid field, or null when the form passes.
                    // Only a null result lets the registration request go out.
                    final View errorView = checkErrors(spinner_payee_banks.getSelectedItem().toString(), payee_account_, payee_ifsc_, payee_name_, payee_mobile_);
                    if (errorView != null) {
                        errorView.requestFocus();
                    } else {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(payee_mobile.getWindowToken(), 0);

                        DmrPayee newPayee = new DmrPayee();
                        newPayee.setAssociated_bank(bank);
                        newPayee.setAccount_number(payee_account_);
                        // An empty IFSC is left unset on the payee. This happens when the field is
                        // hidden for banks that do not require it.
                        if (!TextUtils.isEmpty(payee_ifsc_)) {
                            newPayee.setIfsc(payee_ifsc_);
                        }
                        newPayee.setName(payee_name_);
                        newPayee.setMobile(payee_mobile_);
                        pd = RocketLoader.show(getContext());
                        // The result arrives as arg1 361; success closes the form through the
                        // parent fragment.
                        Utility.initiatePayeeRegistration(getContext().getApplicationContext(),
                                getArguments().getString(ARG_CUSTOMER_MOBILE), newPayee, AddPayeeFragment.this);

                    }
                } catch (Exception ignore) {
                }
            }
        });

        Button verify_acc_details = (Button) vg.findViewById(R.id.button_dmr_verify_acc_details);
        verify_acc_details.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(payee_account.getWindowToken(), 0);
                imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(payee_ifsc.getWindowToken(), 0);
                try {
                    // A lookup runs only when none is pending and the last 411 reply marked the
                    // bank as supporting verification. Before any reply the tag is false, so the
                    // toast is shown.
                    if (!validateInProgress && (boolean) payee_name.getTag()) {
                        fetchAccInfo();
                    } else {
                        Toast.makeText(getContext(), getString(R.string.error_acc_info_not_available), Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception ignore) {
                }
            }
        });

        text_current_customer = (TextView) vg.findViewById(R.id.text_current_customer_add_payee);
        // The format string receives the customer mobile first and the limit second, and its
        // output is rendered as HTML.
        String text = String.format(getString(R.string.prompt_current_customer), getArguments().getString(ARG_CUSTOMER_MOBILE), getArguments().getString(ARG_CUSTOMER_LIMIT));
        text_current_customer.setText(Html.fromHtml(text));

        button_back = (Button) vg.findViewById(R.id.button_dmr_back_payee);
        button_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Leaving the form drops the stored customer mobile and name preferences before
                // popping the back stack.
                Util.getInstance(getContext().getApplicationContext()).removePrefs("prefs.dmr.customer.mobile");
                Util.getInstance(getContext().getApplicationContext()).removePrefs("prefs.dmr.customer.name");
                getFragmentManager().popBackStack();
            }
        });

        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(payee_account.getWindowToken(), 0);
        } catch (Exception ignore) {
        }
        return vg;
    }

    /**
     * bankList keeps the model objects for index lookups, while the adapter gets the list from
     * banks.bankList(). The spinner offset of one relies on these two staying aligned. Any
     * exception here is swallowed and leaves the spinner as it was.
     */
    public void populatePayeeBank(DmrBankList banks) {
        try {
            bankList = banks.getBanks();
            spinner_payee_banks.setAdapter(new OperatorAdapter(getContext(), banks.bankList()));
        } catch (Exception ignore) {
        }
    }

    @Override
    public boolean handleMessage(final Message msg) {
        // Every reply, whatever its code, first dismisses the loader of the request that produced
        // it.
        if (null != pd) {
            pd.cancel();
            pd = null;
        }

        if (331 == msg.arg1) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        // Any payload other than an ArrayList leaves the spinner unchanged, so a
                        // failed fetch shows no banks.
                        if (msg.obj instanceof ArrayList) {
                            DmrBankList list = new DmrBankList();
                            list.setBanks((ArrayList<DmrBank>) msg.obj);
                            populatePayeeBank(list);
                        }
                    }
                });
            } catch (Exception ignore) {

            }
        } else if (411 == msg.arg1) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Both flags default to false when the payload is not a DmrBank. A failed
                        // lookup therefore hides IFSC and disables verification.
                        boolean ifsc = false;
                        boolean acc_verify = false;
                        if (msg.obj instanceof DmrBank) {
                            ifsc = ((DmrBank) msg.obj).isIfsc_required();
                            acc_verify = ((DmrBank) msg.obj).isAccount_verification_available();
                        }
                        payee_ifsc.setVisibility(ifsc ? View.VISIBLE : View.GONE);
                        // These tags are the shared state read later by the account watcher (IFSC)
                        // and the verify button (verification).
                        payee_ifsc.setTag(ifsc);
                        payee_name.setTag(acc_verify);
                    }
                });
            } catch (Exception ignore) {

            }
        } else if (341 == msg.arg1) {
            // Cleared before any UI work, so a failure while building the dialog still allows
            // another lookup.
            validateInProgress = false;
            try {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            String message = getString(R.string.fetch_acc_info_failed);
                            boolean status = false;
                            if (msg.obj instanceof DmrPayee) {
                                // A lookup counts as successful only when it returns a non-empty
                                // name. A DmrPayee with an empty name is treated like a failure.
                                status = !TextUtils.isEmpty(((DmrPayee) msg.obj).getName());
                                if (status) {
                                    message = String.format(getString(R.string.fetch_acc_info_success), ((DmrPayee) msg.obj).getName());
                                }
                            }
                            AlertDialog alertDialog = new AlertDialog.Builder(getContext()).setMessage(message).create();
                            final boolean finalStatus = status;
                            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // After a failed lookup the IFSC field becomes visible, so
                                    // checkErrors and fetchAccInfo will then require it.
                                    if (!finalStatus) {
                                        payee_ifsc.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                            // Only a successful lookup gets Yes and No buttons; a failure shows
                            // just the message.
                            if (status) {
                                alertDialog.setButton(Dialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                // Yes copies the looked-up name into the name field. The button
                                // also dismisses the dialog, and because the status is true the
                                // dismiss listener leaves IFSC alone.
                                alertDialog.setButton(Dialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        payee_name.getEditText().setText(((DmrPayee) (msg.obj)).getName());
                                    }
                                });
                            }
                            alertDialog.show();
                        } catch (Exception ignore) {

                        }
                    }
                });
            } catch (Exception ignore) {

            }
        } else if (361 == msg.arg1) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        String message = getString(R.string.message_add_payee_failed);
                        boolean status = false;
                        if (msg.obj instanceof DmrPayee) {
                            // A non-null payee_id marks success. Otherwise the message carried in
                            // the payee is shown, and it may be null.
                            if (((DmrPayee) msg.obj).getPayee_id() != null) {
                                message = getString(R.string.message_add_payee_successful);
                                status = true;
                            } else {
                                message = ((DmrPayee) (msg.obj)).getMessage();
                            }
                        } else if (msg.obj instanceof com.prilanor.rocketagentapp.models.Error) {
                            if ((((com.prilanor.rocketagentapp.models.Error) msg.obj).getMessage()) != null) {
                                message = ((com.prilanor.rocketagentapp.models.Error) (msg.obj)).getMessage();
                            }
                        }
                        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).setMessage(message).create();
                        final boolean finalStatus = status;
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // On success all fields, including the account, are cleared. The
                                // first fragment in the manager is then asked to hide this form
                                // only if it is a RemittanceParentFragment.
                                if (finalStatus) {
                                    clearFields(true);
                                    Fragment parentFragment = getFragmentManager().getFragments().get(0);
                                    if (parentFragment instanceof RemittanceParentFragment) {
                                        ((RemittanceParentFragment) parentFragment).hideAddPayee();
                                    }
                                }
                            }
                        });
                        alertDialog.show();
                    }
                });
            } catch (Exception ignore) {

            }
        }
        // Returns true for every code. An unknown arg1 only cancels the loader.
        return true;
    }

    /**
     * Checks run in a fixed order (bank, account, IFSC only while visible, name, mobile), and only
     * the first failure gets an error and focus. If an exception occurs, null is returned.
     */
    private View checkErrors(String payee_bank_, String payee_account_, String payee_ifsc_, String payee_name_, String payee_mobile_) {
        View focusView = null;
        try {
            // Reset errors.
            payee_account.setError(null);
            payee_ifsc.setError(null);
            payee_name.setError(null);
            payee_mobile.setError(null);

            // The selected item's text equal to the prompt string val_payee_bank means the user is
            // still on the placeholder entry.
            if (TextUtils.isEmpty(payee_bank_) || getString(R.string.val_payee_bank).equals(payee_bank_)) {
                Toast.makeText(getContext(), getString(R.string.error_dmr_bank_field_required), Toast.LENGTH_SHORT).show();
                focusView = spinner_payee_banks;
            } else if (TextUtils.isEmpty(payee_account_)) {
                payee_account.setError(getString(R.string.error_field_required));
                focusView = payee_account;
            } else if (payee_ifsc.isShown() && TextUtils.isEmpty(payee_ifsc_)) {
                payee_ifsc.setError(getString(R.string.error_field_required));
                focusView = payee_ifsc;
            } else if (TextUtils.isEmpty(payee_name_)) {
                payee_name.setError(getString(R.string.error_field_required));
                focusView = payee_name;
            } else if (TextUtils.isEmpty(payee_mobile_)) {
                payee_mobile.setError(getString(R.string.error_field_required));
                focusView = payee_mobile;
            }
        } catch (Exception ignore) {
        }
        return focusView;
    }

    /**
     * clearAcc is true only after a successful registration. Bank changes pass false so the
     * account number survives.
     */
    private void clearFields(boolean clearAcc) {
        if (clearAcc) {
            payee_account.getEditText().setText("");
        }
        payee_ifsc.getEditText().setText("");
        payee_name.getEditText().setText("");
        payee_mobile.getEditText().setText("");
    }

    /**
     * Removes the title bar and keeps the soft keyboard hidden when the dialog window opens.
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    /**
     * Runs the first three checks of checkErrors (bank, account and IFSC when visible) before
     * requesting the account holder's name. Name and mobile are not needed for the lookup.
     */
    private void fetchAccInfo() {
        View focusView = null;
        DmrBank bank = null;
        try {
            // Position 0 gives index -1, which throws and leaves bank null; the bank check below
            // then reports it.
            bank = bankList.get(spinner_payee_banks.getSelectedItemPosition() - 1);
        } catch (Exception ignore) {
        }
        String payee_account_ = payee_account.getEditText().getText().toString().trim();
        String payee_ifsc_ = payee_ifsc.getEditText().getText().toString().trim();
        // Reset errors.
        payee_account.setError(null);
        payee_ifsc.setError(null);

        // The null bank check comes first, which also guards the getBank_code call in the request
        // below.
        if (bank == null || TextUtils.isEmpty(spinner_payee_banks.getSelectedItem().toString()) || getString(R.string.val_payee_bank).equals(spinner_payee_banks.getSelectedItem())) {
            Toast.makeText(getContext(), getString(R.string.error_dmr_bank_field_required), Toast.LENGTH_SHORT).show();
            focusView = spinner_payee_banks;
        } else if (TextUtils.isEmpty(payee_account_)) {
            payee_account.setError(getString(R.string.error_field_required));
            focusView = payee_account;
        } else if (payee_ifsc.isShown() && TextUtils.isEmpty(payee_ifsc_)) {
            payee_ifsc.setError(getString(R.string.error_field_required));
            focusView = payee_ifsc;
        }
        if (focusView != null) {
            focusView.requestFocus();
        } else {
            // Set before the request is sent and cleared by the 341 reply, so a reply that never
            // arrives blocks further lookups.
            validateInProgress = true;
            pd = RocketLoader.show(getContext(), getString(R.string.message_fetching_acc_info));
            // The IFSC is passed even when empty; the reply arrives as arg1 341.
            Utility.fetchPayeeAccountInfo(getContext().getApplicationContext(),
                    getArguments().getString(ARG_CUSTOMER_MOBILE), bank.getBank_code(), payee_account_, payee_ifsc_, AddPayeeFragment.this);
        }
    }

    /**
     * Replaces the content_frame_dmt container with a DmtAddBeneFragment built from the given
     * customer data. The transaction uses this fragment's own manager rather than the child
     * manager, and is added to the back stack as add_bene so back returns here.
     */
    public void showAddPayee(String customer_mobile, String remitter_id, String customer_limit) {
        List<Fragment> hostedFragments = getChildFragmentManager().getFragments();
        Fragment frag = DmtAddBeneFragment.newInstance(0, customer_mobile, remitter_id, customer_limit);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame_dmt, frag);
        ft.addToBackStack("add_bene");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }
}
