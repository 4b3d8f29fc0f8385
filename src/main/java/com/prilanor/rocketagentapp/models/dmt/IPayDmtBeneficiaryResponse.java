/*
 * Adds an IPayDmtBeneUser payload, null until set, to the fields inherited from IPayDmtResponse.
 */
package com.prilanor.rocketagentapp.models.dmt;

public class IPayDmtBeneficiaryResponse extends IPayDmtResponse {

    private IPayDmtBeneUser data;

    public IPayDmtBeneUser getData() {
        return data;
    }

    public void setData(IPayDmtBeneUser data) {
        this.data = data;
    }

}
