package com.newland.mtype.module.common.security;

/** Which side authenticates. */
public enum AuthenticationType {
    DEVICE, SERVER
}
