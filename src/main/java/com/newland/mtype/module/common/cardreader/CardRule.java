package com.newland.mtype.module.common.cardreader;

/** Whether a card read may fall back to a lower technology (chip to swipe). */
public enum CardRule {
    ALLOW_LOWER, UN_ALLOW_LOWER
}
