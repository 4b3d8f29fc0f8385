/*
 * Robolectric tests of the distributor's screens. Each test starts from clean(), logs in through
 * the Screens helpers and then opens DistActivity. serverBalance() reads the distributor's figure
 * after login(false) and the agent's after login(true), so a test checks both sides of a transfer
 * by switching logins between reads. addAgent() and agentRequests() send requests in the same form
 * as the agent-side screens, so a test can seed data without walking those screens. list() and
 * decide() wrap the wait-for-rows step and the approve-or-deny step that several tests repeat.
 */
package com.prilanor.rocketagentapp;

import static com.prilanor.rocketagentapp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.prilanor.distributor.ui.DistActivity;
import com.prilanor.rocketagentapp.models.LoginResponse;
import com.prilanor.rocketagentapp.utils.Utility;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** The distributor's agent list with push balance, agent creation, and approval or denial of balance requests. */
@RunWith(RobolectricTestRunner.class)
public class DistributorJobsTest {

    @Before
    public void setUp() throws Exception {
        // Resets shared state so every test starts from the seeded balances, 100000 for the
        // distributor, and not from an earlier test's transfers.
        clean();
    }

    /**
     * The wait needs laid-out children as well as adapter items, because a caller's getChildAt(0)
     * is null until the RecyclerView has laid out rows, even when the adapter already holds data.
     */
    private static RecyclerView list(DistActivity home) throws Exception {
        RecyclerView list = content(home).findViewById(R.id.list_agent_search);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return list;
    }

    @Test
    public void balanceIsPushedToAnAgentFromTheList() throws Exception {
        login(false);
        DistActivity home = start(DistActivity.class);
        View row = list(home).getChildAt(0);
        // The first row must be the seeded agent, so the push below goes to that agent.
        assertTrue(texts(row).contains(AGENT));
        // The push form opens inside the row itself, so the typing and the confirm click below
        // target the row view, not a dialog.
        click(row, R.id.button_item_push_balance);
        type(row, R.id.input_push_amount, "1500");
        click(row, R.id.button_item_agent_push_balance_confirm);
        waitDialog(home.getString(R.string.transfer_success));
        // The distributor drops from 100000 to 98500.
        assertEquals(100000 - 1500, serverBalance(), 0.001);
        login(true);
        // On the receiving side, 6500 is the agent's seeded 5000 plus the 1500 pushed.
        assertEquals(6500, serverBalance(), 0.001);
    }

    @Test
    public void aPushWithoutAmountOrBeyondTheBalanceIsRefused() throws Exception {
        login(false);
        DistActivity home = start(DistActivity.class);
        View row = list(home).getChildAt(0);
        click(row, R.id.button_item_push_balance);
        // Confirming with the amount still empty must stop on the form with the required-amount
        // toast.
        click(row, R.id.button_item_agent_push_balance_confirm);
        assertEquals(home.getString(R.string.error_amount_required), toast());
        // 100001 is one more than the distributor's 100000, the smallest amount that must be
        // refused as insufficient.
        type(row, R.id.input_push_amount, "100001");
        click(row, R.id.button_item_agent_push_balance_confirm);
        assertEquals(home.getString(R.string.error_insuff_balance), toast());
        // Neither refusal may move any money.
        assertEquals(100000, serverBalance(), 0.001);
    }

    @Test
    public void aNewAgentIsCreatedAndCanLogIn() throws Exception {
        login(false);
        DistActivity home = start(DistActivity.class);
        // Every field except the shop name is filled, so the first submit can fail only on that
        // field.
        choose(home, R.id.nav_create_agent);
        View form = content(home);
        type(form, R.id.input_new_agent_first_name, "Kiran");
        type(form, R.id.input_new_agent_last_name, "Das");
        type(form, R.id.input_new_agent_email, "kiran@partner.example");
        type(form, R.id.input_new_agent_mobile, "9811100077");
        ((android.widget.Spinner) form.findViewById(R.id.spinner_new_agent_state)).setSelection(1);
        type(form, R.id.input_new_agent_city, "Delhi");
        type(form, R.id.input_new_agent_pincode, "110001");
        click(form, R.id.button_add_agent);
        assertEquals(home.getString(R.string.error_field_required), String.valueOf(error(form, R.id.input_new_agent_shop_name)));

        type(form, R.id.input_new_agent_shop_name, "Das Telecom");
        click(form, R.id.button_add_agent);
        waitDialog(home.getString(R.string.message_add_agent_successful));
        // The server texts the new agent's password. The greedy .* removes everything up to the
        // last ' password ', so '... your password ab12' leaves 'ab12'.
        String password = server.AppServer.lastSms("9811100077").replaceAll(".* password ", "");
        // A LoginResponse, not an error, shows that the texted password opens a session for the
        // new mobile number.
        assertTrue(knock(true, "9811100077", password) instanceof LoginResponse);
    }

    /** Adds an agent as the create-agent screen sends it, for the logged-in distributor. */
    private static void addAgent(String first, String mobile, String email) throws Exception {
        // The parameter names are those the create-agent screen posts. The shop name is built from
        // the first name, so 'Kiran' gives 'Kiran Telecom'.
        ArrayList<BasicNameValuePair> p = new ArrayList<>();
        p.add(new BasicNameValuePair("first_name", first));
        p.add(new BasicNameValuePair("last_name", "Das"));
        p.add(new BasicNameValuePair("email", email));
        p.add(new BasicNameValuePair("mobile", mobile));
        p.add(new BasicNameValuePair("state", "Delhi"));
        p.add(new BasicNameValuePair("city", "Delhi"));
        p.add(new BasicNameValuePair("pincode", "110001"));
        p.add(new BasicNameValuePair("shop_name", first + " Telecom"));
        AtomicReference<Object> done = new AtomicReference<>();
        // The callback keeps the reply's msg.obj and returns true to mark the message handled. The
        // wait below blocks until that reply arrives, so the agent exists on the server before the
        // caller goes on.
        Utility.addAgent(app(), msg -> {
            done.set(msg.obj);
            return true;
        }, p);
        waitFor(() -> done.get() != null);
    }

    @Test
    public void aSearchShowsEachMatchOnItsDetailsNotOnAFormLeftOpen() throws Exception {
        login(false);
        addAgent("Kiran", "9811100077", "kiran@partner.example");
        DistActivity home = start(DistActivity.class);
        RecyclerView list = list(home);
        // Two rows are expected: the seeded agent and the one just added.
        waitFor(() -> list.getChildCount() == 2);
        // Row order is not assumed, so the row showing the seeded agent is picked by its text.
        View seeded = texts(list.getChildAt(0)).contains(AGENT) ? list.getChildAt(0) : list.getChildAt(1);
        // This leaves that row's push form open, which is the state the search must not carry into
        // the rows it shows.
        click(seeded, R.id.button_item_push_balance);

        ((EditText) content(home).findViewById(R.id.text_agent_search)).setText("kiran");
        // After 'kiran' is typed into the search box, only the added agent may match, both in the
        // adapter and among the laid-out rows.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        View row = list.getChildAt(0);
        // Child 0 of the row's flipper is the details face. A recycled row still flipped to the
        // open form would fail here.
        assertEquals(0, ((ViewFlipper) row.findViewById(R.id.flipper_agent_item)).getDisplayedChild());
        assertTrue(texts(row).contains("9811100077"));
    }

    @Test
    public void repliesComingAfterTheUserLeftAScreenAreDropped() throws Exception {
        login(false);
        DistActivity home = start(DistActivity.class);
        // Waits for the agent list to load before the block below starts moving between screens.
        list(home);
        // The block runs while replies are still pending. Each choose() leaves a screen, so the
        // replies to the approvals list and to the create-agent submit arrive after their screen
        // is gone.
        beforeTheReply(() -> {
            choose(home, R.id.nav_approve_balance_request);
            choose(home, R.id.nav_create_agent);
            View form = content(home);
            type(form, R.id.input_new_agent_first_name, "Kiran");
            type(form, R.id.input_new_agent_last_name, "Das");
            type(form, R.id.input_new_agent_email, "kiran@partner.example");
            type(form, R.id.input_new_agent_mobile, "9811100088");
            ((android.widget.Spinner) form.findViewById(R.id.spinner_new_agent_state)).setSelection(1);
            type(form, R.id.input_new_agent_city, "Delhi");
            type(form, R.id.input_new_agent_pincode, "110001");
            type(form, R.id.input_new_agent_shop_name, "Das Telecom");
            click(form, R.id.button_add_agent);
            choose(home, R.id.nav_view_agent);
            choose(home, R.id.nav_create_agent);
        });
        // Late replies must not crash anything; the message lists whatever was caught.
        assertTrue(String.valueOf(crashes), crashes.isEmpty());
        // The agent is still created on the server even though its form was left before the reply.
        assertTrue(server.AppServer.lastSms("9811100088").contains("password"));
    }

    /** An agent's request, sent as the agent's balance request screen sends it. */
    private static void agentRequests(String amount) throws Exception {
        // The request is made in the agent's session, so callers log back in as the distributor
        // afterwards.
        login(true);
        ArrayList<BasicNameValuePair> p = new ArrayList<>();
        p.add(new BasicNameValuePair("request_amount", amount));
        p.add(new BasicNameValuePair("request_date", "2026-12-18"));
        p.add(new BasicNameValuePair("payment_mode", "IMPS"));
        p.add(new BasicNameValuePair("receiving_bank_name", "HDFC Bank"));
        p.add(new BasicNameValuePair("remark", "Top up"));
        // The transfer id is built from the amount, for example UTR2000, so that two requests stay
        // distinct.
        p.add(new BasicNameValuePair("transfer_tid", "UTR" + amount));
        AtomicReference<Object> done = new AtomicReference<>();
        Utility.requestBalance(app(), msg -> {
            done.set(msg.obj);
            return true;
        }, true, p);
        // Blocks until the server has answered, so the request is pending before the distributor
        // looks.
        waitFor(() -> done.get() != null);
    }

    /**
     * Acts on the first pending request each time: once the 2000 request is approved, the 3000 one
     * becomes the first row.
     */
    private static void decide(DistActivity home, String status) throws Exception {
        choose(home, R.id.nav_approve_balance_request);
        View row = list(home).getChildAt(0);
        // The status is picked by its displayed text, so callers pass the localised approve or
        // deny label.
        select(row, R.id.spinner_balance_request_status, status);
        click(row, R.id.button_item_request_status);
        click(row, R.id.button_item_request_confirm);
        waitDialog(home.getString(R.string.message_balance_request_update_successful));
    }

    @Test
    public void balanceRequestsAreApprovedOrDenied() throws Exception {
        agentRequests("2000");
        agentRequests("3000");
        login(false);
        DistActivity home = start(DistActivity.class);
        // Approving the 2000 request takes it from the distributor: 100000 - 2000 = 98000.
        decide(home, home.getString(R.string.action_approve));
        assertEquals(98000, serverBalance(), 0.001);
        // Denying the 3000 request moves nothing.
        decide(home, home.getString(R.string.action_deny));
        assertEquals(98000, serverBalance(), 0.001);
        choose(home, R.id.nav_approve_balance_request);
        // list() can't be used here because it waits for at least one row. The empty list is
        // reached by waiting for the adapter and letting settle() finish.
        RecyclerView list = content(home).findViewById(R.id.list_agent_search);
        waitFor(() -> list.getAdapter() != null);
        settle();
        assertEquals(0, list.getAdapter().getItemCount());
        login(true);
        // The agent ends with its seeded 5000 plus only the approved 2000.
        assertEquals(7000, serverBalance(), 0.001);
    }
}
