package com.newland.mtype.module.common.security;

/** Where the authentication data comes from. */
public enum AuthDataMode {
    BY_INDEX, BY_DATA
}
