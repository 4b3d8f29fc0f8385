/*
 * Declares the ME31 extension calls. They compute a MAC with a working key and initial vector over
 * a map of tags to integer arrays, cancel the last input, and run amount and number entry whose
 * outcome arrives through a listener within a timeout. An encrypted track read returns a
 * SwipResult.
 */
package com.newland.mtype.module.external.fuiou;

import com.newland.mtype.Module;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.keyboard.KeyBoardReadingEvent;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.module.common.swiper.TrackSecurityPaddingType;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The extension module of the ME31 variant: MAC over TLV data, keyboard entry and track reading. */
public interface FuiouME31External extends Module {
    byte[] calcMac(MacAlgorithm alg, WorkingKey macKey, byte[] initVector, Map<Integer, Integer[]> tlv);

    void cancelLastInput();

    /**
     * Being void, the entered amount reaches the caller only through the listener, as a
     * KeyBoardReadingEvent of BigDecimal.
     */
    void readAmt(DispType dispType, String mainText, String subText, int intDigitalNumber, int decimalDigitalNumber,
                 long timeout, TimeUnit unit, DeviceEventListener<KeyBoardReadingEvent<BigDecimal>> listener,
                 int maxReversalCount);

    /**
     * Number entry also reports a BigDecimal through the listener, bounded by minLength and
     * maxLength.
     */
    void readNumber(DispType dispType, String mainText, String subText, int minLength, int maxLength, long timeout,
                    TimeUnit unit, DeviceEventListener<KeyBoardReadingEvent<BigDecimal>> listener, int tag);

    SwipResult readTrack(SwiperReadModel[] swiperReadModels, byte[] cardTypes, TrackSecurityPaddingType paddingType,
                         WorkingKey key, String channel, byte[] challenge, String module, int firstTrackTag,
                         int secondTrackTag, int thirdTrackTag, int trackEncodingTag);
}
