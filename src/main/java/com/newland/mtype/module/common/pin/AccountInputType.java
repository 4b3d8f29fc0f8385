package com.newland.mtype.module.common.pin;

/** What the PIN block is bound to: no account, the account number, or the account hash. */
public enum AccountInputType {
    UNUSE_ACCOUNT, USE_ACCOUNT, USE_ACCT_HASH
}
