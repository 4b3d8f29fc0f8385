/*
 * Completes a forgotten-password reset: it checks the OTP and the new password, posts them to the
 * agent password endpoint on a background thread, and shows the outcome on the UI thread. The
 * mobile number comes from the "mobile" extra in the starting intent and is placed into the
 * request path. The worker thread only sends SUCCESS or FAIL in arg1 to a Handler built in
 * onCreate, which dismisses the loader and shows the dialog that leads back to login.
 */
package com.prilanor.rocketagentapp.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.prilanor.rocketagentapp.R;
import com.prilanor.rocketagentapp.models.RocketResponse;
import com.prilanor.rocketagentapp.utils.HTTPUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordOtpVerification extends AppCompatActivity {

    /**
     * The OTP, new-password and repeat-password inputs that are read when the submit button is
     * tapped.
     */
    EditText otp_edit, newPassword, reNewPassword;
    /**
     * Created in onCreate on the main thread, so messages from the network thread are handled on
     * the UI thread, where dialogs can be shown.
     */
    private Handler handler;
    /**
     * Values placed in Message.arg1 by the worker thread, telling the handler which dialog to
     * show.
     */
    public static final int SUCCESS = 101;
    public static final int FAIL = 102;
    String mobile_number = null;
    /**
     * Assigned only when a request starts. The handler checks it for null because a message could
     * in principle arrive before any loader exists.
     */
    RocketLoader rocketLoader;

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar title is only tinted when the feature request succeeds and a support
        // action bar exists.
        boolean actionFeature = requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_password_otp_verification);
        setTitle("Forgot Password");
        if (actionFeature) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + getString(R.string.forgot_pass) + "</font>"));
            }
        }

        Button updatePass = (Button) findViewById(R.id.otp_submit);
        newPassword = (EditText) findViewById(R.id.newpassword_edit_text);
        otp_edit = (EditText) findViewById(R.id.otp_edit_text);
        reNewPassword = (EditText) findViewById(R.id.renewpassword_edit_text);
        Intent intent = getIntent();
        // getExtras() must not be null: the activity has to be started with a "mobile" extra.
        mobile_number = intent.getExtras().getString("mobile");

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (rocketLoader != null) {
                    rocketLoader.dismiss();
                }
                // On success, the only button clears the task back to LoginActivity and finishes
                // this screen, because the dialog cannot be cancelled.
                if (msg.arg1 == SUCCESS) {
                    rocketLoader.dismiss();
                    new AlertDialog.Builder(PasswordOtpVerification.this)
                            .setMessage("Your password has been updated successfully")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    final Intent intent = new Intent(PasswordOtpVerification.this, LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            })
                            .create().show();
                } else if (msg.arg1 == FAIL) {
                    // On failure, "Re-enter otp" closes the dialog and keeps the form, while
                    // "Login" returns to LoginActivity the same way as on success.
                    new AlertDialog.Builder(PasswordOtpVerification.this)
                            .setMessage("OTP is invalid")
                            .setCancelable(false)
                            .setPositiveButton("Re-enter otp", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton("Login", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    final Intent intent = new Intent(PasswordOtpVerification.this, LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            })
                            .create().show();
                }
            }
        };

        updatePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String pass = newPassword.getText().toString().trim();
                final String num_otp = otp_edit.getText().toString().trim();
                String rePass = reNewPassword.getText().toString().trim();

                // Fields are checked in a fixed order, OTP, password, repeat, length, match, and
                // only the first failing check shows an error.
                if (num_otp.equals(" ") || num_otp.isEmpty()) {

                    otp_edit.setError("Please enter valid otp");


                } else if (pass.isEmpty() || pass.equals(" ")) {
                    newPassword.setError("Please input password");


                } else if (rePass.isEmpty() || rePass.equals(" ")) {
                    reNewPassword.setError("Please input password");

                } else if (newPassword.length() != 6) {
                    newPassword.setError("Please enter 6 digit password ");
                } else if (!pass.equals(rePass)) {
                    reNewPassword.setError("Password din't match");
                } else {
                    rocketLoader = RocketLoader.show(PasswordOtpVerification.this);
                    // String.replace swaps every literal "mobile" in the template for the number,
                    // so the number ends up in the path segment.
                    final String url = "https://api.agentservice.example/internal/v1/agent/mobile/forget/password/otp?".replace("mobile", mobile_number);
                    JSONObject requestObj = null;
                    // If building the body throws, requestObj keeps whatever was set before the
                    // failure and is still sent.
                    try {
                        requestObj = new JSONObject();
                        requestObj.put("password", pass);
                        requestObj.put("domain", "www.agentportal.example");
                        requestObj.put("otp", num_otp);
                    } catch (JSONException e) {
                    }

                    final JSONObject finalRequestObj = requestObj;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // HTTPUtil returns either a RocketResponse or an Error model object.
                            // A RocketResponse's api_status chooses SUCCESS or FAIL; any other
                            // reply is a FAIL too.
                            Object res = HTTPUtil.fetchAndSerializeToList(url, finalRequestObj, new TypeToken<RocketResponse>() {
                            });
                            if (res instanceof RocketResponse) {
                                boolean response = ((RocketResponse) res).getApi_status();
                                if (response) {
                                    Message message = Message.obtain();
                                    message.arg1 = SUCCESS;
                                    handler.sendMessage(message);
                                } else {
                                    Message message = Message.obtain();
                                    message.arg1 = FAIL;
                                    handler.sendMessage(message);
                                }
                            } else {
                                Message message = Message.obtain();
                                message.arg1 = FAIL;
                                handler.sendMessage(message);
                            }
                        }
                    }).start();
                }
            }
        });
    }
}
