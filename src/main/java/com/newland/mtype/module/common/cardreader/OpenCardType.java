package com.newland.mtype.module.common.cardreader;

/** The readers a card read opens: magnetic stripe, chip, contactless. */
public enum OpenCardType {
    SWIPER, ICCARD, NCCARD
}
