package com.newland.mtype.module.common.pin;

/** Block cipher mode of encrypt/decrypt. */
public enum EncryptType {
    ECB, CBC
}
