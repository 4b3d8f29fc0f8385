/*
 * A registered beneficiary; Utility.initiateDMTTransfer sends only its id, as beneficiary_id.
 * Every field, account and mobile included, is a string, so leading zeros are kept.
 */
package com.prilanor.rocketagentapp.models.dmt;

public class IPayDmtBeneficiary {

    private String id;
    private String name;
    private String mobile;
    private String account;
    private String bank;
    private String ifsc;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAccount() {
        return account;
    }

    public String getBank() {
        return bank;
    }

    public String getIfsc() {
        return ifsc;
    }
}
