package com.newland.mtype.module.common.cardreader;

/** Whether a swipe gave a usable card. */
public enum CardResultType {
    SWIPE_CARD_SUCCESS, SWIPE_CARD_FAILED
}
