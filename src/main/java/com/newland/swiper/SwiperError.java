package com.newland.swiper;

/**
 * An error of the headset reader: a code (SwiperBase's errorUnknown/errorRetry/errorKeyNotSet,
 * or the reader's own status byte, -4 and lower) and its message.
 */
final class SwiperError {
    static final SwiperError DEFAULT_ERROR = new SwiperError(SwiperBase.errorUnknown, "unknown error");

    private static final byte deviceKeyNotSet = -4;

    int code;
    String message;

    SwiperError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The error the reader reports with this status byte. */
    static SwiperError fromCode(byte code) {
        if (code == deviceKeyNotSet) {
            return new SwiperError(code, "KSN/密钥尚未设置");
        }
        return new SwiperError(code, "unknown error");
    }
}
