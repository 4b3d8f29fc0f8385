/*
 * Acts as a container that places a DmtFragment into content_frame_dmt and can swap it for the
 * add-beneficiary form and back. The DmtFragment is looked up by its "dmt_frag" tag to forward
 * activity and permission results. showAddPayee pushes the form onto the back stack; hideAddPayee
 * pops it to bring the DmtFragment back.
 */
package com.prilanor.rocketagentapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilanor.rocketagentapp.R;

public class DmtParentFragment extends Fragment {

    public DmtParentFragment() {
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dmt_parent_main, null);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The tag must match the one set in onViewCreated; if no DmtFragment is found, the result
        // is dropped.
        Fragment dmtFrag = getFragmentManager().findFragmentByTag("dmt_frag");
        if (dmtFrag != null && dmtFrag instanceof DmtFragment) {
            dmtFrag.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Fragment dmtFrag = getFragmentManager().findFragmentByTag("dmt_frag");
        if (dmtFrag != null && dmtFrag instanceof DmtFragment) {
            dmtFrag.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // A restored fragment finds its screen (DMT or the open beneficiary form) restored too.
        if (savedInstanceState != null) return;
        // The DmtFragment goes into the same manager as this fragment, not its child manager, so
        // the tag lookup above uses getFragmentManager too.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame_dmt, new DmtFragment(), "dmt_frag").commit();
    }

    public void showAddPayee(String customer_mobile, String remitter_id, String customer_limit) {
        getChildFragmentManager().getFragments();

        Fragment fragment = DmtAddBeneFragment.newInstance(0, customer_mobile, remitter_id, customer_limit);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // Replacing the DmtFragment with a back-stack entry lets hideAddPayee or Back restore it.
        fragmentTransaction.replace(R.id.content_frame_dmt, fragment);
        fragmentTransaction.addToBackStack("add_bene");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }

    public void hideAddPayee() {
        // Pops whatever entry is newest, and the pop runs asynchronously, so calling this when the
        // form is not the newest entry undoes some other transaction.
        getFragmentManager().popBackStack();
    }
}
