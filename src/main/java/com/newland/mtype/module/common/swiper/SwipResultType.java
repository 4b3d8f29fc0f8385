package com.newland.mtype.module.common.swiper;

/** Outcome of a card swipe. */
public enum SwipResultType {
    SUCCESS, SWIP_FAILED
}
