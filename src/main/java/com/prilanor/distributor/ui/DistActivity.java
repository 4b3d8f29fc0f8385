/*
 * Main screen for a signed-in distributor: it restores the saved login response, subscribes to two
 * Firebase Messaging topics, and sets up the toolbar, navigation drawer and a bottom sheet for a
 * pushed message. Drawer selections pass through onNavigationItemSelected to showNavItem, which
 * swaps the fragment in content_frame, checks the item, sets the toolbar title and closes the
 * drawer. The sign-out item instead unsubscribes the topics, logs out and finishes the activity.
 * Fragments call the public showNavItem(int) to return to a menu position. The login response
 * supplies the drawer header and the balance shown in the options menu.
 */
package com.prilanor.distributor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.reflect.TypeToken;
import com.prilanor.rocketagentapp.R;
import com.prilanor.rocketagentapp.models.LoginResponse;
import com.prilanor.rocketagentapp.ui.BalanceRequestFragment;
import com.prilanor.rocketagentapp.ui.ChangePasswordFragment;
import com.prilanor.rocketagentapp.ui.RocketLoader;
import com.prilanor.rocketagentapp.ui.SupportFragment;
import com.prilanor.rocketagentapp.utils.Util;
import com.prilanor.rocketagentapp.utils.Utility;

public class DistActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, android.os.Handler.Callback {

    private NavigationView navigationView;

    /**
     * Login data read in onCreate from stored preferences and used for the topic name, drawer
     * header and balance; it stays null if reading fails.
     */
    private LoginResponse resp = null;

    private FragmentManager mFragmentManager;

    private Util util = null;

    private RocketLoader pd = null;

    private Toolbar toolbar = null;

    private BottomSheetBehavior bottomSheetBehavior;

    private LinearLayout linearBottomSheet;

    /**
     * Set true on each navigation change and false after an activity result.
     */
    private boolean callOnStart = true;

    /**
     * Guards the pushed message so it goes into the bottom sheet at most once per activity
     * instance.
     */
    private boolean notifShown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        util = Util.getInstance(getApplicationContext());

        // Reset here so the first switch to the agent list can show a message carried by the
        // launch intent.
        notifShown = false;

        try {
            // The anonymous TypeToken subclass keeps the generic LoginResponse type for Gson when
            // the stored value is read back.
            resp = util.pickGsonObject("prefs.login.response", new TypeToken<LoginResponse>() {
            });

            // Subscribes to a topic named after the distributor id plus one fixed topic, and
            // sign-out removes both. Any failure here, such as no saved response, is swallowed and
            // setup continues.
            FirebaseMessaging.getInstance().subscribeToTopic(String.valueOf(resp.getDistributor().getDist_id()));
            FirebaseMessaging.getInstance().subscribeToTopic("www.distributor.example");
        } catch (Exception ex) {
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle ties the drawer to the toolbar's navigation icon, and syncState matches the
        // icon to the drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The drawer menu is inflated in code after the selection listener is set.
        navigationView.inflateMenu(R.menu.activity_dist_drawer);

        linearBottomSheet = (LinearLayout) findViewById(R.id.linear_bottom_sheet);

        bottomSheetBehavior = BottomSheetBehavior.from(linearBottomSheet);

        // The peek height is in pixels; the sheet starts hidden until a message needs it.
        bottomSheetBehavior.setPeekHeight(80);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        // The sheet's first child is treated as a TextView: tapping it clears the text and
        // collapses the sheet.
        linearBottomSheet.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TextView) view).setText("");
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        ((TextView) ((ViewGroup) navigationView.getHeaderView(0)).findViewById(R.id.text_agent_name)).setText(String.valueOf(resp.getDistributor().getDist_name()));
        ((TextView) ((ViewGroup) navigationView.getHeaderView(0)).findViewById(R.id.text_agent_email)).setText(resp.getDistributor().getEmail());

        // The fragment manager must be set before showNavItem, which uses it to commit the first
        // screen, the agent list.
        mFragmentManager = getSupportFragmentManager();
        showNavItem(navigationView.getMenu().findItem(R.id.nav_view_agent));
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only when the drawer is closed does the default back
        // handling run.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (navigationView.getMenu().findItem(R.id.nav_view_agent).isChecked() && callOnStart && mFragmentManager != null
                && mFragmentManager.findFragmentByTag("support_frag") != null) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // The balance defaults to 0 when there is no login response; displayBalance formats it
        // into the first toolbar menu item's title.
        double balance = 0;
        if (resp != null)
            balance = resp.getDistributor().getBalance();
        displayBalance(balance);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves toolbar item clicks to the default handling.
        return false;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        boolean result = false;
        // Sign-out removes the same two topics subscribed in onCreate, then clears the login and
        // closes the activity.
        if (item.getItemId() == R.id.action_sign_out) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(String.valueOf(resp.getDistributor().getDist_id()));
            FirebaseMessaging.getInstance().unsubscribeFromTopic("www.distributor.example");
            Utility.logout(getApplicationContext());
            finish();
            result = true;
        } else {
            result = showNavItem(item);
        }
        return result;
    }

    private void showFloatingAction(boolean show) {
    }

    /**
     * Each branch replaces content_frame with a new fragment instance, so the state of the
     * previous screen is dropped. Only the support screen gets a tag, "support_frag". An id with
     * no branch still gets checked, titled and closes the drawer.
     */
    private boolean showNavItem(MenuItem item) {
        callOnStart = true;
        bottomSheetBehavior.setPeekHeight(0);

        if (item.getItemId() == R.id.nav_view_agent) {
            mFragmentManager.beginTransaction().replace(R.id.content_frame, new ViewAgentFragment()).commit();
            showFloatingAction(false);
            bottomSheetBehavior.setPeekHeight(0);
            // The agent list is the only screen that shows a pending pushed message.
            showPendingNotif();
        } else if (item.getItemId() == R.id.nav_create_agent) {
            mFragmentManager.beginTransaction().replace(R.id.content_frame, new CreateAgentFragment()).commit();
            showFloatingAction(false);
        } else if (item.getItemId() == R.id.nav_request_balance) {
            mFragmentManager.beginTransaction().replace(R.id.content_frame, new BalanceRequestFragment()).commit();
            showFloatingAction(true);
        } else if (item.getItemId() == R.id.nav_approve_balance_request) {
            mFragmentManager.beginTransaction().replace(R.id.content_frame, new ManageRequestsFragment()).commit();
            showFloatingAction(false);
        } else if (item.getItemId() == R.id.action_change_password) {
            mFragmentManager.beginTransaction().replace(R.id.content_frame, new ChangePasswordFragment()).commit();
            showFloatingAction(false);
        } else if (item.getItemId() == R.id.action_support) {
            mFragmentManager.beginTransaction().replace(R.id.content_frame, new SupportFragment(), "support_frag").commit();
            showFloatingAction(false);
        }

        // Checking the item highlights it in the drawer, and the toolbar title mirrors the item's
        // text.
        item.setChecked(true);

        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setTitle(item.getTitle());

        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);

        return true;
    }

    @Override
    public boolean handleMessage(final Message msg) {

        // Any incoming message closes an open loader.
        if (this.pd != null) {
            this.pd.cancel();
            this.pd = null;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
        return true;
    }

    public void displayBalance(double balance) {
        try {
            // The action_balance string serves as a format pattern with the balance as its
            // argument; if this throws, for example on an empty toolbar menu, the title is left
            // unchanged.
            toolbar.getMenu().getItem(0).setTitle(String.format(getString(R.string.action_balance), balance));
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared after returning from another activity.
        callOnStart = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showPendingNotif() {
        // Shows the intent's "message" extra in the bottom sheet, expanded, only once; without the
        // extra nothing happens.
        if (getIntent().hasExtra("message") && !notifShown) {
            notifShown = true;
            ((TextView) linearBottomSheet.getChildAt(0)).setText(getIntent().getExtras().get("message").toString());
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * The index is a position in the drawer menu, not a menu id; fragments pass 0 to return to the
     * first item.
     */
    public void showNavItem(int index) {
        showNavItem(navigationView.getMenu().getItem(index));
    }

}
