/*
 * Starts password recovery. The user enters a mobile number, which is checked for length and sent
 * to the recovery endpoint on a background thread. A true api_status opens PasswordOtpVerification
 * with the number; a false one, or any other reply, shows a not-registered toast.
 */
package com.prilanor.rocketagentapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.prilanor.rocketagentapp.R;
import com.prilanor.rocketagentapp.models.RocketResponse;
import com.prilanor.rocketagentapp.utils.HTTPUtil;
import com.prilanor.rocketagentapp.utils.Utility;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class ForgotPasswordActivity extends AppCompatActivity {

    RocketLoader rocketLoader;
    EditText mob_number;
    Button mobile_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isActionBar;
        // requestWindowFeature must be called before setContentView; its result decides whether
        // the action bar title is restyled.
        isActionBar = requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_forgot_password);
        setTitle("Forgot Password");
        if (isActionBar) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // Sets the action bar title in white through an HTML font tag.
                actionBar.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + getString(R.string.forgot_pass) + "</font>"));
            }
        }
        mob_number = (EditText) findViewById(R.id.number_edit_text);
        mobile_button = (Button) findViewById(R.id.number_submit);
        mobile_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so leading and trailing spaces neither count toward the
                // length nor reach the request.
                final String number = mob_number.getText().toString().trim();
                if (number.isEmpty() || number.equals(" ")) {
                    mob_number.setError("Enter a valid number");
                    return;
                } else if (number.length() != 10) {
                    mob_number.setError("Please enter 10 digit number");
                    return;
                } else {
                    rocketLoader = RocketLoader.show(ForgotPasswordActivity.this);
                    String url = "https://wsi.agentapp.example/internal/v1/agent/mobile/forget/password?";
                    // the "mobile" path segment is replaced by the entered number
                    url = url.replace("mobile", number);
                    ArrayList<BasicNameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("domain", "www.portal.example"));
                    // The domain pair is added to the query by Utility.prepareQueryURL.
                    url = Utility.prepareQueryURL(url, params);
                    final String finalUrl = url;
                    // The network call runs on its own thread; the result is a RocketResponse for
                    // a normal reply or an Error model otherwise.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Object response = HTTPUtil.fetchAndSerializeToList(finalUrl, null, new TypeToken<RocketResponse>() {
                            });
                            if (response instanceof RocketResponse) {
                                boolean res = ((RocketResponse) response).getApi_status();
                                if (res) {
                                    Log.d("for-->", "Success");
                                    rocketLoader.dismiss();
                                    Intent intent = new Intent(ForgotPasswordActivity.this, PasswordOtpVerification.class);
                                    // The OTP screen receives the number under the "mobile" extra.
                                    intent.putExtra("mobile", number);
                                    startActivity(intent);
                                } else {
                                    Log.d("for fail-->", "fail0");
                                    rocketLoader.dismiss();
                                    // The toast is posted to the main thread because this code
                                    // runs on the worker thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ForgotPasswordActivity.this, "Mobile number is not registered", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } else {
                                rocketLoader.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ForgotPasswordActivity.this, "Mobile number is not registered", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }).start();
                }
            }
        });
    }
}
