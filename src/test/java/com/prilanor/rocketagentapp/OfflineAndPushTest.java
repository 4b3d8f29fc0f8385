/*
 * Robolectric tests of offline recharge by SMS and of the messages and topic subscriptions tied to
 * a login. setUp() clears stored state and unsubscribes every topic, so the exact topic sets
 * asserted later come only from the logins made in the test. The recharge test goes from the login
 * screen through the terms dialog into OfflineRechargeActivity and checks the SMS handed to
 * SmsManager. The push test opens each home screen with a message extra and then signs out.
 */
package com.prilanor.rocketagentapp;

import static com.prilanor.rocketagentapp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.DialogFragment;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.prilanor.distributor.ui.DistActivity;
import com.prilanor.rocketagentapp.ui.LoginActivity;
import com.prilanor.rocketagentapp.ui.MenuActivity;
import com.prilanor.rocketagentapp.ui.OfflineRechargeActivity;
import com.prilanor.rocketagentapp.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

/** Offline recharge by SMS, sign out, and push messages with the topic subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class OfflineAndPushTest {

    @Before
    public void setUp() throws Exception {
        clean();
        for (String topic : FirebaseMessaging.getInstance().getTopics()) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
    }

    @Test
    public void offlineRechargeIsSentBySmsWithThePin() throws Exception {
        // Granted up front, so the send step is not stopped by a permission check.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.SEND_SMS);
        LoginActivity login = start(LoginActivity.class);
        click(login.getWindow().getDecorView(), R.id.button_offline_recharge);
        // Accepting the terms dialog is what opens the offline recharge screen.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_tnc_yes);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(OfflineRechargeActivity.class.getName(), next.getComponent().getClassName());

        OfflineRechargeActivity offline = start(OfflineRechargeActivity.class, next);
        // FragmentPagerAdapter tags each page 'android:switcher:<pager id>:<position>', so this
        // finds the first page's form.
        View form = offline.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.recharge_pager + ":0").getView();
        select(form, R.id.spinner_offline_operator, "Airtel");
        type(form, R.id.input_offline_recharge_number, "9812345678");
        type(form, R.id.input_offline_recharge_amount, "100");
        click(form, R.id.button_offline_sim_1);
        View pin = ((DialogFragment) offline.getSupportFragmentManager().findFragmentByTag("OFFLINE_PIN_DIALOG"))
                .getDialog().getWindow().getDecorView();
        // An empty PIN must be refused on the dialog, with no SMS sent.
        click(pin, R.id.button_input_dialog_yes);
        assertEquals(offline.getString(R.string.error_field_required), String.valueOf(error(pin, R.id.input_dialog_text_input)));
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        type(pin, R.id.input_dialog_text_input, "4321");
        click(pin, R.id.button_input_dialog_yes);
        // The SMS goes to a fixed number, and its text carries the recharge number, the amount and
        // the PIN in that order.
        assertEquals("5550100000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("SEND PAY 9812345678 A 100 4321", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void aPushMessageShowsInTheBottomSheetAndTopicsFollowTheUser() throws Exception {
        login(true);
        MenuActivity home = start(MenuActivity.class, new Intent(app(), MenuActivity.class).putExtra("message", "New plans today"));
        ViewGroup sheet = home.findViewById(R.id.linear_bottom_sheet);
        // The message extra becomes the sheet's first child, and the sheet opens expanded.
        assertEquals("New plans today", ((TextView) sheet.getChildAt(0)).getText().toString());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).getState());
        // The agent's login subscribes to exactly two topics: the agent's id and a site name.
        assertEquals(new HashSet<>(Arrays.asList("AG1001", "www.agentservice.example")), FirebaseMessaging.getInstance().getTopics());

        // Sign out finishes the screen, removes the stored login response and drops every topic.
        choose(home, R.id.action_sign_out);
        assertTrue(home.isFinishing());
        assertNull(Util.getInstance(app()).getString("prefs.login.response"));
        assertTrue(FirebaseMessaging.getInstance().getTopics().isEmpty());

        login(false);
        DistActivity dist = start(DistActivity.class, new Intent(app(), DistActivity.class).putExtra("message", "Stock arrives today"));
        sheet = dist.findViewById(R.id.linear_bottom_sheet);
        assertEquals("Stock arrives today", ((TextView) sheet.getChildAt(0)).getText().toString());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).getState());
        // The distributor's login subscribes to its own id and site instead.
        assertEquals(new HashSet<>(Arrays.asList("DS2001", "www.distributor.example")), FirebaseMessaging.getInstance().getTopics());
        choose(dist, R.id.action_sign_out);
        assertTrue(dist.isFinishing());
        assertTrue(FirebaseMessaging.getInstance().getTopics().isEmpty());
    }
}
