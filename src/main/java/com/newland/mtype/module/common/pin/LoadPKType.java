package com.newland.mtype.module.common.pin;

/** Which public key: none in particular (the device's own key), the PIN key or the track key. */
public enum LoadPKType {
    NOKEY_TYPE, PIN_KEY_TYPE, TRACK_KEY_TYPE
}
