/*
 * Shows a six-tab recharge screen whose first five tabs are recharge forms and whose last tab is a
 * history list, and keeps the agent balance shown by the host activity up to date. The outer
 * fragment reads a stored operator response once, builds the pager, and asks Utility for the agent
 * balance, with itself as the Handler.Callback that receives the reply. Each form fragment gets
 * its section number and parallel operator name and code arrays through its arguments Bundle, so
 * the framework can recreate it. Number lookups and recharge requests go out through Utility and
 * come back to the form's handleMessage on another thread, so all UI work there is posted with
 * runOnUiThread.
 */
package com.prilanor.rocketagentapp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.prilanor.rocketagentapp.R;
import com.prilanor.rocketagentapp.models.BalanceResponse;
import com.prilanor.rocketagentapp.models.Error;
import com.prilanor.rocketagentapp.models.LoginResponse;
import com.prilanor.rocketagentapp.models.Operator;
import com.prilanor.rocketagentapp.models.OperatorAdapter;
import com.prilanor.rocketagentapp.models.OperatorResponse;
import com.prilanor.rocketagentapp.models.RechargeResponse;
import com.prilanor.rocketagentapp.utils.Constants;
import com.prilanor.rocketagentapp.utils.Util;
import com.prilanor.rocketagentapp.utils.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeFragment extends Fragment implements Handler.Callback {

    /**
     * Page count returned by getCount; getItem and getPageTitle only have cases for 0 to 5, so a
     * larger value would add empty forms with null titles.
     */
    public static int int_items = 6;

    /**
     * The {@link PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recharge, null);

        // Create the adapter that will return a fragment for each of the
        // sections of the screen.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) view.findViewById(R.id.recharge_pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Give the TabLayout the ViewPager
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.recharge_tabs);
        tabLayout.setupWithViewPager(mViewPager);

        // Reply comes back through handleMessage with arg1 set to 161.
        Utility.getAgentBalance(getContext().getApplicationContext(), this);

        return view;
    }

    @Override
    public boolean handleMessage(final Message msg) {
        // 161: agent balance request finished
        if (161 == msg.arg1) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (msg.obj instanceof BalanceResponse) {
                            // A BalanceResponse only changes anything when api_status is true; the
                            // new balance is then shown by the host, which is cast to
                            // MenuActivity, and also saved to preferences so later reads see it.
                            if (((BalanceResponse) msg.obj).getApi_status()) {
                                try {
                                    ((MenuActivity) getActivity()).displayBalance(((BalanceResponse) msg.obj).getBalance());
                                    Utility.updateAgentBalanceInPrefs(getContext().getApplicationContext(), ((BalanceResponse) msg.obj).getBalance());
                                } catch (Exception e) {
                                }
                            }
                        } else if (msg.obj instanceof Error) {
                            // Only error code 20 gives the user feedback, a relogin toast; any
                            // other Error reply is ignored without a message.
                            if (20 == ((Error) msg.obj).getErrorCodeInt()) {
                                Toast.makeText(getContext(), getString(R.string.message_relogin), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        private OperatorResponse operatorResponse = null;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            try {
                // Read once when the adapter is built; if the read fails the field stays null, and
                // each getItem call for tabs 0 to 4 then throws inside its try and falls back to
                // an empty operator list.
                operatorResponse = Util.getInstance(getContext().getApplicationContext()).pickGsonObject("prefs.operator.response", new TypeToken<OperatorResponse>() {
                });
            } catch (Exception e) {
            }
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class below).
            Fragment fragment = null;
            try {
                switch (position) {
                    case 0:
                        fragment = PlaceholderFragment.newInstance(position, operatorResponse.getMobile());
                        break;
                    case 1:
                        fragment = PlaceholderFragment.newInstance(position, operatorResponse.getDth());
                        break;
                    case 2:
                        fragment = PlaceholderFragment.newInstance(position, operatorResponse.getData());
                        break;
                    case 3:
                        fragment = PlaceholderFragment.newInstance(position, operatorResponse.getPostpaid());
                        break;
                    case 4:
                        fragment = PlaceholderFragment.newInstance(position, operatorResponse.getLandline());
                        break;
                    case 5:
                        fragment = HistoryFragment.newInstance(151);
                        break;
                    default:
                        fragment = PlaceholderFragment.newInstance(position, new ArrayList<Operator>());
                        break;
                }
            } catch (Exception e) {
                // Any failure, including a null operatorResponse, still yields a usable form whose
                // operator spinner holds only the placeholder entry.
                fragment = PlaceholderFragment.newInstance(position, new ArrayList<Operator>());
            }
            return fragment;

        }

        @Override
        public int getCount() {
            return int_items;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.tab_section_mobile);
                case 1:
                    return getString(R.string.tab_section_dth);
                case 2:
                    return getString(R.string.tab_section_data);
                case 3:
                    return getString(R.string.tab_section_postpaid);
                case 4:
                    return getString(R.string.tab_section_landline);
                case 5:
                    return getString(R.string.tab_section_report);
            }
            return null;
        }
    }

    /**
     * A fragment containing the recharge form for one section.
     */
    public static class PlaceholderFragment extends Fragment implements Handler.Callback {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        /**
         * Names and codes are parallel arrays: the operator spinner position is used directly as
         * an index into the code array, so both must keep the same order and length.
         */
        private static final String ARG_OPERATORS_NAME = "operators_name";
        private static final String ARG_OPERATORS_CODE = "operators_code";
        /**
         * Circle codes indexed by the circle spinner position, so this resource array must line up
         * entry for entry with that spinner's items.
         */
        private String[] arr_circle;

        public PlaceholderFragment() {
        }

        /**
         * Stored login data supplying the agent's service permissions and the balance used in
         * amount validation; stays null if the read in onCreate fails.
         */
        private LoginResponse resp;
        /**
         * At most one loader is kept: it is replaced before each recharge and cancelled when any
         * reply reaches handleMessage.
         */
        private RocketLoader pd = null;
        private ProgressBar progress_operator;
        private TextView text_plans;

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber, ArrayList<Operator> operators) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            // Added the first entry as Select Operator Name
            String[] operatorName = new String[operators.size() + 1];
            int[] operatorCode = new int[operators.size() + 1];
            operatorName[0] = "Select Operator";
            operatorCode[0] = -1;
            for (int i = 1; i < (operators.size() + 1); i++) {
                operatorName[i] = operators.get(i - 1).getOperator_name();
                operatorCode[i] = operators.get(i - 1).getOperator_code();
            }

            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            args.putStringArray(ARG_OPERATORS_NAME, operatorName);
            args.putIntArray(ARG_OPERATORS_CODE, operatorCode);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            try {
                resp = Util.getInstance(getContext().getApplicationContext()).pickGsonObject("prefs.login.response", new TypeToken<LoginResponse>() {
                });
            } catch (Exception e) {
            }

            // Loaded here, before any view exists, because the plans click handler indexes into
            // it.
            arr_circle = getResources().getStringArray(R.array.arr_plans_circle_code);

        }

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            // Section decides every field and hint below: 0 mobile, 1 DTH, 2 data, 3 postpaid, 4
            // landline.
            int section = getArguments().getInt(ARG_SECTION_NUMBER);

            ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.fragment_section, container, false);

            progress_operator = (ProgressBar) vg.findViewById(R.id.progress_operator);
            text_plans = (TextView) vg.findViewById(R.id.text_plans);


            if (resp != null && resp.getAgent() != null) {
                if (resp.getAgent().isServiceAllowed("plans")) {
                    text_plans.setVisibility(View.VISIBLE);
                }
            } else {
                text_plans.setVisibility(View.GONE);
            }

            final TextInputLayout number = (TextInputLayout) vg.findViewById(R.id.input_recharge_number);
            final TextInputLayout amount = (TextInputLayout) vg.findViewById(R.id.input_recharge_amount);
            final TextInputLayout customer_mobile = (TextInputLayout) vg.findViewById(R.id.input_recharge_customer_mobile_number);
            final TextInputLayout stdcode = (TextInputLayout) vg.findViewById(R.id.input_recharge_std_code);
            final TextInputLayout optional1 = (TextInputLayout) vg.findViewById(R.id.input_recharge_optional1);
            final Spinner optional2 = (Spinner) vg.findViewById(R.id.spinner_recharge_optional2);
            final TextView tx = (TextView) vg.findViewById(R.id.textview1);
            final LinearLayout layout = (LinearLayout) vg.findViewById(R.id.plan_layout);
            // Plan header area stays hidden until an operator other than the placeholder is chosen
            // on the mobile tab.
            layout.setVisibility(View.INVISIBLE);

            // Connection type spinner for landline; validation treats its position 0 as nothing
            // chosen, and the tod lookup in the click handler uses position minus one.
            optional2.setAdapter(new OperatorAdapter(container.getContext(), getResources().getStringArray(R.array.arr_landline_connection_type)));

            final Spinner spinner_circle = (Spinner) vg.findViewById(R.id.spinner_recharge_circle);

            // This block sets the final plans visibility, overriding the earlier check: only the
            // mobile tab shows the circle spinner and plans link; other tabs use INVISIBLE, which
            // keeps the link's space in the layout.
            if (section == 0) {
                spinner_circle.setVisibility(View.VISIBLE);
                text_plans.setVisibility(resp != null && resp.getAgent() != null && resp.getAgent().isServiceAllowed("plans") ? View.VISIBLE : View.GONE);
            } else {
                spinner_circle.setVisibility(View.GONE);
                text_plans.setVisibility(View.INVISIBLE);
            }


            number.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        // A lookup starts each time the trimmed number reaches exactly 10
                        // characters on the mobile or postpaid tab, so deleting and retyping a
                        // digit starts another one. The result arrives as arg1 620 and preselects
                        // the operator.
                        if (10 == editable.toString().trim().length()) {
                            if (section == 0 || section == 3) {
                                // mobile or postpaid
                                if (progress_operator != null) {
                                    progress_operator.setVisibility(View.VISIBLE);
                                }
                                Utility.lookupOperator(getContext().getApplicationContext(), PlaceholderFragment.this, editable.toString().trim());
                            }
                        }
                    } catch (Exception e) {
                    }

                }
            });

            Spinner spinner = (Spinner) vg.findViewById(R.id.spinner_operator);

            // Sections 0 and 2 fall through to the mobile number hint. Landline reveals the
            // customer mobile and STD code fields, which makes their isShown checks in validation
            // apply.
            if (1 == section) {
                // dth
                number.setHint(getString(R.string.prompt_customer_number));
            } else if (3 == section) {
                // postpaid
                number.setHint(getString(R.string.prompt_postpaid_mobile_number));
                amount.setHint(getString(R.string.amount));
            } else if (4 == section) {
                // landline
                number.setHint(getString(R.string.prompt_landline_number));
                amount.setHint(getString(R.string.amount));
                customer_mobile.setVisibility(View.VISIBLE);
                stdcode.setVisibility(View.VISIBLE);
            } else {
                number.setHint(getString(R.string.prompt_mobile_number));
            }

            // newInstance always puts at least the placeholder in this array, so the adapter is
            // set for every form it builds.
            if (null != getArguments().getStringArray(ARG_OPERATORS_NAME) &&
                    getArguments().getStringArray(ARG_OPERATORS_NAME).length > 0)
                spinner.setAdapter(new OperatorAdapter(container.getContext(), getArguments().getStringArray(ARG_OPERATORS_NAME)));

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // On the mobile tab, choosing a real operator shows the plan header with its
                    // name. On the landline tab, the selected code's LANDLINE entry decides
                    // whether optional1 is shown, using its text as the hint, and whether the
                    // connection type spinner is shown. Any exception, including one from fromCode
                    // for the placeholder code, is swallowed and leaves the fields unchanged.
                    try {
                        if (section == 0) {
                            if (position == 0) {
                                tx.setVisibility(View.INVISIBLE);
                                layout.setVisibility(View.INVISIBLE);
                            } else {
                                String name = (String) spinner.getSelectedItem();
                                layout.setVisibility(View.VISIBLE);
                                tx.setVisibility(View.VISIBLE);
                                tx.setText("Select plans for - " + name);
                                Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(), "avenirltstd-roman.ttf");
                                tx.setTypeface(custom_font);
                            }
                        }
                        if (section == 4) {
                            Constants.LANDLINE landline = Constants.LANDLINE.fromCode(getArguments().getIntArray(ARG_OPERATORS_CODE)[position]);

                            optional1.setVisibility(landline.optional1 == null ? View.GONE : View.VISIBLE);
                            optional1.setHint(landline.optional1);
                            optional2.setVisibility(landline.optional2 == null ? View.GONE : View.VISIBLE);
                        }
                    } catch (Exception e) {
                    }


                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            Button button = (Button) vg.findViewById(R.id.button_recharge);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the keyboard before validating so that error messages and toasts are
                    // not covered.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(amount.getWindowToken(), 0);
                    String recharge_number, recharge_amount, custMobile, stdCode, opt1, tod;
                    int operator_code = -1;
                    try {
                        tod = null;
                        recharge_number = number.getEditText().getText().toString().trim();
                        recharge_amount = amount.getEditText().getText().toString().trim();
                        try {
                            // If the arguments or array are missing, operator_code stays -1 and
                            // the operator check below reports it.
                            operator_code = getArguments().getIntArray(ARG_OPERATORS_CODE)[spinner.getSelectedItemPosition()];
                        } catch (Exception e) {
                        }

                        custMobile = customer_mobile.getEditText().getText().toString().trim();
                        stdCode = stdcode.getEditText().getText().toString().trim();
                        opt1 = optional1.getEditText().getText().toString().trim();
                        try {
                            // The LANDLINE entry's optional2 text is split on dashes, and
                            // connection spinner position p picks piece p-1. Example: optional2
                            // "a-b" with position 2 gives "b"; position 0 gives index -1, which
                            // throws and leaves tod null for the validation below.
                            tod = Constants.LANDLINE.fromCode(getArguments().getIntArray(ARG_OPERATORS_CODE)[spinner.getSelectedItemPosition()]).optional2.split("-")[optional2.getSelectedItemPosition() - 1];
                        } catch (Exception e) {
                        }

                        // Old errors are cleared first so messages from an earlier attempt don't
                        // linger. The else-if chain reports only the first failing check, in this
                        // order: STD code, operator, number, customer mobile, optional1,
                        // connection type, empty amount, balance. Fields that are GONE fail
                        // isShown and are skipped.
                        boolean cancel = false;
                        number.setError(null);
                        amount.setError(null);
                        customer_mobile.setError(null);
                        stdcode.setError(null);
                        optional1.setError(null);

                        if (stdcode.isShown() && TextUtils.isEmpty(stdCode)) {
                            stdcode.setError(getString(R.string.error_field_required));
                            cancel = true;
                        } else if (operator_code < 0) {
                            Toast.makeText(getContext(), getString(R.string.error_opr_field_required), Toast.LENGTH_SHORT).show();
                            cancel = true;
                        } else if (TextUtils.isEmpty(recharge_number)) {
                            number.setError(getString(R.string.error_field_required));
                            cancel = true;
                        } else if (customer_mobile.isShown() && TextUtils.isEmpty(custMobile)) {
                            customer_mobile.setError(getString(R.string.error_field_required));
                            cancel = true;
                        } else if (optional1.isShown() && TextUtils.isEmpty(opt1)) {
                            optional1.setError(getString(R.string.error_field_required));
                            cancel = true;
                        } else if (optional2.isShown() && (optional2.getSelectedItemPosition() == 0 || tod == null)) {
                            Toast.makeText(getContext(), getString(R.string.error_type_of_number_field_required), Toast.LENGTH_SHORT).show();
                            cancel = true;
                        } else if (TextUtils.isEmpty(recharge_amount)) {
                            amount.setError(getString(R.string.error_field_required));
                            cancel = true;
                        } else if (Double.valueOf(recharge_amount) > resp.getAgent().getBalance()) {
                            amount.setError(getString(R.string.error_insuff_balance));
                            cancel = true;
                        }

                        if (cancel) {
                            return;
                        }
                    } catch (Exception e) {
                        Toast.makeText(getContext(), getString(R.string.recharge_failed), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Common keys come first. For landline, "number" is then overwritten with the
                    // customer mobile, the typed number goes under cust_no, and opt1 is sent under
                    // both ca_no and cust_acc.
                    JSONObject requestObj = new JSONObject();

                    try {
                        requestObj.put("number", recharge_number);
                        requestObj.put("amount", recharge_amount);
                        requestObj.put("operator_code", operator_code);

                        switch (section) {
                            case 0:
                                // Mobile
                                requestObj.put("rech_type", "mobile");
                                break;
                            case 1:
                                // DTH
                                requestObj.put("rech_type", "dth");
                                break;
                            case 2:
                                // Data
                                requestObj.put("rech_type", "data");
                                break;
                            case 3:
                                // Postpaid
                                requestObj.put("rech_type", "postpaid");
                                break;
                            case 4:
                                // Landline
                                requestObj.put("rech_type", "landline");
                                requestObj.put("number", custMobile);
                                requestObj.put("cust_no", recharge_number);
                                requestObj.put("std_code", stdCode);
                                requestObj.put("ca_no", opt1);
                                requestObj.put("cust_acc", opt1);
                                requestObj.put("llc", tod);
                                break;
                        }

                    } catch (JSONException e) {
                        return;
                    }


                    // Cancels any loader still showing so only one is on screen; handleMessage
                    // cancels the new one when the reply arrives.
                    if (pd != null) {
                        pd.cancel();
                        pd = null;
                    }
                    pd = RocketLoader.show(PlaceholderFragment.this.getContext());
                    // The reply comes back through handleMessage with arg1 set to 141.
                    Utility.recharge(getContext().getApplicationContext(), PlaceholderFragment.this, requestObj);
                }
            });

            text_plans.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Both the operator and the circle must be past their placeholder at
                        // position 0. The dialog then gets the amount field id, the selected
                        // operator code as a string, and the circle code at the same index as the
                        // circle spinner.
                        if (spinner.getSelectedItemPosition() == 0 || spinner_circle.getSelectedItemPosition() == 0) {
                            Toast.makeText(getContext(), getString(R.string.error_opr_circle_field_required), Toast.LENGTH_LONG).show();
                        } else {
                            // passes the selected operator code and the selected circle code
                            PlansFragment fragment =
                                    PlansFragment.getInstance(R.id.input_recharge_amount,
                                            String.valueOf(getArguments().getIntArray(ARG_OPERATORS_CODE)[spinner.getSelectedItemPosition()]),
                                            arr_circle[spinner_circle.getSelectedItemPosition()]);
                            fragment.show(getChildFragmentManager(), "frag_plans");
                        }
                    } catch (Exception e) {

                    }

                }
            });

            return vg;
        }

        @Override
        public boolean handleMessage(final Message msg) {
            if (pd != null) {
                pd.cancel();
                pd = null;
            }
            // The reply comes on a worker thread; a user who left the screen has no activity to show it in.
            final Activity activity = getActivity();
            if (activity == null) {
                return true;
            }

            // 141: recharge finished, 620: operator detail lookup finished
            if (141 == msg.arg1) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Starts from the failure text. A successful RechargeResponse replaces it
                        // with the commission formatted into the success string, and an Error
                        // replaces it with its own message when that is non-null. A
                        // RechargeResponse updates the shown and stored balance even when
                        // api_status is false.
                        String message = getString(R.string.recharge_failed);
                        if (msg.obj instanceof RechargeResponse) {
                            if (((RechargeResponse) msg.obj).getApi_status()) {
                                message = String.format(getString(R.string.recharge_success), ((RechargeResponse) msg.obj).getCommission());
                            }
                            ((MenuActivity) getActivity()).displayBalance(((RechargeResponse) msg.obj).getBalance());
                            Utility.updateAgentBalanceInPrefs(getContext().getApplicationContext(), ((RechargeResponse) msg.obj).getBalance());

                        } else if (msg.obj instanceof Error) {
                            if (null != ((Error) msg.obj).getMessage())
                                message = ((Error) msg.obj).getMessage();
                        }

                        // The dialog is shown before the fields are cleared; the reset sits in its
                        // own try so a missing view only skips clearing.
                        new AlertDialog.Builder(getContext()).setMessage(message).create().show();


                        // reset fields
                        try {
                            ((TextInputLayout) getView().findViewById(R.id.input_recharge_number)).getEditText().setText("");
                            ((TextInputLayout) getView().findViewById(R.id.input_recharge_amount)).getEditText().setText("");
                            ((TextInputLayout) getView().findViewById(R.id.input_recharge_customer_mobile_number)).getEditText().setText("");
                            ((TextInputLayout) getView().findViewById(R.id.input_recharge_std_code)).getEditText().setText("");
                            ((TextInputLayout) getView().findViewById(R.id.input_recharge_optional1)).getEditText().setText("");
                            ((Spinner) getView().findViewById(R.id.spinner_recharge_optional2)).setSelection(0);
                        } catch (Exception e) {
                        }
                    }
                });
            } else if (620 == msg.arg1) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progress_operator != null)
                            progress_operator.setVisibility(View.GONE);

                        try {
                            // An Error resets the operator spinner to the placeholder. Otherwise
                            // obj is cast to an operator list and its first name is matched; an
                            // empty list or another type throws and leaves the selection as it is.
                            // Passing true animates the change and triggers onItemSelected, so the
                            // mobile tab's plan header updates too.
                            if (msg.obj instanceof Error) {
                                ((Spinner) getView().findViewById(R.id.spinner_operator)).setSelection(0, true);
                            } else {
                                ((Spinner) getView().findViewById(R.id.spinner_operator)).setSelection(findOperatorIndex(((ArrayList<Operator>) msg.obj).get(0).getOperator_name()), true);
                            }
                        } catch (Exception e) {

                        }

                    }
                });
            }
            return true;
        }

        /**
         * Case-insensitive linear search over the names, placeholder included, with a toast of the
         * matched name. Example: [Select Operator, ABC] with "abc" gives 1. No match returns 0,
         * which selects the placeholder.
         */
        private int findOperatorIndex(String opName) {
            String[] arr = getArguments().getStringArray(ARG_OPERATORS_NAME);
            for (int i = 0; i < arr.length; i++) {
                if (arr[i].equalsIgnoreCase(opName)) {
                    Toast.makeText(getContext(), arr[i], Toast.LENGTH_SHORT).show();
                    return i;
                }
            }
            return 0;
        }

    }



}
