package com.newland.mtype.module.common.pin;

/** How the PIN keys are managed: master/session keys or DUKPT. */
public enum PinManageType {
    MKSK, DUKPT
}
