/*
 * Hosts a two-tab pager for the remittance screen: page 0 is a DmtProcessFragment and every other
 * page is a HistoryFragment built with 401. The inner adapter creates the pages through the child
 * fragment manager, so activity and permission results arriving here are passed down to the first
 * child when that child is the process page. The add-payee form is shown by replacing a container
 * in the manager that holds this fragment, not inside the pager.
 */
package com.prilanor.rocketagentapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilanor.rocketagentapp.R;

import java.util.List;

public class DmtFragment extends Fragment implements Handler.Callback {
    /**
     * Page count read by the adapter; it is public, static and mutable, so changing it changes
     * every pager's size, and only positions 0 and 1 have titles.
     */
    public static int int_items = 2;

    private RocketLoader loader;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private TabLayout tabLayout;

    public DmtFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dmt, null);
        // The child manager is used so pager pages are nested under this fragment, which is the
        // list that the two forwarding methods below inspect.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) rootView.findViewById(R.id.dmt_pager);
        tabLayout = (TabLayout)rootView.findViewById(R.id.dmt_tabs);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        tabLayout.setupWithViewPager(mViewPager);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the first listed child is checked: a result reaches the process page only when it
        // sits at index 0, otherwise it is dropped.
        List<Fragment> list = getChildFragmentManager().getFragments();
        if (list != null && list.size() > 0) {
            if (list.get(0) instanceof DmtProcessFragment)
                list.get(0).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        List<Fragment> list = getChildFragmentManager().getFragments();
        if (list != null && list.size() > 0) {
            if (list.get(0) instanceof DmtProcessFragment)
                list.get(0).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Used as a Handler callback; it cancels and clears any running loader and returns true to
     * mark the message handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (loader != null) {
            loader.cancel();
            loader = null;
        }
        return true;
    }

    public void showItem(int pos) {
        // Exceptions are swallowed, so a call before onCreateView (null pager) or with a bad
        // position does nothing.
        try {
            mViewPager.setCurrentItem(pos);
        } catch (Exception e) {

        }
    }

    public void showAddPayee(String customer_mobile, String customer_limit) {
        getChildFragmentManager().getFragments();

        Fragment fragment = AddPayeeFragment.newInstance(0, customer_mobile, customer_limit);
        // getFragmentManager targets the manager holding this fragment, so the form replaces
        // content_frame_remittance and Back returns via the "add_payee" entry.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame_remittance, fragment);
        fragmentTransaction.addToBackStack("add_payee");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment;
            // Any exception while building a page falls back to a history page, so getItem never
            // returns null.
            try {
            switch (i) {
                case 0:
                    fragment = DmtProcessFragment.newInstance(i);
                    break;
                default:
                    fragment = HistoryFragment.newInstance(401);
                    break;
            }
            } catch (Exception e) {
                fragment = HistoryFragment.newInstance(401);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return int_items;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions past 1 return null; with int_items set to 3, page 2 would be a history
            // page with no tab text.
            String title = null;
            switch (position) {
                case 0:
                    title = getString(R.string.tab_section_remit_transaction);
                    break;
                case 1:
                    title = getString(R.string.tab_section_report);
                    break;
            }
            return title;
        }
    }
}
