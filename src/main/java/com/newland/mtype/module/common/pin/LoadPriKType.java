package com.newland.mtype.module.common.pin;

/** Which private key. */
public enum LoadPriKType {
    RSA
}
