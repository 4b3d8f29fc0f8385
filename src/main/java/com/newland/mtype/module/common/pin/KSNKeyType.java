package com.newland.mtype.module.common.pin;

/** Which DUKPT key a KSN belongs to. */
public enum KSNKeyType {
    PIN_KEY, MAC_KEY, DATA_KEY
}
