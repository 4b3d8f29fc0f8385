package com.newland.mtype.module.common.pin;

/** Result of loading a KSN. */
public enum KSNLoadResult {
    SUCCESS, FAILED
}
