/*
 * A login screen that can sign in either an agent or a distributor, chosen with a radio switch.
 * attemptLogin checks the form, then starts one UserLoginTask, which posts the transformed
 * password to an agent or distributor endpoint on a background thread. An authenticated reply is
 * saved to preferences and sends the user to MenuActivity or DistActivity. If the OTP step is not
 * yet done, an InputFragment dialog opens first, and its positive click reloads the saved reply. A
 * separate path opens offline recharge, showing a terms dialog first unless the app is already
 * initialised.
 */
package com.prilanor.rocketagentapp.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.gson.reflect.TypeToken;
import com.prilanor.distributor.ui.DistActivity;
import com.prilanor.rocketagentapp.R;
import com.prilanor.rocketagentapp.models.LoginResponse;
import com.prilanor.rocketagentapp.utils.HTTPUtil;
import com.prilanor.rocketagentapp.utils.Util;
import com.prilanor.rocketagentapp.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via user name/password.
 */
public class LoginActivity
        extends AppCompatActivity
        implements InputFragment.NoticeDialogListener
{

    /**
     * Non-null while a login request is running; attemptLogin returns early on it, so at most one
     * task runs at a time.
     */
    private UserLoginTask mAuthTask = null;
    // UI references.
    private EditText mUserNameView;
    private EditText mPasswordView;
    private View mLoginFormView;
    private RadioGroup mLoginSwitch;
    private RocketLoader pd = null;
    private TextView forgot_text;
    private TextView forgot_text_dist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        ActionBar ab = getSupportActionBar();
        if(null != ab)
        {
            ab.hide();
        }

        forgot_text = (TextView)findViewById(R.id.support_forgot);
        forgot_text_dist = (TextView)findViewById(R.id.distr_support_forgot);

        final Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(2000);
        // Set up the login form.
        mUserNameView = (EditText) findViewById(R.id.user_name);
        mLoginSwitch = (RadioGroup)findViewById(R.id.radio_group_login_switch);
        mLoginSwitch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                ((ViewFlipper)findViewById(R.id.dsdsds)).setInAnimation(fadeIn);
                ((ViewFlipper)findViewById(R.id.dsdsds)).setDisplayedChild(0);
                // The distributor mode hides offline recharge and shows its own forgot-password
                // link. INVISIBLE rather than GONE keeps both links' space reserved, so the layout
                // does not shift when switching.
                if(R.id.radio_login_dist == checkedId) {
                    findViewById(R.id.button_offline_recharge).setVisibility(View.GONE);
                    forgot_text.setVisibility(View.INVISIBLE);
                    forgot_text_dist.setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.button_offline_recharge).setVisibility(View.VISIBLE);
                    forgot_text.setVisibility(View.VISIBLE);
                    forgot_text_dist.setVisibility(View.INVISIBLE);
                }
            }
        });
        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL covers the Enter key from a hardware keyboard. Returning true consumes
                // the event.
                if (id == EditorInfo.IME_ACTION_GO || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        Button mEmailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        mLoginFormView = findViewById(R.id.email_login_form);

        // The sign-up text is shown only when the string resource is not blank after trimming; the
        // HTML is parsed and the link movement method makes its links clickable.
        if(getString(R.string.support_signup).trim().length() > 0){
            TextView support = (TextView)findViewById(R.id.support_signup);
            support.setVisibility(View.VISIBLE);
            Linkify.addLinks(support, Linkify.WEB_URLS);
            support.setText(Html.fromHtml(getString(R.string.support_signup)));
            support.setMovementMethod(LinkMovementMethod.getInstance());
        }


        forgot_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });

        forgot_text_dist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://dist.partner.example/doLogin.action?param=ForgetPassword"));
                startActivity(browserIntent);
            }
        });

        // Keeps the keyboard closed when the screen opens, even though a text field may take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid user name, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {
        // Ignores repeated taps while a request is already running.
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        mUserNameView.setError(null);
        mPasswordView.setError(null);
        String user_name = mUserNameView.getText().toString();
        String password = mPasswordView.getText().toString();
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(password) || !isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid user name.
        if (TextUtils.isEmpty(user_name)) {
            mUserNameView.setError(getString(R.string.error_field_required));
            focusView = mUserNameView;
            cancel = true;
        } else if (!isUserNameValid(user_name)) {
            mUserNameView.setError(getString(R.string.error_invalid_username));
            focusView = mUserNameView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mPasswordView.getWindowToken(), 0);
            showProgress(true);
            // The password is sent only after Utility.conv256 transforms it. The checked radio id
            // is read here, at submit time.
            mAuthTask = new UserLoginTask(user_name, Utility.conv256(password), mLoginSwitch.getCheckedRadioButtonId());
            mAuthTask.execute((Void) null);
        }
    }

    private boolean isUserNameValid(String user) {
        return !"".equals(user);
    }

    private boolean isPasswordValid(String password) {

        return password.length() > 4;
    }

    /**
     * Shows or hides the progress loader.
     */
    private void showProgress(final boolean show) {
        // Any loader already showing is dismissed first, so at most one exists;
        // showProgress(false) only dismisses.
        if(null != pd){
            pd.cancel();
            pd = null;
        }
        if(show){
            pd = RocketLoader.show(this);
        }
    }

    private void loginSuccess(LoginResponse res){
        // Saved before branching, because onDialogPositiveClick reads this saved response back
        // after the OTP dialog.
        Util.getInstance(getApplicationContext())
                .putGsonObject("prefs.login.response",
                        res, new TypeToken<LoginResponse>(){});
        if(res.isOtp_verified()) {
            // A reply with an agent goes to the agent menu, and any other reply goes to the
            // distributor screen. finish removes the login screen from the back stack.
            if(res.getAgent() != null) {
                startActivity(new Intent(LoginActivity.this, MenuActivity.class));
            }else{
                startActivity(new Intent(LoginActivity.this, DistActivity.class));
            }
            finish();
        }else {
            new InputFragment().show(LoginActivity.this.getSupportFragmentManager(), "LOGIN_OTP_DIALOG");
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // Any exception while dismissing or reading preferences is swallowed and leaves resp null,
        // which leads to the failure toast.
        LoginResponse resp = null;
        try {
            dialog.dismiss();
            resp = Util.getInstance(getApplicationContext())
                    .pickGsonObject("prefs.login.response",
                            new TypeToken<LoginResponse>(){});
        } catch (Exception e) {
        }
        if(resp != null) {
            // Marking the response verified makes loginSuccess save it again with the flag set and
            // go on to the main screen instead of reopening the dialog.
            resp.setOtp_verified(true);
            loginSuccess(resp);
        }else{
            Toast.makeText(this, getString(R.string.message_agent_verification_failed), Toast.LENGTH_SHORT).show();
        }
    }

    public void gotoOfflineRecharge(View v){
        // When appInit returns false, the terms dialog appears first; only the yes button calls
        // initApp and opens offline recharge, while no or cancel just closes it.
        if(!Util.getInstance(getApplicationContext()).appInit()){
            final AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this, R.style.AppTheme_DialogStyle_BG).create();
            dialog.setTitle(R.string.please_note);
            dialog.setMessage(null);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            View vg = getLayoutInflater().inflate(R.layout.content_tnc, null);
            vg.findViewById(R.id.btn_tnc_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Util.getInstance(getApplicationContext()).initApp();
                    dialog.dismiss();
                    startActivity(new Intent(LoginActivity.this, OfflineRechargeActivity.class));
                }
            });
            vg.findViewById(R.id.btn_tnc_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.setView(vg);
            dialog.show();
        }else {
            startActivity(new Intent(LoginActivity.this, OfflineRechargeActivity.class));
        }
    }

    /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Object> {

        private final String mUserName;
        private final String mPassword;
        private final boolean mLoginSwitchAgent;

        UserLoginTask(String userName, String password, int checkedRadio) {
            mUserName = userName;
            mPassword = password;
            // True only for the agent radio; any other id, including -1 when nothing is checked,
            // selects the distributor endpoint.
            mLoginSwitchAgent = (R.id.radio_login_agent == checkedRadio);
        }

        @Override
        protected Object doInBackground(Void... params) {
            String url = "";
            // The user name is URI-encoded before it goes into the path, so spaces or slashes
            // cannot change the path.
            if(mLoginSwitchAgent)
                url = "https://wsi.service.example/internal/v1/agent/{user_name}/knock?"
                        .replace("{user_name}", Uri.encode(mUserName));
            else
                url = "https://wsi.service.example/internal/v1/distributor/{user_name}/knock?"
                        .replace("{user_name}", Uri.encode(mUserName));
            JSONObject requestObj = null;
            // A JSONException leaves requestObj non-null but possibly missing later fields, and
            // the request is still sent.
            try {
                requestObj = new JSONObject();
                requestObj.put("password", mPassword);
                requestObj.put("domain", "www.partner.example");
                requestObj.put("device_id", Utility.randomID(getApplicationContext()));

            } catch (JSONException jx) {

            }
            // Returns Object because the reply is checked in onPostExecute: an authenticated
            // LoginResponse, an Error that carries a message, or anything else.
            return HTTPUtil.fetchAndSerializeToList(
                    url, requestObj, new TypeToken<LoginResponse>() {});
        }

        @Override
        protected void onPostExecute(final Object reply) {
            // Cleared first, so a failed attempt lets the user try again at once.
            mAuthTask = null;
            showProgress(false);
            if(reply instanceof LoginResponse && ((LoginResponse)reply).isAuthenticated()){
                loginSuccess((LoginResponse)reply);
            }else{
                // The server's own Error message is shown when one arrived; otherwise a generic
                // failure message is shown on the password field.
                mPasswordView.setError(reply instanceof com.prilanor.rocketagentapp.models.Error
                        ? ((com.prilanor.rocketagentapp.models.Error)reply).getMessage()
                        : getString(R.string.message_agent_verification_failed));
                mPasswordView.requestFocus();
            }
        }

        @Override
        protected void onCancelled() {
            // Cleared here too, so a cancelled task does not block later login attempts.
            mAuthTask = null;
            showProgress(false);
        }
    }
}
