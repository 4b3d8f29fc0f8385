/*
 * Drives the agent app's account screens through the Screens helpers. Each test opens a
 * MenuActivity, picks a screen with choose, fills its form with type and select, and clicks, then
 * checks a field error, dialog, toast or server reply. setUp calls clean before every test. Field
 * errors are checked right after a click, while results from the server are awaited with
 * waitDialog, waitToast or waitFor.
 */
package com.prilanor.rocketagentapp;

import static com.prilanor.rocketagentapp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.prilanor.rocketagentapp.models.Error;
import com.prilanor.rocketagentapp.models.LoginResponse;
import com.prilanor.rocketagentapp.ui.EntryActivity;
import com.prilanor.rocketagentapp.ui.MenuActivity;
import com.prilanor.rocketagentapp.utils.Util;
import com.prilanor.rocketagentapp.utils.Utility;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** The agent's balance request and transfer, change of password, support and complaint. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() throws Exception {
        clean();
    }

    @Test
    public void aBalanceRequestIsSentWithTheCompanyBanks() throws Exception {
        MenuActivity home = agentHome();
        choose(home, R.id.nav_request_balance);
        View form = content(home);
        click(form, R.id.button_balance_request_bank_details);
        // The bank details section must list the company account number before the form is filled.
        assertTrue(texts(form.findViewById(R.id.linear_balance_request_bank_details)).contains("30099887766"));
        click(form, R.id.button_balance_request_back);

        type(form, R.id.text_balance_request_amount, "2000");
        type(form, R.id.text_balance_request_date, "2026-12-18");
        select(form, R.id.spinner_balance_request_mode, "NEFT/RTGS");
        select(form, R.id.spinner_balance_request_rnp_bank, "HDFC Bank");
        type(form, R.id.text_balance_request_trans_id, "UTR556677");
        type(form, R.id.text_balance_request_remarks, "Top up");
        click(form, R.id.button_request_balance);
        waitDialog(home.getString(R.string.request_success));
    }

    @Test
    public void balanceIsTransferredToAnotherAgentButNotBeyondIt() throws Exception {
        login(false);
        AtomicReference<Object> added = new AtomicReference<>();
        ArrayList<BasicNameValuePair> agent = new ArrayList<>();
        String[] fields = {"first_name", "Kiran", "last_name", "Das", "email", "kiran@partner.example", "mobile", "9811100077",
                "state", "Delhi", "city", "Delhi", "pincode", "110001", "shop_name", "Das Telecom"};
        // Reads fields as name and value pairs, two entries at a time.
        for (int i = 0; i < fields.length; i += 2) {
            agent.add(new BasicNameValuePair(fields[i], fields[i + 1]));
        }
        // The callback stores whatever obj comes back and returns true to mark the message
        // handled. waitFor only waits for a reply to arrive and does not check what it says.
        Utility.addAgent(app(), msg -> {
            added.set(msg.obj);
            return true;
        }, agent);
        waitFor(() -> added.get() != null);

        MenuActivity home = agentHome();
        choose(home, R.id.nav_transfer_balance);
        View form = content(home);
        type(form, R.id.text_balance_transfer_mobile, "9811100077");
        type(form, R.id.text_balance_transfer_amount, "6000");
        click(form, R.id.button_transfer_balance);
        // 6000 is refused with the insufficient-balance error on the amount field. Once 500 is
        // sent, the server balance must be 4500, with a 0.001 tolerance because it is a double.
        assertEquals(home.getString(R.string.error_insuff_balance), String.valueOf(error(form, R.id.text_balance_transfer_amount)));

        type(form, R.id.text_balance_transfer_amount, "500");
        click(form, R.id.button_transfer_balance);
        waitDialog(home.getString(R.string.transfer_success));
        assertEquals(4500, serverBalance(), 0.001);
    }

    @Test
    public void repliesThatComeAfterTheUserLeftAreDropped() throws Exception {
        MenuActivity home = agentHome();
        choose(home, R.id.nav_request_balance);
        View form = content(home);
        type(form, R.id.text_balance_request_amount, "2000");
        type(form, R.id.text_balance_request_date, "2026-12-18");
        select(form, R.id.spinner_balance_request_mode, "NEFT/RTGS");
        select(form, R.id.spinner_balance_request_rnp_bank, "HDFC Bank");
        type(form, R.id.text_balance_request_trans_id, "UTR556677");
        type(form, R.id.text_balance_request_remarks, "Top up");
        // The same check runs for the balance request, transfer, password change and complaint:
        // the action is triggered, the user leaves, and leaveBeforeTheReply must return null.
        assertNull(leaveBeforeTheReply(home, () -> click(form, R.id.button_request_balance)));

        choose(home, R.id.nav_transfer_balance);
        View transfer = content(home);
        type(transfer, R.id.text_balance_transfer_mobile, "9811100077");
        type(transfer, R.id.text_balance_transfer_amount, "100");
        assertNull(leaveBeforeTheReply(home, () -> click(transfer, R.id.button_transfer_balance)));

        choose(home, R.id.action_change_password);
        View password = content(home);
        type(password, R.id.text_current_password, AGENT_PASSWORD);
        type(password, R.id.text_new_password, "agent456");
        type(password, R.id.text_new_password_confirm, "agent456");
        assertNull(leaveBeforeTheReply(home, () -> password.findViewById(R.id.button_change_password).performClick()));

        choose(home, R.id.action_complain);
        View complaint = content(home);
        select(complaint, R.id.complain_choose, "AEPS");
        type(complaint, R.id.transaction_id, "AE900101");
        type(complaint, R.id.txt_remarks, "Cash not received");
        assertNull(leaveBeforeTheReply(home, () -> complaint.findViewById(R.id.button_comp).performClick()));
    }

    @Test
    public void thePasswordIsChangedWhenConfirmed() throws Exception {
        MenuActivity home = agentHome();
        choose(home, R.id.action_change_password);
        View form = content(home);
        type(form, R.id.text_current_password, AGENT_PASSWORD);
        type(form, R.id.text_new_password, "agent456");
        type(form, R.id.text_new_password_confirm, "agent457");
        click(form, R.id.button_change_password);
        // A confirmation that differs from the new password puts the mismatch error on the confirm
        // field and sends nothing.
        assertEquals(home.getString(R.string.error_password_mismatch), String.valueOf(error(form, R.id.text_new_password_confirm)));

        type(form, R.id.text_new_password_confirm, "agent456");
        click(form, R.id.button_change_password);
        waitDialog(home.getString(R.string.password_change_success));
        // After the change, logging in with the new password gives a LoginResponse and the old one
        // gives an Error.
        assertTrue(knock(true, AGENT, "agent456") instanceof LoginResponse);
        assertTrue(knock(true, AGENT, AGENT_PASSWORD) instanceof Error);
    }

    @Test
    public void supportShowsTheContactsFetchedAtStart() throws Exception {
        login(true);
        start(EntryActivity.class);
        // EntryActivity fetches the white-label details, so MenuActivity starts only after that
        // preference is stored. Support shows the phone and email from it.
        waitFor(() -> Util.getInstance(app()).getString("prefs.white.label.details") != null);
        MenuActivity home = start(MenuActivity.class);
        choose(home, R.id.action_support);
        String shown = texts(content(home));
        assertTrue(shown, shown.contains("5550100000") && shown.contains("support@partner.example"));
    }

    @Test
    public void aComplaintShowsItsResult() throws Exception {
        MenuActivity home = agentHome();
        choose(home, R.id.action_complain);
        View form = content(home);
        select(form, R.id.complain_choose, "AEPS");
        type(form, R.id.transaction_id, "AE900101");
        click(form, R.id.button_comp);
        // Leaving out the remarks gives this error on the remarks field.
        assertEquals("Please input remarks", String.valueOf(error(form, R.id.txt_remarks)));

        type(form, R.id.txt_remarks, "Cash not received");
        click(form, R.id.button_comp);
        waitFor(() -> toast() != null && toast().contains("registered for AePS transaction AE900101"));

        type(form, R.id.transaction_id, "XX1");
        click(form, R.id.button_comp);
        // An id that does not belong to the account gives this toast.
        waitToast("No transaction XX1 on your account");
    }
}
