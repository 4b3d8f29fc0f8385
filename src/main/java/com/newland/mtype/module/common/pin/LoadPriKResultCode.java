package com.newland.mtype.module.common.pin;

/** Result of loading a private key. */
public enum LoadPriKResultCode {
    SUCCESS, FAILED
}
