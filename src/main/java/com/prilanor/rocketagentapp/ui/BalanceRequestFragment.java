/*
 * Lets the signed-in user submit a balance request and browse the bank accounts they can pay into.
 * onViewCreated reads the login response saved as JSON and decides between agent and distributor
 * from whether an agent object is present. That choice picks the bank names for the spinner, the
 * bank cards built by setupBankDetails, and the request made at submit. The payment-mode spinner
 * calls showBalanceRequestViews to show only that mode's inputs. The submit button checks the
 * fields for the chosen mode, builds name-value params, shows a RocketLoader and calls
 * Utility.requestBalance with this fragment as the Handler.Callback, and handleMessage later hides
 * the loader and reports the result.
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
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.prilanor.distributor.ui.DistActivity;
import com.prilanor.rocketagentapp.R;
import com.prilanor.rocketagentapp.models.Bank;
import com.prilanor.rocketagentapp.models.LoginResponse;
import com.prilanor.rocketagentapp.models.OperatorAdapter;
import com.prilanor.rocketagentapp.models.RocketResponse;
import com.prilanor.rocketagentapp.utils.Constants;
import com.prilanor.rocketagentapp.utils.Util;
import com.prilanor.rocketagentapp.utils.Utility;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * {@link Fragment} subclass.
 * Use the {@link BalanceRequestFragment#newInstance} factory method to
 * create an instance of this fragment.
 * <p/>
 */
public class BalanceRequestFragment extends Fragment implements Handler.Callback {

    /**
     * Loader shown while a request is pending; it is cancelled before a new one is shown and when
     * handleMessage gets result code 131.
     */
    private RocketLoader pd = null;
    private ViewFlipper flipper_balance_request;
    /**
     * Starts as true and is reset in onViewCreated from the stored login response. It chooses the
     * bank source, the endpoint flag passed to Utility.requestBalance, and which host activity
     * navigates after success.
     */
    private boolean    isAgent                               = true;
    /**
     * Container that setupBankDetails fills with one card per bank; it is shown on flipper child
     * 1.
     */
    private LinearLayout linear_balance_request_bank_details;

    public BalanceRequestFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment BalanceRequestFragment.
     */
    public static BalanceRequestFragment newInstance() {
        BalanceRequestFragment fragment = new BalanceRequestFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root layout_* attributes are not applied
        // against the container.
        return inflater.inflate(R.layout.fragment_balance_request, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ViewGroup vg = (ViewGroup) view;

        //Flipper Views[0]-Submit Request Screen Views[1]-Show Bank Details Screen
        flipper_balance_request = (ViewFlipper) vg.findViewById(R.id.flipper_balance_request);
        linear_balance_request_bank_details = (LinearLayout) vg.findViewById(R.id.linear_balance_request_bank_details);
        // Stays empty if the saved login response is missing or cannot be parsed; the check
        // further down then turns it into a single "-" entry.
        String[]      ARRAY_PAYMENT_RNP_BANKS = {};
        LoginResponse resp                    = null;
        try {
            Gson gson = new GsonBuilder().create();
            // Every failure in this block, such as a null context, malformed JSON or a null bank
            // list, is swallowed by the empty catch. isAgent then keeps its last value and no bank
            // cards are built.
            resp = gson.fromJson(Util.getInstance(getContext().getApplicationContext()).getString("prefs.login.response"), new TypeToken<LoginResponse>() {}.getType());
            if (resp != null) {
                isAgent = (resp.getAgent() != null);
                if (isAgent) {
                    // The array is sized to the list, so toArray fills it in place and returns it.
                    ARRAY_PAYMENT_RNP_BANKS = new String[resp.getAgent().getBanks().size()];
                    ARRAY_PAYMENT_RNP_BANKS = resp.getAgent().getBanks().toArray(ARRAY_PAYMENT_RNP_BANKS);
                } else {
                    ARRAY_PAYMENT_RNP_BANKS = new String[resp.getDistributor().getBanks().size()];
                    ARRAY_PAYMENT_RNP_BANKS = resp.getDistributor().getBanks().toArray(ARRAY_PAYMENT_RNP_BANKS);
                }
                // Must run after isAgent is set above, because setupBankDetails reads it to choose
                // the agent or distributor bank list.
                setupBankDetails(resp);
            }
        } catch (Exception e) {

        }


        final EditText request_amount             = (EditText) vg.findViewById(R.id.text_balance_request_amount);
        final EditText request_date               = (EditText) vg.findViewById(R.id.text_balance_request_date);
        final Spinner  spinner_request_mode       = (Spinner) vg.findViewById(R.id.spinner_balance_request_mode);
        final Spinner  spinner_request_rnp_bank   = (Spinner) vg.findViewById(R.id.spinner_balance_request_rnp_bank);
        // The branch and transaction ID fields are reached through their TextInputLayout wrappers,
        // so their errors are set on the inner EditText.
        final EditText request_rnp_branch         = ((TextInputLayout) vg.findViewById(R.id.text_balance_request_deposit_branch)).getEditText();
        final EditText request_cheque_dd_bank     = (EditText) vg.findViewById(R.id.text_balance_request_cheque_bank_name);
        final EditText request_cheque_dd_no       = (EditText) vg.findViewById(R.id.text_balance_request_cheque_dd_number);
        final EditText request_cheque_dd_date     = (EditText) vg.findViewById(R.id.text_balance_request_cheque_date);
        final EditText request_transaction_id     = ((TextInputLayout) vg.findViewById(R.id.text_balance_request_trans_id)).getEditText();
        final EditText request_remarks            = (EditText) vg.findViewById(R.id.text_balance_request_remarks);
        final Button   request_button             = (Button) vg.findViewById(R.id.button_request_balance);

        // The bank-details button and the back button both call the same toggle, so each one just
        // flips between the form and the bank list.
        vg.findViewById(R.id.button_balance_request_bank_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBankDetailsScreen();
            }
        });

        vg.findViewById(R.id.button_balance_request_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBankDetailsScreen();
            }
        });

        // The position in Constants.ARRAY_PAYMENT_REQUEST_MODE is the mode index that both
        // showBalanceRequestViews and the submit switch use; positions 0 to 3 have meaning.
        OperatorAdapter adapter = new OperatorAdapter(view.getContext(), Constants.ARRAY_PAYMENT_REQUEST_MODE);
        spinner_request_mode.setAdapter(adapter);

        spinner_request_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The whole root view is passed so the mode-specific fields can be found by id and
                // shown or hidden.
                showBalanceRequestViews(vg, position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // With no banks, a single "-" item keeps the adapter non-empty, so getSelectedItem at
        // submit returns a value instead of null.
        if (ARRAY_PAYMENT_RNP_BANKS.length > 0) {
            spinner_request_rnp_bank.setVisibility(View.VISIBLE);
        } else {
            ARRAY_PAYMENT_RNP_BANKS = new String[]{"-"};
        }

        adapter = new OperatorAdapter(view.getContext(), ARRAY_PAYMENT_RNP_BANKS);
        spinner_request_rnp_bank.setAdapter(adapter);

        request_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both date fields open the same DatePickerFragment, keyed by the id of the
                // clicked view.
                DatePickerFragment.getInstance(v.getId()).show(BalanceRequestFragment.this.getActivity().getSupportFragmentManager(), "Date");
            }
        });

        request_cheque_dd_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment.getInstance(v.getId()).show(BalanceRequestFragment.this.getActivity().getSupportFragmentManager(), "Date");
            }
        });

        request_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<BasicNameValuePair> params = new ArrayList<>();

                // The soft keyboard is hidden using the button's window token before any checks
                // run.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(request_button.getWindowToken(), 0);

                String        str_amount;
                String        str_date;
                String        str_remarks;
                String        str_rnp_branch;
                String        str_cheque_dd_bank;
                String        str_cheque_dd_no;
                String        str_cheque_dd_date;
                String        str_transaction_id;
                try {
                    str_amount = request_amount.getText().toString().trim();
                    str_date = request_date.getText().toString().trim();
                    str_remarks = request_remarks.getText().toString().trim();
                    str_rnp_branch = request_rnp_branch.getText().toString().trim();
                    str_cheque_dd_bank = request_cheque_dd_bank.getText().toString().trim();
                    str_cheque_dd_no = request_cheque_dd_no.getText().toString().trim();
                    str_cheque_dd_date = request_cheque_dd_date.getText().toString().trim();
                    str_transaction_id = request_transaction_id.getText().toString().trim();

                    // The common fields are checked in the order amount, date, remarks. The first
                    // empty one gets the required error and submission stops, so only one error
                    // shows per tap. The null tests never match because trim returns a string.
                    if (str_amount == null || str_amount.equals("")) {
                        request_amount.setError(getString(R.string.error_field_required));
                        return;
                    }
                    if (str_date == null || str_date.equals("")) {
                        request_date.setError(getString(R.string.error_field_required));
                        return;
                    }
                    if (str_remarks == null || str_remarks.equals("")) {
                        request_remarks.setError(getString(R.string.error_field_required));
                        return;
                    }
                }catch (Exception e){
                    // Any exception while reading the fields ends the click silently, with no
                    // error shown and no request sent.
                    return;
                }

                params.add(new BasicNameValuePair("request_amount", str_amount));
                params.add(new BasicNameValuePair("request_date", str_date));
                // Both spinners send their selected label text, not the position; with no banks
                // the receiving bank is sent as "-".
                params.add(new BasicNameValuePair("payment_mode", spinner_request_mode.getSelectedItem().toString()));
                params.add(new BasicNameValuePair("receiving_bank_name", spinner_request_rnp_bank.getSelectedItem().toString()));
                params.add(new BasicNameValuePair("remark", str_remarks));

                // Checks for each mode run after the common params are added; an early return
                // simply drops the list. For example, position 1 needs branch, cheque bank, number
                // and date and adds all four, while positions 2 and 3 both need only the
                // transaction ID. Any other position adds nothing more.
                switch (spinner_request_mode.getSelectedItemPosition()) {
                    case 0:
                        if (str_rnp_branch == null || str_rnp_branch.equals("")) {
                            request_rnp_branch.setError(getString(R.string.error_field_required));
                            return;
                        }
                        params.add(new BasicNameValuePair("deposit_location", str_rnp_branch));
                        break;

                    case 1:
                        if (str_rnp_branch == null || str_rnp_branch.equals("")) {
                            request_rnp_branch.setError(getString(R.string.error_field_required));
                            return;
                        }
                        if (str_cheque_dd_bank == null || str_cheque_dd_bank.equals("")) {
                            request_cheque_dd_bank.setError(getString(R.string.error_field_required));
                            return;
                        }
                        if (str_cheque_dd_no == null || str_cheque_dd_no.equals("")) {
                            request_cheque_dd_no.setError(getString(R.string.error_field_required));
                            return;
                        }
                        if (str_cheque_dd_date == null || str_cheque_dd_date.equals("")) {
                            request_cheque_dd_date.setError(getString(R.string.error_field_required));
                            return;
                        }
                        params.add(new BasicNameValuePair("deposit_location", str_rnp_branch));
                        params.add(new BasicNameValuePair("dd_bank_name", str_cheque_dd_bank));
                        params.add(new BasicNameValuePair("dd_cheque_no", str_cheque_dd_no));
                        params.add(new BasicNameValuePair("dd_cheque_date", str_cheque_dd_date));
                        break;

                    case 2:
                        if (str_transaction_id == null || str_transaction_id.equals("")) {
                            request_transaction_id.setError(getString(R.string.error_field_required));
                            return;
                        }
                        params.add(new BasicNameValuePair("transfer_tid", str_transaction_id));
                        break;

                    case 3:
                        if (str_transaction_id == null || str_transaction_id.equals("")) {
                            request_transaction_id.setError(getString(R.string.error_field_required));
                            return;
                        }
                        params.add(new BasicNameValuePair("transfer_tid", str_transaction_id));
                        break;
                }
                // Any earlier loader is dismissed first so only one is ever held.
                if (pd != null) {
                    pd.cancel();
                    pd = null;
                }
                pd = RocketLoader.show(BalanceRequestFragment.this.getContext());
                // The outcome comes back through handleMessage with arg1 set to 131.
                Utility.requestBalance(BalanceRequestFragment.this.getContext(), BalanceRequestFragment.this, isAgent, params);
            }
        });
    }

    /**
     * Shows only the inputs for the chosen mode. For example, position 2 hides the cheque frame
     * and the deposit branch and shows the transaction ID. Positions outside 0 to 3 leave
     * visibility as it was.
     */
    private void showBalanceRequestViews(ViewGroup vg, int position) {
        View frameCheque = vg.findViewById(R.id.frame_balance_request_cheque);
        View textTransId = vg.findViewById(R.id.text_balance_request_trans_id);
        View textDepositBranch = vg.findViewById(R.id.text_balance_request_deposit_branch);

        switch (position) {
            case 0:
                frameCheque.setVisibility(View.GONE);
                textTransId.setVisibility(View.GONE);
                textDepositBranch.setVisibility(View.VISIBLE);
                break;

            case 1:
                frameCheque.setVisibility(View.VISIBLE);
                textTransId.setVisibility(View.GONE);
                textDepositBranch.setVisibility(View.VISIBLE);
                break;

            case 2:
                frameCheque.setVisibility(View.GONE);
                textTransId.setVisibility(View.VISIBLE);
                textDepositBranch.setVisibility(View.GONE);
                break;

            case 3:
                frameCheque.setVisibility(View.GONE);
                textTransId.setVisibility(View.VISIBLE);
                textDepositBranch.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean handleMessage(final Message msg) {

        // Only result code 131 is handled; any other message is consumed by returning true while
        // the loader stays up.
        switch (msg.arg1) {
            case 131: {
                if (pd != null) {
                    pd.cancel();
                    pd = null;
                }

                final FragmentActivity activity = BalanceRequestFragment.this.getActivity();
                // If the fragment is already detached, handling stops here, after the loader has
                // been dismissed.
                if (activity == null) return true;
                // The toast, dialog and navigation are posted with runOnUiThread so they run on
                // the main thread whichever thread delivered the message.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An Error shows its own message as a toast. A RocketResponse shows the
                        // success dialog and returns to nav item 0. Any other obj shows nothing.
                        if(msg.obj instanceof com.prilanor.rocketagentapp.models.Error){
                            Toast.makeText(getContext(), ((com.prilanor.rocketagentapp.models.Error)msg.obj).getMessage(), Toast.LENGTH_LONG).show();
                        }else
                        if(msg.obj instanceof RocketResponse){
                            AlertDialog dialog = new AlertDialog.Builder(BalanceRequestFragment.this.getContext()).setMessage(BalanceRequestFragment.this.getString(R.string.request_success)).create();
                            dialog.show();
                            // The host must be MenuActivity for agents and DistActivity for
                            // distributors, because the cast follows isAgent.
                            if (isAgent) {
                                ((MenuActivity) BalanceRequestFragment.this.getActivity()).showNavItem(0);
                            } else {
                                ((DistActivity) BalanceRequestFragment.this.getActivity()).showNavItem(0);
                            }
                        }
                    }
                });
            }
            break;
        }

        return true;
    }

    /**
     * Builds one CardView per bank from the bank list (getBankList, separate from the names used
     * by the spinner). It loops from the last bank to the first and inserts each card at index 0.
     * For banks [A, B, C], C goes in first, then B before it, then A, so the cards end up in list
     * order ahead of any existing children.
     */
    private void setupBankDetails(LoginResponse resp) {
        LayoutInflater inflater     = getLayoutInflater(null);
        CardView       bankDetCard  = null;
        ArrayList<Bank> banks        = null;
        TextView        infoBankName = null;
        TextView        infoBankNo   = null;
        TextView        infoBankAcc  = null;
        TextView        infoBankIfsc = null;

        if (isAgent) {
            banks = resp.getAgent().getBankList();
        } else {
            banks = resp.getDistributor().getBankList();
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One params object with a 25-pixel top margin is shared by every card.
        params.setMargins(0, 25, 0, 0);
        // banks must be non-null. An exception here reaches the catch in onViewCreated and stops
        // any cards still to be added.
        for (int i = banks.size() - 1; i >= 0; i--) {
            bankDetCard = (CardView) inflater.inflate(R.layout.content_bank_details, null);
            infoBankName = (TextView) bankDetCard.findViewById(R.id.info_bank_title);
            infoBankName.setText(banks.get(i).getBank_name());

            infoBankAcc = ((TextView) bankDetCard.findViewById(R.id.info_bank_acc_name));
            // Each prompt string is a format pattern that the bank field is substituted into.
            infoBankAcc.setText(String.format(getString(R.string.prompt_bank_acc_name), banks.get(i).getAccount_name()));

            infoBankNo = ((TextView) bankDetCard.findViewById(R.id.info_bank_acc_no));
            infoBankNo.setText(String.format(getString(R.string.prompt_bank_acc_no), banks.get(i).getAccount_number()));

            infoBankIfsc = ((TextView) bankDetCard.findViewById(R.id.info_bank_ifsc));
            infoBankIfsc.setText(String.format(getString(R.string.prompt_bank_acc_ifsc), banks.get(i).getIfsc_code()));

            bankDetCard.setLayoutParams(params);
            linear_balance_request_bank_details.addView(bankDetCard, 0);
        }
    }

    /**
     * Switches between child 0 (the request form) and child 1 (the bank details).
     */
    private void toggleBankDetailsScreen() {
        if (flipper_balance_request.getDisplayedChild() == 0) {
            flipper_balance_request.setDisplayedChild(1);
        } else {
            flipper_balance_request.setDisplayedChild(0);
        }
    }
}
