/*
 * Runs an offline recharge screen whose four pager tabs each build a recharge form from operator
 * lists loaded through Util, and whose menu can send a balance request by SMS. The pager is only
 * set up once SEND_SMS is granted: either at once in onCreate, or later in
 * onRequestPermissionsResult. Each tab's submit button opens a PinFragment under the tag
 * "OFFLINE_PIN_DIALOG" with the entered number, operator code and amount. When the activity's
 * NoticeDialogListener callback fires, it dismisses that same tagged dialog, rebuilds the pages
 * and shows a toast.
 */
package com.prilanor.rocketagentapp.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.prilanor.rocketagentapp.R;
import com.prilanor.rocketagentapp.models.Operator;
import com.prilanor.rocketagentapp.models.OperatorAdapter;
import com.prilanor.rocketagentapp.models.OperatorResponse;
import com.prilanor.rocketagentapp.utils.Util;

import java.util.ArrayList;

/**
 * Implements PinFragment.NoticeDialogListener so that onDialogPositiveClick receives the PIN
 * dialog's result for whichever tab opened it.
 */
public class OfflineRechargeActivity extends AppCompatActivity implements PinFragment.NoticeDialogListener {

    private Toolbar toolbar = null;
    private OfflineSectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Number of pager pages. getCount returns it, and getItem and getPageTitle only map positions
     * 0 to 3, so raising it without adding cases gives pages with empty operator lists and null
     * titles.
     */
    public static int int_items=4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_recharge);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mViewPager = (ViewPager) findViewById(R.id.recharge_pager);

        // Without the SMS permission the tabs are never built. If a rationale is due, the activity
        // toasts and closes. Otherwise it asks for the permission with request code 1001, which
        // onRequestPermissionsResult must match.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.SEND_SMS)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.SEND_SMS)) {
                Toast.makeText(this, R.string.message_sms_rationale, Toast.LENGTH_LONG).show();
                finish();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.SEND_SMS},
                        1001);
            }
        } else
        {
            setupUI();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.offline_menu, menu);
        // Returning true makes the offline_menu items show in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_get_balance:
                getBalance();
                break;

        }
        // Returns true for every item, including ids the switch does not handle.
        return true;
    }

    private void getBalance()
    {
        // Fixed destination for the balance request, sent as the plain text "SEND BALANCE".
        String sn = "9000000001";
        // No sent or delivery intents are passed, so the toast that follows only means the send
        // call returned, not that the message arrived.
        SmsManager.getDefault().sendTextMessage(sn, null, "SEND BALANCE", null, null);
        Toast.makeText(this, R.string.message_offline_balance_success, Toast.LENGTH_SHORT).show();
    }

    private void setupUI()
    {

        // Create the adapter that will return a fragment for each of the four
        // primary sections of the activity.
        mSectionsPagerAdapter = new OfflineSectionsPagerAdapter(getSupportFragmentManager());

        // The tabs are bound to the pager before the adapter is set. setupWithViewPager follows
        // adapter changes, so the tabs take their titles from getPageTitle once the adapter is
        // attached.
        TabLayout tabLayout = (TabLayout) findViewById(R.id.recharge_tabs);
        tabLayout.setupWithViewPager(mViewPager);

        mViewPager.setAdapter(mSectionsPagerAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes the result on to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            // If the user cancels, the result arrays are empty, so the length check sends that
            // case to the rationale toast and finish, just like a denial.
            case 1001: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setupUI();
                } else {

                    Toast.makeText(this, R.string.message_sms_rationale, Toast.LENGTH_LONG).show();
                    finish();
                }
                return;
            }

            default:
                break;
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, boolean noPin) {
        // Looks up the dialog by the same tag the tab fragments use when they show it, so it is
        // dismissed wherever it was opened.
        if(getSupportFragmentManager().findFragmentByTag("OFFLINE_PIN_DIALOG")!=null)
        {
            ((DialogFragment) getSupportFragmentManager().findFragmentByTag("OFFLINE_PIN_DIALOG")).dismiss();
        }

        int position = mViewPager.getCurrentItem();
        // Detaching and re-attaching the same adapter makes the pager tear down and re-instantiate
        // its pages, so every tab's onCreateView runs again. The saved position then restores the
        // tab that was showing.
        mViewPager.setAdapter(null);
        mViewPager.setAdapter( mSectionsPagerAdapter);
        mViewPager.setCurrentItem(position);

        // noPin picks which confirmation toast is shown. Both paths have already dismissed the
        // dialog and reset the pages.
        if (noPin)
            Toast.makeText(this, R.string.message_offline_pin_request, Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(this, R.string.message_offline_recharge_request, Toast.LENGTH_SHORT).show();
    }


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class RechargePlaceholderFrag extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        /**
         * Bundle keys for two parallel arrays: index i of the names array and index i of the codes
         * array describe the same operator.
         */
        private static final String ARG_OPERATORS_NAME = "operators_name";
        private static final String ARG_OPERATORS_CODE = "operators_code";

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static RechargePlaceholderFrag newInstance(int sectionNumber, ArrayList<Operator> operators)
        {
            RechargePlaceholderFrag fragment = new RechargePlaceholderFrag();
            // Splits the operator list into parallel name and code arrays, so a spinner position
            // maps straight to an offline code. For example, if operators holds [A, B], then
            // selecting position 1 later picks B's code. An empty list gives empty arrays, and a
            // null list throws here, which the pager's getItem catches.
            String[] operatorName = new String[operators.size()];
            String[] operatorCode = new String[operators.size()];
            for(int i=0;i<operators.size();i++)
            {
                operatorName[i] = operators.get(i).getOperator_name();
                operatorCode[i] = operators.get(i).getOperator_code_offline();
            }
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            args.putStringArray(ARG_OPERATORS_NAME, operatorName);
            args.putStringArray(ARG_OPERATORS_CODE, operatorCode);
            fragment.setArguments(args);

            return fragment;
        }

        public RechargePlaceholderFrag() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                                 Bundle savedInstanceState) {

            // The section number is the pager position 0 to 3, set by getItem.
            final int section = getArguments().getInt(ARG_SECTION_NUMBER);

            ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.fragment_section_offline, container, false);

            final TextInputLayout number = (TextInputLayout) vg.findViewById(R.id.input_offline_recharge_number);
            final TextInputLayout amount = (TextInputLayout) vg.findViewById(R.id.input_offline_recharge_amount);
            final Spinner spinner = (Spinner) vg.findViewById(R.id.spinner_offline_operator);
            // Section 1 uses a customer-number hint, section 3 changes both the number and amount
            // hints, and sections 0 and 2 use the plain mobile-number hint.
            if(1==section)
            {
                number.setHint(getString(R.string.prompt_customer_number));
            }
            else if(3==section)
            {
                number.setHint(getString(R.string.prompt_postpaid_mobile_number));
                amount.setHint(getString(R.string.amount));
            }
            else
                number.setHint(getString(R.string.prompt_mobile_number));

            // The spinner only gets an adapter when there is at least one operator name. With
            // none, its selected position stays invalid, which the code lookup below handles.
            if(getArguments().getStringArray(ARG_OPERATORS_NAME)!=null &&getArguments().getStringArray(ARG_OPERATORS_NAME).length>0)
            {
                spinner.setAdapter(new OperatorAdapter(container.getContext(), getArguments().getStringArray(ARG_OPERATORS_NAME)));
            }

            Button button = (Button) vg.findViewById(R.id.button_offline_sim_1);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Hides the keyboard before validating, using the amount field's window token.
                    InputMethodManager inputManager = (InputMethodManager) getActivity().
                            getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputManager.hideSoftInputFromWindow(amount.getWindowToken(), 0);

                    String operator_code=null, recharge_number, recharge_amount;
                    try {
                        recharge_number = number.getEditText().getText().toString().trim();
                        recharge_amount = amount.getEditText().getText().toString().trim();
                        try{
                            // The spinner position indexes the parallel codes array. With no
                            // adapter the position is -1, the index throws, and operator_code
                            // falls back to null, so the request still goes ahead without an
                            // operator code.
                            operator_code = getArguments().getStringArray(ARG_OPERATORS_CODE)[spinner.getSelectedItemPosition()];
                        } catch (Exception e)
                        {
                            operator_code = null;
                        }

                        boolean cancel = false;

                        number.setError(null);
                        amount.setError(null);

                        // The checks run as else-if, so only the first empty field, number before
                        // amount, gets an error. Clearing both errors first removes errors left
                        // from a previous tap.
                        if (TextUtils.isEmpty(recharge_number)) {
                            number.setError(getString(R.string.error_field_required));
                            cancel = true;
                        } else if (TextUtils.isEmpty(recharge_amount)) {
                            amount.setError(getString(R.string.error_field_required));
                            cancel = true;
                        }
                        if (cancel) return;
                    } catch (Exception e)
                    {
                        // Any failure while reading the inputs drops the tap silently, with no
                        // dialog shown.
                        return;
                    }
                    // The PIN dialog receives the recharge details as string arguments under the
                    // keys arg_number, arg_opcode and arg_amount.
                    DialogFragment frag = new PinFragment();

                    Bundle args = new Bundle();
                    args.putString(PinFragment.ARG_NUMBER, recharge_number);
                    args.putString(PinFragment.ARG_OPCODE, operator_code);
                    args.putString(PinFragment.ARG_AMOUNT, recharge_amount);
                    frag.setArguments(args);
                    // Dismisses any dialog already shown under the shared tag, so repeated taps
                    // leave only one PIN dialog open.
                    if(getFragmentManager().findFragmentByTag("OFFLINE_PIN_DIALOG")!=null)
                    {
                        ((DialogFragment) getFragmentManager().findFragmentByTag("OFFLINE_PIN_DIALOG")).dismiss();
                    }
                    frag.show(getFragmentManager(), "OFFLINE_PIN_DIALOG");
                }
            });

            return vg;
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class OfflineSectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Stays null if loading the operators fails. Every getItem call then throws and falls back
         * to an empty operator list.
         */
        private OperatorResponse operatorResponse = null;

        public OfflineSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            try {
                // Runs in the constructor, so the operators are read once per adapter, and the
                // adapter is reused when pages are rebuilt after a PIN submission.
                operatorResponse = (OperatorResponse) Util.getInstance(getApplicationContext()).pickOfflineOperators();
        }catch (Exception e)
        {

        }
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a RechargePlaceholderFrag (defined as a static inner class above).
            RechargePlaceholderFrag frag;
            // Each position gets its own operator category: 0 mobile, 1 DTH, 2 data, 3 postpaid.
            // Any other position gets an empty list.
            try {
                switch (position){
                    case 0:
                        frag = RechargePlaceholderFrag.newInstance(position, operatorResponse.getMobile());
                        break;
                    case 1:
                        frag = RechargePlaceholderFrag.newInstance(position, operatorResponse.getDth());
                        break;
                    case 2:
                        frag = RechargePlaceholderFrag.newInstance(position, operatorResponse.getData());
                        break;
                    case 3:
                        frag = RechargePlaceholderFrag.newInstance(position, operatorResponse.getPostpaid());
                        break;
                    default:
                        frag = RechargePlaceholderFrag.newInstance(position, new ArrayList<Operator>());
                        break;
                }
            } catch (Exception e)
            {
                // Catches the NullPointerException from a null operatorResponse or a null category
                // list, so the page still shows with an empty spinner.
                frag = RechargePlaceholderFrag.newInstance(position, new ArrayList<Operator>());
            }

            return frag;
        }

        @Override
        public int getCount() {
            // Show 4 total pages.
            return int_items;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles line up with the categories chosen in getItem. Positions outside 0 to 3 get a
            // null title.
            switch (position) {
                case 0:
                    return getString(R.string.tab_section_mobile);
                case 1:
                    return getString(R.string.tab_section_dth);
                case 2:
                    return getString(R.string.tab_section_data);
                case 3:
                    return getString(R.string.tab_section_postpaid);
            }
            return null;
        }
    }
}
