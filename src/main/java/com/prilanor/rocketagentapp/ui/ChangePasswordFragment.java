/*
 * Lets a signed-in user change their password by checking three text fields and sending the
 * current and new password through Utility.changePassword, then reporting the outcome when
 * handleMessage receives a message whose arg1 is 451. onViewCreated reads the stored login
 * response once to decide between the agent and distributor flows, and that choice later picks
 * which activity to navigate on success. The loader field is shared by the click handler and
 * handleMessage: the click shows it and the reply dismisses it.
 */
package com.prilanor.rocketagentapp.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.prilanor.distributor.ui.DistActivity;
import com.prilanor.rocketagentapp.R;
import com.prilanor.rocketagentapp.models.LoginResponse;
import com.prilanor.rocketagentapp.models.RocketResponse;
import com.prilanor.rocketagentapp.utils.Util;
import com.prilanor.rocketagentapp.utils.Utility;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * Change Password Fragment.
 *
 */

public class ChangePasswordFragment extends Fragment implements Handler.Callback {

    /**
     * Progress dialog for the pending request; null whenever no request is in flight from this
     * fragment.
     */
    private RocketLoader loader=null;
    /**
     * Login response parsed from preferences in onViewCreated; stays null if reading or parsing
     * fails.
     */
    private LoginResponse resp=null;
    /**
     * Defaults to true, so a missing or unreadable login response sends the request and the
     * success navigation down the agent path.
     */
    private boolean isAgent=true;

    /**
     * Factory Method.
     * Not a singleton.
     */

    public static ChangePasswordFragment newInstance(){
        // Takes no arguments, so no Bundle is attached and every instance starts identically.
        ChangePasswordFragment fragment=new ChangePasswordFragment();

        return fragment;
    }

    /**
     * Inflate our View.
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root layout_ attributes have no parent
        // to apply to.
        View vg=inflater.inflate(R.layout.fragment_change_password,null);
        return vg;
    }

    /**
     * Manage UI here.
     */

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ViewGroup vg=(ViewGroup)view;

        try{
            // Any failure here, such as a missing preference or a parse error, is swallowed and
            // leaves resp and isAgent at their defaults.
            resp=new GsonBuilder().create().fromJson(Util.getInstance(getContext().getApplicationContext()).
                    getString("prefs.login.response"),
                    new TypeToken<LoginResponse>(){}.getType());
            // A response with an agent object marks an agent login; one without it selects the
            // distributor flow.
            isAgent=resp.getAgent()!=null;
        }catch (Exception e){ /* Do nothing. */}

        final TextInputLayout currentPass=(TextInputLayout)vg.findViewById(R.id.text_current_password);
        final TextInputLayout newPass=(TextInputLayout)vg.findViewById(R.id.text_new_password);
        final TextInputLayout confirmPass=(TextInputLayout)vg.findViewById(R.id.text_new_password_confirm);
        View changePassword=vg.findViewById(R.id.button_change_password);

        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String currentP=null,newP=null,confirmP=null;

                ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

                // Hide the soft-keyboard if it's being displayed.
                // Not implementing this could result in lingering Inputmethod (Keyboard).
                InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Using confirmPass's window token hides the keyboard for the whole window,
                // whichever field had focus.
                imm.hideSoftInputFromWindow(confirmPass.getWindowToken(), 0);


                currentP=currentPass.getEditText().getText().toString().trim();
                newP=newPass.getEditText().getText().toString().trim();
                confirmP=confirmPass.getEditText().getText().toString().trim();

                // Errors from an earlier tap are cleared first so only the first failing check
                // below shows a message.
                currentPass.setError(null);
                newPass.setError(null);
                confirmPass.setError(null);

                try{

                    // Checks run in field order and stop at the first failure, so at most one
                    // field shows an error per tap.
                    if(currentP==null||currentP.equals("")){
                        currentPass.setError(getString(R.string.error_field_required));
                        return;
                    }

                    if(newP==null||newP.equals("")){
                        newPass.setError(getString(R.string.error_field_required));
                        return;
                    }

                    if(confirmP==null||confirmP.equals("")){
                        confirmPass.setError(getString(R.string.error_field_required));
                        return;
                    }

                    // The mismatch is flagged on the confirm field even though either entry may be
                    // the one mistyped.
                    if(!newP.equals(confirmP)){
                        confirmPass.setError(getString(R.string.error_password_mismatch));
                        return;
                    }

                    // A new password needs at least five characters: "abcd" (length 4) is
                    // rejected, "abcde" (length 5) passes.
                    if(newP.length()<=4){
                        newPass.setError(getString(R.string.error_invalid_password));
                        return;
                    }

                }catch(Exception e){return;}

                // Both passwords are passed through Utility.conv256 before being added, so params
                // never holds the raw field text.
                params.add(new BasicNameValuePair("password",Utility.conv256(currentP)));
                params.add(new BasicNameValuePair("new_password",Utility.conv256(newP)));

                // A second tap cancels the earlier loader before showing a new one, so only one
                // progress dialog stays on screen.
                if(loader!=null){
                    loader.cancel();
                    loader=null;
                }

                loader=RocketLoader.show(getContext());

                // This fragment is passed as the Handler.Callback for the request, which is how
                // the result reaches handleMessage.
                Utility.changePassword(getContext(),ChangePasswordFragment.this,isAgent,params);

            }
        });

    }

    /**
     * Async Change Password handler.
     */

    @Override
    public boolean handleMessage(final Message msg) {

        // 451: result of the change password request
        if(451==msg.arg1){

            // The loader is dismissed before the activity check so it does not stay up even if the
            // screen is gone.
            if(loader!=null){
                loader.cancel();
                loader=null;
            }

            // The reply comes on a worker thread; a user who left the screen has no activity to show it in.
            final Activity activity = getActivity();
            if (activity == null) {
                return true;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // An Error object and a RocketResponse whose api status is false both end in
                    // the same failure Toast.
                    if(msg.obj instanceof com.prilanor.rocketagentapp.models.Error){
                        Toast.makeText(getContext(),
                                getString(R.string.password_change_failed),
                                Toast.LENGTH_LONG).show();
                    }else if(msg.obj instanceof RocketResponse) {

                        if (((RocketResponse) msg.obj).getApi_status()){

                            new AlertDialog.Builder(getContext())
                                    .setMessage(getString(R.string.password_change_success)).create().show();

                            // The cast must match the hosting activity: isAgent expects
                            // MenuActivity and otherwise DistActivity, and both get nav item 0.
                            if(isAgent)
                                ((MenuActivity)getActivity()).showNavItem(0);
                            else
                                ((DistActivity)getActivity()).showNavItem(0);

                        }else{
                            Toast.makeText(getContext(),
                                    getString(R.string.password_change_failed),
                                    Toast.LENGTH_LONG).show();
                        }

                    }


                }
            });

        }



        // Returns true for every message, including ones whose arg1 is not 451, marking each as
        // handled.
        return true;
    }
}
