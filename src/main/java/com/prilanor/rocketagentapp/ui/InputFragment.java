/*
 * Shows a dialog that cannot be cancelled, asks for one text value and sends it to
 * Utility.verifyAgentLogin, passing this fragment as the Handler.Callback for the reply. While the
 * check runs, the input field and button bar are hidden and an animated progress image is shown in
 * their place. handleMessage reverses that swap when a reply with arg1 421 arrives. The view
 * fields are set in onCreateDialog and then read by both the yes-button handler and handleMessage.
 * The host activity must implement NoticeDialogListener, which onAttach enforces. The host is
 * called through onDialogPositiveClick only when the reply is a RocketResponse whose api status is
 * true.
 */
package com.prilanor.rocketagentapp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilanor.rocketagentapp.R;
import com.prilanor.rocketagentapp.models.RocketResponse;
import com.prilanor.rocketagentapp.utils.Utility;

public class InputFragment extends DialogFragment implements Handler.Callback {

    /**
     * Its drawable is cast to AnimationDrawable when the spinner starts and stops, so the layout
     * must supply one.
     */
    private ImageView progressView;
    private TextInputLayout text;
    private LinearLayout linear;

    /**
     * Callback the host activity receives once the entered value has been verified.
     */
    public interface NoticeDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);
    }

    // Use this instance of the interface to deliver action events
    NoticeDialogListener mListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        final ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.input_dialog, null);

        progressView = (ImageView) vg.findViewById(R.id.input_dialog_progress);
        text = (TextInputLayout) vg.findViewById(R.id.input_dialog_text_input);
        linear = (LinearLayout) vg.findViewById(R.id.input_dialog_button_bar);

        // The dialog is not cancelable and, below, not closed by an outside touch, so the cancel
        // button's dismiss is the shown way to close it.
        builder.setView(vg)
                .setCancelable(false)
        ;
        vg.findViewById(R.id.button_input_dialog_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emptiness check uses the raw text, while the value sent for verification is
                // trimmed.
                if(TextUtils.isEmpty(text.getEditText().getText().toString())) {
                    text.setError(getString(R.string.error_field_required));
                }
                else {
                    text.setError(null);
                    ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getDialog().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                    text.setError(null);
                    // Swap the form for the progress spinner; handleMessage restores the field and
                    // the buttons when the reply comes.
                    text.setVisibility(View.GONE);
                    linear.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) progressView.getDrawable()).start();
                    Utility.verifyAgentLogin(getContext(), InputFragment.this, text.getEditText().getText().toString().trim());
                }
            }
        });
        vg.findViewById(R.id.button_input_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputFragment.this.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the dialog window first appears.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the NoticeDialogListener so we can send events to the host
            mListener = (NoticeDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public boolean handleMessage(final Message msg) {

        // Only replies with arg1 421 are acted on; any other message is still reported as handled
        // by returning true.
        if(421 == msg.arg1) {
            // The reply may arrive off the main thread, so the view changes are posted to the UI
            // thread. If the fragment is detached, getActivity() is null, and the resulting
            // exception is caught, which drops the reply.
            try { getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InputFragment.this.text.setVisibility(View.VISIBLE);
                    InputFragment.this.progressView.setVisibility(View.GONE);
                    ((AnimationDrawable) InputFragment.this.progressView.getDrawable()).stop();
                    InputFragment.this.linear.setVisibility(View.VISIBLE);
                    // Success needs both the right type and a true api status; a null or other
                    // object shows the verification-failed error and keeps the dialog open for
                    // another try.
                    if (msg.obj instanceof RocketResponse && ((RocketResponse)msg.obj).getApi_status()) {
                        mListener.onDialogPositiveClick(InputFragment.this);
                    } else {
                        InputFragment.this.text.setError(InputFragment.this.getString(R.string.message_agent_verification_failed));
                    }
                }
            });} catch (Exception e){}
        }
        return true;
    }
}
