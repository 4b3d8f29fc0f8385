/*
 * Robolectric tests of where the app sends a user on start and how it checks credentials, OTPs and
 * password resets. Each test starts from clean(). next() is the shared step: it waits until an
 * activity has been started and then consumes that intent, so each call returns the next start.
 * loginOnScreen() drives the full screen path, including the OTP dialog answered with the server's
 * last OTP. The routing tests log in through the login() helper and check only where the splash
 * sends the user.
 */
package com.prilanor.rocketagentapp;

import static com.prilanor.rocketagentapp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.RadioButton;

import com.prilanor.distributor.ui.DistActivity;
import com.prilanor.rocketagentapp.models.LoginResponse;
import com.prilanor.rocketagentapp.models.Error;
import com.prilanor.rocketagentapp.ui.EntryActivity;
import com.prilanor.rocketagentapp.ui.ForgotPasswordActivity;
import com.prilanor.rocketagentapp.ui.LoginActivity;
import com.prilanor.rocketagentapp.ui.MenuActivity;
import com.prilanor.rocketagentapp.ui.PasswordOtpVerification;
import com.prilanor.rocketagentapp.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Splash routing, login with the OTP step, the forgotten password, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Before
    public void setUp() throws Exception {
        // Clears stored logins, so the splash sees no session unless a test creates one.
        clean();
    }

    private static Intent next(Activity a) throws Exception {
        // Peeking leaves the intent queued while waiting, and getNextStartedActivity below then
        // removes it, so a second call on the same activity returns the next start instead.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void splashRoutesByTheStoredLogin() throws Exception {
        Activity splash = start(EntryActivity.class);
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
        // The splash also stores the white-label details it fetches, and these must include a
        // support mobile.
        assertTrue(Util.getInstance(app()).getString("prefs.white.label.details").contains("support_mobile"));

        login(true);
        // The message extra must be passed on when the splash routes into the menu.
        Intent withMessage = new Intent(app(), EntryActivity.class).putExtra("message", "Offer today");
        Intent toMenu = next(start(EntryActivity.class, withMessage));
        assertEquals(MenuActivity.class.getName(), toMenu.getComponent().getClassName());
        assertEquals("Offer today", toMenu.getStringExtra("message"));

        // clean() drops the agent's login first, so the splash's choice rests only on the
        // distributor login.
        clean();
        login(false);
        assertEquals(DistActivity.class.getName(), next(start(EntryActivity.class)).getComponent().getClassName());
    }

    @Test
    public void withoutALoginTheUserIsSentToLogIn() throws Exception {
        // Pausing and resuming right after setup must not stop the splash from routing to login.
        Activity splash = Robolectric.buildActivity(EntryActivity.class).setup().pause().resume().get();
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
        // Opening the menu directly without a login also sends the user to the login screen.
        assertEquals(LoginActivity.class.getName(), next(start(MenuActivity.class)).getComponent().getClassName());
    }

    @Test
    public void offlineRechargeIsOfferedToAgents() throws Exception {
        LoginActivity a = start(LoginActivity.class);
        ((RadioButton) a.findViewById(R.id.radio_login_dist)).performClick();
        // Offline recharge is hidden once the distributor option is chosen.
        assertEquals(View.GONE, a.findViewById(R.id.button_offline_recharge).getVisibility());
        ((RadioButton) a.findViewById(R.id.radio_login_agent)).performClick();
        // Choosing the agent option shows the offline recharge button again.
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_offline_recharge).getVisibility());
    }

    /** Logs in on the login screen, answering the OTP dialog with the OTP the server sent by SMS. */
    private static Intent loginOnScreen(boolean agent) throws Exception {
        LoginActivity a = start(LoginActivity.class);
        ((RadioButton) a.findViewById(agent ? R.id.radio_login_agent : R.id.radio_login_dist)).performClick();
        // The user name and password typed depend on the login type chosen on the radio button
        // above.
        type(a.getWindow().getDecorView(), R.id.user_name, agent ? AGENT : DIST);
        type(a.getWindow().getDecorView(), R.id.password, agent ? AGENT_PASSWORD : DIST_PASSWORD);
        click(a.getWindow().getDecorView(), R.id.email_sign_in_button);
        // The OTP dialog appears only after the server accepts the password, so its tag is polled.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("LOGIN_OTP_DIALOG") != null);
        View dialog = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("LOGIN_OTP_DIALOG"))
                .getDialog().getWindow().getDecorView();
        // The OTP is the one the server last sent to this user.
        type(dialog, R.id.input_dialog_text_input, server.AppServer.lastOtp(agent ? AGENT : DIST));
        click(dialog, R.id.button_input_dialog_yes);
        // The intent returned is the start of the user's home screen.
        return next(a);
    }

    @Test
    public void agentLogsInWithTheOtp() throws Exception {
        // Agents land on MenuActivity; distributors land on DistActivity, as the next test checks.
        assertEquals(MenuActivity.class.getName(), loginOnScreen(true).getComponent().getClassName());
    }

    @Test
    public void distributorLogsInWithTheOtp() throws Exception {
        assertEquals(DistActivity.class.getName(), loginOnScreen(false).getComponent().getClassName());
    }

    @Test
    public void wrongOrShortPasswordIsRefused() throws Exception {
        LoginActivity a = start(LoginActivity.class);
        View root = a.getWindow().getDecorView();
        type(root, R.id.user_name, AGENT);
        type(root, R.id.password, "abc");
        click(root, R.id.email_sign_in_button);
        // 'abc' is refused on the form itself: the error is already set right after the click,
        // with no wait.
        assertEquals(a.getString(R.string.error_invalid_password), String.valueOf(error(root, R.id.password)));

        type(root, R.id.password, "wrong-password");
        click(root, R.id.email_sign_in_button);
        // A well-formed but wrong password goes to the server, whose message ends up on the field,
        // so this error is awaited.
        waitFor(() -> "Invalid user name or password".equals(String.valueOf(error(root, R.id.password))));
        // Neither attempt may start another screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsOtp() throws Exception {
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class);
        View root = forgot.getWindow().getDecorView();
        type(root, R.id.number_edit_text, "98765");
        click(root, R.id.number_submit);
        // Five digits fail the 10-digit check before any request is sent.
        assertEquals("Please enter 10 digit number", String.valueOf(error(root, R.id.number_edit_text)));
        type(root, R.id.number_edit_text, "98765/0001");
        // Ten characters pass the length check, so this number reaches the server, which does not
        // know it.
        click(root, R.id.number_submit);
        waitToast("Mobile number is not registered");
        // The dialog shown for the request must be closed after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        type(root, R.id.number_edit_text, AGENT);
        click(root, R.id.number_submit);
        // A registered number moves the user on to the OTP screen.
        Intent toOtp = next(forgot);
        assertEquals(PasswordOtpVerification.class.getName(), toOtp.getComponent().getClassName());

        PasswordOtpVerification otp = start(PasswordOtpVerification.class, toOtp);
        View form = otp.getWindow().getDecorView();
        type(form, R.id.otp_edit_text, server.AppServer.lastOtp(AGENT));
        type(form, R.id.newpassword_edit_text, "new123");
        type(form, R.id.renewpassword_edit_text, "new124");
        click(form, R.id.otp_submit);
        // A confirmation that differs from the new password is caught on the form.
        assertEquals("Password din't match", String.valueOf(error(form, R.id.renewpassword_edit_text)));

        type(form, R.id.renewpassword_edit_text, "new123");
        click(form, R.id.otp_submit);
        waitDialog("Your password has been updated successfully");
        assertTrue(knock(true, AGENT, "new123") instanceof LoginResponse);
        // After the reset, the new password logs in and the old one returns an Error.
        assertTrue(knock(true, AGENT, AGENT_PASSWORD) instanceof Error);
    }
}
