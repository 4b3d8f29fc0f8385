/*
 * Walks the agent app's two money-transfer flows through Robolectric against the stub server: one
 * with customer registration by SMS OTP or KYC, payees, transfers and refunds, and one with
 * remitters, beneficiaries verified by OTP and transfers. Screens of each flow are steps of a
 * ViewFlipper in the content fragment, so the helpers wait for the wanted child before typing.
 * OTPs are read from the stub server's record for the one customer number, and results are checked
 * through dialogs, toasts and the server balance.
 */
package com.prilanor.rocketagentapp;

import static com.prilanor.rocketagentapp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import com.prilanor.rocketagentapp.ui.MenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** DMR remittance (customer with OTP or KYC, payee, transfer, refund) and DMT (remitter, beneficiary with OTP, transfer). */
@RunWith(RobolectricTestRunner.class)
public class RemittanceJobsTest {

    /**
     * Every test registers this same number; the stub server's last OTP is looked up by it.
     */
    private static final String CUSTOMER = "9811155555";

    private MenuActivity home;

    /**
     * clean() resets the server, so the customer number is new again in each test.
     */
    @Before
    public void setUp() throws Exception {
        clean();
        home = agentHome();
    }

    /**
     * Looked up again on each call, so helpers see whatever fragment the content frame holds at
     * that moment.
     */
    private View screen() {
        return content(home);
    }

    /** Waits until the flipper with that id shows child n. */
    private void shows(int flipper, int n) throws Exception {
        // Steps of a flow are children of one ViewFlipper; typing before the right child shows
        // would reach hidden fields.
        waitFor(() -> ((ViewFlipper) screen().findViewById(flipper)).getDisplayedChild() == n);
    }

    private void sendMoney(String payee, String amount) throws Exception {
        // The payee spinner fills from a reply, so it is awaited before selecting.
        waitFor(() -> ((Spinner) screen().findViewById(R.id.spinner_dmr_payee)).getCount() > 1);
        select(screen(), R.id.spinner_dmr_payee, payee);
        type(screen(), R.id.input_dmr_trans_amount, amount);
        RadioButton imps = screen().findViewById(R.id.radio_imps);
        // Not every transfer layout has the IMPS option; it is clicked only where present.
        if (imps != null) {
            imps.performClick();
        }
        click(screen(), R.id.button_dmr_send_money);
        // The transfer goes through only after its confirmation dialog is accepted.
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private void checkCustomer() throws Exception {
        // Child 1 is the mobile-number step that both flows show first.
        shows(R.id.flipper, 1);
        type(screen(), R.id.input_dmr_customer_mobile, CUSTOMER);
        click(screen(), R.id.button_dmr_check_cust);
    }

    /** Registers a new DMR customer: the screen then asks for the OTP sent by SMS. */
    private void newCustomer() throws Exception {
        choose(home, R.id.nav_dmr_rmoney);
        checkCustomer();
        // Child 2 asks for a new customer's details and child 3 for the OTP sent after adding
        // them.
        shows(R.id.flipper, 2);
        type(screen(), R.id.input_dmr_new_customer_name, "Meena Iyer");
        click(screen(), R.id.button_dmr_add_cust);
        shows(R.id.flipper, 3);
    }

    /** Registers the DMR customer (with the SMS OTP) and one payee, and brings the customer back on screen. */
    private void customerWithPayee(String account, String ifsc, String name) throws Exception {
        newCustomer();
        // The real OTP comes from the stub server's record for CUSTOMER.
        type(screen(), R.id.input_dmr_otp, server.AppServer.lastOtp(CUSTOMER));
        click(screen(), R.id.button_dmr_verify_cust);
        assertEquals(home.getString(R.string.message_cust_verify_success), nextDialog());

        click(screen(), R.id.button_dmr_new_payee);
        waitFor(() -> ((Spinner) screen().findViewById(R.id.spinner_dmr_payee_bank)).getCount() > 1);
        select(screen(), R.id.spinner_dmr_payee_bank, "HDFC Bank");
        type(screen(), R.id.input_dmr_payee_account_number, account);
        type(screen(), R.id.input_dmr_payee_ifsc, ifsc);
        type(screen(), R.id.input_dmr_payee_name, name);
        type(screen(), R.id.input_dmr_payee_mobile, "9811166666");
        click(screen(), R.id.button_dmr_add_payee);
        assertEquals(home.getString(R.string.message_add_payee_successful), nextDialog());
        // Checking the customer again reloads it with its payee, announced by the already-active
        // dialog.
        checkCustomer();
        assertEquals(home.getString(R.string.message_cust_already_active), nextDialog());
    }

    @Test
    public void dmrCustomerPayeeAndTransfer() throws Exception {
        customerWithPayee("50100012345678", "HDFC0000123", "Ravi Kumar");
        sendMoney("Ravi Kumar", "1000");
        nextDialog();
        // The 1000 transfer costs a 10 fee and earns a 4 commission, leaving 3994.
        assertEquals(5000 - 1000 - 10 + 4, serverBalance(), 0.001);
    }

    @Test
    public void aFailedDmrTransferIsRefundedWithTheCustomersOtp() throws Exception {
        // The test expects a transfer to this account to fail.
        customerWithPayee("50100099999999", "HDFC0000123", "Mohan Lal");
        sendMoney("Mohan Lal", "1000");
        nextDialog();
        // The failed transfer is still debited at first, the same 3994 as a successful one.
        assertEquals(3994, serverBalance(), 0.001);

        // The history is a page of the remittance fragment, found by its tag.
        android.support.v4.app.Fragment remittance = home.getSupportFragmentManager().findFragmentByTag("remittance_frag");
        View history = page(remittance, R.id.remittance_pager, 1);
        type(history, R.id.text_history_from_date, "2000-01-01");
        type(history, R.id.text_history_to_date, "2099-12-31");
        click(history, R.id.button_history_view);
        android.support.v7.widget.RecyclerView list = history.findViewById(R.id.list_recharge_history);
        // Only the transfer made above is expected in the list.
        waitFor(() -> list.getChildCount() == 1);
        // Tapping the row's status opens the refund dialog in the history page's child fragment
        // manager.
        click(list.getChildAt(0), R.id.dmr_status);
        View refund = ((android.support.v4.app.DialogFragment) remittance
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.remittance_pager + ":1")
                .getChildFragmentManager().findFragmentByTag("DMR_REFUND_DIALOG")).getDialog().getWindow().getDecorView();
        // The dialog's cancel button is used to send the customer's OTP, as its label shows.
        assertEquals("Send OTP", ((android.widget.TextView) refund.findViewById(R.id.button_input_dialog_cancel)).getText().toString());
        click(refund, R.id.button_input_dialog_cancel);
        // After the OTP is sent, the toast asks for it to be entered.
        waitToast(home.getString(R.string.prompt_enter_otp));
        type(refund, R.id.input_dialog_text_input, server.AppServer.lastOtp(CUSTOMER));
        click(refund, R.id.button_input_dialog_yes);
        waitFor(() -> toast().contains("refunded"));
        // The refund returns the transfer and the fee and takes back the commission, restoring
        // 5000.
        assertEquals(5000, serverBalance(), 0.001);
    }

    @Test
    public void aDmrCustomerIsVerifiedByKycWithAHigherLimit() throws Exception {
        newCustomer();
        click(screen(), R.id.button_dmr_update_kyc);
        // The KYC button leads to child 4, the KYC form.
        shows(R.id.flipper, 4);
        type(screen(), R.id.text_kyc_customer_name, "Meena Iyer");
        type(screen(), R.id.text_kyc_customer_id_proof, "123412341234");
        type(screen(), R.id.text_kyc_customer_pincode, "560001");
        attach(R.id.button_kyc_customer_file1);
        attach(R.id.button_kyc_customer_filephoto);
        ((CheckBox) screen().findViewById(R.id.checkKYC)).setChecked(true);
        // The consent box is ticked just before this click, together with both attached pictures.
        click(screen(), R.id.button_kyc_customer_proceed);
        assertEquals(home.getString(R.string.message_cust_verify_success), nextDialog());
        // Going back and checking the customer again shows the limit KYC gave.
        click(screen(), R.id.button_dmr_fund_back);
        checkCustomer();
        assertEquals(home.getString(R.string.message_cust_already_active), nextDialog());
        // The KYC-verified customer must show a limit of 50000.00.
        assertTrue(texts(screen()).contains("limit 50000.00"));
    }

    /** Chooses a picture for a KYC document as the user does: Browse, then the picked file comes back. */
    private void attach(int button) throws Exception {
        // A small JPEG is written to the app's cache so the returned URI points at a real,
        // readable file.
        File picture = new File(app().getCacheDir(), "kyc.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        click(screen(), button);
        // The negative button of the dialog the attach button opens is the one that starts the
        // file picker here.
        press(DialogInterface.BUTTON_NEGATIVE);
        ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
        // Answers the picker's request with RESULT_OK and the file's URI, as a picked file would
        // come back.
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        settle();
    }

    @Test
    public void aWrongCustomerOtpIsRefused() throws Exception {
        newCustomer();
        // Picks a six-digit code different from the real OTP, so the verify call is certain to
        // fail.
        type(screen(), R.id.input_dmr_otp, "000000".equals(server.AppServer.lastOtp(CUSTOMER)) ? "111111" : "000000");
        click(screen(), R.id.button_dmr_verify_cust);
        assertEquals(home.getString(R.string.message_cust_verify_failed), nextDialog());
        // A failed OTP returns the flow to child 2.
        shows(R.id.flipper, 2);
    }

    @Test
    public void dmtRemitterBeneficiaryAndTransfer() throws Exception {
        // The second flow has its own drawer item and also asks for a pincode when adding the
        // customer.
        choose(home, R.id.nav_dmr_imoney);
        checkCustomer();
        shows(R.id.flipper, 2);
        type(screen(), R.id.input_dmr_new_customer_name, "Meena Iyer");
        type(screen(), R.id.input_dmr_new_customer_pincode, "560001");
        click(screen(), R.id.button_dmr_add_cust);
        assertEquals(home.getString(R.string.message_add_cust_successful), nextDialog());
        // Adding the remitter shows two dialogs in a row, the added message and then the
        // already-active one.
        assertEquals(home.getString(R.string.message_cust_already_active), nextDialog());

        click(screen(), R.id.button_dmr_new_payee);
        // The add-beneficiary form is awaited until its flipper exists.
        waitFor(() -> screen().findViewById(R.id.flipper_add_bene) != null);
        type(screen(), R.id.input_dmr_payee_account_number, "30012345678");
        type(screen(), R.id.input_dmr_payee_ifsc, "SBIN0000456");
        type(screen(), R.id.input_dmr_payee_name, "Sita Devi");
        type(screen(), R.id.input_dmr_payee_mobile, "9811177777");
        click(screen(), R.id.button_dmr_add_payee);
        assertEquals(home.getString(R.string.message_add_bene_successful), nextDialog());
        // The beneficiary's OTP is recorded under CUSTOMER, the remitter's number.
        type(screen(), R.id.input_dmr_otp, server.AppServer.lastOtp(CUSTOMER));
        click(screen(), R.id.button_dmr_verify_cust);
        assertEquals(home.getString(R.string.message_verify_bene_successful), nextDialog());
        checkCustomer();
        assertEquals(home.getString(R.string.message_cust_already_active), nextDialog());

        sendMoney("Sita Devi", "2000");
        nextDialog();
        // The 2000 transfer costs a 20 fee and earns an 8 commission, leaving 2988.
        assertEquals(5000 - 2000 - 20 + 8, serverBalance(), 0.001);
    }
}
