/*
 * Pairs one remitter with one beneficiary as the data payload of IPayDmtBeneficiaryResponse. There
 * is no constructor, so both references stay null until their setters run.
 */
package com.prilanor.rocketagentapp.models.dmt;

public class IPayDmtBeneUser {

    private IPayDmtRemitter remitter;
    private IPayDmtBeneficiary beneficiary;

    public IPayDmtRemitter getRemitter() {
        return remitter;
    }

    public void setRemitter(IPayDmtRemitter remitter) {
        this.remitter = remitter;
    }

    public IPayDmtBeneficiary getBeneficiary() {
        return beneficiary;
    }

    public void setBeneficiary(IPayDmtBeneficiary beneficiary) {
        this.beneficiary = beneficiary;
    }
}
