/*
 * Files a complaint about a transaction: the user picks a type in a spinner, enters a transaction
 * id and remarks, and the button turns these into a request URL. onItemSelected stores the chosen
 * type in select, which the click handler matches against fixed labels before calling makeURL.
 * makeURL builds the URL from the stored login's agent and runs the HTTP call on a new thread,
 * then shows the server's message in a Toast on the UI thread.
 */
package com.prilanor.rocketagentapp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.prilanor.rocketagentapp.R;
import com.prilanor.rocketagentapp.models.Agent;
import com.prilanor.rocketagentapp.models.ComplainResponse;
import com.prilanor.rocketagentapp.models.LoginResponse;
import com.prilanor.rocketagentapp.utils.HTTPUtil;
import com.prilanor.rocketagentapp.utils.Util;
import com.prilanor.rocketagentapp.utils.Utility;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class ComplainFragment extends Fragment implements AdapterView.OnItemSelectedListener{
    /**
     * Order matters: onItemSelected maps positions 0 to 3 onto these entries by index, not by
     * reading the text.
     */
    String[] txtType = {"Choose an option","Recharge","DMR","AEPS"};
    EditText txn_id,txt_remarks;
    /**
     * Holds the label for the current spinner choice and must match a case label in the click
     * handler exactly; it starts empty, which matches no case.
     */
    String select = "";



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_complain,container,false);

        Spinner chooseTxnType = (Spinner)view.findViewById(R.id.complain_choose);
        txn_id = (EditText) view.findViewById(R.id.transaction_id);
        txt_remarks = (EditText)view.findViewById(R.id.txt_remarks);
        final Button button = (Button)view.findViewById(R.id.button_comp);
        //fill data in spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, txtType);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        chooseTxnType.setAdapter(adapter);
        chooseTxnType.setOnItemSelectedListener(this);

        //set onclick on complain button
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String t_id = txn_id.getText().toString().trim();
                String t_remarks = txt_remarks.getText().toString().trim();

                // Only a non-empty transaction id proceeds; the remarks must then also be
                // non-empty before any request is made.
                if(!(t_id.equals("")||t_id.isEmpty()))
                {
                    if(t_remarks.equals("")||t_remarks.isEmpty())
                    {
                        txt_remarks.setError("Please input remarks");
                    }
                    else
                    {
                        // Each recognised type is sent with its own txn_type value; "AEPS" is sent
                        // as "AePS". An unmatched select does nothing.
                        switch (select) {
                            case "Recharge": {
                                makeURL(t_id, "RECHARGE", t_remarks);
                                break;
                            }
                            case "DMR": {
                                makeURL(t_id, "DMR", t_remarks);
                                break;
                            }
                            case "AEPS": {
                                makeURL(t_id, "AePS", t_remarks);
                                break;
                            }
                            // Position 0 stores this label, so a tap without a real type choice
                            // shows the label itself as a Toast.
                            case "Choose an option first": {
                                Toast.makeText(getContext(), select, Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                    }
                }
                else
                {
                    txn_id.setError("Enter transaction id");
                }
            }
        });
        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        parent.getItemAtPosition(position).toString();

        // Positions outside 0 to 3 leave select unchanged.
        switch(position)
        {
            case 0:
                select = "Choose an option first";
                break;
            case 1:
                select = "Recharge";
                break;
            case 2:
                select = "DMR";
                break;
            case 3:
                select = "AEPS";
                break;

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    //make url using parameters and send the complaint on a separate thread
    synchronized  String makeURL(String transId,String transType,String remark) {

        // One-element arrays let the anonymous Runnable write results back, since captured locals
        // must be effectively final.
        final Object[] output = {null};
        String[] msg={""};
        LoginResponse resp=null;
        resp= Util.getInstance(getContext()).pickGsonObject("prefs.login.response",
                new TypeToken<LoginResponse>(){});

        Agent agent=resp.getAgent();

        String url = "https://api.agentapp.example/internal/v1/complaints/agent/txn_id?";
        // The placeholder segment is replaced by the id, so transId "T123" gives
        // ".../complaints/agent/T123?".
        url = url.replace("txn_id", transId);
        //any number of request parameters can be added
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("device_id",Utility.randomID(getContext())));
        params.add(new BasicNameValuePair("txn_type",transType));
        params.add(new BasicNameValuePair("remark",remark));

        // Utility.prepareURL combines the base URL, the agent from the stored login, and the three
        // parameters into the final request URL.
        url=Utility.prepareURL(url,agent,params);
        Log.d("RECHARGE ", url);

        final String finalUrl = url;
        //fetch and parse JSON on separate thread
        Thread t=new Thread(new Runnable() {
            @Override
            public void run() {
                // The result is expected to be either a ComplainResponse or an Error; if it is
                // neither, msg[0] stays empty and the Toast shows no text.
                output[0] = HTTPUtil.fetchAndSerializeToList(finalUrl, null, new TypeToken<ComplainResponse>() {});
                if(output[0] instanceof ComplainResponse){
                    msg[0] =  ((ComplainResponse)output[0]).getMessage();
                }else if(output[0] instanceof com.prilanor.rocketagentapp.models.Error){
                    msg[0] = ((com.prilanor.rocketagentapp.models.Error)output[0]).getMessage();
                }
                // A user who left the screen has no activity to show the result in.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The Toast uses the captured activity rather than getContext(), so it
                        // still has a Context after the fragment detaches.
                        Toast.makeText(activity, msg[0], Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        t.start();
        // msg[0] is read right after start, before the thread has finished, and the callers in
        // onClick ignore the return value.
        return msg[0];
    }
}
