package com.prilanor.rocketagentapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.prilanor.rocketagentapp.models.BalanceResponse;
import com.prilanor.rocketagentapp.models.LoginResponse;
import com.prilanor.rocketagentapp.ui.MenuActivity;
import com.prilanor.rocketagentapp.utils.HTTPUtil;
import com.prilanor.rocketagentapp.utils.Util;
import com.prilanor.rocketagentapp.utils.Utility;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** What the job tests share: a clean start, a real login kept in the prefs, waiting, and reading the screen. */
final class Screens {

    static final String AGENT = "9876500001", AGENT_PASSWORD = "agent123";
    static final String DIST = "9876500002", DIST_PASSWORD = "dist1234";

    /** What the app's worker threads threw since clean(); on a device each of them ends the app. */
    static final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    private Screens() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stub server, brings it back to its seeded state and gives the app fresh prefs (a new device). */
    static void clean() throws Exception {
        server.StubServer.start();
        server.AppServer.reset();
        Field instance = Util.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // bound to this test's app now, so a worker thread the last test left running cannot bind it to that one's
        Util.getInstance(app());
        crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            crashes.add(e);
            e.printStackTrace();
        });
    }

    /** Takes the steps while the app's server holds its replies back (a slow network), then lets the app handle them. */
    static void beforeTheReply(Runnable steps) throws Exception {
        Field current = server.AppServer.class.getDeclaredField("current");
        current.setAccessible(true);
        synchronized (current.get(null)) {
            steps.run();
        }
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> !crashes.isEmpty() || System.currentTimeMillis() > end);
    }

    /** Does step and leaves the screen for support while the server holds back its replies; returns what a worker thread threw, or null. */
    static Throwable leaveBeforeTheReply(MenuActivity home, Runnable step) throws Exception {
        beforeTheReply(() -> {
            step.run();
            choose(home, R.id.action_support);
        });
        return crashes.isEmpty() ? null : crashes.get(0);
    }

    /** Logs in through the server as the app does (knock, then the OTP from the SMS) and keeps the session in the prefs. */
    static LoginResponse login(boolean agent) throws Exception {
        String user = agent ? AGENT : DIST;
        Object answer = knock(agent, user, agent ? AGENT_PASSWORD : DIST_PASSWORD);
        if (!(answer instanceof LoginResponse)) {
            fail("login refused: " + ((com.prilanor.rocketagentapp.models.Error) answer).getMessage());
        }
        LoginResponse resp = (LoginResponse) answer;
        store(resp);
        if (!resp.isOtp_verified()) {
            AtomicReference<Object> reply = new AtomicReference<>();
            Utility.verifyAgentLogin(app(), msg -> {
                reply.set(msg.obj);
                return true;
            }, server.AppServer.lastOtp(user));
            waitFor(() -> reply.get() != null);
            resp.setOtp_verified(true);
            store(resp);
        }
        return resp;
    }

    /** The server's answer to a login with these credentials: a LoginResponse or an Error. */
    static Object knock(boolean agent, String user, String password) throws Exception {
        JSONObject body = new JSONObject().put("password", Utility.conv256(password))
                .put("domain", "www.partner.example").put("device_id", Utility.randomID(app()));
        return HTTPUtil.fetchAndSerializeToList("https://wsi.service.example/internal/v1/"
                + (agent ? "agent/" : "distributor/") + user + "/knock?", body, new TypeToken<LoginResponse>() {
        });
    }

    /** The balance the server holds for the logged-in user. */
    static double serverBalance() {
        LoginResponse r = Util.getInstance(app()).pickGsonObject("prefs.login.response", new TypeToken<LoginResponse>() {
        });
        String url = r.getAgent() != null
                ? "https://wsi.agentservice.example/internal/v1/agent/" + r.getAgent().getAgent_id() + "/balance?token=" + r.getAgent().getToken()
                : "https://wsi.agentservice.example/internal/v1/distributor/" + r.getDistributor().getDist_id() + "/balance?token="
                + r.getDistributor().getToken();
        BalanceResponse b = HTTPUtil.fetchAndSerializeToList(url + "&device_id=" + Utility.randomID(app()), null,
                new TypeToken<BalanceResponse>() {
                });
        return b.getBalance();
    }

    static void store(LoginResponse resp) {
        Util.getInstance(app()).putGsonObject("prefs.login.response", resp, new TypeToken<LoginResponse>() {
        });
    }

    /** Runs the main looper until the condition holds (network replies come from worker threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (RuntimeException ignored) {
                // the screen is not there yet
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting; toast: " + ShadowToast.getTextOfLatestToast() + "; dialog: " + dialogText());
            }
            Thread.sleep(30);
        }
    }

    static <T extends Activity> T start(Class<T> type) throws Exception {
        return start(type, new Intent(app(), type));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Chooses a drawer item as the user does and lets the screen settle. */
    static void choose(Activity activity, int itemId) {
        android.support.design.widget.NavigationView nav = activity.findViewById(R.id.nav_view);
        MenuItem item = nav.getMenu().findItem(itemId);
        ((android.support.design.widget.NavigationView.OnNavigationItemSelectedListener) activity).onNavigationItemSelected(item);
        settle();
    }

    /** The view of the fragment shown in the activity's content frame. */
    static View content(FragmentActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertNotNull(f);
        return f.getView();
    }

    /** The view of page n of a FragmentPagerAdapter-backed ViewPager inside fragment parent. */
    static View page(Fragment parent, int pagerId, int n) throws Exception {
        android.support.v4.view.ViewPager pager = parent.getView().findViewById(pagerId);
        pager.setCurrentItem(n);
        AtomicReference<View> v = new AtomicReference<>();
        waitFor(() -> {
            Fragment f = parent.getChildFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + n);
            v.set(f == null ? null : f.getView());
            return v.get() != null;
        });
        return v.get();
    }

    /** The first view of that type under root, or null. */
    static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Signs in as agent (or distributor) and opens the home screen once its first data have come. */
    static MenuActivity agentHome() throws Exception {
        login(true);
        MenuActivity m = start(MenuActivity.class);
        waitFor(() -> Util.getInstance(app()).getString("prefs.operator.response") != null);
        shadowOf(Looper.getMainLooper()).idle();
        return m;
    }

    static Fragment fragment(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Types into an EditText or the EditText of a TextInputLayout. */
    static void type(View root, int id, String text) {
        View v = root.findViewById(id);
        EditText edit = v instanceof TextInputLayout ? ((TextInputLayout) v).getEditText() : (EditText) v;
        edit.setText(text);
    }

    /** Clicks the view as a user can: only an enabled one. */
    static void click(View root, int id) {
        assertTrue(root.getResources().getResourceEntryName(id) + " is disabled", root.findViewById(id).isEnabled());
        root.findViewById(id).performClick();
        settle();
    }

    /** Lets posted work and the next frames (layout, spinner selections) run. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Selects the first spinner item whose text contains text. */
    static void select(View root, int id, String text) {
        Spinner spinner = root.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(spinner.getItemAtPosition(i)).contains(text)) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        fail("no item " + text + " in spinner");
    }

    static CharSequence error(View root, int id) {
        View v = root.findViewById(id);
        return v instanceof TextInputLayout ? ((TextInputLayout) v).getError() : ((TextView) v).getError();
    }

    /** The newest showing dialog with a message (loaders have none), or null. */
    static Dialog messageDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            TextView m = d.isShowing() ? d.findViewById(android.R.id.message) : null;
            if (m != null && m.isShown() && m.getText().length() > 0) {
                return d;
            }
        }
        return null;
    }

    /** All the texts the newest dialog with a message displays, or "" when none shows. */
    static String dialogText() {
        Dialog d = messageDialog();
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    /** Waits for a dialog showing text that contains part, closes it (as the user does) and returns its texts. */
    static String waitDialog(String part) throws Exception {
        waitFor(() -> dialogText().contains(part));
        String text = dialogText();
        messageDialog().dismiss();
        settle();
        return text;
    }

    /** Waits for the next dialog with a message, closes it and returns the message. */
    static String nextDialog() throws Exception {
        waitFor(() -> messageDialog() != null);
        Dialog d = messageDialog();
        String text = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        d.dismiss();
        settle();
        return text;
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE...) of the showing alert dialog. */
    static void press(int which) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof android.support.v7.app.AlertDialog ? ((android.support.v7.app.AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which)).performClick();
        settle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The visible texts under a view, one a line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static double balance() {
        LoginResponse r = Util.getInstance(app()).pickGsonObject("prefs.login.response", new TypeToken<LoginResponse>() {
        });
        return r.getAgent() != null ? r.getAgent().getBalance() : r.getDistributor().getBalance();
    }

    /** Waits for a showing dialog of any kind (also one with its own view) whose texts contain part; returns its texts. */
    static String waitShown(String part) throws Exception {
        AtomicReference<String> found = new AtomicReference<>();
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                String t = d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
                if (t.contains(part)) {
                    found.set(t);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }
}
