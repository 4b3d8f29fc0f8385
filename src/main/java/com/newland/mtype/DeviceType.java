package com.newland.mtype;

/** Device models, told apart by the PID the device reports. */
public enum DeviceType {
    UNKNOWN, ME30, ME31, ME11, IM81, ME30C, ME30S, ME31_NEW
}
