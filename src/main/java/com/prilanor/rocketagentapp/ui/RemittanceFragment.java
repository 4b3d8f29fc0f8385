/*
 * Builds a two-tab pager whose first page is a FundTransferFragment and whose other pages are
 * HistoryFragment instances, all held by this fragment's child fragment manager. Activity and
 * permission results that arrive here are passed on to the first child fragment, but only when it
 * is the transfer page. showItem switches tabs from outside, and showAddPayee swaps a
 * DmtAddBeneFragment into the host's content_frame_dmt container on the back stack. handleMessage
 * cancels the loader dialog if one is held.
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

public class RemittanceFragment extends Fragment implements Handler.Callback{

    /**
     * getCount returns this, so it sets the tab count for every instance at once. Any position
     * past 0 gets a history page, and getPageTitle returns null past position 1.
     */
    public static int int_items = 2;

    private SectionsPagerAdapter mSectionsPagerAdapter;

    private ViewPager mViewPager;
    private TabLayout tabLayout;

    private RocketLoader pd;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The null parent means the root view's layout_* attributes in fragment_remittance are not
        // applied against the container.
        View view = inflater.inflate(R.layout.fragment_remittance,null);

        // Using the child manager makes the pages belong to this fragment, and that child list is
        // what the result-forwarding methods read.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        mViewPager = (ViewPager) view.findViewById(R.id.remittance_pager);

        tabLayout = (TabLayout) view.findViewById(R.id.remittance_tabs);

        mViewPager.setAdapter(mSectionsPagerAdapter);

        // The tabs are created from the adapter's count and page titles.
        tabLayout.setupWithViewPager(mViewPager);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only index 0 of the child list is checked. If that entry is not a FundTransferFragment,
        // the result is dropped.
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (fragmentList != null && fragmentList.size() > 0) {
            if (fragmentList.get(0) instanceof FundTransferFragment)
                fragmentList.get(0).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        // This uses the same rule as onActivityResult, so only the transfer page can receive
        // permission results through this fragment.
        if (fragmentList != null && fragmentList.size() > 0) {
            if (fragmentList.get(0) instanceof FundTransferFragment)
                fragmentList.get(0).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Clearing the field after cancel makes a second message a no-op. Returning true marks the
        // message as handled.
        if(pd!=null){
            pd.cancel();
            pd = null;
        }

        return true;
    }

    public void showItem(int item){
        // If called before onCreateView, mViewPager is null and the exception is swallowed, so the
        // call does nothing.
        try {
            mViewPager.setCurrentItem(item);
        }catch (Exception e){}
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment f;
            // If the transfer page cannot be built, the tab falls back to a history page.
            try {
                switch (position){
                    case 0:
                        f = FundTransferFragment.newInstance(position);
                        break;
                    default:
                        // Every position other than 0 becomes a history page created with 401 as
                        // it stands.
                        f = HistoryFragment.newInstance(401);
                        break;
                }
            }catch (Exception e){
                f = HistoryFragment.newInstance(401);
            }

            return f;
        }

        @Override
        public int getCount() {
            return int_items;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from string resources. Any other position has no title.
            switch (position){
                case 0:
                    return getString(R.string.tab_section_remit_transaction);
                case 1:
                    return getString(R.string.tab_section_report);
            }
            return null;
        }
    }

    public void showAddPayee(String customer_mobile, String remitter_id, String customer_limit){
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        Fragment frag = DmtAddBeneFragment.newInstance(0, customer_mobile, remitter_id, customer_limit);

        // The transaction runs on the manager that holds this fragment, not on the child manager,
        // so content_frame_dmt must be in the host's view. The "add_bene" back-stack entry lets
        // Back restore the previous content.
        FragmentTransaction fr = getFragmentManager().beginTransaction();
        fr.replace(R.id.content_frame_dmt, frag);
        fr.addToBackStack("add_bene");
        fr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fr.commit();
    }

}
