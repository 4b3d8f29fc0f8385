/*
 * Shows recharge plans for an operator and circle in tabs, and writes the chosen amount into a
 * field of the host activity. onCreateView shows a RocketLoader and calls Utility.findPlans with
 * this fragment as the Handler.Callback. handleMessage closes the loader and, on the UI thread,
 * sets a SectionsPagerAdapter built from message.obj. The adapter splits the plans by plan_type
 * across seven tabs, each a PlaceholderFragment holding its slice as JSON text. Confirming a plan
 * puts its whole-number amount into the TextInputLayout whose id came in as ARG_TEXT_RES_ID, then
 * dismisses this dialog.
 */
package com.prilanor.rocketagentapp.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilanor.rocketagentapp.R;
import com.prilanor.rocketagentapp.models.PlansListAdapter;
import com.prilanor.rocketagentapp.utils.Utility;

import org.json.JSONArray;

@SuppressWarnings("deprecation")
public class PlansFragment extends DialogFragment implements Handler.Callback {

  /**
   * Page count returned by getCount; getItem and getPageTitle name positions 0 to 6 only, so a
   * larger value adds tabs with empty lists and null titles.
   */
  public static int int_items = 7;
  /**
   * Key also used by PlaceholderFragment, which reads the target field id under the same name.
   */
  private static String ARG_TEXT_RES_ID = "arg_res_id";
  private static String ARG_OPCODE = "arg_opcode";
  private static String ARG_CIRCLE = "arg_circle";

  /**
   * The {@link ViewPager} that will host the section contents.
   */
  private ViewPager mViewPager;
  private TabLayout tabLayout;

  /**
   * The {@link FragmentPagerAdapter} that will provide
   * fragments for each of the sections. We use a
   * {@link FragmentPagerAdapter} derivative, which will keep every
   * loaded fragment in memory. If this becomes too memory intensive, it
   * may be best to switch to a
   * {@link android.support.v4.app.FragmentStatePagerAdapter}.
   */
  private SectionsPagerAdapter mSectionsPagerAdapter;
  /**
   * Loading indicator, cancelled before a new one is shown and again when the plans arrive.
   */
  private RocketLoader pd;

  /**
   * Stores the target field id, the operator code and the circle; onCreateView reads the last two
   * to query plans, and the pages read the first.
   */
  public static PlansFragment getInstance(int edit_text_resource_id, String operator_code, String circle) {
    PlansFragment frag = new PlansFragment();
    Bundle bundle = new Bundle();
    bundle.putInt(ARG_TEXT_RES_ID, edit_text_resource_id);
    bundle.putString(ARG_OPCODE, operator_code);
    bundle.putString(ARG_CIRCLE, circle);
    frag.setArguments(bundle);
    return frag;
  }

  @Nullable
  @SuppressWarnings("unchecked")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_recharge, null);
    mViewPager = (ViewPager) view.findViewById(R.id.recharge_pager);
    tabLayout = (TabLayout) view.findViewById(R.id.recharge_tabs);

    // Cancels a loader left over from an earlier view creation, so only one is showing.
    if (pd != null && pd.isShowing()) pd.cancel();
    pd = RocketLoader.show(getContext());

    // The result comes back later through handleMessage on this callback.
    Utility.findPlans(getContext(), this, getArguments().getString(ARG_OPCODE), getArguments().getString(ARG_CIRCLE));
    return view;
  }

  @Override
  public boolean handleMessage(final Message message) {
    // The loader closes before the pager is set up, whatever the message holds.
    if (pd != null && pd.isShowing()) pd.cancel();
    try {
      // Views must be changed on the UI thread; if the fragment is no longer attached,
      // getActivity() is null, the exception is caught and the pager stays empty.
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Set up the ViewPager with the sections adapter.
          mViewPager.setAdapter(new SectionsPagerAdapter(getChildFragmentManager(), message.obj));
          tabLayout.setupWithViewPager(mViewPager);
        }
      });
    } catch (Exception e) {
    }
    // Returning false marks the message as unhandled, so the Handler's own handleMessage also
    // runs.
    return false;
  }

  /**
   * A placeholder fragment containing a simple view.
   */
  public static class PlaceholderFragment extends Fragment implements PlansListAdapter.OnButtonClickListener {

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Holds the page's plans as JSON text, because a Bundle cannot store a JSONArray.
     */
    private static final String ARG_PLANS_JSON = "arg_plans_json";

    private PlansListAdapter adapter;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static PlaceholderFragment newInstance(int sectionNumber, int res_id, JSONArray plans) {
      PlaceholderFragment fragment = new PlaceholderFragment();
      Bundle args = new Bundle();
      args.putInt(ARG_SECTION_NUMBER, sectionNumber);
      args.putInt(ARG_TEXT_RES_ID, res_id);
      // Serialised here and parsed again in onCreateView; a null plans array would throw at this
      // point.
      args.putString(ARG_PLANS_JSON, plans.toString());
      fragment.setArguments(args);
      return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      int res_id = getArguments().getInt(ARG_TEXT_RES_ID);
      ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.fragment_plans_list, container, false);
      RecyclerView recyclerView = (RecyclerView) vg.findViewById(R.id.recycler_plans);
      // One vertical column, so plan cards appear as a simple list.
      StaggeredGridLayoutManager sglm = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
      recyclerView.setLayoutManager(sglm);

      TextView text_no_plans = (TextView) vg.findViewById(R.id.text_no_plans);
      TextView disclaimer = (TextView) vg.findViewById(R.id.disclaimer);
      try {
        // An empty array and unparsable text are treated alike: the list and disclaimer are hidden
        // and the no-plans text is shown.
        JSONArray arr = new JSONArray(getArguments().getString(ARG_PLANS_JSON));
        if (arr.length() > 0) {
          adapter = new PlansListAdapter(getContext(), arr);
          // Confirm clicks on plan cards come back to onConfirmClick below.
          adapter.setOnButtonClickListener(this);
          recyclerView.setAdapter(adapter);
        } else {
          recyclerView.setVisibility(View.GONE);
          text_no_plans.setVisibility(View.VISIBLE);
          disclaimer.setVisibility(View.GONE);
        }
      } catch (Exception e) {
        recyclerView.setVisibility(View.GONE);
        text_no_plans.setVisibility(View.VISIBLE);
        disclaimer.setVisibility(View.GONE);
      }
      return vg;
    }

    @Override
    public void onConfirmClick(View view, int position, Object amount) {
      // The amount must be a String; "199.00" splits to "199" and "250" stays "250", so only the
      // whole part reaches the field.
      String[] separated = ((String) amount).split("\\.");
      try {
        ((TextInputLayout) getActivity().findViewById(getArguments().getInt(ARG_TEXT_RES_ID))).getEditText().setText(separated[0]);
      } catch (Exception e) {

      }
      // The parent is the enclosing PlansFragment, because the pages are added through its child
      // fragment manager; dismissing it closes all the tabs.
      try {
        ((DialogFragment) getParentFragment()).dismiss();
      } catch (Exception e) {
      }
    }
  }

  /**
   * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
   * one of the sections/tabs/pages.
   */
  public class SectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Starts empty, so getPlan returns empty lists when the input cannot be parsed.
     */
    private JSONArray plans = new JSONArray();

    public SectionsPagerAdapter(FragmentManager fm, Object plans) {
      super(fm);
      try {
        // Parses the string form of message.obj, so obj may be a JSONArray or its JSON text.
        this.plans = new JSONArray(plans.toString());
      } catch (Exception e) {
      }
    }

    @Override
    public Fragment getItem(int position) {
      // getItem is called to instantiate the fragment for the given page.
      // Return a PlaceholderFragment (defined as a static inner class).
      PlaceholderFragment fragment;
      try {
        // Each position maps to a type keyword in the same order as the titles in getPageTitle;
        // getArguments() here is the outer PlansFragment's, because this inner class is not
        // static.
        switch (position) {
          case 0:
            fragment = PlaceholderFragment.newInstance(position, getArguments().getInt(ARG_TEXT_RES_ID), getPlan("2g"));
            break;
          case 1:
            fragment = PlaceholderFragment.newInstance(position, getArguments().getInt(ARG_TEXT_RES_ID), getPlan("topup"));
            break;
          case 2:
            fragment = PlaceholderFragment.newInstance(position, getArguments().getInt(ARG_TEXT_RES_ID), getPlan("special"));
            break;
          case 3:
            fragment = PlaceholderFragment.newInstance(position, getArguments().getInt(ARG_TEXT_RES_ID), getPlan("unlimited"));
            break;
          case 4:
            fragment = PlaceholderFragment.newInstance(position, getArguments().getInt(ARG_TEXT_RES_ID), getPlan("roaming"));
            break;
          case 5:
            fragment = PlaceholderFragment.newInstance(position, getArguments().getInt(ARG_TEXT_RES_ID), getPlan("3g/4g"));
            break;
          case 6:
            fragment = PlaceholderFragment.newInstance(position, getArguments().getInt(ARG_TEXT_RES_ID), getPlan("full talktime"));
            break;
          default:
            fragment = PlaceholderFragment.newInstance(position, getArguments().getInt(ARG_TEXT_RES_ID), new JSONArray());
            break;
        }
      } catch (Exception e) {
        fragment = PlaceholderFragment.newInstance(position, getArguments().getInt(ARG_TEXT_RES_ID), new JSONArray());
      }
      return fragment;
    }

    /**
     * Keeps each plan whose lowercased plan_type contains the keyword, so one plan can appear on
     * several tabs; "2G Data" matches "2g". A plan without plan_type throws, which ends the loop
     * and returns the matches found so far.
     */
    private JSONArray getPlan(String plan_type) {
      JSONArray list = new JSONArray();
      try {
        for (int i = 0; i < plans.length(); i++) {
          if (plans.getJSONObject(i).getString("plan_type").toLowerCase().contains(plan_type)) {
            list.put(plans.getJSONObject(i));
          }
        }
      } catch (Exception e) {
      }
      return list;
    }

    @Override
    public int getCount() {
      return int_items;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      switch (position) {
        case 0:
          return getString(R.string.tab_section_2g);
        case 1:
          return getString(R.string.tab_section_topup);
        case 2:
          return getString(R.string.tab_section_special);
        case 3:
          return getString(R.string.tab_section_unlimited);
        case 4:
          return getString(R.string.tab_section_roaming);
        case 5:
          return getString(R.string.tab_section_3g4g);
        case 6:
          return getString(R.string.tab_section_fulltt);
      }
      // Positions above 6 get no title.
      return null;
    }
  }
}
