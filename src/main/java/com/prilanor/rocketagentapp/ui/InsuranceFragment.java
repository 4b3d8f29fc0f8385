/*
 * Builds a two-tab pager: the first page is an insurance payment form, and the second is a
 * HistoryFragment created with 221. The form fragment requests the payment-provider list when it
 * is created. When the reply with arg1 201 reaches handleMessage, the list is kept in
 * insuranceList and bound to the provider spinner. Submitting validates the form, checks the
 * amount against the agent balance in the stored login response, and sends an
 * InstantPayTransRequest through Utility.transactInstantPay with this fragment as callback. The
 * reply with arg1 211 is shown in a dialog, and after a successful one, dismissing the dialog
 * switches the MenuActivity to navigation item 0.
 */
package com.prilanor.rocketagentapp.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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

public class InsuranceFragment extends Fragment implements Handler.Callback {

    /**
     * Number of pages the adapter reports. Positions 0 and 1 have titles; if this is raised, each
     * extra position gets a HistoryFragment page and a null title.
     */
    public static int int_items = 2;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    private SectionsPagerAdapter mSectionsPagerAdapter;

    private RocketLoader progressLoader = null;

    public InsuranceFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_recharge,null);

        // Uses the child fragment manager because the pages are nested inside this fragment rather
        // than in the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) view.findViewById(R.id.recharge_pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.recharge_tabs);

        // Creates one tab per adapter page, each labelled from getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);

        return view;
    }


    @Override
    public boolean handleMessage(Message msg) {

        // Cancels and clears a loader if one is set; the message itself is not inspected.
        if(progressLoader != null) {
            progressLoader.cancel();
            progressLoader = null;
        }

        return true;
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            try {
                // Position 0 is the form; every other position becomes the history list.
                switch (position) {
                    case 0:
                        fragment = InsurancePlaceHolderFragment.newInstance();
                        break;
                    default:
                        fragment = HistoryFragment.newInstance(221);
                        break;
                }
            } catch (Exception e) {
                // Any exception while creating a page falls back to a fresh form page.
                fragment = InsurancePlaceHolderFragment.newInstance();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return int_items;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String string;
            switch (position) {
                case 0: string = InsuranceFragment.this.getString(R.string.tab_section_insurance); break;
                case 1: string = InsuranceFragment.this.getString(R.string.tab_section_report); break;
                // Positions beyond 1 have no title.
                default: string = null; break;
            }
            return string;
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class InsurancePlaceHolderFragment extends Fragment implements Handler.Callback {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        private Spinner spinner_provider;
        private EditText amount;

        /**
         * Loader shown during a network call; it is cleared at the start of every handleMessage.
         */
        private RocketLoader progressLoader = null;

        /**
         * Provider list from the last 201 reply. It is null until that reply arrives, and the
         * submit handler indexes into it.
         */
        private PaymentList insuranceList = null;

        public InsurancePlaceHolderFragment() {
        }

        /**
         * Returns a new instance of this fragment.
         */
        public static InsurancePlaceHolderFragment newInstance() {
            InsurancePlaceHolderFragment fragment = new InsurancePlaceHolderFragment();
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The loader goes up before the provider request, and handleMessage takes it down on
            // any reply.
            progressLoader = RocketLoader.show(getContext());
            // The reply comes back to handleMessage tagged with arg1 201.
            Utility.getPaymentsList(getContext().getApplicationContext(), 201, InsurancePlaceHolderFragment.this);

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.fragment_section_insurance, container, false);

            spinner_provider = (Spinner)vg.findViewById(R.id.spinner_insurance_provider);
            final EditText policy_number = (EditText)vg.findViewById(R.id.text_insurance_policy_number);
            final EditText dob = (EditText) vg.findViewById(R.id.text_insurance_dob);
            dob.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens a date picker keyed by this field's view id.
                    DatePickerFragment.getInstance(v.getId()).show(InsurancePlaceHolderFragment.this.getActivity().getSupportFragmentManager(), "Date");
                }
            });
            amount = (EditText)vg.findViewById(R.id.text_insurance_amount);

            Button button_new_insurance = (Button)vg.findViewById(R.id.button_new_insurance);
            button_new_insurance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Any NullPointerException in this block, such as a tap before insuranceList
                    // is set, is caught, and the tap then does nothing.
                    try {
                        // Stored login response; its agent balance caps the amount that can be
                        // entered.
                        LoginResponse resp = Util.getInstance(InsurancePlaceHolderFragment.this.getContext().getApplicationContext()).pickGsonObject("prefs.login.response", new TypeToken<LoginResponse>(){});

                        boolean cancel = false;
                        View focusView = null;

                        // The spinner position is used directly as an index into getServices(), so
                        // the spinner order must match that list.
                        Payment provider = insuranceList.getServices().get(spinner_provider.getSelectedItemPosition());
                        String provider_key = provider.getProvider_key();
                        String provider_name = provider.getService_provider();
                        String provider_desc = provider.getService_desc();
                        String policy_number_ = policy_number.getText().toString().trim();
                        String dob_ = dob.getText().toString().trim();
                        String amount_ = InsurancePlaceHolderFragment.this.amount.getText().toString().trim();

                        // Checks run in order and stop at the first failure, so only one field is
                        // flagged per tap. The provider is rejected if its key is empty or if the
                        // selected item equals the placeholder string val_insurance_company.
                        if (TextUtils.isEmpty(provider_key) || getString(R.string.val_insurance_company).equals(spinner_provider.getSelectedItem())) {
                            Toast.makeText(InsurancePlaceHolderFragment.this.getContext(), getString(R.string.error_insurance_field_required), Toast.LENGTH_SHORT).show();
                            cancel = true;
                        } else if (TextUtils.isEmpty(policy_number_)) {
                            policy_number.setError(getString(R.string.error_field_required));
                            focusView = policy_number;
                            cancel = true;
                        } else if (TextUtils.isEmpty(dob_)) {
                            dob.setError(getString(R.string.error_field_required));
                            focusView = dob;
                            cancel = true;
                        } else if (TextUtils.isEmpty(amount_)) {
                            InsurancePlaceHolderFragment.this.amount.setError(getString(R.string.error_field_required));
                            focusView = InsurancePlaceHolderFragment.this.amount;
                            cancel = true;
                        } else if (Integer.valueOf(amount_) > resp.getAgent().getBalance()) {
                            Toast.makeText(InsurancePlaceHolderFragment.this.getContext(), getString(R.string.error_insuff_balance), Toast.LENGTH_SHORT).show();
                            cancel = true;
                        }

                        // Failures reported by toast leave focusView null, so nothing gets focus
                        // for them.
                        if(cancel){
                            if (focusView != null) {
                                focusView.requestFocus();
                            }
                        } else {
                            ((InputMethodManager) InsurancePlaceHolderFragment.this.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(InsurancePlaceHolderFragment.this.amount.getWindowToken(), 0);

                            InstantPayTransRequest request = new InstantPayTransRequest();
                            // The policy number travels as the account, and the date of birth as
                            // optional1.
                            request.setService_type(Constants.INSTANT_SERVICE_TYPE.INSURANCE.type);
                            request.setSpkey(provider_key);
                            request.setSpname(provider_name);
                            request.setSpdesc(provider_desc);
                            request.setAccount(policy_number_);
                            request.setAmount(amount_);
                            request.setOptional1(dob_);
                            progressLoader = RocketLoader.show(InsurancePlaceHolderFragment.this.getContext());
                            Utility.transactInstantPay(InsurancePlaceHolderFragment.this.getContext().getApplicationContext(), request, InsurancePlaceHolderFragment.this);
                        }
                    } catch (NullPointerException npe) {
                    }
                }
            });

            return vg;
        }

        @Override
        public boolean handleMessage(final Message msg) {

            // Every reply, whatever its code, dismisses the current loader first.
            if(progressLoader != null) {
                progressLoader.cancel();
                progressLoader = null;
            }

            if (201 == msg.arg1) {
                try {
                    // Views and dialogs must be touched on the UI thread. If the fragment is
                    // detached, getActivity() is null, and the exception is caught, which drops
                    // the reply.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only an ArrayList payload is used; it is wrapped in a new
                            // PaymentList and handed to populateInsuranceProviders.
                            if (msg.obj instanceof ArrayList) {
                                PaymentList list = new PaymentList();
                                list.setServices((ArrayList<Payment>)msg.obj);
                                InsurancePlaceHolderFragment.this.populateInsuranceProviders(list);
                            }
                        }
                    });
                } catch (Exception e) {}
            } else if (211 == msg.arg1) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Starts as the failure text and is replaced only when the response
                            // code is TXN.
                            String message = getString(R.string.insurance_failed);
                            boolean success = false;
                            if (msg.obj instanceof InstantPayTransResponse) {

                                success = "TXN".equals(((InstantPayTransResponse) msg.obj).getRes_code());
                                if(success){
                                    // The fee is the charged amount minus the transaction amount,
                                    // both parsed as floats. For example, charged 105 and
                                    // transacted 100 gives 5.0, which is formatted into
                                    // insurance_success.
                                    float fee = Float.valueOf(((InstantPayTransResponse) msg.obj).getCharged_amt()) - Float.valueOf(((InstantPayTransResponse) msg.obj).getTrans_amt());
                                    message = String.format(getString(R.string.insurance_success), fee);
                                }
                            }
                            // Final copy so the dismiss listener can read the outcome.
                            final boolean stepStatus = success;
                            AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(message).create();

                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // After a successful payment, dismissing the dialog moves the
                                    // host to navigation item 0; the host must be a MenuActivity
                                    // for this cast to succeed.
                                    if(stepStatus) {
                                        ((MenuActivity)InsurancePlaceHolderFragment.this.getActivity()).showNavItem(0);
                                    }
                                }
                            });
                            dialog.show();
                        }
                    });
                } catch (Exception e) {}
            }
            return true;
        }

        public void populateInsuranceProviders(PaymentList oprs){
            try {
                // Stored before the adapter is built, so the submit handler resolves spinner
                // positions against the same PaymentList that fills the spinner.
                insuranceList = oprs;
                OperatorAdapter oprsAdapter = new OperatorAdapter(getContext(),oprs.serviceProviderList());
                spinner_provider.setAdapter(oprsAdapter);
            } catch (Exception e){}
        }

    }
}
