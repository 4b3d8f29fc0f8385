/*
 * Shows the agent's AEPS balance and lets the agent either move an amount to the main balance or
 * send an NEFT request. Each network call runs on a new thread that reads the saved login response
 * for the agent, builds a URL with a device_id, and fetches a typed reply; results return to the
 * UI thread. The shared loader field holds the progress dialog that each path dismisses when it
 * finishes. A successful transfer refreshes the AEPS balance and then fetches the main balance and
 * pushes it to MenuActivity and preferences. A successful NEFT request refreshes only the AEPS
 * balance.
 */
package com.prilanor.rocketagentapp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.prilanor.rocketagentapp.R;
import com.prilanor.rocketagentapp.models.Agent;
import com.prilanor.rocketagentapp.models.BalanceResponse;
import com.prilanor.rocketagentapp.models.LoginResponse;
import com.prilanor.rocketagentapp.models.RocketResponse;
import com.prilanor.rocketagentapp.utils.HTTPUtil;
import com.prilanor.rocketagentapp.utils.Util;
import com.prilanor.rocketagentapp.utils.Utility;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class SattleMentFragment extends Fragment {

    private TextView withDraw_amount;
    private ImageButton refresh;
    private Button transfer_to_main_bal,neftRequest;
    private EditText transfer_amt;
    /**
     * Each action stores a new dialog here. The code that dismisses it uses whatever dialog the
     * field holds when the reply lands.
     */
    private RocketLoader loader;

    @Override
    public void onResume() {
        // The host activity must be a MenuActivity, or the cast throws.
        super.onResume();
        ((MenuActivity) getActivity()).setActionBarTitle("Settlement");
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sattle_ment, container, false);

        withDraw_amount = (TextView)view.findViewById(R.id.mpos_withdraw_amount);
        refresh = (ImageButton)view.findViewById(R.id.amt_refresh_btn);
        transfer_to_main_bal =(Button)view.findViewById(R.id.transfer_main);
        transfer_amt = (EditText)view.findViewById(R.id.transfer_main_balance);
        neftRequest = (Button)view.findViewById(R.id.send_neft_req);
        Button updateBankDetails = (Button) view.findViewById(R.id.update_bank_details);

        // The loader is shown before the first fetch so that AEPSBalance has a dialog to dismiss.
        loader = RocketLoader.show(getContext());
        AEPSBalance();

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loader = RocketLoader.show(getContext());
                AEPSBalance();
            }
        });


        updateBankDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the host's content_frame with the bank-details screen. The back-stack
                // entry lets Back return here.
                Fragment someFragment = new UpdateBankDetails();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, someFragment);
                transaction.addToBackStack("back_on_mpos_ragment");
                transaction.commit();

            }
        });


        transfer_to_main_bal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked. The text is sent exactly as typed.
                String trans_amt = transfer_amt.getText().toString();
                if(trans_amt.length()>0){
                    loader = RocketLoader.show(getContext());
                    transferMainBalance(trans_amt);
                }else {
                    transfer_amt.setError("Please Enter a Valid Amount");
                }

            }
        });

        neftRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The NEFT button uses the same input and the same check as the transfer button.
                String trans_amt = transfer_amt.getText().toString();
                if(trans_amt.length()>0){
                    loader = RocketLoader.show(getContext());
                    transferNeft(trans_amt);
                }else {
                    transfer_amt.setError("Please Enter a Valid Amount");
                }

            }
        });

        return view;
    }

    /**
     * The synchronized lock is held only long enough to start the thread, so concurrent calls
     * still run their requests in parallel.
     */
    public synchronized void AEPSBalance() {

        new Thread(new Runnable() {
            public void run() {

                Util prefs = Util.getInstance(getContext());
                // The login response saved under "prefs.login.response" supplies the Agent passed
                // to prepareURL along with the URL template.
                LoginResponse resp = prefs.pickGsonObject("prefs.login.response", new TypeToken<LoginResponse>() {
                });
                final Agent agent = resp.getAgent();
                final String agent_id = agent.getAgent_id();

                ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("device_id", Utility.randomID(getContext())));

                String AEPS_BALANCE_URL = Utility.prepareURL("https://wsi.agentservice.example/internal/aeps/v2/{agent_id}/balance?", agent, params);
                Log.d("AEPS_BALANCE_URL ",AEPS_BALANCE_URL);

                // Only the type of the reply is checked, and api_status is not read here. Any
                // other result goes to the error branch.
                Object output = HTTPUtil.fetchAndSerializeToList(AEPS_BALANCE_URL, null , new TypeToken<BalanceResponse>(){});
                if(output instanceof BalanceResponse) {
                    final double balance = ((BalanceResponse) output).getBalance();
                    Log.d("Balance----->",""+balance);

                    // post runs the update on the UI thread. %s prints the double's toString, so a
                    // balance of 1500 shows as "Rs.  1500.0".
                    withDraw_amount.post(new Runnable() {
                        @Override
                        public void run() {
                            loader.dismiss();
                            withDraw_amount.setText(String.format("Rs.  %s", balance));
                        }
                    });

                } else {
                    // Any reply that is not a BalanceResponse still dismisses the loader and shows
                    // a generic error.
                    withDraw_amount.post(new Runnable() {
                        @Override
                        public void run() {
                            loader.dismiss();
                            Toast.makeText(withDraw_amount.getContext(),"There is some technical error",Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * The loader shown by the click is not dismissed on the success path here. Instead, the
     * AEPSBalance call it triggers dismisses the loader once the balance arrives.
     */
    public synchronized void transferMainBalance(final String amount){

        new Thread(new Runnable() {
            public void run() {

                Util prefs = Util.getInstance(getContext());
                LoginResponse resp = prefs.pickGsonObject("prefs.login.response", new TypeToken<LoginResponse>() {
                });
                final Agent agent = resp.getAgent();

                ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("device_id", Utility.randomID(getContext())));
                // The amount goes out as the raw text from the field.
                params.add(new BasicNameValuePair("amount",amount));

                String TransferBalance_URL = Utility.prepareURL("https://wsi.agentservice.example/internal/aeps/v2/{agent_id}/transfer/balance?", agent, params);
                Log.d("TransferBalance_URL-->",TransferBalance_URL);

                final Object output = HTTPUtil.fetchAndSerializeToList(TransferBalance_URL, null , new TypeToken<RocketResponse>(){});
                final FragmentActivity activity = getActivity();
                // If the fragment has been detached by the time the reply arrives, the reply is
                // dropped.
                if (activity == null) return;
                if(output instanceof RocketResponse){
                    // A RocketResponse counts as success only when api_status is true.
                    boolean isCheck = ((RocketResponse) output).getApi_status();
                    if(isCheck){

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(),"Your Transaction is successful",Toast.LENGTH_SHORT).show();
                                // This refresh is the step that dismisses the loader. It runs at
                                // the same time as the main-balance thread below.
                                AEPSBalance();
                                transfer_amt.setText("");

                                // A second request reads the agent's main balance from the v1
                                // endpoint after a successful transfer.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Util prefs = Util.getInstance(getContext());
                                        LoginResponse resp = prefs.pickGsonObject("prefs.login.response", new TypeToken<LoginResponse>() {
                                        });
                                        final Agent agent = resp.getAgent();

                                        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                                        params.add(new BasicNameValuePair("device_id", Utility.randomID(getContext())));

                                        String MainBalance_URL = Utility.prepareURL("https://wsi.agentservice.example/internal/v1/agent/{agent_id}/balance?", agent, params);

                                        Object output = HTTPUtil.fetchAndSerializeToList(MainBalance_URL, null , new TypeToken<BalanceResponse>(){});
                                        final FragmentActivity activity = getActivity();
                                        if (activity == null) return;
                                        // The reply is used only when it is a BalanceResponse. A
                                        // false status shows the relogin message instead of a
                                        // balance.
                                        if (output instanceof BalanceResponse) {
                                            boolean status = ((BalanceResponse) output).getApi_status();
                                            final double balance = ((BalanceResponse) output).getBalance();

                                            if (status) {

                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Any exception here, for example a missing
                                                        // activity, is swallowed, so the display and the
                                                        // saved balance may stay stale.
                                                        try {
                                                            ((MenuActivity) getActivity()).displayBalance(balance);
                                                            Utility.updateAgentBalanceInPrefs(getContext().getApplicationContext(), balance);
                                                        }catch (Exception e){}
                                                    }
                                                });

                                            } else {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(getContext(), getString(R.string.message_relogin), Toast.LENGTH_LONG).show();
                                                    }
                                                });

                                            }
                                        }
                                    }
                                }).start();

                            }
                        });

                    }else {
                        // A RocketResponse with a false status clears the field and shows a
                        // generic error.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(),"There is some technical error",Toast.LENGTH_SHORT).show();
                                loader.dismiss();
                                transfer_amt.setText("");
                            }
                        });

                    }
                }else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A models.Error reply shows the error_invalid string. Anything else
                            // shows the generic text.
                            Toast.makeText(getContext(),output instanceof com.prilanor.rocketagentapp.models.Error ? getString(R.string.error_invalid) : "There is some technical error",Toast.LENGTH_SHORT).show();
                            loader.dismiss();
                            transfer_amt.setText("");
                        }
                    });
                }


            }
        }).start();

    }

    /**
     * This follows the same flow as transferMainBalance but calls the notify endpoint, and success
     * leads only to an AEPS balance refresh.
     */
    public synchronized void transferNeft(final String amount){

        new Thread(new Runnable() {
            public void run() {

                Util prefs = Util.getInstance(getContext());
                LoginResponse resp = prefs.pickGsonObject("prefs.login.response", new TypeToken<LoginResponse>() {
                });
                final Agent agent = resp.getAgent();

                ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("device_id", Utility.randomID(getContext())));
                params.add(new BasicNameValuePair("amount",amount));

                String NEFTBalance_URL = Utility.prepareURL("https://wsi.agentservice.example/internal/aeps/v2/{agent_id}/request/notify?", agent, params);
                Log.d("NEFTBalance_URL-->",NEFTBalance_URL);

                final Object output = HTTPUtil.fetchAndSerializeToList(NEFTBalance_URL, null , new TypeToken<RocketResponse>(){});
                final FragmentActivity activity = getActivity();
                if (activity == null) return;
                if(output instanceof RocketResponse){
                    boolean isCheck = ((RocketResponse) output).getApi_status();
                    if(isCheck){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(),"Your Transaction is successful",Toast.LENGTH_SHORT).show();
                                // As with the transfer, this refresh is the step that dismisses
                                // the loader shown by the click.
                                AEPSBalance();
                                transfer_amt.setText("");
                            }
                        });

                    }else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(),"There is some technical error",Toast.LENGTH_SHORT).show();
                                loader.dismiss();
                                transfer_amt.setText("");
                            }
                        });

                    }
                }else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike the transfer path, a models.Error reply shows the server's
                            // own message here.
                            Toast.makeText(getContext(),output instanceof com.prilanor.rocketagentapp.models.Error ? ((com.prilanor.rocketagentapp.models.Error)output).getMessage() : "There is some technical error",Toast.LENGTH_SHORT).show();
                            loader.dismiss();
                            transfer_amt.setText("");

                        }
                    });
                }


            }
        }).start();

    }

}
