/*
 * Wraps an IPayDmtUser payload and turns its beneficiaries into a name list for a payee picker,
 * headed by a fixed prompt.
 */
package com.prilanor.rocketagentapp.models.dmt;

public class IPayDmtUserResponse extends IPayDmtResponse {

    private IPayDmtUser data;

    public IPayDmtUser getData() {
        return data;
    }

    public void setData(IPayDmtUser data) {
        this.data = data;
    }

    public final static String prompt_select_payee = "Select a Payee";
    /**
     * Index 0 holds the prompt, so beneficiary i lands at i+1. For example, two beneficiaries give
     * a length-3 array. Each name gets one space on each side. data must be set before this is
     * called.
     */
    public String[] beneList() {
        int length = data.getBeneficiary().size();
        String[] nameList = new String[length + 1];
        nameList[0] = prompt_select_payee;
        for (int i = 0; i < length; i++) {
            nameList[i + 1] = " " + data.getBeneficiary().get(i).getName() + " ";
        }

        return nameList;
    }
}
