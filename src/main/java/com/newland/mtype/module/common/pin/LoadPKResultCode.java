package com.newland.mtype.module.common.pin;

/** Result of loading a public key. */
public enum LoadPKResultCode {
    SUCCESS, FAILED
}
