package com.newland.mtype.module.common.swiper;

/** The card account: its (masked) number and the hash id the PIN block can be bound to. */
public class Account {
    private final String acctNo;
    private final String acctHashId;

    public Account(String acctNo, String acctHashId) {
        this.acctNo = acctNo;
        this.acctHashId = acctHashId;
    }

    public String getAcctNo() {
        return acctNo;
    }

    public String getAcctHashId() {
        return acctHashId;
    }
}
