package com.newland.mtype.module.common.pin;

/** How a main key arrives: in plain or encrypted under a key-encryption key. */
public enum KekUsingType {
    PLAIN, ENCRYPTED_BY_KEK
}
