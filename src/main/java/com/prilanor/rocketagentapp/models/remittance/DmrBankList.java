/*
 * Wraps a list of DmrBank and turns it into an array of bank names headed by a fixed prompt.
 */
package com.prilanor.rocketagentapp.models.remittance;

import java.util.ArrayList;

public class DmrBankList {
    private ArrayList<DmrBank> list;
    public static final String prompt_select_bank = "Select Payee's Bank";

    public ArrayList<DmrBank> getBanks() {
        return list;
    }

    public void setBanks(ArrayList<DmrBank> banks) {
        this.list = banks;
    }

    /**
     * setBanks must have run first, or list is null. With two banks the result is {prompt, name0,
     * name1}, so a bank sits at its array position minus one.
     */
    public String[] bankList() {
        String[] nameList;

        int size = list.size();
        nameList = new String[size + 1];
        nameList[0] = prompt_select_bank;
        for (int i=0; i<size; i++) {
            nameList[i+1] = list.get(i).getBank_name();
        }

        return nameList;
    }
}
