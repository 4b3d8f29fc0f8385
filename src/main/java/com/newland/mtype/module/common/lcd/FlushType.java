package com.newland.mtype.module.common.lcd;

/** When drawing reaches the screen: at once, or at the next flush. */
public enum FlushType {
    IMMEDIATELY, ON_FLUSH
}
