/*
 * Wraps a list of DmrPayee and turns it into an array of payee names headed by a fixed prompt.
 */
package com.prilanor.rocketagentapp.models.remittance;

import java.util.ArrayList;

public class DmrPayeeList {
    private ArrayList<DmrPayee> list;
    public static final String prompt_select_payee = "Select a Payee";

    public ArrayList<DmrPayee> getPayees() {
        return list;
    }

    public void setPayees(ArrayList<DmrPayee> Payees) {
        this.list = Payees;
    }

    /**
     * setPayees must have run first, or list is null.
     */
    public String[] payeeList() {
        String[] nameList;

        int size = list.size();
        nameList = new String[size + 1];
        nameList[0] = prompt_select_payee;
        for (int i=0; i<size; i++) {
            // Each name is padded with a space on both sides, so "Name" becomes " Name "; compare
            // against getName only after trimming.
            nameList[i+1] = " "+list.get(i).getName()+" ";
        }

        return nameList;
    }
}
