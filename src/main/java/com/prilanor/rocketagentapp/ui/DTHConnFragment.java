/*
 * Hosts a two-tab pager for ordering a new DTH connection: the first tab is a form and the other
 * tab shows a HistoryFragment. The form fragment requests the connection list in onCreate. Its
 * handleMessage callback fills the provider spinner, and each spinner selection then fills the
 * next level: provider, then set-top box, then package with its description and price. On submit
 * the form is validated, a DthConnectionRequest is built and sent through Utility with the
 * fragment as callback, and the reply is shown in a dialog. A RocketLoader is stored in pd before
 * each request and cancelled at the top of handleMessage, so the loader and the callback share
 * that field.
 */
package com.prilanor.rocketagentapp.ui;

import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.prilanor.rocketagentapp.R;
import com.prilanor.rocketagentapp.models.LoginResponse;
import com.prilanor.rocketagentapp.models.OperatorAdapter;
import com.prilanor.rocketagentapp.models.payments.DthConnection;
import com.prilanor.rocketagentapp.models.payments.DthConnectionList;
import com.prilanor.rocketagentapp.models.payments.DthConnectionPackage;
import com.prilanor.rocketagentapp.models.payments.DthConnectionRequest;
import com.prilanor.rocketagentapp.models.payments.DthConnectionSub;
import com.prilanor.rocketagentapp.models.payments.InstantPayTransResponse;
import com.prilanor.rocketagentapp.utils.Util;
import com.prilanor.rocketagentapp.utils.Utility;

import java.util.ArrayList;

/**
 * Container fragment whose only working state is the pager and its adapter, both built in
 * onCreateView.
 */
public class DTHConnFragment extends Fragment implements Handler.Callback{

    private RocketLoader pd = null;
    /**
     * Page count returned by getCount. It is public, static and not final, so a change affects the
     * pager of every instance.
     */
    public static int int_items = 2;

    private SectionsPagerAdapter mSectionsPagerAdapter;

    private ViewPager mViewPager;

    /**
     * FragmentPagerAdapter calls getItem only when a page is first needed and keeps that fragment
     * for reuse, so each position is created once per fragment manager.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the form; every other position, including 1, is the history list. If a
            // factory throws, the catch falls through to a fresh form, so a page is always
            // returned.
            try {
                switch(position) {
                    case 0:
                        return DthConnPlaceholderFragment.newInstance();
                    default:
                        return HistoryFragment.newInstance(191);
                }
            } catch(Exception e) {
            }

            return DthConnPlaceholderFragment.newInstance();
        }

        @Override
        public int getCount() {
            return int_items;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These titles become the tab labels. Any position other than 0 or 1 gets null, which
            // leaves that tab without text.
            switch(position) {
                case 0:
                    return getString(R.string.tab_section_dth_conn);
                case 1:
                    return getString(R.string.tab_section_report);
            }
            return null;
        }
    }


    /**
     * Form fragment. connList stays null until the list message arrives, and each spinner listener
     * checks it, so selections made before then are ignored.
     */
    public static class DthConnPlaceholderFragment extends Fragment implements Handler.Callback {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        private RocketLoader pd = null;
        /**
         * Provider tree that the spinner positions index into directly: the provider position
         * selects an entry in getServices(), the STB position selects that provider's sub-service,
         * and the package position selects that sub-service's package. Each adapter must therefore
         * list items in the same order as the tree.
         */
        private DthConnectionList connList = null;

        private Spinner spinner_provider = null;
        private Spinner spinner_stb = null;
        private Spinner spinner_package = null;
        private EditText price = null;
        private TextView text_stb_desc = null;
        private TextView text_package_desc = null;
        private TextView text_price_desc = null;

        /**
         * Returns a new instance of this fragment.
         */
        public static DthConnPlaceholderFragment newInstance() {
            DthConnPlaceholderFragment fragment = new DthConnPlaceholderFragment();
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The loader is shown before the request so that handleMessage can cancel it when the
            // list reply arrives.
            pd = RocketLoader.show(getContext());
            // Passes this fragment as the Handler.Callback that receives the list.
            Utility.getDthConnectionList(getContext().getApplicationContext(), this);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.fragment_section_dth_conn, container, false);

            spinner_provider = (Spinner) vg.findViewById(R.id.spinner_dth_conn_provider);
            // Choosing a provider rebuilds the STB spinner from that provider's sub-services.
            spinner_provider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(connList != null)
                        populateDthSubProviders(connList.getServices().get(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            spinner_stb = (Spinner) vg.findViewById(R.id.spinner_dth_conn_stb);
            spinner_stb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(connList != null)
                        populateDthPackages(connList.getServices().get(spinner_provider.getSelectedItemPosition()).getSub_services().get(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            spinner_package = (Spinner) vg.findViewById(R.id.spinner_dth_conn_package);
            spinner_package.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(connList != null) {
                        // Copies the package description and MRP into the form. The submitted
                        // price is whatever the price field holds at click time, so an edited
                        // value is the one that is sent and balance-checked.
                        DthConnectionPackage pack = connList.getServices().get(spinner_provider.getSelectedItemPosition()).getSub_services().get(spinner_stb.getSelectedItemPosition()).getPackages().get(position);
                        text_package_desc.setText(pack.getPackage_desc());
                        price.setText(pack.getPackage_mrp());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            final EditText name = (EditText) vg.findViewById(R.id.text_dth_conn_name);
            final EditText mobile_number = (EditText) vg.findViewById(R.id.text_dth_conn_mobile);
            final EditText address = (EditText) vg.findViewById(R.id.text_dth_conn_address);
            final EditText pincode = (EditText) vg.findViewById(R.id.text_dth_conn_pincode);
            price = (EditText) vg.findViewById(R.id.text_dth_conn_price);
            text_stb_desc = (TextView) vg.findViewById(R.id.text_dth_conn_stb_desc);
            text_package_desc = (TextView) vg.findViewById(R.id.text_dth_conn_package_desc);
            text_price_desc = (TextView) vg.findViewById(R.id.text_dth_conn_price_desc);

            Button button = (Button) vg.findViewById(R.id.button_new_dth_conn);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The stored login response supplies the agent balance used in the price check
                    // below.
                    final LoginResponse resp = Util.getInstance(getContext().getApplicationContext()).pickGsonObject("prefs.login.response", new TypeToken<LoginResponse>(){});

                    try {

                        boolean cancel = false;
                        View focusView = null;

                        // A null connList, a null field or an out-of-range index anywhere in this
                        // lookup throws. The catch at the end swallows it, so the click does
                        // nothing.
                        DthConnection conn = connList.getServices().get(spinner_provider.getSelectedItemPosition());
                        final String provider_key = conn.getProvider_key();
                        final String provider_name = conn.getService_provider();
                        final String stb_name = conn.getSub_services().get(spinner_stb.getSelectedItemPosition()).getSub_service_name();
                        DthConnectionPackage pack = connList.getServices().get(spinner_provider.getSelectedItemPosition()).getSub_services().get(spinner_stb.getSelectedItemPosition()).getPackages().get(spinner_package.getSelectedItemPosition());
                        final String package_key = pack.getPackage_key();
                        final String package_name = pack.getPackage_name();
                        final String package_desc = pack.getPackage_desc();

                        final String name_ = name.getText().toString().trim();
                        final String mobile_ = mobile_number.getText().toString().trim();
                        final String address_ = address.getText().toString().trim();
                        final String pincode_ = pincode.getText().toString().trim();
                        final String price_ = price.getText().toString().trim();

                        // The checks form an else-if chain, so only the first failure is reported.
                        // Selector failures show a toast and focus nothing. A text-field failure
                        // sets an error on that field and marks it to receive focus.
                        if (TextUtils.isEmpty(provider_key) || TextUtils.isEmpty(package_key) || getString(R.string.val_service_provider).equals(spinner_provider.getSelectedItem()) || getString(R.string.val_stb).equals(spinner_stb.getSelectedItem()) || getString(R.string.val_package).equals(spinner_package.getSelectedItem())) {
                            Toast.makeText(getContext(), getString(R.string.error_dth_field_required), Toast.LENGTH_SHORT).show();
                            cancel = true;
                        }
                        else if (TextUtils.isEmpty(name_)) {
                            name.setError(getString(R.string.error_field_required));
                            focusView = name;
                            cancel = true;
                        }
                        else if (TextUtils.isEmpty(mobile_)) {
                            mobile_number.setError(getString(R.string.error_field_required));
                            focusView = mobile_number;
                            cancel = true;
                        }
                        else if (TextUtils.isEmpty(address_)) {
                            address.setError(getString(R.string.error_field_required));
                            focusView = address;
                            cancel = true;
                        }
                        else if (TextUtils.isEmpty(pincode_)) {
                            pincode.setError(getString(R.string.error_field_required));
                            focusView = pincode;
                            cancel = true;
                        }
                        else if(Double.valueOf(price_) > resp.getAgent().getBalance()) {
                            Toast.makeText(getContext(), getString(R.string.error_insuff_balance), Toast.LENGTH_SHORT).show();
                            cancel = true;
                        }

                        if (cancel) {
                            // There was an error; focus the first
                            // form field with an error.
                            if(focusView != null)
                                focusView.requestFocus();
                        } else  {

                            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The soft keyboard is hidden through the pincode field's window token
                            // before the loader appears.
                            imm.hideSoftInputFromWindow(pincode.getWindowToken(), 0);

                            DthConnectionRequest request = new DthConnectionRequest();
                            request.setProvider_key(provider_key);
                            request.setProvider_name(provider_name);
                            request.setStb_name(stb_name);
                            request.setPackage_key(package_key);
                            request.setPackage_name(package_name);
                            request.setPackage_desc(package_desc);
                            request.setName(name_);
                            request.setInstallation_address(address_);
                            request.setMobile(mobile_);
                            request.setPincode(pincode_);
                            request.setPackage_mrp(price_);

                            // A new loader goes into pd so that handleMessage cancels it when the
                            // connection reply arrives.
                            pd = RocketLoader.show(getContext());
                            Utility.newDthConnection(getContext().getApplicationContext(), request, DthConnPlaceholderFragment.this);
                        }
                    } catch(NullPointerException | NumberFormatException | IndexOutOfBoundsException e){

                    }
                }
            });

            return vg;
        }

        @Override
        public boolean handleMessage(final Message msg) {
            // The loader is cancelled first for every message, whatever its arg1, before any
            // dispatch.
            if(pd != null) {
                pd.cancel();
                pd = null;
            }

            // arg1 chooses the handling. With 171 the payload is treated as the provider list, and
            // with 181 it is treated as the transaction result. Any other value only dismisses the
            // loader.
            if(171 == msg.arg1) {

                try {
                    // runOnUiThread keeps the spinner and dialog work on the UI thread, whichever
                    // thread delivers the message. If the fragment is detached, getActivity()
                    // returns null and the catch drops the message.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Only an ArrayList payload is accepted. It is wrapped in a fresh
                            // DthConnectionList before the spinners are populated.
                            if (msg.obj instanceof ArrayList) {

                                DthConnectionList dthList = new DthConnectionList();
                                dthList.setServices((ArrayList<DthConnection>)msg.obj);

                                populateDthProviders(dthList);
                            }
                        }
                    });

                } catch(Exception e) {
                }
            } else if(181 == msg.arg1) {

                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // A final copy of status is needed because the dismiss listener
                            // captures it, and status itself is reassigned.
                            final boolean stepStatus;
                            String message = getString(R.string.new_dth_conn_failed);
                            boolean status = false;
                            if (msg.obj instanceof InstantPayTransResponse) {
                                // The result counts as success only when the response code equals
                                // TXN. Any other code or payload type keeps the failure message.
                                status = "TXN".equals(((InstantPayTransResponse) msg.obj).getRes_code());
                                if (status) {
                                    // Commission is trans_amt minus charged_amt. For example,
                                    // "500" and "490" give 10.0, which is formatted into the
                                    // success message.
                                    float commission = Float.valueOf(((InstantPayTransResponse) msg.obj).getTrans_amt()) - Float.valueOf(((InstantPayTransResponse) msg.obj).getCharged_amt());
                                    message = String.format(getString(R.string.dth_request_success), commission);
                                }
                            }
                            stepStatus = status;
                            AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(message).create();
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Only after a successful transaction does dismissing the
                                    // dialog switch the host MenuActivity to nav item 0.
                                    if(stepStatus) {
                                        ((MenuActivity)getActivity()).showNavItem(0);
                                    }
                                }
                            });

                            dialog.show();
                        }
                    });

                } catch(Exception e) {
                }
            }

            return true;
        }

        public void populateDthProviders(DthConnectionList conns) {
            try {
                // connList is assigned before the adapter is built, so it stays set even if
                // building the adapter throws.
                connList = conns;
                spinner_provider.setAdapter(new OperatorAdapter(getContext(), connList.serviceProviderList()));
            }catch(Exception e) {}
        }

        public void populateDthSubProviders(DthConnection conn) {
            try {
                spinner_stb.setAdapter(new OperatorAdapter(getContext(), conn.subServiceProviderList()));
            }catch(Exception e) {}
        }

        public void populateDthPackages(DthConnectionSub sub) {
            try {
                // Fills the package spinner and shows the selected set-top box's description in
                // the same step.
                spinner_package.setAdapter(new OperatorAdapter(getContext(), sub.packageList()));
                text_stb_desc.setText(sub.getSub_service_desc());
            }catch(Exception e) {}
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the XML root's layout params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_dth_conn, null);

        // The child fragment manager nests the page fragments under this fragment.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        mViewPager = (ViewPager) view.findViewById(R.id.dth_conn_pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.dth_conn_tabs);
        // The tabs take their labels from getPageTitle and switch pages through the pager.
        tabLayout.setupWithViewPager(mViewPager);

        return view;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Cancels and clears a loader only if one is held, then reports the message as handled.
        if(pd != null) {
            pd.cancel();
            pd = null;
        }

        return true;
    }
}
