/*
 * Drives the agent app's DTH connection, insurance, gas and electricity screens through
 * Robolectric against the stub server, one job per test. Each test starts from clean server data
 * and prefs with a freshly logged-in agent, fills a form through the shared Screens helpers and
 * checks the result dialog and the balance the server then reports. Payment tabs are reached by
 * drawer item and pager page, and most steps wait on the main looper because replies arrive on
 * worker threads.
 */
package com.prilanor.rocketagentapp;

import static com.prilanor.rocketagentapp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.prilanor.rocketagentapp.ui.MenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new DTH connection, insurance, gas and electricity payments (with the bill's validation) and their report. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsJobsTest {

    /**
     * Remade for every test by setUp, so no screen state carries over between tests.
     */
    private MenuActivity home;

    /**
     * clean() must run first: agentHome logs in against the reset server and stores the session in
     * the fresh prefs that clean() provides.
     */
    @Before
    public void setUp() throws Exception {
        clean();
        home = agentHome();
    }

    /** Tab n of the screen of drawer item, once its first spinner has the server's list. */
    private View tab(int item, int pager, int n, int spinner) throws Exception {
        // Opening the drawer item replaces the content fragment, so the pager is looked up in the
        // new fragment afterwards.
        choose(home, item);
        View v = page(fragment(home), pager, n);
        // A spinner id of 0 skips the wait, for tabs such as the report that have no provider
        // list.
        if (spinner != 0) {
            // Waits until the spinner holds more than one item, because select() fails when the
            // wanted text is not yet in the list.
            waitFor(() -> ((Spinner) v.findViewById(spinner)).getCount() > 1);
        }
        return v;
    }

    @Test
    public void aNewDthConnectionIsBooked() throws Exception {
        View form = tab(R.id.nav_dth_conn, R.id.dth_conn_pager, 0, R.id.spinner_dth_conn_provider);
        select(form, R.id.spinner_dth_conn_provider, "Tata Play New Connection");
        select(form, R.id.spinner_dth_conn_stb, "Tata Play HD Box");
        select(form, R.id.spinner_dth_conn_package, "Hindi Basic HD");
        type(form, R.id.text_dth_conn_name, "Asha Rao");
        type(form, R.id.text_dth_conn_mobile, "9811122233");
        type(form, R.id.text_dth_conn_address, "4 Lake View, Pune");
        type(form, R.id.text_dth_conn_pincode, "411001");
        click(form, R.id.button_new_dth_conn);
        // The booked connection yields a commission, shown with two decimals.
        assertEquals("New DTH connection booked. Commission: 95.94", nextDialog());
        // The seeded 5000 is debited 1599 and credited the 95.94 commission, so the server should
        // hold 3496.94.
        assertEquals(5000 - 1599 + 95.94, serverBalance(), 0.001);
    }

    @Test
    public void anInsurancePremiumIsPaid() throws Exception {
        // Insurance uses the same pager id as recharge, found inside the insurance screen's own
        // fragment.
        View form = tab(R.id.nav_insurance, R.id.recharge_pager, 0, R.id.spinner_insurance_provider);
        select(form, R.id.spinner_insurance_provider, "Life Insurance Corporation");
        type(form, R.id.text_insurance_policy_number, "123456789");
        type(form, R.id.text_insurance_dob, "1980-01-01");
        type(form, R.id.text_insurance_amount, "1000");
        click(form, R.id.button_new_insurance);
        assertEquals("Insurance premium paid. Fee: 5.00", nextDialog());
        // The 1000 premium plus the 5.00 fee is 1005, leaving 3995.
        assertEquals(5000 - 1005, serverBalance(), 0.001);
    }

    @Test
    public void aGasBillIsPaidAndReported() throws Exception {
        View form = tab(R.id.nav_bill_payment, R.id.recharge_pager, 0, R.id.spinner_gas_provider);
        select(form, R.id.spinner_gas_provider, "Indraprastha Gas");
        type(form, R.id.input_gas_account_number, "1000200030");
        type(form, R.id.text_gas_amount, "845");
        click(form, R.id.button_new_gas_bill);
        assertEquals("Gas bill paid. Fee: 5.00", nextDialog());
        // 845 plus the 5.00 fee is 850, leaving 4150.
        assertEquals(5000 - 850, serverBalance(), 0.001);

        // Page 2 is the report and has no provider spinner to wait on.
        View report = tab(R.id.nav_bill_payment, R.id.recharge_pager, 2, 0);
        // The range is wide so that the payment just made falls inside it whatever today's date
        // is.
        type(report, R.id.text_history_from_date, "2000-01-01");
        type(report, R.id.text_history_to_date, "2099-12-31");
        click(report, R.id.button_history_view);
        RecyclerView list = report.findViewById(R.id.list_recharge_history);
        // Exactly one row is expected, the gas bill paid above, since clean() reset the server.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void anElectricityBillIsValidatedThenPaid() throws Exception {
        View form = tab(R.id.nav_bill_payment, R.id.recharge_pager, 1, R.id.spinner_electricity_provider);
        select(form, R.id.spinner_electricity_provider, "BSES Rajdhani");
        type(form, R.id.input_electricity_account_number, "100200300");
        ((TextInputLayout) form.findViewById(R.id.input_electricity_amount)).getEditText().requestFocus();
        // Moving focus to the amount after typing the account starts the bill lookup, whose dialog
        // must show the bill total.
        assertTrue(waitDialog("Total bill").contains("Total bill: 1450.00"));
        // The lookup also copies the total into the amount field, so the user does not type it.
        assertEquals("1450.00", ((TextInputLayout) form.findViewById(R.id.input_electricity_amount)).getEditText().getText().toString());

        click(form, R.id.button_new_electricity_bill);
        assertEquals("Electricity bill paid. Fee: 5.00", nextDialog());
        // The 1450.00 bill plus the 5.00 fee is 1455, leaving 3545.
        assertEquals(5000 - 1455, serverBalance(), 0.001);
    }

    @Test
    public void anUnknownBillOrMissingFieldIsRefused() throws Exception {
        View form = tab(R.id.nav_bill_payment, R.id.recharge_pager, 1, R.id.spinner_electricity_provider);
        select(form, R.id.spinner_electricity_provider, "BSES Rajdhani");
        type(form, R.id.input_electricity_account_number, "999");
        ((TextInputLayout) form.findViewById(R.id.input_electricity_amount)).getEditText().requestFocus();
        // An account the server does not know brings up the please-fill message instead of a bill
        // total.
        waitDialog(home.getString(R.string.message_please_fill));

        // The gas page is reached in the same screen without choose(), leaving its account field
        // empty on purpose.
        View gas = page(fragment(home), R.id.recharge_pager, 0);
        waitFor(() -> ((Spinner) gas.findViewById(R.id.spinner_gas_provider)).getCount() > 1);
        select(gas, R.id.spinner_gas_provider, "Indraprastha Gas");
        type(gas, R.id.text_gas_amount, "100");
        click(gas, R.id.button_new_gas_bill);
        // The empty account is flagged on its own field and no request is made.
        assertEquals(home.getString(R.string.error_field_required), String.valueOf(error(gas, R.id.input_gas_account_number)));
        // The balance stays at the seeded 5000, so the refused bill charged nothing.
        assertEquals(5000, serverBalance(), 0.001);
    }

    @Test
    public void amountsWithPaiseArePaidAndAnEmptyPriceDoesNotCrash() throws Exception {
        View gas = tab(R.id.nav_bill_payment, R.id.recharge_pager, 0, R.id.spinner_gas_provider);
        select(gas, R.id.spinner_gas_provider, "Indraprastha Gas");
        type(gas, R.id.input_gas_account_number, "1000200030");
        type(gas, R.id.text_gas_amount, "845.50");
        click(gas, R.id.button_new_gas_bill);
        assertEquals("Gas bill paid. Fee: 5.00", nextDialog());
        // The paise are kept: 845.50 plus the 5.00 fee is 850.50, leaving 4149.50.
        assertEquals(5000 - 850.50, serverBalance(), 0.001);

        View dth = tab(R.id.nav_dth_conn, R.id.dth_conn_pager, 0, R.id.spinner_dth_conn_provider);
        select(dth, R.id.spinner_dth_conn_provider, "Dish TV New Connection");
        select(dth, R.id.spinner_dth_conn_stb, "Dish NXT HD Box");
        select(dth, R.id.spinner_dth_conn_package, "Super Family HD");
        type(dth, R.id.text_dth_conn_name, "Asha Rao");
        type(dth, R.id.text_dth_conn_mobile, "9811122233");
        type(dth, R.id.text_dth_conn_address, "4 Lake View, Pune");
        type(dth, R.id.text_dth_conn_pincode, "411001");
        // With the price empty, the click must neither crash nor book anything; an exception on
        // the main thread would fail the test inside click().
        type(dth, R.id.text_dth_conn_price, "");
        click(dth, R.id.button_new_dth_conn);
        type(dth, R.id.text_dth_conn_price, "1490.00");
        click(dth, R.id.button_new_dth_conn);
        // Only the second click books, with a price of 1490.00 and a commission of 74.50.
        assertEquals("New DTH connection booked. Commission: 74.50", nextDialog());
    }

    @Test
    public void theElectricityTabKeepsItsProvidersWhenItsViewIsMadeAgain() throws Exception {
        tab(R.id.nav_bill_payment, R.id.recharge_pager, 1, R.id.spinner_electricity_provider);
        // The pager's page fragments are children of the content fragment, not of the activity.
        android.support.v4.app.FragmentManager pages = fragment(home).getChildFragmentManager();
        // FragmentPagerAdapter tags each page as android:switcher:, the pager id and the position,
        // so position 1 is the electricity page.
        android.support.v4.app.Fragment electricity = pages.findFragmentByTag("android:switcher:" + R.id.recharge_pager + ":1");
        // Detaching and attaching with commitNow destroys the page's view and builds a new one at
        // once, as happens when the user swipes away and back.
        pages.beginTransaction().detach(electricity).commitNow();
        pages.beginTransaction().attach(electricity).commitNow();
        settle();
        View form = electricity.getView();
        // select() fails unless the new view's spinner has the providers again, which is the whole
        // check.
        select(form, R.id.spinner_electricity_provider, "BSES Rajdhani");
    }
}
