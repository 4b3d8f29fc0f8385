/*
 * Acts as a container that places a RemittanceFragment, tagged "remittance_frag", into
 * content_frame_remittance once its own view exists. Activity and permission results are looked up
 * by that tag in the same fragment manager and passed on to it. showAddPayee swaps that frame for
 * an AddPayeeFragment on the back stack, and hideAddPayee pops it again.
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

import java.util.List;

public class RemittanceParentFragment extends Fragment {

    public static final int TRANSFER = 121;
    public static final int ADD_PAYEE = 131;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.remittance_parent_main, null);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The tag must match the one used in onViewCreated, and the lookup uses the same manager
        // that transaction ran on.
        Fragment remitFrag = getFragmentManager().findFragmentByTag("remittance_frag");
        if (remitFrag != null && remitFrag instanceof RemittanceFragment) {
            remitFrag.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Fragment remitFrag = getFragmentManager().findFragmentByTag("remittance_frag");
        if (remitFrag != null && remitFrag instanceof RemittanceFragment) {
            remitFrag.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // This runs every time the view is created, so a new RemittanceFragment replaces whatever
        // the frame holds, even an add-payee screen.
        getFragmentManager().beginTransaction().
                replace(R.id.content_frame_remittance, new RemittanceFragment(), "remittance_frag").
                        commit();
    }

    public void showAddPayee(String customer_mobile, String customer_limit){

        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        Fragment frag = AddPayeeFragment.newInstance(0, customer_mobile, customer_limit);

        // The same frame is reused. Popping "add_payee" through hideAddPayee or Back brings the
        // remittance screen back.
        FragmentTransaction fr = getFragmentManager().beginTransaction();
        fr.replace(R.id.content_frame_remittance, frag);
        fr.addToBackStack("add_payee");
        fr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fr.commit();
    }

    public void hideAddPayee(){
        // This pops the top back-stack entry asynchronously. It undoes the add-payee screen only
        // while that entry is on top.
        getFragmentManager().popBackStack();
    }

}
