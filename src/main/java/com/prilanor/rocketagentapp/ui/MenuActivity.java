/*
 * Runs the agent app's main screen: a navigation drawer whose items swap fragments into
 * content_frame, a toolbar balance action, and a bottom sheet that shows a pending push message.
 * onCreate loads the saved login response, subscribes to push topics, wires the drawer and sheet,
 * then shows the recharge screen. When recharge is checked and callOnStart is true, onStart shows
 * a loader and calls Utility.getOperators with this activity as the Handler.Callback.
 * handleMessage closes the loader, stores the message text under prefs.operator.response and
 * re-shows menu item 0. Every showNavItem sets callOnStart back to true and onActivityResult
 * clears it, so returning from a launched activity skips the operator reload.
 */
package com.prilanor.rocketagentapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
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
import com.prilanor.rocketagentapp.utils.Util;
import com.prilanor.rocketagentapp.utils.Utility;


public class MenuActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener,
					Handler.Callback {

	private NavigationView navigationView;
	private FragmentManager mFragmentManager;
	/**
	 * Read once in onCreate; onCreateOptionsMenu falls back to a zero balance when it is null.
	 */
	private  LoginResponse resp = null;
	private Util util = null;
	private RocketLoader pd = null;
	private  Toolbar toolbar = null;
	/**
	 * onStart reloads operators only while this is true.
	 */
	private boolean callOnStart = true;
	/**
	 * Reset to false in onCreate; showPendingNotif sets it so the intent's message fills the
	 * bottom sheet at most once per activity instance.
	 */
	private boolean notifShown =true;
	private LinearLayout linearBottomSheet;
	private BottomSheetBehavior bottomSheetBehavior;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		util = Util.getInstance(getApplicationContext());
		notifShown = false;
		try {
			// Any exception from loading or subscribing is swallowed here, leaving later steps to
			// run with whatever resp holds.
			resp = util.pickGsonObject("prefs.login.response", new TypeToken<LoginResponse>() {
            });
			// The topic name is the agent id as text, so agent id 42 subscribes to topic "42";
			// sign-out unsubscribes from the same two topics.
			FirebaseMessaging.getInstance().subscribeToTopic(String.valueOf(resp.getAgent().getAgent_id()));
			FirebaseMessaging.getInstance().subscribeToTopic("www.agentservice.example");
		} catch (Exception ex) {}

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);



		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.setDrawerListener(toggle);
		toggle.syncState();

		navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		navigationView.inflateMenu(R.menu.activity_recharge_drawer);



		linearBottomSheet = (LinearLayout) findViewById(R.id.linear_bottom_sheet);
		bottomSheetBehavior = BottomSheetBehavior.from(linearBottomSheet);
		// Peek height is in pixels; the sheet starts hidden and only showPendingNotif expands it.
		bottomSheetBehavior.setPeekHeight(80);
		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
		// Tapping the sheet's first child clears its message and collapses the sheet down to its
		// peek height.
		linearBottomSheet.getChildAt(0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((TextView)view).setText("");
				bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

			}
		});

		// Without a saved login there is no agent to show: the user logs in first.
		if (resp == null) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		((TextView)((ViewGroup) navigationView.getHeaderView(0)).findViewById(R.id.text_agent_name))
				.setText(String.valueOf(resp.getAgent().getAgent_first_name()));
		((TextView)((ViewGroup) navigationView.getHeaderView(0)).findViewById(R.id.text_agent_email))
				.setText(resp.getAgent().getEmail());

		mFragmentManager = getSupportFragmentManager();
		// Shows recharge as the first screen, which also marks it checked and may show the pending
		// message.
		showNavItem(navigationView.getMenu().findItem(R.id.nav_recharge));
	}

	/*
	 * handle back press functionality
	 */
	@Override
	public void onBackPressed() {
		// Back press order: close an open drawer first, then handle the back stack, and only then
		// fall back to the default behaviour.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {

			// Only DmtParentFragment, when it is the first fragment listed, pops the back stack;
			// any other fragment returns to recharge, or finishes the activity if recharge is
			// already checked.
			if (getSupportFragmentManager().getFragments().get(0) instanceof DmtParentFragment) {
				getSupportFragmentManager().popBackStack();
			} else {
				if(navigationView.getMenu().findItem(R.id.nav_recharge).isChecked()){
					finish();
				}else{
					showNavItem(navigationView.getMenu().findItem(R.id.nav_recharge));
				}
			}
		} else {
			// With an empty back stack, another screen goes back to recharge first, so a second
			// press from recharge exits.
			if(!navigationView.getMenu().findItem(R.id.nav_recharge).isChecked()){
				showNavItem(navigationView.getMenu().findItem(R.id.nav_recharge));
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(navigationView.getMenu().findItem(R.id.nav_recharge).isChecked() && callOnStart) {
			// The support_frag tag is given to both SupportFragment and MposFragment, so either of
			// them skips the dismiss and reload below.
			if (mFragmentManager != null && mFragmentManager.findFragmentByTag("support_frag") != null) {
			} else {
				// Looks up DMR_REFUND_DIALOG in the child manager of the second child of
				// remittance_frag; if any link is missing the lookup throws and the catch drops
				// it.
				try {
					((DialogFragment) ((Fragment) mFragmentManager
							.findFragmentByTag("remittance_frag")
							.getChildFragmentManager()
							.getFragments().get(1))
							.getChildFragmentManager()
							.findFragmentByTag("DMR_REFUND_DIALOG"))
							.dismiss();
				} catch (Exception e) {
					// ignored when the refund dialog is not showing
				}


				// Any earlier loader is cancelled first, so pd holds only the one now showing.
				if (pd != null) {
					pd.cancel();
					pd = null;
				}
				pd = RocketLoader.show(this);
				Utility.getOperators(getApplicationContext(), this);

			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// With no login response the toolbar shows a balance of 0.
		double balance = 0;
		if(resp != null){
			balance = resp.getAgent().getBalance();
		}
		displayBalance(balance);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case R.id.action_balance :{
				// The balance action toggles: it opens balance request, or returns to recharge
				// when balance request is already checked.
				if(!navigationView.getMenu().findItem(R.id.nav_request_balance).isChecked()){
					showNavItem(navigationView.getMenu().findItem(R.id.nav_request_balance));
				}else{
					showNavItem(navigationView.getMenu().findItem(R.id.nav_recharge));
				}
				return true;
			}
		}
		// Every item is reported as handled, including ids not matched above.
		return true;
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		boolean handled = true;
		// Sign-out unsubscribes from the push topics and logs out before closing the activity.
		if(item.getItemId() == R.id.action_sign_out){
			FirebaseMessaging.getInstance().unsubscribeFromTopic(String.valueOf(resp.getAgent().getAgent_id()));
			FirebaseMessaging.getInstance().unsubscribeFromTopic("www.agentservice.example");
			Utility.logout(getApplicationContext());
			finish();
		}else{
			handled = showNavItem(item);
		}
		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Stops the next onStart from refetching operators after returning from another activity.
		callOnStart = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void showFloatingAction(boolean visibility){

	}

	private boolean showNavItem(MenuItem item) {
		callOnStart = true;
		// Peek height drops to 0 for every item; only the recharge branch restores 80, so the
		// sheet's peek strip appears on recharge alone.
		bottomSheetBehavior.setPeekHeight(0);
		if (item.getItemId() == R.id.nav_recharge) {
			mFragmentManager.beginTransaction()
					.replace(R.id.content_frame, new RechargeFragment())
					.commit();
			showFloatingAction(false);
			bottomSheetBehavior.setPeekHeight(80);
			// Runs after the recharge fragment is committed, so the intent's message appears on
			// the recharge screen.
			showPendingNotif();
		} else if (item.getItemId() == R.id.nav_dth_conn) {
			mFragmentManager.beginTransaction()
					.replace(R.id.content_frame, new DTHConnFragment())
					.commit();
			showFloatingAction(false);
		} else if (item.getItemId() == R.id.nav_insurance) {
			mFragmentManager.beginTransaction()
					.replace(R.id.content_frame, new InsuranceFragment())
					.commit();
			showFloatingAction(false);
		} else if (item.getItemId() == R.id.nav_bill_payment) {
			mFragmentManager.beginTransaction()
					.replace(R.id.content_frame, new BillPaymentFragment())
					.commit();
			showFloatingAction(false);
		} else if (item.getItemId() == R.id.nav_request_balance) {
			mFragmentManager.beginTransaction()
					.replace(R.id.content_frame, new BalanceRequestFragment())
					.commit();
			showFloatingAction(true);
		} else if (item.getItemId() == R.id.nav_dmr_rmoney) {
			mFragmentManager.beginTransaction()
					.replace(R.id.content_frame, new RemittanceParentFragment())
					.commit();
			showFloatingAction(false);
        }else if (item.getItemId() == R.id.nav_dmr_imoney) {
            mFragmentManager.beginTransaction()
                    .replace(R.id.content_frame, new DmtParentFragment())
                    .commit();
            showFloatingAction(false);
        } else if (item.getItemId() == R.id.nav_transfer_balance) {
			mFragmentManager.beginTransaction()
					.replace(R.id.content_frame, new BalanceTransferFragment())
					.commit();
			showFloatingAction(false);
		} else if (item.getItemId() == R.id.action_change_password) {
			mFragmentManager.beginTransaction()
					.replace(R.id.content_frame, new ChangePasswordFragment())
					.commit();
			showFloatingAction(false);
		} else if (item.getItemId() == R.id.action_support) {
			mFragmentManager.beginTransaction()
					.replace(R.id.content_frame, new SupportFragment(),"support_frag")
					.commit();
			showFloatingAction(false);
		}else if (item.getItemId() == R.id.nav_mPos) {
			mFragmentManager.beginTransaction()
					.replace(R.id.content_frame, new MposFragment(),"support_frag")
					.commit();
			showFloatingAction(false);
		} else if (item.getItemId() == R.id.nav_sattlement) {
			mFragmentManager.beginTransaction()
					.replace(R.id.content_frame, new SattleMentFragment())
					.commit();
			showFloatingAction(false);
		}if (item.getItemId() == R.id.action_complain) {
			mFragmentManager.beginTransaction()
					.replace(R.id.content_frame, new ComplainFragment())
					.commit();
			showFloatingAction(false);
		}

		// Runs for every item, even an id with no branch above: the item is checked and used as
		// the title while the current fragment stays in place.
		item.setChecked(true);
		final ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setTitle(item.getTitle());
		}

		((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
		return true;
	}

	/**
	 * The index follows menu order; handleMessage passes 0 to return to the first item.
	 */
	public void showNavItem(int index){
		showNavItem(navigationView.getMenu().getItem(index));
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The loader shown in onStart is closed as soon as a result arrives.
		if(pd != null){
			pd.cancel();
			pd = null;
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Util.getInstance(getApplicationContext()).setString("prefs.operator.response",
						msg.obj.toString());
				// This sets callOnStart back to true through showNavItem, so a later onStart may
				// fetch operators again.
				showNavItem(0);
			}
		});
		return true;
	}

	public void displayBalance(double balance){
		try {
			// The balance is formatted into the title of toolbar menu item 0 using the
			// action_balance string; any failure, such as a menu that is not yet inflated, leaves
			// the title unchanged.
			toolbar.getMenu().getItem(0).setTitle(String.format(getString(R.string.action_balance), balance));
		}catch (Exception e){
		}

	}

	private void showPendingNotif(){
		// The message comes from the launching intent's "message" extra, and the sheet opens fully
		// expanded to show it.
		if(getIntent().hasExtra("message") && !notifShown){
			notifShown = true;
			((TextView)linearBottomSheet.getChildAt(0)).setText(getIntent().getExtras().get("message").toString());
			bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
		}
	}

	public void setActionBarTitle(String title){
		// Lets code outside this activity set the toolbar title after showNavItem has set it from
		// the menu item.
		getSupportActionBar().setTitle(title);
	}
}
