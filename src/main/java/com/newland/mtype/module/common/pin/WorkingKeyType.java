package com.newland.mtype.module.common.pin;

/** Which working key. */
public enum WorkingKeyType {
    PININPUT, MAC, DATAENCRYPT
}
