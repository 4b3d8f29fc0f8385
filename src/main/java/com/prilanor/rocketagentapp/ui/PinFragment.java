/*
 * Prompts for a PIN and turns it into an SMS payment command. The host activity must implement
 * NoticeDialogListener: onAttach casts the activity into mListener, and both buttons call it after
 * handing their SMS to SmsManager. Confirm builds a "SEND PAY" text from the number, operator code
 * and amount arguments plus the typed PIN. The second button is relabelled as the forgot-PIN
 * action; it sends "SEND PIN" instead and reports forgot_pin as true. Callers must supply all
 * three ARG_ values, because String.replace throws on a null replacement.
 */
package com.prilanor.rocketagentapp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.prilanor.rocketagentapp.R;

public class PinFragment extends DialogFragment {

  /**
   * Argument keys read in the confirm handler, each filling the matching placeholder of the
   * payment message.
   */
  static final String ARG_NUMBER = "arg_number";
  static final String ARG_OPCODE = "arg_opcode";
  static final String ARG_AMOUNT = "arg_amount";

  public interface NoticeDialogListener {
    /**
     * Called once an SMS has been passed to SmsManager; forgot_pin is false on the pay path and
     * true when the PIN reminder was requested.
     */
    void onDialogPositiveClick(DialogFragment dialog, boolean forgot_pin);
  }

  /**
   * Set in onAttach from the host activity; both click handlers call it without a null check.
   */
  NoticeDialogListener mListener;
  private TextInputLayout text;

  @Override
  public @NonNull
  Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    ViewGroup vg = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.input_dialog, null);
    text = (TextInputLayout) vg.findViewById(R.id.input_dialog_text_input);
    // Narrows the field to at most four ems wide; it does not limit how many characters can be
    // typed.
    text.getEditText().setMaxEms(4);
    text.setHint(getString(R.string.prompt_pin));
    builder.setView(vg);
    builder.setCancelable(false);

    vg.findViewById(R.id.button_input_dialog_yes).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // An empty PIN only shows the field error, so no SMS is sent and the dialog stays open.
        if (TextUtils.isEmpty(text.getEditText().getText().toString())) {
          text.setError(getString(R.string.error_field_required));
        } else {
          // Clears an error left from an earlier empty attempt.
          text.setError(null);
          // Hide keyboard just in case it is visible to the user. This is especially valuable in
          // the case of a hardware back button press.
          InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(getDialog().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

          //SEND PAY <NUMBER> <OPERATORCODE> <AMOUNT> <PIN>
          String message = "SEND PAY <number> <opcode> <amount> <pin>";
          // Example: number "1111111111", opcode "AT", amount "199" and typed "1234 " give "SEND
          // PAY 1111111111 AT 199 1234"; only the PIN is trimmed, the arguments are used as given.
          message = message.replace("<number>", getArguments().getString(ARG_NUMBER));
          message = message.replace("<opcode>", getArguments().getString(ARG_OPCODE));
          message = message.replace("<amount>", getArguments().getString(ARG_AMOUNT));
          message = message.replace("<pin>", text.getEditText().getText().toString().trim());
          // Null sent and delivery intents mean no send result reaches this fragment, so the
          // listener is called whether or not the SMS goes out.
          SmsManager smsManager = SmsManager.getDefault();
          smsManager.sendTextMessage("5550100000", null, message, null, null);

          mListener.onDialogPositiveClick(PinFragment.this, false);
        }
      }
    });

    // The layout's cancel button is reused as the forgot-PIN action, keeping the same view id for
    // its listener.
    Button b = (Button) vg.findViewById(R.id.button_input_dialog_cancel);
    b.setText(R.string.prompt_forgot_pin);
    vg.findViewById(R.id.button_input_dialog_cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Sends the fixed command without reading the PIN field, so it works even when the field
        // is empty.
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage("5550100000", null, "SEND PIN", null, null);

        mListener.onDialogPositiveClick(PinFragment.this, true);
      }
    });

    AlertDialog ad = builder.create();
    ad.setCanceledOnTouchOutside(true);
    return ad;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Keeps the soft keyboard hidden when the window first shows; super's view is returned, so the
    // dialog content comes only from onCreateDialog.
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

}
