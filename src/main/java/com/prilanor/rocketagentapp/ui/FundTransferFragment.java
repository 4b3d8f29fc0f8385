/*
 * Runs an agent's money-transfer screen in two frames: a ViewFlipper that walks through the
 * customer steps (status check, new-customer prompt, verification, KYC upload), and a transfer
 * form with payee spinner, amount and payment-mode radios. Each button validates its fields, shows
 * a RocketLoader stored in pd, and starts a Utility request with this fragment as the
 * Handler.Callback. handleMessage then cancels the loader, branches on msg.arg1 and posts UI
 * changes to the UI thread. State passes between steps through shared fields: the mobile field's
 * text and tag (tag holds the transfer limit), payeeList, the KYC fields' tags and hints, and
 * mCurrentPhotoPath. onViewCreated starts the flow with a KYC status request, and a verified
 * customer reaches the transfer frame through setupDMRViews(true, ...), which then fetches payees.
 */
package com.prilanor.rocketagentapp.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.prilanor.rocketagentapp.models.remittance.DmrBank;
import com.prilanor.rocketagentapp.models.remittance.DmrPayee;
import com.prilanor.rocketagentapp.models.remittance.DmrPayeeList;
import com.prilanor.rocketagentapp.models.remittance.DmrResponse;
import com.prilanor.rocketagentapp.models.remittance.DmrTransSplitResponse;
import com.prilanor.rocketagentapp.utils.Util;
import com.prilanor.rocketagentapp.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements Handler.Callback so each Utility request can report back through handleMessage, which
 * tells replies apart by msg.arg1.
 */
public class FundTransferFragment extends Fragment implements Handler.Callback {

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static FundTransferFragment newInstance(int sectionNumber) {
        // The section number is stored in the arguments Bundle so that onCreateView can read it
        // back with getArguments(). A fragment built without these arguments would throw there,
        // because getArguments() would return null.
        FundTransferFragment fragment = new FundTransferFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android recreates fragments by reflection, so a public no-argument constructor has to stay
     * even though it is empty.
     */
    public FundTransferFragment() {
    }

    /**
     * These five payee fields are read-only echoes of the chosen DmrPayee. The spinner listener
     * fills and shows them, or clears and hides them.
     */
    private TextInputLayout payee_name;
    private TextInputLayout payee_mobile;
    private TextInputLayout payee_account;
    private TextInputLayout payee_ifsc;
    private TextInputLayout payee_bank;
    /**
     * Holds the IMPS and NEFT buttons. The send-money checks read its checked id, so a transfer
     * needs one of the two to be checked.
     */
    private RadioGroup radioGroup;
    /**
     * Each button's enabled state follows the selected payee's bank payment modes. The amount
     * watcher only auto-checks a button that is enabled.
     */
    private RadioButton radioIMPS;
    private RadioButton radioNEFT;

    /**
     * Displays the HTML prompt with the current customer's mobile and limit, set in setupDMRViews.
     */
    private TextView text_current_customer;
    private Spinner spinner_payee;
    /**
     * Its EditText text is the customer mobile, read by getCustomerMobile, and its tag holds the
     * customer's transfer limit, read by getCustomerLimit. Both are cleared when
     * setupDMRViews(false, ...) resets the customer.
     */
    private TextInputLayout customer_mobile;
    /**
     * The OTP entered for verify_cust. Its window token is also used by several clicks to hide the
     * soft keyboard.
     */
    private TextInputLayout otp;
    private TextInputLayout new_customer_name;
    private TextView text_new_customer;
    /**
     * The amount typed here drives automatic IMPS/NEFT selection through its TextWatcher and is
     * sent with initiateFundTransfer.
     */
    private TextInputLayout trans_amount;

    private RadioGroup kyc_radio_group;
    private ImageButton button_customer_kyc_file1;
    private ImageButton button_customer_kyc_file2;
    private ImageButton button_customer_kyc_photo;

    /**
     * For each of these three KYC fields, the tag holds the chosen file's location and the hint
     * holds the file name shown and later uploaded. The location is a content URI string when
     * browsed, or an absolute path when taken by camera. An empty tag means nothing is chosen;
     * kyc_proceed treats tags shorter than 10 characters as missing.
     */
    private EditText kyc_chosen_file1;
    private EditText kyc_chosen_file2;
    private EditText kyc_chosen_filephoto;

    private StaggeredGridLayoutManager mStaggeredLayoutManager;

    /**
     * The loader for the request in flight. Each request assigns it, handleMessage cancels it and
     * sets it to null, and kyc_proceed dismisses it itself when it aborts before any request is
     * sent.
     */
    private RocketLoader pd;

    /**
     * The two frames are shown alternately: flipper_frame for the customer steps,
     * fund_transfer_frame for sending money. setupDMRViews and setupKYCViews switch between them.
     */
    private LinearLayout fund_transfer_frame;
    private RelativeLayout flipper_frame;
    /**
     * The code uses five flipper children: 0 at start, 1 for customer status, 2 for a new
     * customer, 3 when the customer is not verified, and 4 for the KYC form.
     */
    private ViewFlipper flipper;
    /**
     * Visible only on flipper children 2 to 4, where it returns to child 1.
     */
    private Button button_back;

    private TextView text_current_customer_kyc;
    private TextInputLayout customer_name_kyc;
    private TextInputLayout customer_pincode_kyc;
    private TextInputLayout customer_id_proof_kyc;

    /**
     * Stays null until populatePayee runs. The code treats spinner position 0 as no payee, so
     * spinner position p maps to payeeList index p - 1. For example, position 3 maps to
     * payeeList.get(2).
     */
    private ArrayList<DmrPayee> payeeList = null;

    /**
     * Set by createImageFile just before the camera starts, and read in onActivityResult for the
     * camera request codes. A single field serves all three KYC slots, so it always refers to the
     * latest capture.
     */
    private String mCurrentPhotoPath = "";

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        getArguments().getInt(ARG_SECTION_NUMBER);

        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.fragment_remittance_transaction, container, false);

        payee_name = (TextInputLayout) vg.findViewById(R.id.text_dmr_payee_name);
        payee_mobile = (TextInputLayout) vg.findViewById(R.id.text_dmr_payee_mobile);
        payee_account = (TextInputLayout) vg.findViewById(R.id.text_dmr_payee_acc_no);
        payee_ifsc = (TextInputLayout) vg.findViewById(R.id.text_dmr_payee_ifsc);
        payee_bank = (TextInputLayout) vg.findViewById(R.id.text_dmr_payee_bank_name);

        radioGroup = (RadioGroup) vg.findViewById(R.id.group_payment_type);
        radioIMPS = (RadioButton) vg.findViewById(R.id.radio_imps);
        radioNEFT = (RadioButton) vg.findViewById(R.id.radio_neft);

        text_current_customer = (TextView) vg.findViewById(R.id.text_current_customer);
        text_new_customer = (TextView) vg.findViewById(R.id.text_new_customer);

        // The back button only acts on flipper children 2, 3 and 4, sending the user back to child
        // 1 and hiding itself. On children 0 and 1 the click does nothing, and any exception is
        // swallowed.
        button_back = (Button) vg.findViewById(R.id.button_dmr_back);
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int current = flipper.getDisplayedChild();
                    if ((2 == current) || (3 == current) || (4 == current)) { //return to customer status
                        button_back.setVisibility(View.GONE);
                        flipper.setDisplayedChild(1);
                    }
                } catch (Exception e) {
                }
            }
        });

        // The flipper starts on child 0 until the KYC status reply moves it. onViewCreated resets
        // it again.
        fund_transfer_frame = (LinearLayout) vg.findViewById(R.id.fund_transfer_frame);
        flipper_frame = (RelativeLayout) vg.findViewById(R.id.flipper_frame);
        flipper = (ViewFlipper) vg.findViewById(R.id.flipper);
        flipper.setDisplayedChild(0);

        otp = (TextInputLayout) vg.findViewById(R.id.input_dmr_otp);
        customer_mobile = (TextInputLayout) vg.findViewById(R.id.input_dmr_customer_mobile);
        new_customer_name = (TextInputLayout) vg.findViewById(R.id.input_dmr_new_customer_name);

        // Looks up the customer by mobile. The reply is handled in handleMessage, which shows
        // child 2, shows child 3, or opens the transfer frame.
        Button check_cust = (Button) vg.findViewById(R.id.button_dmr_check_cust);
        check_cust.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String customer_mobile_ = getCustomerMobile();


                // Clears any earlier error first, so a corrected value does not keep showing the
                // old message.
                customer_mobile.setError(null);

                // An empty trimmed mobile stops the request before the loader is shown, so no
                // reply arrives and pd stays untouched.
                if (TextUtils.isEmpty(customer_mobile_)) {
                    customer_mobile.setError(getString(R.string.error_field_required));
                    return;

                }

                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(otp.getWindowToken(), 0);
                // The loader is assigned before the request starts so that handleMessage finds it
                // in pd and cancels it when the reply comes.
                pd = RocketLoader.show(getContext());
                Utility.checkCustomerStatus(getContext().getApplicationContext(), customer_mobile_, FundTransferFragment.this);
            }
        });

        // Registers a new customer under the mobile already typed. Only the name is checked here;
        // the mobile is taken from the shared field as is.
        Button add_cust = (Button) vg.findViewById(R.id.button_dmr_add_cust);
        add_cust.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String customer_mobile_ = getCustomerMobile();
                String customer_name_ = new_customer_name.getEditText().getText().toString().trim();

                new_customer_name.setError(null);

                if (TextUtils.isEmpty(customer_name_)) {
                    new_customer_name.setError(getString(R.string.error_field_required));
                    return;
                }

                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(otp.getWindowToken(), 0);
                pd = RocketLoader.show(getContext());
                Utility.addCustomer(getContext().getApplicationContext(), customer_mobile_, customer_name_, FundTransferFragment.this);
            }
        });

        // Sends the OTP typed for the current mobile. handleMessage's verification branch decides
        // whether to open the transfer frame or stay on a customer step.
        Button verify_cust = (Button) vg.findViewById(R.id.button_dmr_verify_cust);
        verify_cust.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String customer_mobile_ = getCustomerMobile();
                String otp_ = otp.getEditText().getText().toString().trim();

                otp.setError(null);

                if (TextUtils.isEmpty(otp_)) {
                    otp.setError(getString(R.string.error_field_required));
                    return;
                }

                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(otp.getWindowToken(), 0);
                pd = RocketLoader.show(getContext());
                Utility.verifyCustomer(getContext().getApplicationContext(), customer_mobile_, otp_, FundTransferFragment.this);
            }
        });

        spinner_payee = (Spinner)vg.findViewById(R.id.spinner_dmr_payee);
        // When the spinner selection changes, the chosen payee's details are copied into the
        // read-only fields and IMPS/NEFT are enabled according to the payee's bank.
        spinner_payee.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // Position 0 gives index -1, and get throws IndexOutOfBoundsException; a null
                    // payeeList throws NullPointerException. Both land in the catch, which empties
                    // and hides the fields and disables both radios, so "no payee" is handled
                    // through the exception path.
                    DmrPayee selectedPayee = payeeList.get(position - 1);
                    payee_name.getEditText().setText(selectedPayee.getName().trim());
                    payee_name.setVisibility(View.VISIBLE);
                    payee_mobile.getEditText().setText(selectedPayee.getMobile().trim());
                    payee_mobile.setVisibility(View.VISIBLE);
                    payee_account.getEditText().setText(selectedPayee.getAccount_number().trim());
                    payee_account.setVisibility(View.VISIBLE);
                    payee_ifsc.getEditText().setText(selectedPayee.getIfsc().trim());
                    payee_ifsc.setVisibility(View.VISIBLE);
                    payee_bank.getEditText().setText(selectedPayee.getAssociated_bank().getBank_name().trim());
                    payee_bank.setVisibility(View.VISIBLE);

                    // A mode is enabled only when the bank's payment_modes contains that enum
                    // constant's name, for example "IMPS". A bank listing only NEFT leaves IMPS
                    // disabled.
                    if(selectedPayee.getAssociated_bank().getPayment_modes().contains(DmrBank.PAYMENT_MODE.IMPS.name())) {
                        radioIMPS.setEnabled(true);
                    } else {
                        radioIMPS.setEnabled(false);
                    }

                    if(selectedPayee.getAssociated_bank().getPayment_modes().contains(DmrBank.PAYMENT_MODE.NEFT.name())) {
                        radioNEFT.setEnabled(true);
                    } else {
                        radioNEFT.setEnabled(false);
                    }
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

                    radioIMPS.setEnabled(false);
                    radioNEFT.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        trans_amount = (TextInputLayout) vg.findViewById(R.id.input_dmr_trans_amount);
        // Each amount edit picks a payment mode automatically by comparing the amount with the
        // selected payee's IMPS maximum.
        trans_amount.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Clearing first means a mode chosen for an earlier amount does not stay
                    // checked when the new amount no longer qualifies for it.
                    radioGroup.clearCheck();

                    boolean imps_selected = false;
                    boolean neft_selected = false;

                    // For example, with an IMPS maximum of 5000: typing 2000 checks IMPS, or NEFT
                    // if IMPS is disabled. Typing 7000 checks NEFT only if it is enabled, and
                    // otherwise leaves nothing checked. Empty or unparsable text, or spinner
                    // position 0, throws and is caught, leaving no mode checked.
                    if ( Double.valueOf(s.toString()) <= payeeList.get(spinner_payee.getSelectedItemPosition() - 1).getImps_max_amount() ) {
                        if (radioIMPS.isEnabled()) {
                            imps_selected = true;
                        } else if (radioNEFT.isEnabled()) {
                            neft_selected = true;
                        }
                    } else {
                        if (radioNEFT.isEnabled()) {
                            neft_selected = true;
                        }
                    }

                    if (imps_selected) {
                        radioIMPS.setChecked(imps_selected);
                    }

                    if (neft_selected) {
                        radioNEFT.setChecked(neft_selected);
                    }
                } catch (Exception e) {
                }
            }
        });

        // Leaves the transfer frame and resets the stored customer, returning to flipper child 1.
        Button back = (Button) vg.findViewById(R.id.button_dmr_fund_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupDMRViews(false, null, null, null);
            }
        });

        Button new_payee = (Button) vg.findViewById(R.id.button_dmr_new_payee);
        new_payee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the first fragment of the parent fragment's manager, so this fragment is
                // expected to be nested inside another fragment. The call is passed to whichever
                // of the three known parent types that fragment is, and it gets the current mobile
                // and limit.
                Fragment parent = getParentFragment().getFragmentManager().getFragments().get(0);
                if (parent instanceof RemittanceParentFragment) {
                    ((RemittanceParentFragment)parent).showAddPayee(getCustomerMobile(), getCustomerLimit());
                }
                if (parent instanceof DmtFragment) {
                    ((DmtFragment)parent).showAddPayee(getCustomerMobile(), getCustomerLimit());
                }
                if (parent instanceof DmtAddBeneFragment) {
                    ((DmtAddBeneFragment)parent).showAddPayee(getCustomerMobile(), getCustomerLimit());
                }
            }
        });

        Button send_money = (Button) vg.findViewById(R.id.button_dmr_send_money);
        // Validates payee, amount and payment mode, asks for confirmation, then starts the
        // transfer. Any NullPointerException on the way is swallowed.
        send_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    LoginResponse sLoginResponse = Util.getInstance(getContext().getApplicationContext()).pickGsonObject("prefs.login.response", new TypeToken<LoginResponse>() {
                    });

                    // Stays null when the spinner is on position 0. The payee check below rejects
                    // that case before selectedPayee is used.
                    DmrPayee selectedPayee = null;
                    if(spinner_payee.getSelectedItemPosition() != 0) {
                        selectedPayee = payeeList.get(spinner_payee.getSelectedItemPosition() - 1);
                    }

                    final String trans_amount_ = trans_amount.getEditText().getText().toString().trim();

                    View focusView = null;

                    trans_amount.setError(null);

                    // Checks run in this order, and only the first failure is reported: the payee
                    // (the spinner text equals the val_payee string or is empty), then the amount,
                    // then a checked IMPS or NEFT radio.
                    if (TextUtils.isEmpty(spinner_payee.getSelectedItem().toString())
                            || getString(R.string.val_payee).equals(spinner_payee.getSelectedItem().toString())) {
                        Toast.makeText(getContext(), getString(R.string.error_dmr_payee_field_required), Toast.LENGTH_SHORT).show();
                        focusView = spinner_payee;
                    } else if (TextUtils.isEmpty(trans_amount_)) {
                        trans_amount.setError(getString(R.string.error_field_required));
                        focusView = trans_amount;
                    } else if ((R.id.radio_imps != radioGroup.getCheckedRadioButtonId()
                            && R.id.radio_neft != radioGroup.getCheckedRadioButtonId())) {
                        Toast.makeText(getContext(), getString(R.string.error_dmr_payment_mode_required), Toast.LENGTH_SHORT).show();
                        // A missing payment mode moves focus to the amount field, because editing
                        // the amount is what auto-selects a mode.
                        focusView = trans_amount;
                    }
                    if (focusView != null) {
                        focusView.requestFocus();
                    } else {
                        // The anonymous dialog listener needs a final copy of the chosen payee.
                        final DmrPayee payee = selectedPayee;
                        // The confirmation message is built from the format string's arguments in
                        // this order: amount, payee name, account number, bank name.
                        String message = String.format(getString(R.string.message_dmr_transfer_confirm),
                                trans_amount_, selectedPayee.getName(), selectedPayee.getAccount_number(), selectedPayee.getAssociated_bank().getBank_name());
                        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                                .setMessage(message)
                                .create();
                        alertDialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.setButton(Dialog.BUTTON_POSITIVE, "Proceed", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(trans_amount.getWindowToken(), 0);
                                    pd = RocketLoader.show(getContext());

                                    // The mode is read from the radio group when Proceed is
                                    // pressed and written onto the DmrPayee object itself, which
                                    // is the same instance held in payeeList, before it is passed
                                    // to initiateFundTransfer.
                                    if (R.id.radio_imps == radioGroup.getCheckedRadioButtonId()) {
                                        payee.setPayment_mode(DmrBank.PAYMENT_MODE.IMPS.name());
                                    } else if (R.id.radio_neft == radioGroup.getCheckedRadioButtonId()) {
                                        payee.setPayment_mode(DmrBank.PAYMENT_MODE.NEFT.name());
                                    }

                                    Utility.initiateFundTransfer(getContext().getApplicationContext(), getCustomerMobile(), payee, trans_amount_, FundTransferFragment.this);
                                } catch (NullPointerException npe) {

                                }
                            }
                        });
                        alertDialog.show();
                    }
                } catch (NullPointerException e) {

                }
            }
        });

        //KYC specific controls

        kyc_radio_group = (RadioGroup) vg.findViewById(R.id.radio_group_kyc);
        // The four ID-type buttons are found by child index 0 to 3, so this order has to match the
        // layout. Each one switches the ID-number hint and input type and the front/back hints of
        // the two document fields.
        RadioButton rb_aadhaar = (RadioButton) kyc_radio_group.getChildAt(0);
        rb_aadhaar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customer_id_proof_kyc.setHint(getString(R.string.prompt_kyc_aadhaar_number));
                // Only this ID type restricts the keyboard to digits; the other three use plain
                // text.
                customer_id_proof_kyc.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                // kyc_chosen_file1 and kyc_chosen_file2 are only assigned further down, but these
                // listeners run on later clicks, by which time both fields are set.
                kyc_chosen_file1.setHint(R.string.prompt_kyc_customer_aadhaar_front);
                kyc_chosen_file2.setHint(R.string.prompt_kyc_customer_aadhaar_back);
            }
        });
        RadioButton rb_voterid = (RadioButton) kyc_radio_group.getChildAt(1);
        rb_voterid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customer_id_proof_kyc.setHint(getString(R.string.prompt_kyc_voterid_number));
                customer_id_proof_kyc.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
                kyc_chosen_file1.setHint(R.string.prompt_kyc_customer_voterid_front);
                kyc_chosen_file2.setHint(R.string.prompt_kyc_customer_voterid_back);
            }
        });
        RadioButton rb_passport = (RadioButton) kyc_radio_group.getChildAt(2);
        rb_passport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customer_id_proof_kyc.setHint(getString(R.string.prompt_kyc_passport_number));
                customer_id_proof_kyc.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
                kyc_chosen_file1.setHint(R.string.prompt_kyc_customer_passport_front);
                kyc_chosen_file2.setHint(R.string.prompt_kyc_customer_passport_back);
            }
        });
        RadioButton rb_dl = (RadioButton) kyc_radio_group.getChildAt(3);
        rb_dl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customer_id_proof_kyc.setHint(getString(R.string.prompt_kyc_dl_number));
                customer_id_proof_kyc.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
                kyc_chosen_file1.setHint(R.string.prompt_kyc_customer_dl_front);
                kyc_chosen_file2.setHint(R.string.prompt_kyc_customer_dl_back);
            }
        });

        kyc_chosen_file1 = (EditText) vg.findViewById(R.id.text_kyc_customer_file1);
        // Tapping a chosen-file field clears its choice: it removes the thumbnail and delete icon,
        // restores the prompt hint for the checked ID type, and sets the tag to empty.
        // setupKYCViews also triggers this through callOnClick.
        kyc_chosen_file1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kyc_chosen_file1.setCompoundDrawables(null,null,null, null);

                // The else branch uses the driving-licence hint, both when that button is checked
                // and when no ID type is checked (-1).
                if (R.id.radio_kyc_aadhaar == kyc_radio_group.getCheckedRadioButtonId()) {
                    kyc_chosen_file1.setHint(R.string.prompt_kyc_customer_aadhaar_front);
                } else if (R.id.radio_kyc_voterid == kyc_radio_group.getCheckedRadioButtonId()) {
                    kyc_chosen_file1.setHint(R.string.prompt_kyc_customer_voterid_front);
                } else if (R.id.radio_kyc_passport == kyc_radio_group.getCheckedRadioButtonId()) {
                    kyc_chosen_file1.setHint(R.string.prompt_kyc_customer_passport_front);
                } else {
                    kyc_chosen_file1.setHint(R.string.prompt_kyc_customer_dl_front);
                }
                kyc_chosen_file1.setTag("");
            }
        });

        kyc_chosen_file2 = (EditText) vg.findViewById(R.id.text_kyc_customer_file2);
        kyc_chosen_file2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kyc_chosen_file2.setCompoundDrawables(null,null,null, null);

                if (R.id.radio_kyc_aadhaar == kyc_radio_group.getCheckedRadioButtonId()) {
                    kyc_chosen_file2.setHint(R.string.prompt_kyc_customer_aadhaar_back);
                } else if (R.id.radio_kyc_voterid == kyc_radio_group.getCheckedRadioButtonId()) {
                    kyc_chosen_file2.setHint(R.string.prompt_kyc_customer_voterid_back);
                } else if (R.id.radio_kyc_passport == kyc_radio_group.getCheckedRadioButtonId()) {
                    kyc_chosen_file2.setHint(R.string.prompt_kyc_customer_passport_back);
                } else {
                    kyc_chosen_file2.setHint(R.string.prompt_kyc_customer_dl_back);
                }
                kyc_chosen_file2.setTag("");
            }
        });

        // The photo field has a single hint, so its reset does not depend on the ID type.
        kyc_chosen_filephoto = (EditText) vg.findViewById(R.id.text_kyc_customer_filephoto);
        kyc_chosen_filephoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kyc_chosen_filephoto.setCompoundDrawables(null,null,null, null);
                kyc_chosen_filephoto.setHint(R.string.prompt_kyc_customer_filephoto);
                kyc_chosen_filephoto.setTag("");
            }
        });

        text_current_customer_kyc = (TextView) vg.findViewById(R.id.text_kyc_current_customer);
        customer_name_kyc = (TextInputLayout) vg.findViewById(R.id.text_kyc_customer_name);
        customer_pincode_kyc = (TextInputLayout) vg.findViewById(R.id.text_kyc_customer_pincode);
        customer_id_proof_kyc = (TextInputLayout) vg.findViewById(R.id.text_kyc_customer_id_proof);

        // Opens the KYC form on flipper child 4 with all fields reset.
        Button update_kyc = (Button) vg.findViewById(R.id.button_dmr_update_kyc);
        update_kyc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupKYCViews(true);
            }
        });

        button_customer_kyc_file1 = (ImageButton) vg.findViewById(R.id.button_kyc_customer_file1);
        // Offers two sources for the front document. Browse uses request code 101; camera uses
        // 102, either directly or after a storage permission request with the same code. The other
        // slots follow the same pattern: 201/202 for the back and 301/302 for the photo.
        button_customer_kyc_file1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setMessage(getString(R.string.prompt_kyc_customer_attach_front))
                        .create();
                dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.button_browse), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setType("*/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, getString(R.string.prompt_choose_attachment)), 101);

                    }
                });
                dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.button_open_camera), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The camera path needs WRITE_EXTERNAL_STORAGE. When Android says a
                        // rationale should be shown, only a toast appears and no permission
                        // request is made, so the user must tap again after granting it elsewhere.
                        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                Toast.makeText(getContext(), R.string.message_storage_rationale, Toast.LENGTH_LONG).show();
                            } else {
                                // The request code matches the camera code so that
                                // onRequestPermissionsResult can call takePicture for the same
                                // slot.
                                requestPermissions(
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        102);
                            }
                        } else {
                            takePicture(102);
                        }
                    }
                });
                dialog.show();
            }
        });

        button_customer_kyc_file2 = (ImageButton) vg.findViewById(R.id.button_kyc_customer_file2);
        // Same flow as the front-document button, with codes 201 and 202 routing the result to
        // kyc_chosen_file2.
        button_customer_kyc_file2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setMessage(getString(R.string.prompt_kyc_customer_attach_back))
                        .create();
                dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.button_browse), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setType("*/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, getString(R.string.prompt_choose_attachment)), 201);

                    }
                });
                dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.button_open_camera), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                Toast.makeText(getContext(), R.string.message_storage_rationale, Toast.LENGTH_LONG).show();
                            } else {
                                requestPermissions(
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        202);
                            }
                        } else {
                            takePicture(202);
                        }
                    }
                });
                dialog.show();
            }
        });

        button_customer_kyc_photo = (ImageButton) vg.findViewById(R.id.button_kyc_customer_filephoto);
        // Same flow again, with codes 301 and 302 routing the result to kyc_chosen_filephoto.
        button_customer_kyc_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setMessage(getString(R.string.prompt_kyc_customer_filephoto))
                        .create();
                dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.button_browse), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setType("*/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, getString(R.string.prompt_choose_attachment)), 301);
                    }
                });
                dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.button_open_camera), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                Toast.makeText(getContext(), R.string.message_storage_rationale, Toast.LENGTH_LONG).show();
                            } else {
                                requestPermissions(
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        302);
                            }
                        } else {
                            takePicture(302);
                        }
                    }
                });
                dialog.show();
            }
        });

        // Leaves the KYC form. setupKYCViews(false) puts the flipper on child 3 but shows the
        // transfer frame.
        Button kyc_back = (Button) vg.findViewById(R.id.button_kyc_customer_cancel);
        kyc_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupKYCViews(false);
            }
        });

        Button kyc_proceed = (Button) vg.findViewById(R.id.button_kyc_customer_proceed);
        // Submits KYC only after the terms checkbox is ticked and the fields pass validation, then
        // reads and encodes the chosen files before sending them.
        kyc_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((CheckBox) vg.findViewById(R.id.checkKYC)).isChecked()) {
                    Toast.makeText(getContext(), R.string.message_error_accept_tnc, Toast.LENGTH_SHORT).show();
                    return;
                }

                String customer_name_ = customer_name_kyc.getEditText().getText().toString().trim();
                String id_ = customer_id_proof_kyc.getEditText().getText().toString().trim();
                String pincode_ = customer_pincode_kyc.getEditText().getText().toString().trim();

                // The ID type sent to the server is the tag of the checked radio button, compared
                // below against the tag_aadhaar string.
                String id_type_ = kyc_radio_group.findViewById(kyc_radio_group.getCheckedRadioButtonId()).getTag().toString();
                // Hints double as file names: setChosenFile and setChosenPic set them to the
                // picked file's name, so an untouched field sends its prompt text instead.
                String file_name_1 = kyc_chosen_file1.getHint().toString();
                String file_name_2 = kyc_chosen_file2.getHint().toString();
                String customer_photo_name = kyc_chosen_filephoto.getHint().toString();

                String encoded_file_1 = "";
                String encoded_file_2 = "";
                String encoded_file_photo = "";

                customer_name_kyc.setError(null);
                customer_id_proof_kyc.setError(null);

                View focusView = null;
                boolean cancel = false;

                // Validation order: name, ID number, a 12-character minimum for the tag_aadhaar
                // type, then a first-document tag of at least 10 characters and a photo tag of at
                // least 10 characters. The back document and the pincode are not checked. For
                // example, a photo tag of "" has length 0 and gives the photo-required toast.
                if (TextUtils.isEmpty(customer_name_)) {
                    customer_name_kyc.setError(getString(R.string.error_field_required));
                    focusView = customer_name_kyc;
                    cancel = true;
                } else if (TextUtils.isEmpty(id_)) {
                    customer_id_proof_kyc.setError(getString(R.string.error_field_required));
                    focusView = customer_id_proof_kyc;
                    cancel = true;
                } else if ( getString(R.string.tag_aadhaar).equals(id_type_)
                        && id_.length() < 12) {
                    customer_id_proof_kyc.setError(getString(R.string.error_invalid_aadhar_number));
                    focusView = customer_id_proof_kyc;
                    cancel = true;
                } else if (!TextUtils.isEmpty((String)kyc_chosen_file1.getTag())
                        && kyc_chosen_file1.getTag().toString().length() >= 10) {
                    if (TextUtils.isEmpty((String)kyc_chosen_filephoto.getTag())
                            || kyc_chosen_filephoto.getTag().toString().length() < 10) {
                        Toast.makeText(getContext(), getString(R.string.error_id_photo_required), Toast.LENGTH_SHORT).show();
                        focusView = null;
                        cancel = true;
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.error_id_doc_required), Toast.LENGTH_SHORT).show();
                    focusView = null;
                    cancel = true;
                }

                if (cancel) {
                    if (focusView != null) {
                        focusView.requestFocus();
                    }
                } else {
                    ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(customer_id_proof_kyc.getWindowToken(), 0);
                    pd = RocketLoader.show(getContext());

                    // From here, a failure to read the first document or the photo aborts, while a
                    // failed back-document read just leaves encoded_file_2 empty. Each file is
                    // read through readFileFromDisk with the arguments 1024 and 768.
                    cancel = false;
                    try {
                        encoded_file_1 = Utility.readFileFromDisk(getContext(), kyc_chosen_file1.getTag().toString(), 1024, 768);
                    } catch (Exception e) {
                        Toast.makeText(getContext(), getString(R.string.error_id_doc_required), Toast.LENGTH_SHORT).show();
                        cancel = true;
                    }
                    try {
                        encoded_file_2 = Utility.readFileFromDisk(getContext(), kyc_chosen_file2.getTag().toString(), 1024, 768);
                    } catch (Exception e) {}
                    try {
                        encoded_file_photo = Utility.readFileFromDisk(getContext(), kyc_chosen_filephoto.getTag().toString(), 1024, 768);
                    } catch (Exception e) {
                        Toast.makeText(getContext(), getString(R.string.error_id_photo_required), Toast.LENGTH_LONG).show();
                        cancel = true;
                    }

                    // No request has been sent when this aborts, so handleMessage will never
                    // cancel the loader. It is dismissed and cleared here instead.
                    if (cancel) {
                        if (pd!=null) {
                            pd.dismiss();
                            pd = null;
                        }
                    } else {
                        // Sends the text fields, the three hint-derived names and the three
                        // encoded contents. The reply comes back through handleMessage.
                        Utility.updateCustomerKYC(getContext().getApplicationContext(), getCustomerMobile(),
                                customer_name_, id_, pincode_,
                                id_type_, file_name_1, file_name_2, customer_photo_name,
                                encoded_file_1, encoded_file_2, encoded_file_photo,
                                FundTransferFragment.this);
                    }
                }
            }
        });

        // Hides any keyboard left open from an earlier screen. A failure here, for example no
        // activity, is ignored.
        try {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(trans_amount.getWindowToken(), 0);
        } catch (Exception e) {}

        // When the view is rebuilt on a fragment instance that already holds payees, the list is
        // replayed through handleMessage with arg1 351 so the spinner gets its adapter back
        // without a new fetch.
        if (payeeList != null) {
            try {
                Message fetched = Message.obtain();
                fetched.arg1 = 351;
                fetched.obj = payeeList;
                handleMessage(fetched);
            } catch (Exception e) {}
        }

        return vg;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // On every view creation the flipper returns to child 0 and a fresh KYC status request
        // starts, so the customer flow restarts from its first step.
        super.onViewCreated(view, savedInstanceState);

        if (flipper != null) {
            flipper.setDisplayedChild(0);
        }

        pd = RocketLoader.show(getContext());
        Utility.checkKYCStatus(getContext().getApplicationContext(), FundTransferFragment.this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only the three camera codes. On a grant it opens the camera with the same code;
        // on a denial, or when grantResults is empty because the request was interrupted, it shows
        // the rationale toast.
        switch (requestCode) {
            case 102:
            case 202:
            case 302: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture(requestCode);
                } else {
                    Toast.makeText(getContext(), R.string.message_storage_rationale, Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed pickers are ignored entirely, so the field keeps whatever it showed
        // before.
        if (resultCode == Activity.RESULT_OK) {
            // Defaults used when no name can be derived from the result.
            String id_file_name = "Id_Proof.jpeg";
            String photo_file_name = "Display_Pic.jpeg";

            try {
                // The name is the last "/" segment of the resolved path, so "a/b/card.pdf" gives
                // "card.pdf". Camera results may carry no data Intent; the exception is then
                // swallowed and the default stays.
                String[] uri_tokens = Utility.contentUriToFileUri(getContext(), data.getData()).split("/");
                id_file_name = uri_tokens[uri_tokens.length - 1];
            } catch (Exception e) {

            }

            try {
                // When mCurrentPhotoPath is still "", splitting gives one empty token, so
                // photo_file_name becomes "". That value is only used for the camera codes.
                String[] path_tokens = mCurrentPhotoPath.split("/");
                photo_file_name = path_tokens[path_tokens.length - 1];
            } catch (Exception e) {}

            // Codes ending in 1 come from browsing and store the content URI string; codes ending
            // in 2 come from the camera and store the captured file's absolute path along with a
            // thumbnail read back from it.
            switch (requestCode) {
                case 101:
                case 201:
                case 301:
                    //Browse
                    if (data != null) {
                        setChosenFile(requestCode, data.getData().toString(), id_file_name);
                    }
                    break;
                case 102:
                case 202:
                case 302:
                    //Camera
                    setChosenPic(requestCode, Utility.readThumbFromDisk(getContext(), mCurrentPhotoPath), mCurrentPhotoPath, photo_file_name);
                    break;
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (pd != null) {
            pd.cancel();
            pd = null;
        }

        // A RocketResponse with api_status true moves to customer status (child 1). Any other
        // reply shows the incomplete-KYC message, and dismissing it calls showNavItem(0) on the
        // host, which is cast to MenuActivity.
        if (301 == msg.arg1) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String message = getString(R.string.message_incomplete_kyc);
                            if (msg.obj instanceof RocketResponse) {
                                boolean api_status = ((RocketResponse) msg.obj).getApi_status();
                                if (api_status) {
                                    if (pd != null) {
                                        pd.cancel();
                                        pd = null;
                                    }
                                    flipper.setDisplayedChild(1);
                                    button_back.setVisibility(View.GONE);
                                    return;
                                }
                            }

                            AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                                    .setMessage(message)
                                    .create();
                            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    ((MenuActivity) getActivity()).showNavItem(0);
                                }
                            });
                            alertDialog.show();
                        } catch (Exception e) {

                        }
                    }
                });
            } catch (Exception e) {

            }
        }
        else if (311 == msg.arg1) {
            // Customer-lookup reply. api_status false shows the new-customer step (child 2) and
            // its prompt. A response that is found but not verified shows child 3. A verified
            // customer gets the already-active dialog, whose dismissal opens the transfer frame. A
            // non-DmrResponse shows the failure text and does nothing on dismiss.
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String message = getString(R.string.message_get_cust_failed);
                            boolean api_status = false;
                            boolean customer_verified = false;
                            String customer_name = "";
                            String customer_transfer_limit = null;

                            if (msg.obj instanceof DmrResponse) {
                                api_status = ((DmrResponse) msg.obj).getApi_status();
                                customer_verified = ((DmrResponse) msg.obj).isCustomerVerified();
                                customer_transfer_limit = ((DmrResponse) msg.obj).getCustomer_trans_limit();

                                if (!api_status) {
                                    flipper.setDisplayedChild(2);
                                    button_back.setVisibility(View.VISIBLE);
                                    setCustomerMessage();
                                    return;
                                } else if (((DmrResponse) msg.obj).getData() != null) {
                                    customer_name = ((DmrResponse) msg.obj).getData().getName();
                                }
                                if (!customer_verified) {
                                    flipper.setDisplayedChild(3);
                                    button_back.setVisibility(View.VISIBLE);
                                    return;
                                } else {
                                    try {
                                        message = getString(R.string.message_cust_already_active);
                                    } catch (Exception e) {
                                        message = getString(R.string.message_cust_already_active);
                                    }
                                }
                            }

                            // The dismiss listener is created after the local variables are final,
                            // so their values are copied into final locals for the inner class.
                            final boolean stepApiStatus = api_status;
                            final boolean stepCustomerVerified = customer_verified;
                            final String stepCustomerName = customer_name;
                            // The limit defaults to null here, and setupDMRViews skips setting the
                            // tag when the limit is null, so a missing limit leaves the earlier
                            // tag in place.
                            final String stepCustomerLimit = customer_transfer_limit;

                            AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                                    .setMessage(message)
                                    .create();
                            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (stepApiStatus && stepCustomerVerified) {
                                        setupDMRViews(true, null, stepCustomerName, stepCustomerLimit);
                                    }
                                }
                            });
                            alertDialog.show();
                        } catch (Exception e) {

                        }
                    }
                });
            } catch (Exception e) {

            }
        }
        else if (321 == msg.arg1) {
            // Add-customer reply. api_status true and unverified goes straight to child 3 without
            // a dialog. True and verified shows already-active and then opens the transfer frame.
            // Any other case shows the failure dialog and, on dismiss, the new-customer step
            // (child 2).
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String message = getString(R.string.message_add_cust_failed);
                            boolean api_status = false;
                            boolean customer_verified = false;
                            String customer_name = "";
                            // The limit defaults to "" rather than null, so when the response is
                            // not a DmrResponse the mobile field's limit tag would be overwritten
                            // with an empty string.
                            String customer_transfer_limit = "";

                            if (msg.obj instanceof DmrResponse) {
                                api_status = ((DmrResponse) msg.obj).getApi_status();
                                customer_verified = ((DmrResponse) msg.obj).isCustomerVerified();
                                customer_transfer_limit = ((DmrResponse) msg.obj).getCustomer_trans_limit();

                                if (api_status) {
                                    if (((DmrResponse) msg.obj).getData() != null) {
                                        customer_name = ((DmrResponse) msg.obj).getData().getName();
                                    }
                                    if (!customer_verified) {
                                        flipper.setDisplayedChild(3);
                                        button_back.setVisibility(View.VISIBLE);
                                        return;
                                    } else {
                                        message = getString(R.string.message_cust_already_active);
                                    }
                                }
                            }

                            final boolean stepApiStatus = api_status;
                            final boolean stepCustomerVerified = customer_verified;
                            final String stepCustomerName = customer_name;
                            final String stepCustomerLimit = customer_transfer_limit;

                            AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                                    .setMessage(message)
                                    .create();
                            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (stepApiStatus && stepCustomerVerified) {
                                        setupDMRViews(true, null, stepCustomerName, stepCustomerLimit);
                                    } else {
                                        flipper.setDisplayedChild(2);
                                        button_back.setVisibility(View.VISIBLE);
                                        setCustomerMessage();
                                    }
                                }
                            });
                            alertDialog.show();
                        } catch (Exception e) {

                        }
                    }
                });
            } catch (Exception e) {

            }
        }
        else if (371 == msg.arg1) {
            // Verification reply. The dialog text is success if verified, the re-OTP message if
            // the call succeeded but the customer is not verified, and failure otherwise. On
            // dismiss these three cases lead to the transfer frame, child 3 and child 2.
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String message = getString(R.string.message_cust_verify_failed);
                            boolean api_status = false;
                            boolean customer_verified = false;
                            String customer_name = "";
                            String customer_transfer_limit = "";

                            if (msg.obj instanceof DmrResponse) {
                                api_status = ((DmrResponse) msg.obj).getApi_status();
                                customer_verified = ((DmrResponse) msg.obj).isCustomerVerified();
                                customer_transfer_limit = ((DmrResponse) msg.obj).getCustomer_trans_limit();

                                if (api_status) {
                                    if (((DmrResponse) msg.obj).getData() != null) {
                                        customer_name = ((DmrResponse) msg.obj).getData().getName();
                                    }
                                    if (customer_verified) {
                                        message = getString(R.string.message_cust_verify_success);
                                    } else {
                                        message = getString(R.string.message_dmr_activation_reotp);
                                    }
                                }
                            }

                            final boolean stepApiStatus = api_status;
                            final boolean stepCustomerVerified = customer_verified;
                            final String stepCustomerName = customer_name;
                            final String stepCustomerLimit = customer_transfer_limit;

                            AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                                    .setMessage(message)
                                    .create();
                            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (stepApiStatus && stepCustomerVerified) {
                                        setupDMRViews(true, null, stepCustomerName, stepCustomerLimit);
                                    } else if (stepApiStatus && !stepCustomerVerified) {
                                        flipper.setDisplayedChild(3);
                                        button_back.setVisibility(View.VISIBLE);
                                    } else {
                                        flipper.setDisplayedChild(2);
                                        button_back.setVisibility(View.VISIBLE);
                                        setCustomerMessage();
                                    }
                                }
                            });
                            alertDialog.show();
                        } catch (Exception e) {

                        }
                    }
                });
            } catch (Exception e) {

            }
        }
        else if (351 == msg.arg1) {
            // A payee-list reply, also replayed from onCreateView. Any ArrayList in msg.obj is
            // wrapped in a DmrPayeeList and passed to populatePayee. The element type is not
            // checked at runtime.
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (msg.obj instanceof ArrayList) {
                            DmrPayeeList payees = new DmrPayeeList();
                            payees.setPayees((ArrayList<DmrPayee>) msg.obj);

                            populatePayee(payees);
                        }
                    }
                });
            } catch (Exception e) {

            }
        }
        else if (381 == msg.arg1) {
            // Transfer reply. The message comes from the split response, from an Error with a
            // non-null message, or from the default failure text.
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String message = getString(R.string.message_fund_transfer_failed);

                        if (msg.obj instanceof DmrTransSplitResponse) {
                            message = ((DmrTransSplitResponse) msg.obj).getTransMessage();
                        } else if (msg.obj instanceof com.prilanor.rocketagentapp.models.Error
                                && ((com.prilanor.rocketagentapp.models.Error) msg.obj).getMessage() != null) {
                            message = ((com.prilanor.rocketagentapp.models.Error) msg.obj).getMessage();
                        }

                        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                                .setMessage(message)
                                .create();
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Resetting to position 0 makes the spinner listener hide the
                                // payee fields. Clearing the amount makes the watcher clear the
                                // mode and then fail to parse "", so the form returns to an empty
                                // state.
                                spinner_payee.setSelection(0);
                                trans_amount.getEditText().setText("");
                            }
                        });
                        alertDialog.show();
                    }
                });
            } catch (Exception e) {

            }
        }
        else if (431 == msg.arg1) {
            // KYC-update reply. Only a successful and verified response changes the screen: it
            // opens the transfer frame with a null limit, which keeps the limit already in the
            // mobile field's tag.
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String message = getString(R.string.message_cust_kyc_failed);
                            boolean api_status = false;
                            boolean customer_verified = false;
                            String customer_name = "";

                            if (msg.obj instanceof DmrResponse) {
                                api_status = ((DmrResponse) msg.obj).getApi_status();
                                customer_verified = ((DmrResponse) msg.obj).isCustomerVerified();

                                if (api_status) {
                                    if (((DmrResponse) msg.obj).getData() != null) {
                                        customer_name = ((DmrResponse) msg.obj).getData().getName();
                                    }
                                    if (customer_verified) {
                                        message = getString(R.string.message_cust_verify_success);
                                    }
                                }
                            }

                            final boolean stepApiStatus = api_status;
                            final boolean stepCustomerVerified = customer_verified;
                            final String stepCustomerName = customer_name;

                            AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                                    .setMessage(message)
                                    .create();
                            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (stepApiStatus && stepCustomerVerified) {
                                        setupDMRViews(true, null, stepCustomerName, null);
                                    }
                                }
                            });
                            alertDialog.show();
                        } catch (Exception e) {

                        }
                    }
                });
            } catch (Exception e) {

            }
        }
        // Every message is reported as handled, whatever its arg1.
        return true;
    }

    private void callFetchPayees() {
        // Cancels any loader still showing before assigning a new one, so pd never drops a
        // reference to a visible loader. The payee-list reply then cancels the new one.
        if (pd!=null) {
            pd.cancel();
            pd = null;
        }
        pd = RocketLoader.show(getContext());

        Utility.fetchPayees(getContext().getApplicationContext(), getCustomerMobile(), FundTransferFragment.this);
    }

    /**
     * setup true shows the transfer frame for a customer and fetches their payees; false returns
     * to flipper child 1 and forgets the customer. Null arguments leave the matching field
     * unchanged, while the name is always written to prefs.
     */
    private void setupDMRViews(boolean setup, String customer_mobile_, String customer_name_, String customer_limit_) {
        if (setup) {
            flipper_frame.setVisibility(View.GONE);
            fund_transfer_frame.setVisibility(View.VISIBLE);

            // The mobile and the limit tag are written before the prefs save and the prompt
            // formatting, because both read them back through getCustomerMobile and
            // getCustomerLimit.
            if (customer_mobile_!=null) {
                customer_mobile.getEditText().setText(customer_mobile_);
            }
            // The mobile and name kept under these prefs keys are removed again in the reset
            // branch below.
            Util.getInstance(getContext().getApplicationContext()).setString("prefs.dmr.customer.mobile", getCustomerMobile());
            if (customer_limit_!=null) {
                customer_mobile.getEditText().setTag(customer_limit_);
            }
            if (customer_name_!=null) {
                customer_name_kyc.getEditText().setText(customer_name_);
            }
            Util.getInstance(getContext().getApplicationContext()).setString("prefs.dmr.customer.name", customer_name_);

            // The prompt_current_customer format receives the mobile and then the limit. The
            // result is parsed as HTML and shown in both the transfer label and the KYC label.
            String text = String.format(getString(R.string.prompt_current_customer), getCustomerMobile(), getCustomerLimit());
            text_current_customer.setText(Html.fromHtml(text));
            text_current_customer_kyc.setText(Html.fromHtml(text));

            callFetchPayees();
        } else {
            fund_transfer_frame.setVisibility(View.GONE);
            flipper_frame.setVisibility(View.VISIBLE);

            flipper.setDisplayedChild(1);
            button_back.setVisibility(View.GONE);
            // Clearing the tag to "" makes getCustomerLimit return "" until a new limit is stored.
            customer_mobile.getEditText().setText("");
            customer_mobile.getEditText().setTag("");
            customer_name_kyc.getEditText().setText("");
            Util.getInstance(getContext().getApplicationContext()).removePrefs("prefs.dmr.customer.mobile");
            Util.getInstance(getContext().getApplicationContext()).removePrefs("prefs.dmr.customer.name");
        }
    }

    /**
     * setup true shows the KYC form (child 4) with all three file slots, the ID number and the
     * pincode cleared. false puts the flipper on child 3 and shows the transfer frame again.
     */
    private void setupKYCViews(boolean setup) {
        if (setup) {
            flipper_frame.setVisibility(View.VISIBLE);
            fund_transfer_frame.setVisibility(View.GONE);

            // callOnClick runs each field's reset listener, which clears the thumbnail and
            // restores the hint for the checked ID type.
            kyc_chosen_file1.callOnClick();
            kyc_chosen_file1.setTag("");
            kyc_chosen_file2.callOnClick();
            kyc_chosen_file2.setTag("");
            kyc_chosen_filephoto.callOnClick();
            kyc_chosen_filephoto.setTag("");

            customer_id_proof_kyc.setError(null);
            customer_id_proof_kyc.getEditText().setText("");
            customer_pincode_kyc.getEditText().setText("");

            // The child is changed after the fields are reset, so the form appears already
            // cleared.
            flipper.setDisplayedChild(4);
        } else {
            flipper.setDisplayedChild(3);
            flipper_frame.setVisibility(View.GONE);
            fund_transfer_frame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills a slot from a browse result: a delete icon on the right, the URI string as tag, and
     * the file name as hint. Codes other than 101, 201 and 301 change nothing.
     */
    private void setChosenFile(int requestCode, String uri, String fileName) {
        switch (requestCode) {
            case 101:
                kyc_chosen_file1.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(android.R.drawable.ic_delete), null);
                kyc_chosen_file1.setTag(uri);
                kyc_chosen_file1.setHint(fileName);
                break;
            case 201:
                kyc_chosen_file2.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(android.R.drawable.ic_delete), null);
                kyc_chosen_file2.setTag(uri);
                kyc_chosen_file2.setHint(fileName);
                break;
            case 301:
                kyc_chosen_filephoto.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(android.R.drawable.ic_delete), null);
                kyc_chosen_filephoto.setTag(uri);
                kyc_chosen_filephoto.setHint(fileName);
                break;
        }
    }

    /**
     * Fills a slot from a camera result: the thumbnail on the left, a delete icon on the right,
     * the absolute path as tag, and the file name as hint. Only codes 102, 202 and 302 are
     * handled.
     */
    private void setChosenPic(int requestCode, Bitmap bmp, String path, String fileName) {
        switch (requestCode) {
            case 102:
                kyc_chosen_file1.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bmp),null,getResources().getDrawable(android.R.drawable.ic_delete), null);
                kyc_chosen_file1.setTag(path);
                kyc_chosen_file1.setHint(fileName);
                break;
            case 202:
                kyc_chosen_file2.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bmp),null,getResources().getDrawable(android.R.drawable.ic_delete), null);
                kyc_chosen_file2.setTag(path);
                kyc_chosen_file2.setHint(fileName);
                break;
            case 302:
                kyc_chosen_filephoto.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bmp),null, getResources().getDrawable(android.R.drawable.ic_delete), null);
                kyc_chosen_filephoto.setTag(path);
                kyc_chosen_filephoto.setHint(fileName);
                break;
        }
    }

    /**
     * Returns the trimmed mobile, or "" if the field has no EditText. Many requests and prefs read
     * the customer through this method.
     */
    private String getCustomerMobile() {
        String customer_mobile_ = "";
        try {
            customer_mobile_ = customer_mobile.getEditText().getText().toString().trim();
        } catch (NullPointerException e) { }
        return customer_mobile_;
    }

    /**
     * Returns the limit kept in the mobile field's tag, or "" when the tag is null and toString
     * throws.
     */
    private String getCustomerLimit() {
        String customer_limit_ = "";
        try {
            customer_limit_ = customer_mobile.getEditText().getTag().toString().trim();
        } catch (NullPointerException e) { }
        return customer_limit_;
    }

    /**
     * Fills the new-customer prompt with the current mobile as HTML. A missing view is ignored.
     */
    private void setCustomerMessage() {
        try {
            text_new_customer.setText(Html.fromHtml(String.format(getString(R.string.prompt_new_customer), getCustomerMobile())));
        } catch (NullPointerException e) { }
    }

    /**
     * Stores the list before setting the adapter, because the spinner listener reads payeeList by
     * position. If payees is null, the exception is swallowed and the old list and adapter stay.
     */
    public void populatePayee(DmrPayeeList payees) {
        try {
            payeeList = payees.getPayees();
            OperatorAdapter dataAdapter = new OperatorAdapter(getContext(), payees.payeeList());
            spinner_payee.setAdapter(dataAdapter);
        } catch (Exception e) {}
    }

    /**
     * The request code is passed through to startActivityForResult, so onActivityResult fills the
     * same slot that asked for the camera.
     */
    private void takePicture(int request_code) {
        // Take a picture and pass results along to onActivityResult()

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            // If the file cannot be created, the stack trace is printed and no camera is started,
            // so the user sees no change.
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // FileProvider only builds a URI for an authority declared by a provider in the
                // app manifest, so this string has to match that declaration.
                Uri photoURI = FileProvider.getUriForFile(getContext(),
                        "com.sampleshop.authority",
                        photoFile);
                // With EXTRA_OUTPUT the camera writes the full image into this file, and
                // onActivityResult reads it back from mCurrentPhotoPath.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, request_code);
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The prefix is "RNP_ID_" followed by a timestamp in yyyyMMdd_HHmmss form and "_".
        // createTempFile adds unique characters before ".jpg", so two captures in the same second
        // still get different files.
        String imageFileName = "RNP_ID_" + timeStamp + "_";
        // The file is created in the app's own external pictures directory.
        File storageDir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // The path is recorded here because the camera result Intent does not carry it back.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }
}
