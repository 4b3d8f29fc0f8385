/*
 * Shows a dialog whose confirm button sends the typed value, with the transaction and reference
 * ids from the arguments, to Utility.processDMRRefund, and whose second button asks
 * Utility.getDMRRefundOTP for a customer OTP instead. Both calls pass this fragment as the
 * Handler.Callback, so replies come back through handleMessage, which branches on message.arg1.
 * While a request is pending, toggleProgress swaps the input and button bar for an animated
 * progress image, and it restores them when any reply arrives. A reply in the arg1 471 branch
 * always closes the dialog and reports success or failure to the optional DismissDialogListener.
 */
package com.prilanor.rocketagentapp.ui;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.Toast;

import com.prilanor.rocketagentapp.R;
import com.prilanor.rocketagentapp.models.remittance.DmrRefundResponse;
import com.prilanor.rocketagentapp.models.remittance.DmrResponse;
import com.prilanor.rocketagentapp.utils.Utility;

/**
 * Needs an argument bundle holding ARG_TRANS_ID, ARG_REF_ID and ARG_CUSTOMER_ID, which is read on
 * each button press rather than once at creation.
 */
public class DmrRefundFragment extends DialogFragment implements Handler.Callback {

	/**
	 * Optional; while null, replies still show toasts and close the dialog, but no caller is told
	 * the outcome.
	 */
	private DismissDialogListener mListener;
	private TextInputLayout text;
	private ImageView pb;
	private LinearLayout linear;
	public final static String ARG_TRANS_ID = "arg_trans_id";
	public final static String ARG_REF_ID = "arg_ref_id";
	public final static String ARG_CUSTOMER_ID = "arg_cust_id";

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The AlertDialog owns this view, so it is inflated with no parent; the three fields below
		// keep references so toggleProgress can change their visibility later.
		ViewGroup vg = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.dmr_refund_dialog, null);
		text = (TextInputLayout) vg.findViewById(R.id.input_dialog_text_input);
		pb = (ImageView) vg.findViewById(R.id.input_dialog_progress);
		linear = (LinearLayout) vg.findViewById(R.id.input_dialog_button_bar);
		// Limits the field's width to six ems; it does not cap how many characters can be typed.
		text.getEditText().setMaxEms(6);

		builder.setView(vg).setCancelable(false);
		// Add action buttons
		vg.findViewById(R.id.button_input_dialog_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value is trimmed only when it is sent, not for this emptiness check.
				if (TextUtils.isEmpty(text.getEditText().getText().toString())) {
					text.setError(getString(R.string.error_field_required));
				} else {
					text.setError(null);
					((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getDialog().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
					toggleProgress(true);
					Utility.processDMRRefund(getActivity(), getArguments().getString(ARG_TRANS_ID), getArguments().getString(ARG_REF_ID), text.getEditText().getText().toString().trim(), DmrRefundFragment.this);
				}

			}
		});

		vg.findViewById(R.id.button_input_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Request a refund OTP for the customer
				toggleProgress(true);
				// Only the reference and customer ids are sent; the typed value is not used for
				// this request.
				Utility.getDMRRefundOTP(getActivity(), getArguments().getString(ARG_REF_ID), getArguments().getString(ARG_CUSTOMER_ID), DmrRefundFragment.this);
			}
		});

		// Create the AlertDialog object and return it
		AlertDialog dialog =builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The dialog already exists here because DialogFragment builds it before inflating the
		// view; the super call returns null by default, so the dialog keeps the view set on the
		// builder.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	/**
	 * Lets the holder of this dialog react when the refund dialog is dismissed.
	 */
	public interface DismissDialogListener {
		/**
		 * Called when the dialog should be dismissed
		 */
		void onDialogDismiss(DialogFragment dialog, boolean success);
	}

	/**
	 * Set this before a reply can arrive, because handleMessage reads the field only when a reply
	 * in the arg1 471 branch is handled.
	 */
	public void setDismissListener(DismissDialogListener listener) {
		mListener = listener;
	}

	@Override
	public boolean handleMessage(Message message) {
		// Runs for every message, including unknown arg1 values, so the input and buttons come
		// back whatever the outcome.
		toggleProgress(false);

		switch (message.arg1) {
			case 461:
				try {
					// runOnUiThread runs the block at once when already on the UI thread and
					// otherwise queues it; an exception while posting, such as from a null
					// activity, is swallowed and the reply is dropped.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Anything other than a DmrResponse with a true api status counts as
							// failure, including a null obj.
							if (!(message.obj instanceof DmrResponse) || !((DmrResponse) message.obj).getApi_status()) {
								Toast.makeText(getActivity(), R.string.error_otp_generation, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getActivity(), R.string.prompt_enter_otp, Toast.LENGTH_SHORT).show();
							}
						}
					});
				} catch(Exception e) {
					break;
				}
				break;
			case 471:
				try {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Success needs a DmrRefundResponse with a true status; its own
							// message text is then shown instead of a fixed string.
							if (!(message.obj instanceof DmrRefundResponse) || !((DmrRefundResponse) message.obj).isStatus()) {
								Toast.makeText(getActivity(), R.string.error_dmr_refund, Toast.LENGTH_SHORT).show();
								if (mListener != null) {
									mListener.onDialogDismiss(DmrRefundFragment.this, false);
								}
							} else {
								Toast.makeText(getActivity(), ((DmrRefundResponse) message.obj).getMessage(), Toast.LENGTH_SHORT).show();

								if (mListener != null) {
									mListener.onDialogDismiss(DmrRefundFragment.this, true);
								}
							}
							// Closes the dialog in both outcomes, after the listener has been
							// told.
							getDialog().dismiss();
						}
					});
				} catch(Exception e) {

				}
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Flips between the pending and idle layouts; the visibility and cancel changes are posted to
	 * the UI thread so any thread can call it.
	 */
	private void toggleProgress(final boolean showProg) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (showProg) {
					// Blocks back presses and outside touches while a request is pending, so the
					// dialog cannot close before its reply arrives.
					getDialog().setCancelable(false);
					getDialog().setCanceledOnTouchOutside(false);
					text.setVisibility(View.GONE);
					// The progress image's drawable has to be an AnimationDrawable, or the casts
					// in both branches throw.
					pb.setVisibility(View.VISIBLE);
					((AnimationDrawable) pb.getDrawable()).start();
					linear.setVisibility(View.GONE);
				} else {
					text.setVisibility(View.VISIBLE);
					pb.setVisibility(View.GONE);
					((AnimationDrawable) pb.getDrawable()).stop();
					linear.setVisibility(View.VISIBLE);
					getDialog().setCancelable(true);
					getDialog().setCanceledOnTouchOutside(true);
				}

			}
		});
	}
}
