/*
 * Declares keyboard input in two styles. Blocking reads take a single key, with or without a
 * timeout, or a stream. Prompted entries show up to two prompt strings and report to a listener as
 * a KeyBoardReadingEvent, which carries the value, a cancel or an exception.
 */
package com.newland.mtype.module.common.keyboard;

import com.newland.mtype.Module;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.lcd.DispType;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/** The device keyboard: single keys, and amounts, numbers, passwords and text entered with prompts. */
public interface KeyBoard extends Module {
    void cancelLastReading();

    InputStream getInputStream(long timeoutLeft);

    /**
     * The overload without a timeout has no bound on how long it waits, as far as its signature
     * shows.
     */
    byte read();

    byte read(int timeout, TimeUnit unit);

    /**
     * maxIntegerLen and maxDecimalLen cap the digits on each side of the point; for example, 6 and
     * 2 would allow up to 999999.99.
     */
    void readAmt(DispType dispType, String firstDispString, String secondDispString, int maxIntegerLen,
                 int maxDecimalLen, long timeout, TimeUnit unit,
                 DeviceEventListener<KeyBoardReadingEvent<BigDecimal>> listener);

    /**
     * The result is a BigDecimal, so leading zeros are not kept: 007 arrives as 7. Use readString
     * when zeros matter.
     */
    void readNumber(DispType dispType, String firstDispString, String secondDispString, int numberLen, int subLen,
                    long timeout, TimeUnit unit, DeviceEventListener<KeyBoardReadingEvent<BigDecimal>> listener);

    /**
     * The result is a String, so every entered character, leading zeros included, is kept; minLen
     * and maxLen bound its length.
     */
    void readPwd(DispType dispType, String firstDispString, String secondDispString, int minLen, int maxLen,
                 long timeout, TimeUnit unit, DeviceEventListener<KeyBoardReadingEvent<String>> listener);

    void readString(DispType dispType, String firstDispString, String secondDispString, int minLen, int maxLen,
                    long timeout, TimeUnit unit, DeviceEventListener<KeyBoardReadingEvent<String>> listener);
}
