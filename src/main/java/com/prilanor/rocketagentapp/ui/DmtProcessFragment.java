/*
 * Runs a money-transfer screen: it first checks KYC status, then lets the user look up a customer
 * by mobile number, register a customer who is not found, pick one of that customer's payees and
 * send an amount. Every network step follows one pattern: show a RocketLoader in pd, call a
 * Utility method with this fragment as the Handler.Callback, then handle the reply in
 * handleMessage by msg.arg1 (301 for the KYC check, 481 for lookup, 491 for adding a customer, 541
 * for the transfer). A ViewFlipper inside flipper_frame holds the lookup and new-customer steps,
 * fund_transfer_frame holds the payee spinner and amount, and setupDMRViews swaps between the two
 * frames. The current customer is kept in the views: the mobile field's text, its EditText tag
 * (customer id) and the layout's tag (remaining limit).
 */
package com.prilanor.rocketagentapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.gson.reflect.TypeToken;
import com.prilanor.rocketagentapp.R;
import com.prilanor.rocketagentapp.models.LoginResponse;
import com.prilanor.rocketagentapp.models.RocketResponse;
import com.prilanor.rocketagentapp.models.OperatorAdapter;
import com.prilanor.rocketagentapp.models.dmt.IPayDmtBeneficiary;
import com.prilanor.rocketagentapp.models.dmt.IPayDmtPlainResponse;
import com.prilanor.rocketagentapp.models.dmt.IPayDmtTransResponse;
import com.prilanor.rocketagentapp.models.dmt.IPayDmtUserResponse;
import com.prilanor.rocketagentapp.utils.Util;
import com.prilanor.rocketagentapp.utils.Utility;

import java.util.ArrayList;

public class DmtProcessFragment extends Fragment implements Handler.Callback{
    /**
     * The fragment argument representing the section number for the
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    private TextInputLayout customer_mobile;
    private TextInputLayout new_customer_name;
    private TextInputLayout new_customer_pincode;
    private TextInputLayout payee_name;
    private TextInputLayout payee_mobile;
    private TextInputLayout payee_account;
    private TextInputLayout payee_ifsc;
    private TextInputLayout payee_bank;
    private TextInputLayout trans_amount;
    private TextInputLayout otp;
    private TextView text_new_customer;
    private TextView text_current_customer;
    private Button button_back;
    /**
     * Children used by this class: 0 at start until the KYC reply, 1 for the mobile lookup, 2 for
     * the new-customer form, and 3, which the back button also treats as a sub-step of 1.
     */
    private ViewFlipper flipper;
    private Spinner spinner_payee;
    /**
     * Payees of the current customer, set by populatePayee and null until a lookup succeeds;
     * spinner position p maps to index p - 1 because position 0 is the prompt entry.
     */
    private ArrayList<IPayDmtBeneficiary> beneList = null;
    /**
     * Loader for the request in flight; handleMessage cancels and clears it on every reply, so it
     * must be assigned before the matching Utility call starts.
     */
    private RocketLoader pd;
    private LinearLayout fund_transfer_frame;
    private RelativeLayout flipper_frame;


    /**
     * Puts the section number into the arguments; onCreateView calls getArguments() on them, so an
     * instance built without this factory has null arguments and fails there.
     */
    public static DmtProcessFragment newInstance(int sectionNumber) {
        DmtProcessFragment fragment = new DmtProcessFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public DmtProcessFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getArguments().getInt(ARG_SECTION_NUMBER);
        final ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.fragment_dmt_transaction, container, false);
        payee_name = (TextInputLayout) vg.findViewById(R.id.text_dmr_payee_name);
        payee_mobile = (TextInputLayout) vg.findViewById(R.id.text_dmr_payee_mobile);
        payee_account = (TextInputLayout) vg.findViewById(R.id.text_dmr_payee_acc_no);
        payee_ifsc = (TextInputLayout) vg.findViewById(R.id.text_dmr_payee_ifsc);
        payee_bank = (TextInputLayout) vg.findViewById(R.id.text_dmr_payee_bank_name);

        text_current_customer = (TextView) vg.findViewById(R.id.text_current_customer);
        text_new_customer = (TextView) vg.findViewById(R.id.text_new_customer);
        button_back = (Button) vg.findViewById(R.id.button_dmr_back);
        // Back only acts on flipper children 2 or 3, returning to the lookup on child 1 and hiding
        // itself; on children 0 and 1 a tap does nothing.
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int c = flipper.getDisplayedChild();
                    if(2 == c || 3 == c){
                        button_back.setVisibility(View.GONE);
                        flipper.setDisplayedChild(1);
                    }
                } catch (Exception e) {
                }
            }
        });

        fund_transfer_frame = (LinearLayout) vg.findViewById(R.id.fund_transfer_frame);
        flipper_frame = (RelativeLayout) vg.findViewById(R.id.flipper_frame);
        flipper = (ViewFlipper) vg.findViewById(R.id.flipper);
        // Start on child 0; onViewCreated repeats this and a successful 301 reply moves the
        // flipper to child 1.
        flipper.setDisplayedChild(0);
        otp = (TextInputLayout) vg.findViewById(R.id.input_dmr_otp);
        customer_mobile = (TextInputLayout) vg.findViewById(R.id.input_dmr_customer_mobile);
        new_customer_name = (TextInputLayout) vg.findViewById(R.id.input_dmr_new_customer_name);
        new_customer_pincode = (TextInputLayout) vg.findViewById(R.id.input_dmr_new_customer_pincode);
        ((Button) vg.findViewById(R.id.button_dmr_check_cust)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty mobile is rejected here; fetchRemitterDetails shows the loader,
                // and the 481 reply decides whether the payee form, the new-customer form or an
                // error follows.
                String c = getCustomerMobile();
                customer_mobile.setError(null);
                if (TextUtils.isEmpty(c)) {
                    customer_mobile.setError(getString(R.string.error_field_required));
                } else {
                    fetchRemitterDetails(c);
                }
            }
        });
        ((Button) vg.findViewById(R.id.button_dmr_add_cust)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mobile is not checked again here: it comes from the lookup field that led to
                // the new-customer form, and only name and pincode are validated, in that order.
                String c = getCustomerMobile();
                String name = new_customer_name.getEditText().getText().toString().trim();
                String pin = new_customer_pincode.getEditText().getText().toString().trim();
                new_customer_name.setError(null);
                new_customer_pincode.setError(null);
                if (TextUtils.isEmpty(name)) {
                    new_customer_name.setError(getString(R.string.error_field_required));
                } else if (TextUtils.isEmpty(pin)) {
                    new_customer_pincode.setError(getString(R.string.error_field_required));
                } else {
                    // The keyboard is hidden before the loader appears so it does not cover the
                    // dialog; the reply arrives as 491.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(new_customer_pincode.getWindowToken(), 0);
                    pd = RocketLoader.show(getContext());
                    Utility.addRemitter(getContext().getApplicationContext(), c, name, pin, DmtProcessFragment.this);
                }
            }
        });

        spinner_payee = (Spinner) vg.findViewById(R.id.spinner_dmr_payee);
        spinner_payee.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0, a null beneList or a payee whose IFSC is shorter than four
                // characters all throw inside this block and fall into the catch, which clears and
                // hides every payee field, so choosing the prompt entry empties the form.
                try {
                    // The first spinner entry is the prompt, so payees start at position 1
                    IPayDmtBeneficiary b = beneList.get(position - 1);
                    payee_name.getEditText().setText(b.getName().trim());
                    payee_name.setVisibility(View.VISIBLE);
                    payee_mobile.getEditText().setText(b.getMobile().trim());
                    payee_mobile.setVisibility(View.VISIBLE);
                    payee_account.getEditText().setText(b.getAccount().trim());
                    payee_account.setVisibility(View.VISIBLE);
                    payee_ifsc.getEditText().setText(b.getIfsc().trim());
                    payee_ifsc.setVisibility(View.VISIBLE);
                    if(b.getBank() != null){
                        payee_bank.getEditText().setText(b.getBank().trim());
                    }else{
                        // With no bank name the bank field shows the first four characters of the
                        // IFSC instead, e.g. "ABCD0123456" gives "ABCD".
                        payee_bank.getEditText().setText(b.getIfsc().trim().substring(0,4));
                    }
                    payee_bank.setVisibility(View.VISIBLE);

                    // Clears any amount error left from an earlier send attempt whenever the payee
                    // changes.
                    trans_amount.setError(null);
                } catch (Exception e) {
                    payee_name.getEditText().setText("");
                    payee_name.setVisibility(View.GONE);
                    payee_mobile.getEditText().setText("");
                    payee_mobile.setVisibility(View.GONE);
                    payee_account.getEditText().setText("");
                    payee_account.setVisibility(View.GONE);
                    payee_ifsc.getEditText().setText("");
                    payee_ifsc.setVisibility(View.GONE);
                    payee_bank.getEditText().setText("");
                    payee_bank.setVisibility(View.GONE);
                    trans_amount.setError(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        trans_amount = (TextInputLayout) vg.findViewById(R.id.input_dmr_trans_amount);

        ((Button) vg.findViewById(R.id.button_dmr_fund_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the transfer form for the lookup, clearing the mobile, id and limit tags
                // and removing the stored customer preferences.
                setupDMRViews(false, null, null, null, null);
            }
        });
        vg.findViewById(R.id.button_dmr_new_payee).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                // Takes the first fragment held by the parent fragment's own FragmentManager and
                // passes the current mobile, id and limit to whichever of the three known types it
                // is; any other type gets nothing.
                Fragment parentFrag = (Fragment) getParentFragment().getFragmentManager().getFragments().get(0);
                if(parentFrag instanceof DmtParentFragment)
                    ((DmtParentFragment) parentFrag).showAddPayee(getCustomerMobile(),getCustomerId(), getCustomerLimit());
                if(parentFrag instanceof RemittanceFragment)
                    ((RemittanceFragment) parentFrag).showAddPayee(getCustomerMobile(),getCustomerId(), getCustomerLimit());
                if(parentFrag instanceof AddPayeeFragment)
                    ((AddPayeeFragment) parentFrag).showAddPayee(getCustomerMobile(),getCustomerId(), getCustomerLimit());
                }
        });

        ((Button) vg.findViewById(R.id.button_dmr_send_money)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final LoginResponse loginResponse = Util.getInstance(getContext().getApplicationContext()).pickGsonObject("prefs.login.response", new TypeToken<LoginResponse>() {
                    });

                    final IPayDmtBeneficiary selectedBene;
                    // Position 0 is the prompt, so selectedBene is null there; the payee check
                    // below rejects that entry before selectedBene is read.
                    if (spinner_payee.getSelectedItemPosition() != 0)
                        selectedBene = beneList.get(spinner_payee.getSelectedItemPosition() - 1);
                    else
                        selectedBene = null;

                    final String trans_amount_ = trans_amount.getEditText().getText().toString().trim();
                    View focusView = null;

                    trans_amount.setError(null);
                    // The prompt entry is recognised by its text matching R.string.val_payee; a
                    // missing payee is reported by a toast and focus, a missing amount by a field
                    // error, and only the first failing check is shown.
                    if (TextUtils.isEmpty(spinner_payee.getSelectedItem().toString()) || getString(R.string.val_payee).equals(spinner_payee.getSelectedItem().toString())) {
                        Toast.makeText(getContext(), getString(R.string.error_dmr_payee_field_required), Toast.LENGTH_SHORT).show();
                        focusView = spinner_payee;
                    }else if(TextUtils.isEmpty(trans_amount_)) {
                        trans_amount.setError(getString(R.string.error_field_required));
                        focusView = trans_amount;
                    }

                    if(focusView != null) {
                        focusView.requestFocus();
                    }else{
                        // Format arguments go in this order: amount, payee name, account number,
                        // then whatever the bank field currently shows.
                        String message = String.format(getString(R.string.message_dmr_transfer_confirm), trans_amount_, selectedBene.getName(), selectedBene.getAccount(), payee_bank.getEditText().getText().toString());
                        AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(message).create();
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Proceed", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(trans_amount.getWindowToken(), 0);
                                    pd = RocketLoader.show(getContext());
                                    // The payee and amount are the values captured when the dialog
                                    // was built, not re-read on confirm; the reply arrives as 541.
                                    Utility.initiateDMTTransfer(getContext().getApplicationContext(), getCustomerMobile(), getCustomerId(), selectedBene, trans_amount_, DmtProcessFragment.this);
                                } catch (NullPointerException e) {
                                }
                            }
                        });

                        dialog.show();
                    }

                } catch (NullPointerException e) {
                }
            }
        });

        return vg;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(flipper != null)
            flipper.setDisplayedChild(0);
        // The KYC check starts each time the view is created; until its 301 reply arrives the
        // flipper stays on child 0.
        pd = RocketLoader.show(getContext());
        Utility.checkKYCStatus(getContext().getApplicationContext(), DmtProcessFragment.this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The loader is closed for every reply, including arg1 values none of the branches below
        // handle.
        if(pd != null){
            pd.cancel();
            pd = null;
        }
        if (301 == msg.arg1) {
            try {
                // View work is posted to the UI thread because the callback's thread is not
                // guaranteed; if the fragment is detached, getActivity() is null and the outer
                // catch drops the reply.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String message = getString(R.string.message_incomplete_kyc);
                            // Only a RocketResponse with a true API status opens the lookup; any
                            // other object, or a false status, falls through to the incomplete-KYC
                            // dialog.
                            if (msg.obj instanceof RocketResponse) {
                                RocketResponse resp = (RocketResponse) msg.obj;
                                boolean status = resp.getApi_status();
                                if (status) {
                                    flipper.setDisplayedChild(1);
                                    button_back.setVisibility(View.GONE);
                                    return;
                                }
                            }

                            // Dismissing the KYC dialog makes the hosting MenuActivity show
                            // navigation item 0, leaving this screen.
                            final AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(message).create();
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    ((MenuActivity) getActivity()).showNavItem(0);
                                }
                            });
                            dialog.show();
                        } catch (Exception e) {
                        }
                    }
                });
            } catch (Exception e) {
            }
        } else if (481 == msg.arg1) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String message = getString(R.string.message_get_cust_failed);
                            IPayDmtUserResponse custResp = null;
                            boolean status = false;
                            // A customer response with a true status shows the already-active
                            // message and, on dismiss, fills the payee form; with a false status
                            // the failure message shows and the view resets.
                            if (msg.obj instanceof IPayDmtUserResponse) {
                                custResp = (IPayDmtUserResponse) msg.obj;
                                status = custResp.getApi_status();
                                if(status)
                                    try{
                                        message = getString(R.string.message_cust_already_active);
                                    }catch (Exception e){
                                        message = getString(R.string.message_cust_already_active);
                                    }
                            }else if (msg.obj instanceof IPayDmtPlainResponse) {
                                IPayDmtPlainResponse plainResponse = (IPayDmtPlainResponse) msg.obj;
                                // A plain response saying the remitter was not found skips the
                                // dialog and opens the new-customer form on child 2 with back
                                // visible, prompting with the searched number.
                                if (plainResponse.isRemitterNotFound()) {
                                    flipper.setDisplayedChild(2);
                                    button_back.setVisibility(View.VISIBLE);
                                    setCustomerMessage();
                                    return;
                                }
                            }

                            // Copied into finals so the dismiss listener can read them after this
                            // run() returns.
                            final boolean status_ = status;
                            final IPayDmtUserResponse dmtResponse = custResp;
                            final AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(message).create();
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if(status_)
                                        populatePayee(dmtResponse);
                                    else
                                        setupDMRViews(false, null, null, null, null);
                                }
                            });
                            dialog.show();

                        } catch (Exception e) {
                        }
                    }
                });
            } catch (Exception e) {
            }
        } else if (491 == msg.arg1) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String message = getString(R.string.message_add_cust_failed);
                            boolean status = false;
                            // Adding a customer counts as successful only when the status is true
                            // and data is present; a true status with null data still shows the
                            // failure message but then reloads the customer on dismiss.
                            if (msg.obj instanceof IPayDmtUserResponse) {
                                status = ((IPayDmtUserResponse) msg.obj).getApi_status();
                                if (status && ((IPayDmtUserResponse) msg.obj).getData() != null)
                                    message = getString(R.string.message_add_cust_successful);
                            }

                            final boolean status_ = status;
                            final AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(message).create();
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Passing null makes fetchRemitterDetails reuse the number
                                    // still in the mobile field, so the new customer is fetched
                                    // and shown as a 481 reply.
                                    if (status_)
                                        fetchRemitterDetails(null);
                                }
                            });
                            dialog.show();
                        } catch (Exception e) {
                        }
                    }
                });
            } catch (Exception e) {
            }
        } else if (541 == msg.arg1) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any object other than an IPayDmtTransResponse with a true API status is
                        // treated as a failed transfer.
                        String message = getString(R.string.message_fund_transfer_failed);
                        boolean status = false;
                        if (msg.obj instanceof IPayDmtTransResponse) {
                            IPayDmtTransResponse resp = (IPayDmtTransResponse) msg.obj;
                            if (resp.getApi_status()) {
                                status = true;
                                message = getString(R.string.message_fund_transfer_success);
                            }
                        }
                        final boolean status_ = status;
                        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(message).create();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // The payee and amount are cleared after every transfer; only a
                                // success also returns to the lookup, so after a failure the same
                                // customer stays loaded for another attempt.
                                spinner_payee.setSelection(0);
                                trans_amount.getEditText().setText("");
                                if (status_)
                                    setupDMRViews(false, null, null, null, null);
                            }
                        });
                        dialog.show();
                    }
                });
            } catch (Exception e) {
            }
        }
        // Returning true marks every message as handled, including unknown arg1 codes.
        return true;
    }

    /**
     * Clears the new-customer form first so a later not-found reply opens child 2 with empty name
     * and pincode fields; a null number means use the mobile field.
     */
    private void fetchRemitterDetails(String c) {
        try {
            new_customer_name.getEditText().setText("");
            new_customer_pincode.getEditText().setText("");
            new_customer_name.setError(null);
            new_customer_pincode.setError(null);
        } catch (NullPointerException e) {
        }
        if(c == null) c = getCustomerMobile();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(customer_mobile.getWindowToken(), 0);

        // Any loader still showing is closed first so two never stack.
        if(pd != null){
            pd.cancel();
            pd = null;
        }
        pd = RocketLoader.show(getContext());
        Utility.fetchRemitterDetails(getContext().getApplicationContext(), c, DmtProcessFragment.this);
    }

    /**
     * With showDMR true it shows the transfer frame, writes the given customer into the mobile
     * field and its tags, stores mobile, name and id in preferences and renders the
     * current-customer banner; with false it returns to lookup child 1 and clears all of that.
     */
    private void setupDMRViews(boolean showDMR, String mobile, String name, String id, String rem_limit){
        if(showDMR){
            flipper_frame.setVisibility(View.GONE);
            fund_transfer_frame.setVisibility(View.VISIBLE);
            // The id tag is set only together with a mobile; with a null mobile the previous text
            // and id stay in place.
            if(mobile != null){
                customer_mobile.getEditText().setText(mobile);
                customer_mobile.getEditText().setTag(id);
            }
            // The remaining limit is kept on the layout's tag, separate from the id on the
            // EditText's tag; getCustomerLimit reads it back.
            if(rem_limit != null)
                customer_mobile.setTag(rem_limit);

            // The stored mobile is read back from the field, so it reflects the old value whenever
            // mobile was null.
            Util.getInstance(getContext().getApplicationContext()).setString("prefs.dmt.customer.mobile", getCustomerMobile());
            Util.getInstance(getContext().getApplicationContext()).setString("prefs.dmt.customer.name", name);
            Util.getInstance(getContext().getApplicationContext()).setString("prefs.dmt.customer.id", id);
            // The banner is built from the field and limit tag just written, and the string is
            // parsed as HTML.
            String text = String.format(getString(R.string.prompt_current_customer), getCustomerMobile(), getCustomerLimit());
            text_current_customer.setText(Html.fromHtml(text));
        }else{
            fund_transfer_frame.setVisibility(View.GONE);
            flipper_frame.setVisibility(View.VISIBLE);
            flipper.setDisplayedChild(1);
            button_back.setVisibility(View.GONE);

            // Tags are reset to "" rather than null, so the getters return "" after a reset.
            customer_mobile.getEditText().setText("");
            customer_mobile.getEditText().setTag("");
            customer_mobile.setTag("");

            Util.getInstance(getContext().getApplicationContext()).removePrefs("prefs.dmt.customer.mobile");
            Util.getInstance(getContext().getApplicationContext()).removePrefs("prefs.dmt.customer.name");
            Util.getInstance(getContext().getApplicationContext()).removePrefs("prefs.dmt.customer.id");
        }
    }

    /**
     * Returns the trimmed text of the mobile field, or "" if the field or its EditText is missing.
     */
    private String getCustomerMobile(){
        String c = "";
        try{
            c = customer_mobile.getEditText().getText().toString().trim();
        }catch (NullPointerException e){}
        return c;
    }
    /**
     * The customer id is the EditText's tag; a null tag throws on toString() and yields "".
     */
    private String getCustomerId(){
        String id = "";
        try{
            id = customer_mobile.getEditText().getTag().toString().trim();
        }catch (NullPointerException e){}
        return id;
    }
    /**
     * The remaining limit is the layout's tag; a null tag yields "", as in getCustomerId.
     */
    private String getCustomerLimit(){
        String limit = "";
        try{
            limit = customer_mobile.getTag().toString().trim();
        }catch (NullPointerException e){}
        return limit;
    }

    /**
     * Fills the new-customer prompt with the searched mobile, parsed as HTML; it silently does
     * nothing if the view is missing.
     */
    private void setCustomerMessage(){
        try {
            text_new_customer.setText(Html.fromHtml(String.format(getString(R.string.prompt_new_remitter), getCustomerMobile())));
        }catch (NullPointerException e){}
    }

    /**
     * Loads a customer reply into the transfer form: beneList comes from the data's beneficiary
     * list, while the spinner adapter is built from resp.beneList(); the spinner listeners assume
     * the adapter holds a prompt at position 0 followed by the same payees in the same order.
     */
    public void populatePayee(IPayDmtUserResponse resp){
        try {
            beneList = resp.getData().getBeneficiary();
            spinner_payee.setAdapter(new OperatorAdapter(getContext(), resp.beneList()));
            setupDMRViews(true, resp.getData().getRemitter().getMobile(), resp.getData().getRemitter().getName(), resp.getData().getRemitter().getId(), resp.getData().getRemitter().getRemaininglimit());
        }catch (Exception e){
            // Any exception, such as missing data or remitter, drops back to the lookup with all
            // customer state cleared.
            setupDMRViews(false, null, null, null, null);
        }
    }
}
