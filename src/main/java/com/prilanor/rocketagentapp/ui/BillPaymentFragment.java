/*
 * Shows a tabbed pager of bill-payment pages: gas, electricity and a report page. onCreateView
 * creates a SectionsPagerAdapter on the child fragment manager, attaches it to the ViewPager and
 * links the TabLayout to it. handleMessage only dismisses the loader if one is held.
 */
package com.prilanor.rocketagentapp.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilanor.rocketagentapp.R;

public class BillPaymentFragment extends Fragment implements Handler.Callback {

    /**
     * Public, static and mutable, this sets the tab count for every instance. getItem sends any
     * position past 1 to the history page, and titles exist only for positions 0 to 2.
     */
    public static int int_items = 3;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private RocketLoader pd         = null;

    public BillPaymentFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Uses the recharge layout, whose recharge_pager and recharge_tabs ids are used below.
        View view = inflater.inflate(R.layout.fragment_recharge, null);
        // Uses the child fragment manager so the page fragments are nested inside this fragment.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        mViewPager =(ViewPager)view.findViewById(R.id.recharge_pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.recharge_tabs);
        tabLayout.setupWithViewPager(mViewPager);

        return view;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if(pd!=null){
            pd.cancel();
            pd = null;
        }
        return true;
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem (int position){
            // The gas and electricity pages get their position as the argument, while the history
            // page always gets the fixed value 291. If creating a page throws, the gas page for
            // position 0 is created instead.
            Fragment f=null;
            try {
                switch (position) {
                    case 0:
                        f= GasPaymentFragment.newInstance(position);
                        break;
                    case 1:
                        f= ElectricityPaymentFragment.newInstance(position);
                        break;
                    default:
                        f= HistoryFragment.newInstance(291);
                        break;
                }
            }catch(Exception e){
                f= GasPaymentFragment.newInstance(0);
            }
            return f;
        }

        @Override
        public int getCount () {
            return int_items;
        }

        @Override
        public CharSequence getPageTitle (int position){
            // Stays null for any position outside 0 to 2.
            String msg = null;
            switch (position) {
                case 0:
                    msg = getString(R.string.tab_section_gas);
                    break;
                case 1:
                    msg = getString(R.string.tab_section_electricity);
                    break;
                case 2:
                    msg = getString(R.string.tab_section_report);
                    break;
            }
            return msg;
        }
    }
}
