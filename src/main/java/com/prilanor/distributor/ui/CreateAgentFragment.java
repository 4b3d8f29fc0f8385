/*
 * Collects a new agent's details from a form, checks that each field is filled, and sends them as
 * name/value pairs through Utility.addAgent with this fragment as the handler callback. The click
 * handler clears old errors, reads the fields and stops at the first empty one. It then shows a
 * RocketLoader and starts the request. The pd field is shared between the click path and
 * handleMessage: a click replaces any open loader, and a reply with arg1 591 cancels it. That
 * reply shows an Error's text as a toast, or for a RocketResponse shows a success dialog and asks
 * DistActivity to switch to its first navigation item.
 */
package com.prilanor.distributor.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.prilanor.rocketagentapp.R;
import com.prilanor.rocketagentapp.models.RocketResponse;
import com.prilanor.rocketagentapp.ui.RocketLoader;
import com.prilanor.rocketagentapp.utils.Utility;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class CreateAgentFragment extends Fragment implements android.os.Handler.Callback {

    /**
     * Loader shown while the add-agent request runs, or null when none is open; set by the click
     * handler and cleared in handleMessage.
     */
    private RocketLoader pd = null;

    public static CreateAgentFragment newInstance() {
        CreateAgentFragment fragment = new CreateAgentFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflating with a null parent means the root's layout params are not resolved against the
        // container; the fragment manager attaches the view itself.
        return inflater.inflate(R.layout.fragment_create_agent, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The lookups below assume the layout's root view is a ViewGroup.
        ViewGroup vg = (ViewGroup)view;

        // Field references are final so the anonymous click listener can capture them.
        final TextInputLayout agent_fname = (TextInputLayout) vg.findViewById(R.id.input_new_agent_first_name);
        final TextInputLayout agent_lname = (TextInputLayout) vg.findViewById(R.id.input_new_agent_last_name);
        final TextInputLayout agent_email = (TextInputLayout) vg.findViewById(R.id.input_new_agent_email);
        final TextInputLayout agent_mobile = (TextInputLayout) vg.findViewById(R.id.input_new_agent_mobile);
        final Spinner spinner_agent_state = (Spinner)vg.findViewById(R.id.spinner_new_agent_state);
        final TextInputLayout agent_city = (TextInputLayout) vg.findViewById(R.id.input_new_agent_city);
        final TextInputLayout agent_pincode = (TextInputLayout) vg.findViewById(R.id.input_new_agent_pincode);
        final TextInputLayout agent_shop_name = (TextInputLayout) vg.findViewById(R.id.input_new_agent_shop_name);

        final Button request_button = (Button)vg.findViewById(R.id.button_add_agent);
        request_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String agent_fname_, agent_lname_, agent_email_, agent_mobile_,
                        agent_city_, agent_pincode_, agent_shop_name_;

                ArrayList<BasicNameValuePair> params = new ArrayList<>();

                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(request_button.getWindowToken(), 0);
                try {
                    // Clears the errors left by a previous click so only the field found empty on
                    // this click is marked.
                    agent_fname.setError(null);
                    agent_lname.setError(null);
                    agent_email.setError(null);
                    agent_mobile.setError(null);
                    agent_city.setError(null);
                    agent_pincode.setError(null);
                    agent_shop_name.setError(null);

                    // If any read or check below throws, the catch ends the click without sending
                    // anything.
                    agent_fname_ = agent_fname.getEditText().getText().toString();
                    agent_lname_ = agent_lname.getEditText().getText().toString();
                    agent_email_ = agent_email.getEditText().getText().toString();
                    agent_mobile_ = agent_mobile.getEditText().getText().toString();
                    agent_city_ = agent_city.getEditText().getText().toString();
                    agent_pincode_ = agent_pincode.getEditText().getText().toString();
                    agent_shop_name_ = agent_shop_name.getEditText().getText().toString();

                    // Checks run in form order and each returns at the first empty field, so at
                    // most one error shows per click; e.g. with the first name filled and the last
                    // name empty, only the last-name field is marked.
                    if(TextUtils.isEmpty(agent_fname_))
                    {
                        agent_fname.setError(getString(R.string.error_field_required));
                        return;
                    }

                    if(TextUtils.isEmpty(agent_lname_))
                    {
                        agent_lname.setError(getString(R.string.error_field_required));
                        return;
                    }

                    if(TextUtils.isEmpty(agent_email_))
                    {
                        agent_email.setError(getString(R.string.error_field_required));
                        return;
                    }

                    if(TextUtils.isEmpty(agent_mobile_))
                    {
                        agent_mobile.setError(getString(R.string.error_field_required));
                        return;
                    }

                    // Position 0 of the state spinner counts as no selection; a Spinner has no
                    // error slot, so a toast is shown instead.
                    if(spinner_agent_state.getSelectedItemPosition() == 0)
                    {
                        Toast.makeText(getContext(), R.string.error_field_required, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if(TextUtils.isEmpty(agent_city_))
                    {
                        agent_city.setError(getString(R.string.error_field_required));
                        return;
                    }

                    if(TextUtils.isEmpty(agent_pincode_))
                    {
                        agent_pincode.setError(getString(R.string.error_field_required));
                        return;
                    }

                    if(TextUtils.isEmpty(agent_shop_name_))
                    {
                        agent_shop_name.setError(getString(R.string.error_field_required));
                        return;
                    }

                }
                catch (Exception ex)
                {
                    // Any exception while reading or validating ends the click silently, with no
                    // request and no message to the user.
                    return;
                }

                // Values are sent as typed, without trimming; the state value is the text of the
                // selected spinner item.
                params.add(new BasicNameValuePair("first_name", agent_fname_));
                params.add(new BasicNameValuePair("last_name", agent_lname_));
                params.add(new BasicNameValuePair("email", agent_email_));
                params.add(new BasicNameValuePair("mobile", agent_mobile_));
                params.add(new BasicNameValuePair("state", spinner_agent_state.getSelectedItem().toString()));
                params.add(new BasicNameValuePair("city", agent_city_));
                params.add(new BasicNameValuePair("pincode", agent_pincode_));
                params.add(new BasicNameValuePair("shop_name", agent_shop_name_));

                // Cancels a loader still open from an earlier click before showing a new one, so
                // pd tracks only one loader.
                if(pd != null)
                {
                    pd.cancel();
                    pd = null;
                }
                pd = RocketLoader.show(getContext());
                // This fragment is passed as the Handler.Callback, so the reply arrives in
                // handleMessage.
                Utility.addAgent(getContext(), CreateAgentFragment.this, params);

            }
        });
    }

    /**
     * Only arg1 591 is acted on; every message, handled or not, returns true.
     */
    @Override
    public boolean handleMessage(final Message msg) {

        // 591: result of the add-agent request
        if(591 == msg.arg1)
        {
            // The loader is closed before the activity check, so it is dismissed even if the
            // fragment is detached.
            if(pd != null)
            {
                pd.cancel();
                pd = null;
            }

            final Activity activity = getActivity();
            // Without an attached activity there is nowhere to show the result, so the message is
            // consumed with no UI.
            if (activity == null) return true;
            // The toast and dialog are posted to the UI thread, since this callback is not bound
            // to a particular thread here.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // msg.obj decides the outcome: an Error shows its message, a RocketResponse
                    // means success, and any other object is ignored.
                    if(msg.obj instanceof com.prilanor.rocketagentapp.models.Error)
                    {
                        Toast.makeText(getContext(), ((com.prilanor.rocketagentapp.models.Error)msg.obj).getMessage(), Toast.LENGTH_LONG).show();
                    }
                    else if(msg.obj instanceof RocketResponse)
                    {
                        // After the dialog, the host is cast to DistActivity and showNavItem(0)
                        // swaps in the screen of the first drawer menu item.
                        new AlertDialog.Builder(getContext()).setMessage(getString(R.string.message_add_agent_successful)).create().show();
                        ((DistActivity)getActivity()).showNavItem(0);
                    }
                }
            });
        }

        return true;
    }
}
