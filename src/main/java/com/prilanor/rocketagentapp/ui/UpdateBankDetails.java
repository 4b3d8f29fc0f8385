/*
 * Shows the agent's stored bank account details in five fields and lets the user send edited
 * values back. onCreateView binds the fields, calls getUserBankDetail at once to fetch and fill
 * them, and wires cancel to pop the back stack and update to a field check followed by
 * updateBankData. Both network methods build their URL from the saved login response's agent plus
 * the device id, run the request on a new thread, and report back through Toasts. They share the
 * loader, output and jsonObject fields: jsonObject is built by updateBankData, and
 * getUserBankDetail also passes it as the request body. That body is still null on the first load
 * unless an update has already run.
 */
package com.prilanor.rocketagentapp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.prilanor.rocketagentapp.R;
import com.prilanor.rocketagentapp.models.Agent;
import com.prilanor.rocketagentapp.models.LoginResponse;
import com.prilanor.rocketagentapp.models.RocketResponse;
import com.prilanor.rocketagentapp.models.UserBankDetails;
import com.prilanor.rocketagentapp.utils.HTTPUtil;
import com.prilanor.rocketagentapp.utils.Util;
import com.prilanor.rocketagentapp.utils.Utility;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateBankDetails extends Fragment {
    EditText accName;
    EditText accNumber;
    EditText accType;
    EditText bankName;
    EditText ifscCode;
    Button update_data;
    Button update_cancel;
    /**
     * Replaced by each of the two request methods, so a second request started before the first
     * ends overwrites the first loader reference.
     */
    RocketLoader loader;
    /**
     * Written by whichever worker thread last finished a fetch; both methods read it right after
     * their own fetch.
     */
    Object output = null;
    /**
     * Request body for updates; stays null until updateBankData first runs.
     */
    JSONObject jsonObject = null;

    @Override
    public void onResume() {
        super.onResume();
        ((MenuActivity)getActivity()).setActionBarTitle("Bank Details");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_update_bank_details, container, false);
        accName = (EditText) view.findViewById(R.id.acc_holder_name);
        accNumber = (EditText) view.findViewById(R.id.acc_number);
        accType = (EditText) view.findViewById(R.id.acc_type);
        bankName = (EditText) view.findViewById(R.id.bank_name);
        ifscCode = (EditText) view.findViewById(R.id.ifsc_code);
        update_data = (Button) view.findViewById(R.id.update_data);
        update_cancel = (Button) view.findViewById(R.id.update_cancel);

        // Starts the load before the listeners are set; the fields are filled later from the
        // worker thread, after this method has already returned the view.
        getUserBankDetail();
        update_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // POP_BACK_STACK_INCLUSIVE also pops the entry with the given name, not just the
                // ones above it.
                getActivity().getSupportFragmentManager().popBackStack("back_on_mpos_ragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });

        update_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String acoName = accName.getText().toString();
                String accnum = accNumber.getText().toString();
                String acctype = accType.getText().toString();
                String bankname = bankName.getText().toString();
                String ifsccode = ifscCode.getText().toString();
                // Checks run in order and stop at the first empty field, so if both name and
                // number are empty only the name field is marked.
                if (acoName.isEmpty()) {
                    accName.setError("Invalid Field");
                } else if (accnum.isEmpty()) {
                    accNumber.setError("Invalid Field");
                } else if (acctype.isEmpty()) {
                    accType.setError("Invalid Field");
                } else if (bankname.isEmpty()) {
                    bankName.setError("Invalid Field");
                } else if (ifsccode.isEmpty()) {
                    ifscCode.setError("Invalid Field");
                } else {
                    updateBankData(acoName, accnum, acctype, bankname, ifsccode);
                }
            }
        });

        return view;
    }
    /**
     * synchronized guards only the setup on the calling thread; the request runs on a separate
     * thread started at the end.
     */
    synchronized void updateBankData(String acoName, String accnum, String acctype, String bankname, String ifsccode){
                loader = RocketLoader.show(getContext());
                LoginResponse resp = Util.getInstance(getContext()).pickGsonObject("prefs.login.response", new TypeToken<LoginResponse>() {
                });
                final Agent agent = resp.getAgent();
                ArrayList<BasicNameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("device_id", Utility.randomID(getContext())));
                final String UPDATE_URL = Utility.prepareURL("https://api.example/internal/aeps/v2/{agent_id}/update/details?", agent, params);
                Log.d("AEPS_UPDATE_DETAILS", UPDATE_URL);
                // A fresh object is made on each call and stored in the shared field, so a later
                // getUserBankDetail sends these same account fields.
                jsonObject = new JSONObject();
                try {
                    jsonObject.put("account_name", acoName);
                    jsonObject.put("account_number", accnum);
                    jsonObject.put("account_type", acctype);
                    jsonObject.put("bank_name", bankname);
                    jsonObject.put("ifsc_code", ifsccode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The second argument is the request body, carrying the five account
                        // fields built above.
                        output = HTTPUtil.fetchAndSerializeToList(UPDATE_URL, jsonObject, new TypeToken<RocketResponse>() {
                        });
                        final FragmentActivity activity = getActivity();
                        if (activity == null) return;
                        if (output instanceof RocketResponse) {
                            // Success needs both a RocketResponse and api_status true; a
                            // RocketResponse with false falls through to the generic message
                            // below, because it is not an Error.
                            boolean response = ((RocketResponse) output).getApi_status();
                            if(response){
                                // Dismissed on this worker thread before the Toast is posted, not
                                // inside runOnUiThread.
                                loader.dismiss();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getContext(),"Your Bank Detail have been updated",Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return;
                            }
                        }
                        // Reached for any result that is not a successful RocketResponse.
                        final String message = output instanceof com.prilanor.rocketagentapp.models.Error ? ((com.prilanor.rocketagentapp.models.Error) output).getMessage() : "There is some technical error";
                        loader.dismiss();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Uses the activity captured above rather than getContext, which
                                // the fragment may no longer supply.
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).start();
    }
    public void getUserBankDetail(){
        loader = RocketLoader.show(getContext());
        LoginResponse resp = Util.getInstance(getContext()).pickGsonObject("prefs.login.response", new TypeToken<LoginResponse>() {
        });
        final Agent agent = resp.getAgent();
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("device_id", Utility.randomID(getContext())));
        final String AEPS_BANK_DETAILS_URL = Utility.prepareURL("https://api.example/internal/aeps/v2/{agent_id}/bank/details?", agent, params);
        Log.d("AEPS_BANK_DETAILS---->", AEPS_BANK_DETAILS_URL);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // jsonObject is normally null here, so the first load sends no body.
                output = HTTPUtil.fetchAndSerializeToList(AEPS_BANK_DETAILS_URL, jsonObject, new TypeToken<UserBankDetails>() {
                });
                if (output instanceof UserBankDetails){
                    final String account_name = ((UserBankDetails) output).getAccName();
                    final String account_number = ((UserBankDetails) output).getAccNumber();
                    final String acc_type = ((UserBankDetails) output).getAccType();
                    final String bank_name = ((UserBankDetails) output).getBankName();
                    final String ifsc = ((UserBankDetails) output).getIfscCode();
                    // Each field gets its own View.post, which queues the update on the UI thread
                    // because views cannot be changed from this worker thread.
                    accName.post(new Runnable() {
                        @Override
                        public void run() {
                            accName.setText(account_name);
                        }
                    });
                    accNumber.post(new Runnable() {
                        @Override
                        public void run() {
                            accNumber.setText(account_number);
                        }
                    });
                    accType.post(new Runnable() {
                        @Override
                        public void run() {
                            accType.setText(acc_type);
                        }
                    });
                    bankName.post(new Runnable() {
                        @Override
                        public void run() {
                            bankName.setText(bank_name);
                        }
                    });
                    ifscCode.post(new Runnable() {
                        @Override
                        public void run() {
                            ifscCode.setText(ifsc);
                        }
                    });
                    // Dismissed right away, without waiting for the queued setText calls to run.
                    loader.dismiss();
                } else {
                    final String message = output instanceof com.prilanor.rocketagentapp.models.Error ? ((com.prilanor.rocketagentapp.models.Error) output).getMessage() : "There is some technical error";
                    loader.dismiss();
                    // The error Toast goes through accName.post because this method captures no
                    // activity for runOnUiThread.
                    accName.post(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the field's own context for the Toast, since that is the
                            // context the posted code can still reach.
                            Toast.makeText(accName.getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

}
