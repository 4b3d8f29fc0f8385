/*
 * Registers a new beneficiary for a remitter in two steps held in a ViewFlipper. The add button
 * checks the account number, IFSC, name and mobile and sends them to
 * Utility.initiateBeneRegistration; after a successful reply the flipper moves to its second
 * child, and the verify button sends the typed OTP with the stored new_bene_id to
 * Utility.verifyBeneRegistration. A separate button looks up the account holder's name through
 * Utility.fetchBeneAccountInfo and offers to copy it into the name field. Every request passes
 * this fragment as the Handler.Callback, and handleMessage first closes the single RocketLoader
 * held in pd, then routes on msg.arg1. Customer mobile, remitter id and limit come from the
 * argument bundle built by newInstance.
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
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.gson.reflect.TypeToken;
import com.prilanor.rocketagentapp.R;
import com.prilanor.rocketagentapp.models.LoginResponse;
import com.prilanor.rocketagentapp.models.dmt.IPayDmtBeneficiaryResponse;
import com.prilanor.rocketagentapp.models.dmt.IPayDmtPlainResponse;
import com.prilanor.rocketagentapp.models.dmt.IPayDmtTransResponse;
import com.prilanor.rocketagentapp.utils.Util;
import com.prilanor.rocketagentapp.utils.Utility;

/**
 * The view from onCreateView is used both when the fragment is placed in a container and when it
 * is shown as a dialog, where onCreateDialog only removes the title and keeps the keyboard hidden.
 */
public class DmtAddBeneFragment extends DialogFragment implements Handler.Callback {
    private static final String ARG_SECTION_NUMBER = "section_number";

    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    private TextInputLayout payee_account;
    private TextInputLayout payee_ifsc;
    private TextInputLayout payee_name;
    private TextInputLayout payee_mobile;
    private TextView text_current_customer;
    private Button button_back;
    private Button button_verify_bene;
    /**
     * At most one loader is tracked; each request cancels the previous one before showing a new
     * one, and handleMessage cancels it on any reply.
     */
    private RocketLoader pd;
    private TextInputLayout otp;
    /**
     * Set only by a successful arg1 521 reply; until then it is null, and the OTP button sends
     * whatever it holds.
     */
    private String new_bene_id;
    private ViewFlipper flipper;
    /**
     * True from the moment fetchAccInfo sends a lookup until an arg1 501 reply arrives; while
     * true, the verify-details button shows a toast instead of sending another lookup.
     */
    private boolean validateInProgress;
    private static final String ARG_CUSTOMER_LIMIT = "customer_limit";
    private static final String ARG_CUSTOMER_MOBILE = "customer_mobile";
    private static final String ARG_REMITTER_ID = "remitter_id";

    public DmtAddBeneFragment() {
    }

    /**
     * Returns a new instance of this fragment for the given section number.
     */
    public static DmtAddBeneFragment newInstance(int sectionNumber, String customer_mobile, String remitter_id, String limit) {
        DmtAddBeneFragment fragment = new DmtAddBeneFragment();
        // The mobile, remitter id and limit stored here are read back with getArguments() in
        // onCreateView, the button handlers and fetchAccInfo, so building the fragment without
        // this bundle makes those calls throw.
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_CUSTOMER_MOBILE, customer_mobile);
        args.putString(ARG_REMITTER_ID, remitter_id);
        args.putString(ARG_CUSTOMER_LIMIT, limit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getArguments().getInt(ARG_SECTION_NUMBER);
        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.fragment_dmt_add_beni, container, false);
        flipper = (ViewFlipper) vg.findViewById(R.id.flipper_add_bene);
        payee_account = (TextInputLayout) vg.findViewById(R.id.input_dmr_payee_account_number);
        payee_ifsc = (TextInputLayout) vg.findViewById(R.id.input_dmr_payee_ifsc);
        payee_name = (TextInputLayout) vg.findViewById(R.id.input_dmr_payee_name);
        payee_mobile = (TextInputLayout) vg.findViewById(R.id.input_dmr_payee_mobile);
        otp = (TextInputLayout) vg.findViewById(R.id.input_dmr_otp);
        ((Button)vg.findViewById(R.id.button_dmr_add_payee)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    LoginResponse response = Util.getInstance(getContext().getApplicationContext()).pickGsonObject("prefs.login.response", new TypeToken<LoginResponse>() {
                    });
                    String payee_account_ = payee_account.getEditText().getText().toString().trim();
                    String payee_ifsc_ = payee_ifsc.getEditText().getText().toString().trim();
                    String payee_name_ = payee_name.getEditText().getText().toString().trim();
                    String payee_mobile_ = payee_mobile.getEditText().getText().toString().trim();
                    // checkErrors flags at most one field, the first empty one, and returns its
                    // view so focus can move there; null means the request can go out.
                    View error = checkErrors(payee_account_, payee_ifsc_, payee_name_, payee_mobile_);
                    if (error != null) {
                        error.requestFocus();
                    } else {
                        // Hide the keyboard if needed
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(payee_mobile.getWindowToken(), 0);
                        // Any loader left from an earlier request is cancelled first, so pd never
                        // points at a loader that is still on screen but no longer tracked.
                        if (pd != null) {
                            pd.cancel();
                            pd = null;
                        }
                        pd = RocketLoader.show(getContext());
                        // Arguments go in the order customer mobile, remitter id, then payee
                        // mobile, name, IFSC and account; the reply comes back through
                        // handleMessage.
                        Utility.initiateBeneRegistration(getContext().getApplicationContext(), getArguments().getString(ARG_CUSTOMER_MOBILE),
                                getArguments().getString(ARG_REMITTER_ID),
                                payee_mobile_, payee_name_, payee_ifsc_, payee_account_, DmtAddBeneFragment.this);
                    }
                } catch (Exception e) {
                }
            }
        });
        ((Button)vg.findViewById(R.id.button_dmr_verify_acc_details)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(payee_account.getWindowToken(), 0);
                try {
                    // Blocks a second lookup while one is pending; the flag is cleared only when
                    // the arg1 501 reply is handled.
                    if (!validateInProgress) {
                        fetchAccInfo();
                    } else {
                        Toast.makeText(getContext(), getString(R.string.error_acc_info_not_available), Toast.LENGTH_SHORT).show();
                    }
                } catch(Exception e) {

                }
            }
        });
        ((Button)vg.findViewById(R.id.button_dmr_verify_cust)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    LoginResponse response = Util.getInstance(getContext().getApplicationContext()).pickGsonObject("prefs.login.response", new TypeToken<LoginResponse>() {
                    });
                    String otp_ = otp.getEditText().getText().toString().trim();
                    // The OTP is trimmed before this check, so input of only spaces counts as
                    // empty.
                    if (TextUtils.isEmpty(otp_)) {
                        otp.requestFocus();
                        otp.setError(getString(R.string.error_field_required));
                    } else {
                        // Hide the keyboard if needed
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(payee_mobile.getWindowToken(), 0);
                        if (pd != null) {
                            pd.cancel();
                            pd = null;
                        }
                        pd = RocketLoader.show(getContext());
                        // Uses the beneficiary id kept from the arg1 521 reply; the remitter id
                        // comes from the arguments.
                        Utility.verifyBeneRegistration(getContext().getApplicationContext(), getArguments().getString(ARG_REMITTER_ID), new_bene_id, otp_, DmtAddBeneFragment.this);
                    }
                } catch (Exception e) {
                }
            }
        });
        text_current_customer = (TextView) vg.findViewById(R.id.text_current_customer_add_payee);
        // prompt_current_customer is a format string filled with the mobile and then the limit,
        // and the result is parsed as HTML so any markup in the resource is rendered.
        String text = String.format(getString(R.string.prompt_current_customer), getArguments().getString(ARG_CUSTOMER_MOBILE), getArguments().getString(ARG_CUSTOMER_LIMIT));
        text_current_customer.setText(Html.fromHtml(text));
        button_back = (Button) vg.findViewById(R.id.button_dmr_back_payee);
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the two stored customer prefs, then pops the top back-stack entry.
                Util.getInstance(getContext().getApplicationContext()).removePrefs("prefs.dmt.customer.mobile");
                Util.getInstance(getContext().getApplicationContext()).removePrefs("prefs.dmt.customer.name");
                getFragmentManager().popBackStack();
            }
        });
        // Any exception while hiding the keyboard here is ignored so view creation still finishes.
        try {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(payee_account.getWindowToken(), 0);
        } catch(Exception e) {
        }
        // Each new view starts on the first child, whatever step was shown before.
        flipper.setDisplayedChild(0);
        return vg;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Closes the loader for every reply, whatever arg1 holds, before any branch runs.
        if (pd != null) {
            pd.cancel();
            pd = null;
        }
        if (501 == msg.arg1) {
            // Cleared before the reply is examined, so a failed or malformed lookup still lets the
            // user try again.
            validateInProgress = false;
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String message = getString(R.string.fetch_acc_info_failed);
                            boolean status = false;

                            // Only an IPayDmtTransResponse with a true api status counts as
                            // success; any other obj keeps the failure text.
                            if (msg.obj instanceof IPayDmtTransResponse) {
                                if (((IPayDmtTransResponse) msg.obj).getApi_status()) {
                                    status = true;
                                    // fetch_acc_info_success is a format string that receives the
                                    // returned beneficiary name.
                                    message = String.format(getString(R.string.fetch_acc_info_success), ((IPayDmtTransResponse) msg.obj).getData().getBenename());
                                } else {
                                    status = false;
                                }
                            }
                            final boolean updateName = status;
                            AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(message).create();
                            if (updateName) {
                                // On success the alert offers Yes and No and does not close on an
                                // outside touch; on failure it is a plain message with no buttons.
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // updateName is true only when obj is an
                                        // IPayDmtTransResponse, so this cast holds; Yes replaces
                                        // whatever was typed in the name field.
                                        payee_name.getEditText().setText(((IPayDmtTransResponse) msg.obj).getData().getBenename());
                                    }
                                });
                            }
                            dialog.show();
                        } catch(Exception e) {

                        }
                    }
                });
            } catch(Exception e) {
            }
        } else if (521 == msg.arg1) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String message = getString(R.string.message_add_payee_failed);
                        boolean status = false;

                        // A beneficiary response with a true api status is the only success; its
                        // beneficiary id is kept in new_bene_id for the OTP step.
                        if (msg.obj instanceof IPayDmtBeneficiaryResponse) {
                            if (((IPayDmtBeneficiaryResponse) msg.obj).getApi_status()) {
                                status = true;
                                message = getString(R.string.message_add_bene_successful);
                                new_bene_id = ((IPayDmtBeneficiaryResponse) msg.obj).getData().getBeneficiary().getId();
                            }
                        } else if (msg.obj instanceof IPayDmtPlainResponse) {
                            // A plain response whose status text contains "already", in any letter
                            // case, gets its own message and moves focus to the name field; other
                            // plain responses keep the generic failure text.
                            if (((IPayDmtPlainResponse) msg.obj).getStatus().toLowerCase().contains("already")) {
                                status = false;
                                message = getString(R.string.message_add_bene_already);
                                payee_name.requestFocus();
                            }
                        }
                        final boolean stepStatus = status;
                        AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(message).create();
                        // The flip to the second child waits until the user dismisses the alert,
                        // and happens only after a success.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (stepStatus) {
                                    flipper.setDisplayedChild(1);
                                }
                            }
                        });
                        dialog.show();
                    }
                });
            } catch(Exception e) {
            }
        } else if (531 == msg.arg1) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String message = getString(R.string.message_verify_bene_failed);
                        boolean status = false;
                        // Success needs an IPayDmtPlainResponse with a true api status; anything
                        // else keeps the failure text.
                        if (msg.obj instanceof IPayDmtPlainResponse) {
                            if (((IPayDmtPlainResponse) msg.obj).getApi_status()) {
                                message = getString(R.string.message_verify_bene_successful);
                                status = true;
                            }
                        }
                        final boolean stepStatus = status;
                        AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(message).create();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (stepStatus) {
                                    // On success the form is cleared, account number included, and
                                    // the first fragment in the manager holding this one is told
                                    // to hide the add-payee view if it is a DmtParentFragment.
                                    clearFields(true);
                                    Fragment parent = getFragmentManager().getFragments().get(0);
                                    if (parent instanceof DmtParentFragment) {
                                        ((DmtParentFragment)parent).hideAddPayee();
                                    }
                                }
                            }
                        });
                        dialog.show();
                    }
                });
            } catch(Exception e) {

            }
        }
        // Returns true for every message, whether or not a branch matched.
        return true;
    }

    /**
     * Clears all four errors, then checks the fields in the order account, IFSC, name, mobile and
     * flags only the first empty one; IFSC is required only while its layout is shown. For
     * example, with the account filled, IFSC hidden and the name blank, only the name gets an
     * error and payee_name is returned. Any exception also yields null.
     */
    private View checkErrors(String payee_account_, String payee_ifsc_, String payee_name_, String payee_mobile_) {
        View focusView = null;
        try {
            // Reset errors.
            payee_account.setError(null);
            payee_ifsc.setError(null);
            payee_name.setError(null);
            payee_mobile.setError(null);

            if (TextUtils.isEmpty(payee_account_)) {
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
        } catch(Exception e) {

        }
        return focusView;
    }

    /**
     * The IFSC, name and mobile fields are always emptied; clearAcc decides whether the account
     * number goes too.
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
     * Needs both account and IFSC, whether or not the IFSC field is shown, unlike checkErrors; if
     * either is empty it focuses the first empty field and sends nothing.
     */
    private void fetchAccInfo() {
        View focusView = null;
        // Get the text from the edittext and store locally
        String payee_account_ = payee_account.getEditText().getText().toString().trim();
        String payee_ifsc_ = payee_ifsc.getEditText().getText().toString().trim();

        // Reset errors.
        payee_account.setError(null);
        payee_ifsc.setError(null);

        if (TextUtils.isEmpty(payee_account_)) {
            payee_account.setError(getString(R.string.error_field_required));
            focusView = payee_account;
        } else if (TextUtils.isEmpty(payee_ifsc_)) {
            payee_ifsc.setError(getString(R.string.error_field_required));
            focusView = payee_ifsc;
        }

        if (focusView != null) {
            focusView.requestFocus();
        } else {
            // Set before the request goes out, so a second tap during the lookup is turned away by
            // the button handler.
            validateInProgress = true;
            if (pd != null) {
                pd.cancel();
                pd = null;
            }
            pd = RocketLoader.show(getContext(), getString(R.string.message_fetching_acc_info));
            // Sends the customer mobile from the arguments with the trimmed account and IFSC; the
            // answer comes back to handleMessage.
            Utility.fetchBeneAccountInfo(getContext().getApplicationContext(), getArguments().getString(ARG_CUSTOMER_MOBILE), payee_account_, payee_ifsc_, this);
        }
    }

    /**
     * The system calls this only when creating the layout in a dialog.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The only reason you might override this method when using onCreateView() is
        // to modify any dialog characteristics. For example, the dialog includes a
        // title by default, but your custom layout might not need it. So here you can
        // remove the dialog title, but you must call the superclass to get the Dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestWindowFeature must be called before the dialog's content is set, and
        // DialogFragment sets the content only after this method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the soft keyboard hidden when the dialog window first appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    /**
     * Replaces content_frame_remittance with an AddPayeeFragment through the fragment manager that
     * holds this fragment, not its child manager, and records the change on the back stack under
     * add_payee so Back reverses it.
     */
    public void showAddPayee(String customer_mobile, String customer_limit) {
        getChildFragmentManager().getFragments();
        Fragment frag = AddPayeeFragment.newInstance(0, customer_mobile, customer_limit);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame_remittance, frag);
        ft.addToBackStack("add_payee");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }
}
