package com.newland.mtype.module.common.pin;

/** Result of loading a DUKPT key. */
public enum LoadDukptResultCode {
    SUCCESS, FAILED
}
