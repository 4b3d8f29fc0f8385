/*
 * Robolectric tests of the agent's mPOS screens, reached through the navigation drawer from the
 * home screen that setUp() stores in home. report() opens a dated report and waits for an exact
 * row count, and loading() tells whether a RocketLoader is still on screen; the failure tests use
 * it to check that loaders close. server.PaymentHost.enrol() decides whether the app's activation
 * succeeds, and the newland.* system properties set how the card reader behaves. tearDown() clears
 * two of those properties afterwards. saleForm() must run first in every sale test: it pairs the
 * reader, waits for activation, fills the sale dialog and leaves the started intent queued on
 * home.
 */
package com.prilanor.rocketagentapp;

import static com.prilanor.rocketagentapp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prilanor.rocketagentapp.ui.MenuActivity;
import com.prilanor.rocketagentapp.ui.PaymentTransactionActivity;
import com.prilanor.rocketagentapp.ui.RocketLoader;
import com.prilanor.rocketagentapp.ui.TransactionDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The mPOS screens: information and activation, AEPS balance, ledger, report, settlement, bank details, and a card sale. */
@RunWith(RobolectricTestRunner.class)
public class MposJobsTest {

    private MenuActivity home;

    @Before
    public void setUp() throws Exception {
        clean();
        // Every test begins on the agent's menu screen.
        home = agentHome();
    }

    /** The card settings stay with these tests: others in the JVM start from the stand-in's defaults. */
    @After
    public void tearDown() {
        System.clearProperty("newland.card");
        System.clearProperty("newland.user");
    }

    /** Opens a report from the mPOS screen and waits for its rows of the seeded data. */
    private RecyclerView report(int button, int rows) throws Exception {
        choose(home, R.id.nav_mPos);
        click(content(home), button);
        // The button replaces the mPOS content with the history screen, so its list must exist
        // before the dates are typed.
        waitFor(() -> content(home).findViewById(R.id.mpos_history) != null);
        View report = content(home);
        // A 2000 to 2099 range covers every seeded entry, so the row count depends on the data
        // alone.
        type(report, R.id.text_history_from_date, "2000-01-01");
        type(report, R.id.text_history_to_date, "2099-12-31");
        click(report, R.id.button_history_view);
        RecyclerView list = report.findViewById(R.id.mpos_history);
        // The wait is for an exact count, not just any rows, so a caller's count also shows that
        // no extra entry appeared.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    /** Whether one of the app's loaders shows. */
    private static boolean loading() {
        // Only a RocketLoader that is still showing counts; other dialogs, and loaders already
        // dismissed, are ignored.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof RocketLoader && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void mposShowsItsStateBalanceLedgerAndReportAndStaysInactiveWithoutTheHostsKey() throws Exception {
        // The payment host knows another key for the app's activation id, so activation is refused.
        server.PaymentHost.enrol("YOUR_ACTIVATION_ID", "another merchant's key");
        choose(home, R.id.nav_mPos);
        View mpos = content(home);
        // The AEPS balance of 2500 shows once the screen's first reply has arrived.
        waitFor(() -> ((TextView) mpos.findViewById(R.id.mpos_withdraw_amount)).getText().toString().contains("2500"));
        // The information enables Sale and Cash, the refused activation then disables them again.
        long end = System.currentTimeMillis() + 1500;
        // The 1500 ms floor stops this check from passing on a state seen before the information
        // reply. Once that time has passed, both buttons must be disabled.
        waitFor(() -> System.currentTimeMillis() > end
                && !mpos.findViewById(R.id.mpos_sale).isEnabled() && !mpos.findViewById(R.id.mpos_case).isEnabled());
        // No login id is stored after a refused activation. saleForm() waits for this same value
        // to become non-null.
        assertNull(new unnamed.AppPreferences(app()).getCurrentUserLoginId());
        // The ledger and the transaction report each show their two seeded rows.
        report(R.id.laser_button, 2);
        report(R.id.transaction_report, 2);
    }

    @Test
    public void settlementMovesAepsBalanceAndKeepsBankDetails() throws Exception {
        choose(home, R.id.nav_sattlement);
        View settle = content(home);
        waitFor(() -> ((TextView) settle.findViewById(R.id.mpos_withdraw_amount)).getText().toString().contains("2500"));
        // 500 of the 2500 AEPS balance moves to the main balance, so the agent's 5000 becomes
        // 5500.
        type(settle, R.id.transfer_main_balance, "500");
        click(settle, R.id.transfer_main);
        waitToast("Your Transaction is successful");
        assertEquals(5500, serverBalance(), 0.001);

        // 9000 is more than the 2500 available, so the transfer is refused and the main balance
        // stays at 5500.
        type(settle, R.id.transfer_main_balance, "9000");
        click(settle, R.id.transfer_main);
        waitToast(home.getString(R.string.error_invalid));
        assertEquals(5500, serverBalance(), 0.001);

        click(settle, R.id.update_bank_details);
        waitFor(() -> content(home).findViewById(R.id.acc_number) != null);
        View bank = content(home);
        // The bank form is filled from the saved details, which shows in the stored account
        // number.
        waitFor(() -> "30012349999".equals(((EditText) bank.findViewById(R.id.acc_number)).getText().toString()));
        type(bank, R.id.acc_number, "30012340000");
        click(bank, R.id.update_data);
        waitToast("Your Bank Detail have been updated");
        // The ledger now has three rows: the two seeded ones and this settlement's debit.
        RecyclerView ledger = report(R.id.laser_button, 3);
        // Scrolling lays out the third row so that its text can be read.
        ledger.scrollToPosition(2);
        settle();
        assertTrue(texts(ledger).contains("Req Amount: 500.00 (DR)"));
    }

    @Test
    public void failedRepliesEndTheLoaderWithAMessage() throws Exception {
        choose(home, R.id.nav_mPos);
        View mpos = content(home);
        // Waits until the screen has loaded and its loader has gone, so nothing from that load is
        // still pending when the session ends.
        waitFor(() -> ((TextView) mpos.findViewById(R.id.mpos_withdraw_amount)).getText().toString().contains("2500") && !loading());
        knock(true, AGENT, AGENT_PASSWORD); // a new login ends the app's session, so every call below fails
        // each check waits for the toast of its own screen since a reset, not for the latest toast,
        // which a reply an earlier screen posts from its worker thread may still replace
        ShadowToast.reset();
        // Refreshing the balance must fail with the generic error and close its loader.
        click(mpos, R.id.amt_refresh_btn);
        waitFor(() -> ShadowToast.showedToast("There is some technical error"));
        assertFalse(loading());

        // For each report, reopening mPOS first fails its own load with the generic toast. The
        // report's view request then fails, and the session message must show on screen with no
        // loader left.
        for (int button : new int[]{R.id.laser_button, R.id.transaction_report}) {
            ShadowToast.reset();
            choose(home, R.id.nav_mPos);
            waitFor(() -> ShadowToast.showedToast("There is some technical error"));
            click(content(home), button);
            waitFor(() -> content(home).findViewById(R.id.mpos_history) != null);
            click(content(home), R.id.button_history_view);
            waitFor(() -> !loading() && texts(home.getWindow().getDecorView()).contains("Your session has ended"));
        }

        ShadowToast.reset();
        // The settlement screen's load fails with the generic message.
        choose(home, R.id.nav_sattlement);
        waitFor(() -> !loading() && ShadowToast.showedToast("There is some technical error"));
        ShadowToast.reset();
        click(content(home), R.id.update_bank_details);
        // The bank form still opens, while its load reply brings the session-ended toast.
        waitFor(() -> content(home).findViewById(R.id.acc_number) != null && !loading()
                && ShadowToast.showedToast("Your session has ended, please log in again"));
        View bank = content(home);
        String[] fields = {"SITA DEVI", "30012340000", "Savings", "State Bank of India", "SBIN0000456"};
        int[] ids = {R.id.acc_holder_name, R.id.acc_number, R.id.acc_type, R.id.bank_name, R.id.ifsc_code};
        // Every field is filled so that the update is submitted instead of stopping on the form.
        for (int i = 0; i < ids.length; i++) {
            type(bank, ids[i], fields[i]);
        }
        ShadowToast.reset();
        click(bank, R.id.update_data);
        waitFor(() -> ShadowToast.showedToast("Your session has ended, please log in again"));
        // The refused update must not leave its loader showing.
        assertFalse(loading());
    }

    @Test
    public void repliesThatComeAfterTheUserLeftAreDropped() throws Exception {
        choose(home, R.id.nav_sattlement);
        View settle = content(home);
        waitFor(() -> ((TextView) settle.findViewById(R.id.mpos_withdraw_amount)).getText().toString().contains("2500"));
        type(settle, R.id.transfer_main_balance, "100");
        // Each of the three cases starts a request and leaves the screen before the reply arrives.
        // The helper's result must be null every time.
        assertNull(leaveBeforeTheReply(home, () -> click(settle, R.id.transfer_main)));

        choose(home, R.id.nav_sattlement);
        click(content(home), R.id.update_bank_details);
        waitFor(() -> "30012349999".equals(((EditText) content(home).findViewById(R.id.acc_number)).getText().toString()));
        View bank = content(home);
        assertNull(leaveBeforeTheReply(home, () -> {
            click(bank, R.id.update_data);
            // Cancel leaves the bank form while the update is still pending.
            click(bank, R.id.update_cancel);
        }));

        choose(home, R.id.nav_mPos);
        click(content(home), R.id.transaction_report);
        waitFor(() -> content(home).findViewById(R.id.mpos_history) != null);
        View report = content(home);
        assertNull(leaveBeforeTheReply(home, () -> click(report, R.id.button_history_view)));
    }

    /** Pairs the reader, enrols the agent's mPOS key at the host and opens the sale form once activation is done. */
    private void saleForm(String amount) throws Exception {
        // Grants everything the sale path asks for up front, so no permission prompt stops the
        // flow.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH,
                Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The merchant the app activates (its mPOS key from the server, the activation id MposFragment sends) is
        // enrolled at the payment host, and the reader stand-in presents a swiped card.
        server.PaymentHost.enrol("YOUR_ACTIVATION_ID", com.prilanor.rocketagentapp.utils.Utility.conv256("AG1001").substring(0, 16));
        // These properties set the reader's behaviour for the sale. tearDown() clears the card and
        // user settings.
        System.setProperty("newland.device", "standin");
        System.setProperty("newland.card", "swipe");
        System.setProperty("newland.user", "enter");
        // Pairs one named reader with the Bluetooth adapter and turns the adapter on.
        BluetoothDevice reader = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(reader).setName("C-ME30S-0001");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(reader));

        choose(home, R.id.nav_mPos);
        View mpos = content(home);
        // A login id is stored only once activation succeeds with the enrolled key, and Sale is
        // awaited after that.
        waitFor(() -> new unnamed.AppPreferences(app()).getCurrentUserLoginId() != null);
        waitFor(() -> mpos.findViewById(R.id.mpos_sale).isEnabled());
        click(mpos, R.id.mpos_sale);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is off while the sale form is still empty.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        View form = dialog.getWindow().getDecorView();
        type(form, R.id.mpos_amount, amount);
        type(form, R.id.mpos_ref, "REF77");
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void aCardSaleRunsOnThePairedReaderAndShowsItsDetails() throws Exception {
        saleForm("250");
        // saleForm() left the started activity queued on home.
        Intent sale = shadowOf(home).getNextStartedActivity();
        assertEquals(PaymentTransactionActivity.class.getName(), sale.getComponent().getClassName());
        assertEquals("Sale", sale.getStringExtra("paymentType"));
        // The amount is passed on with two decimals, so 250 becomes '250.00'.
        assertEquals("250.00", sale.getStringExtra("amount"));

        PaymentTransactionActivity pay = start(PaymentTransactionActivity.class, sale);
        waitShown("Transaction approved");
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent details = shadowOf(pay).getNextStartedActivity();
        assertEquals(TransactionDetails.class.getName(), details.getComponent().getClassName());
        // The finished transaction goes to the details screen as a serializable extra.
        assertNotNull(details.getSerializableExtra("vo"));
        TransactionDetails shown = start(TransactionDetails.class, details);
        assertTrue(texts(shown.getWindow().getDecorView()).contains("250"));
        // Completion is for a pre-authorisation: the host refuses it for this sale, and the user is told so.
        click(shown.getWindow().getDecorView(), R.id.sale_completion);
        // The completion attempt must end in a toast that names pre-authorisation.
        waitFor(() -> toast() != null && toast().contains("pre-authorisation"));
    }

    @Test
    public void aSaleStartsWhenTheUserTurnsBluetoothOnAtThePrompt() throws Exception {
        saleForm("250");
        Intent sale = shadowOf(home).getNextStartedActivity();
        // Bluetooth is switched off before the payment screen starts, so the screen must ask the
        // user to enable it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ActivityController<PaymentTransactionActivity> pay = Robolectric.buildActivity(PaymentTransactionActivity.class, sale).setup();
        ShadowActivity.IntentForResult prompt = shadowOf(pay.get()).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.intent.getAction());
        // Pauses the screen, switches Bluetooth on and delivers RESULT_OK as the system prompt
        // would, then resumes. The sale must then carry on to approval.
        pay.pause();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(pay.get()).receiveResult(prompt.intent, Activity.RESULT_OK, null);
        pay.resume();
        waitShown("Transaction approved");
    }

    @Test
    public void anAmountItCannotReadIsRefusedByTheSdk() throws Exception {
        // '.' passes the sale form, but the SDK cannot read it as an amount.
        saleForm(".");
        start(PaymentTransactionActivity.class, shadowOf(home).getNextStartedActivity());
        waitShown("Invalid amount.");
    }

    @Test
    public void aSaleOverTheHostsLimitIsDeclinedAndOpensNoDetails() throws Exception {
        // 150000 is above the host's limit. The decline must not open the details screen.
        saleForm("150000");
        PaymentTransactionActivity pay = start(PaymentTransactionActivity.class, shadowOf(home).getNextStartedActivity());
        waitShown("Transaction Status : Exceeds withdrawal amount limit");
        assertNull(shadowOf(pay).peekNextStartedActivity());
    }
}
