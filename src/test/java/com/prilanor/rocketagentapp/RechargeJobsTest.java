/*
 * Exercises each recharge tab of the agent app through Robolectric against the stub server:
 * operator lists, number-based operator lookup, plans, validation errors, the report and an
 * expired session. Each test starts from clean server data with the recharge pager in the content
 * frame after agentHome. The recharge helper fills a tab's form in the order the screen needs and
 * returns the result dialog's message, while balances are read from the server and from the stored
 * login. Two tests hold server replies back to check that leaving a screen mid-request leaves the
 * app running.
 */
package com.prilanor.rocketagentapp;

import static com.prilanor.rocketagentapp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.google.gson.reflect.TypeToken;
import com.prilanor.rocketagentapp.models.LoginResponse;
import com.prilanor.rocketagentapp.ui.MenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Recharges of each type with the operators, the plans, the balance and the recharge report. */
@RunWith(RobolectricTestRunner.class)
public class RechargeJobsTest {

    /**
     * Recreated by setUp for each test, after clean() and a fresh login.
     */
    private MenuActivity home;

    @Before
    public void setUp() throws Exception {
        clean();
        home = agentHome();
    }

    /** The form of recharge tab n, once its operators are in. */
    private View tab(int n) throws Exception {
        // No drawer choice is made, so this relies on the recharge screen being what the content
        // frame shows after agentHome.
        View v = page(fragment(home), R.id.recharge_pager, n);
        // Waits until the operator spinner holds more than one item, so select() can find the
        // wanted operator.
        waitFor(() -> ((Spinner) v.findViewById(R.id.spinner_operator)).getCount() > 1);
        return v;
    }

    /**
     * Returns the message of the dialog that follows the recharge, which carries the commission on
     * success.
     */
    private String recharge(int tab, String operator, String number, String amount) throws Exception {
        View form = tab(tab);
        type(form, R.id.input_recharge_number, number);
        // Typing the number starts an operator lookup that sets the spinner itself, so the
        // operator is picked only once the progress indicator is hidden, or the lookup could
        // replace the choice.
        waitFor(() -> form.findViewById(R.id.progress_operator).getVisibility() != View.VISIBLE);
        select(form, R.id.spinner_operator, operator);
        type(form, R.id.input_recharge_amount, amount);
        click(form, R.id.button_recharge);
        return nextDialog();
    }

    @Test
    public void eachRechargeTypeIsPaidFromTheBalance() throws Exception {
        // A 100 recharge with a 3.00 commission debits 97, taking the seeded 5000 to 4903.
        assertEquals("Recharge successful. Commission: 3.00", recharge(0, "Airtel", "9812345678", "100"));
        assertEquals(4903.00, serverBalance(), 0.001);
        // The balance kept in the stored login must match the server's.
        assertEquals(4903.00, balance(), 0.001);
        recharge(1, "Tata Play", "1122334455", "200");
        recharge(2, "Jio Data", "9812345678", "100");
        recharge(3, "Vi", "9912345678", "100");
        // The next three recharges debit 193.00, 97.50 and 99.00, leaving 4513.50.
        assertEquals(4903.00 - 193.00 - 97.50 - 99.00, serverBalance(), 0.001);

        // Tab 4 needs extra fields; its operator is chosen directly, without typing a number
        // first.
        View landline = tab(4);
        select(landline, R.id.spinner_operator, "BSNL Landline");
        type(landline, R.id.input_recharge_number, "23456789");
        type(landline, R.id.input_recharge_customer_mobile_number, "9812345678");
        type(landline, R.id.input_recharge_std_code, "011");
        type(landline, R.id.input_recharge_optional1, "ACC778");
        type(landline, R.id.input_recharge_amount, "200");
        ((Spinner) landline.findViewById(R.id.spinner_recharge_optional2)).setSelection(1);
        // The second option spinner is set to position 1 just before this click, since position 0
        // is the first entry and not a real choice.
        click(landline, R.id.button_recharge);
        assertEquals("Recharge successful. Commission: 3.00", nextDialog());
    }

    @Test
    public void theReportListsTheRecharges() throws Exception {
        recharge(0, "Jio", "9812345678", "239");
        // Page 5 is the report; its form has no operator spinner, so page() is used in place of
        // tab().
        View report = page(fragment(home), R.id.recharge_pager, 5);
        type(report, R.id.text_history_from_date, "2000-01-01");
        type(report, R.id.text_history_to_date, "2099-12-31");
        click(report, R.id.button_history_view);
        RecyclerView list = report.findViewById(R.id.list_recharge_history);
        // Exactly one row is expected, the recharge made above.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aPlanFillsTheAmount() throws Exception {
        View form = tab(0);
        select(form, R.id.spinner_operator, "Airtel");
        ((Spinner) form.findViewById(R.id.spinner_recharge_circle)).setSelection(1);
        // A circle must be selected before the plans link is clicked.
        click(form, R.id.text_plans);
        // The plans dialog belongs to the mobile page's child fragment manager, so that page is
        // found first by its pager tag at position 0.
        Fragment mobile = fragment(home).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.recharge_pager + ":0");
        DialogFragment plans = (DialogFragment) mobile.getChildFragmentManager().findFragmentByTag("frag_plans");
        View dialog = plans.getDialog().getWindow().getDecorView();
        // Rows appear only after the plans reply arrives, so the first row is read once the list
        // has children.
        waitFor(() -> find(dialog, RecyclerView.class).getChildCount() > 0);
        String shown = texts(find(dialog, RecyclerView.class).getChildAt(0));
        // Clicking the row's holder is what chooses the plan.
        find(dialog, RecyclerView.class).getChildAt(0).findViewById(R.id.item_holder).performClick();
        waitFor(() -> !((android.support.design.widget.TextInputLayout) form.findViewById(R.id.input_recharge_amount))
                .getEditText().getText().toString().isEmpty());
        String amount = ((android.support.design.widget.TextInputLayout) form.findViewById(R.id.input_recharge_amount))
                .getEditText().getText().toString();
        // The amount written into the form must be among the texts of the chosen row; the row's
        // texts are the failure message.
        assertTrue(shown, shown.contains(amount));
    }

    @Test
    public void theNumberSelectsItsOperator() throws Exception {
        View form = tab(0);
        type(form, R.id.input_recharge_number, "9911122233");
        // A number typed into the mobile tab makes the lookup select its operator in the spinner.
        waitFor(() -> "Vi".equals(((Spinner) form.findViewById(R.id.spinner_operator)).getSelectedItem()));
        View postpaid = tab(3);
        type(postpaid, R.id.input_recharge_number, "9811122233");
        waitFor(() -> "Airtel".equals(((Spinner) postpaid.findViewById(R.id.spinner_operator)).getSelectedItem()));
        // A number the lookup does not match must reset the spinner to position 0 once the
        // progress indicator is gone.
        type(postpaid, R.id.input_recharge_number, "5511122233");
        waitFor(() -> postpaid.findViewById(R.id.progress_operator).getVisibility() == View.GONE);
        assertEquals(0, ((Spinner) postpaid.findViewById(R.id.spinner_operator)).getSelectedItemPosition());
    }

    @Test
    public void anEmptyNumberOrTooLargeAmountIsRefused() throws Exception {
        View form = tab(0);
        select(form, R.id.spinner_operator, "Airtel");
        type(form, R.id.input_recharge_amount, "100");
        click(form, R.id.button_recharge);
        // With no number, the number field gets the required-field error.
        assertEquals(home.getString(R.string.error_field_required), String.valueOf(error(form, R.id.input_recharge_number)));

        type(form, R.id.input_recharge_number, "9812345678");
        // 5001 is one more than the 5000 balance, so the amount field reports insufficient
        // balance.
        type(form, R.id.input_recharge_amount, "5001");
        click(form, R.id.button_recharge);
        assertEquals(home.getString(R.string.error_insuff_balance), String.valueOf(error(form, R.id.input_recharge_amount)));
        // An amount with eleven digits is refused with the same error rather than failing in some
        // other way.
        type(form, R.id.input_recharge_amount, "10000000000");
        click(form, R.id.button_recharge);
        assertEquals(home.getString(R.string.error_insuff_balance), String.valueOf(error(form, R.id.input_recharge_amount)));
        // Neither refusal reached the server, so the balance is still 5000.
        assertEquals(5000.00, serverBalance(), 0.001);
    }

    @Test
    public void leavingBeforeTheReplyKeepsTheAppRunning() throws Exception {
        View form = tab(0);
        type(form, R.id.input_recharge_number, "9812345678");
        waitFor(() -> form.findViewById(R.id.progress_operator).getVisibility() != View.VISIBLE);
        select(form, R.id.spinner_operator, "Airtel");
        type(form, R.id.input_recharge_amount, "100");
        // null means no worker thread threw after the screen was left while the recharge reply was
        // held back.
        assertNull(leaveBeforeTheReply(home, () -> form.findViewById(R.id.button_recharge).performClick()));
        // The held-back recharge was still carried out by the server: 5000 minus 97 is 4903.
        assertEquals(4903.00, serverBalance(), 0.001);

        choose(home, R.id.nav_recharge);
        View report = page(fragment(home), R.id.recharge_pager, 5);
        // The same is checked for the report request, after returning to the recharge screen.
        assertNull(leaveBeforeTheReply(home, () -> report.findViewById(R.id.button_history_view).performClick()));
    }

    @Test
    public void anEndedSessionAsksToLogInAgain() throws Exception {
        // Keeps the session that agentHome stored before a second login is made.
        LoginResponse stale = com.prilanor.rocketagentapp.utils.Util.getInstance(app())
                .pickGsonObject("prefs.login.response", new TypeToken<LoginResponse>() {
                });
        login(true);
        // Writing the older session back means the app starts with it in place of the newest one.
        store(stale);
        start(MenuActivity.class);
        // The test expects the server to refuse that session and the app to show the log-in-again
        // toast.
        waitToast(home.getString(R.string.message_relogin));
    }
}
