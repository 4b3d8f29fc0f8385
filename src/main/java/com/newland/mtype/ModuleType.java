package com.newland.mtype;

/** The standard modules a device can offer. */
public enum ModuleType {
    COMMON_CARDREADER,
    COMMON_SWIPER,
    COMMON_ICCARD,
    /** The contactless reader; the same reader as {@link #COMMON_RFCARD}. */
    COMMON_NCCARD,
    COMMON_EMV,
    COMMON_ME11EMV,
    COMMON_QPBOC,
    COMMON_LCD,
    COMMON_PININPUT,
    COMMON_KEYBOARD,
    COMMON_PRINTER,
    COMMON_SECURITY,
    COMMON_STORAGE;

    /** The contactless reader under its other name. */
    public static final ModuleType COMMON_RFCARD = COMMON_NCCARD;
}
