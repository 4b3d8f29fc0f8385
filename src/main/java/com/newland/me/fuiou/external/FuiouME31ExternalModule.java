/*
 * Adapts the device's keyboard, MAC and swipe commands to the external interface by building
 * request objects and running them through AbstractModule's execute and executeAsync. Caller
 * integer tags become one- to three-byte tag fields through encodeTag, and MAC input pairs are
 * packed into a TLV block by buildTlv. The two keyboard reads run asynchronously. Each keeps its
 * request in currentRequest so cancelLastInput can cancel it, and an inner converter turns the
 * device's response into a KeyBoardReadingEvent for the listener. MAC calculation and track
 * reading block until the device answers or the wait runs out.
 */
package com.newland.me.fuiou.external;

import com.newland.me.command.pin.CalcMacCommand.MacCalcResult;
import com.newland.me.input.KeyboardInputRequest;
import com.newland.me.input.KeyboardInputRequest.KeyboardInputResult;
import com.newland.me.input.MacCalcRequest;
import com.newland.me.input.SwipCardRequest;
import com.newland.me.input.SwipCardRequest.SwipCardResponse;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.keyboard.KeyBoardReadingEvent;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.module.common.swiper.TrackSecurityPaddingType;
import com.newland.mtype.module.external.fuiou.FuiouME31External;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.AsyncEventHandler;
import com.newland.mtypex.ModuleOwner;
import com.newland.mtypex.message.Response;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FuiouME31ExternalModule extends AbstractModule implements FuiouME31External {

    /**
     * Key code the converters treat as the cancel key: a response carrying it yields an empty
     * event, the same result as a response with no data.
     */
    private static final int CANCEL_KEY_CODE = 6;
    /**
     * Fixed 15-second wait used by readTrack's blocking execute; unlike the keyboard reads, it
     * does not depend on any caller timeout.
     */
    private static final int TIMEOUT_SECONDS = 0xf;

    /**
     * Last keyboard request started by readAmt or readNumber; each new read replaces it, and
     * cancelLastInput consumes it.
     */
    private KeyboardInputRequest currentRequest;

    public FuiouME31ExternalModule(final ModuleOwner ctx) {
        super(ctx);
    }

    /**
     * Chooses the shortest width that holds the tag: 0x5A gives one byte, 0x9F02 gives two and
     * 0xDF8101 gives three. Values above 0xffffff throw IllegalArgumentException, while zero or
     * negative values pass every branch and return null.
     */
    private byte[] encodeTag(int tag) {
        byte[] result = null;
        if (tag > 0xffffff) {
            throw new IllegalArgumentException("tag of number:" + tag + ",is to big.");
        } else if (tag > 0xffff) {
            result = ISOUtils.packIntToBytes(tag, 3, true);
        } else if (tag > 0xff) {
            result = ISOUtils.packIntToBytes(tag, 2, true);
        } else if (tag > 0) {
            result = new byte[]{(byte) (tag & 0xff)};
        }
        return result;
    }

    /**
     * Packs each map entry whose value array has exactly two numbers as one TLV item, with each
     * number taking two bytes, so {tag: [a, b]} yields a four-byte value under that tag. Entries
     * with any other array length are skipped without error, and items follow the map's iteration
     * order.
     */
    private byte[] buildTlv(Map<Integer, Integer[]> tlv) {
        TLVPackage tlvPackage = ISOUtils.newTlvPackage();
        for (Integer tag : tlv.keySet()) {
            Integer[] values = tlv.get(tag);
            if (values.length == 2) {
                byte[] data = ISOUtils.concat(ISOUtils.packIntToBytes(values[0], 2, true), ISOUtils.packIntToBytes(values[1], 2, true));
                tlvPackage.append(tag, data);
            }
        }
        return tlvPackage.pack();
    }


    @Override
    @SuppressWarnings("unchecked")
    public byte[] calcMac(MacAlgorithm alg, WorkingKey macKey, byte[] initVector, Map<Integer, Integer[]> tlv) {
        // The TLV block is built first so the device receives the packed pairs as MAC input; the
        // blocking result is cast to MacCalcResult and its MAC bytes are returned.
        MacCalcResult result = (MacCalcResult) super.execute(new MacCalcRequest(alg, macKey, initVector, buildTlv(tlv)));
        return result.getMac();
    }

    @Override
    public void cancelLastInput() {
        // Clearing the field before calling cancel means a second call, or a call with no read
        // started, does nothing.
        if (currentRequest != null) {
            KeyboardInputRequest request = currentRequest;
            currentRequest = null;
            request.cancel();
        }
    }

    @Override
    public String getExModuleType() {
        // Reports no extended type name, and the two methods below report no standard module type.
        return null;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return null;
    }

    @Override
    public boolean isStandardModule() {
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readAmt(DispType dispType, String mainText, String subText,
                        int intDigitalNumber, int decimalDigitalNumber,
                        long timeout, TimeUnit unit, DeviceEventListener<KeyBoardReadingEvent<BigDecimal>> listener, int maxReversalCount) {
        // Truncates the caller's timeout to whole seconds, so 1500 ms becomes 1 s and anything
        // under a second becomes 0. The device gets that value in milliseconds, and the host waits
        // three seconds longer so the device's own timeout answer can arrive first.
        int timeoutSec = (int) unit.toSeconds(timeout);
        // maxReversalCount goes through encodeTag, so values above 0xffffff throw and a value of
        // zero or less is sent as null.
        KeyboardInputRequest request = new KeyboardInputRequest((int) TimeUnit.SECONDS.toMillis(timeoutSec),
                1, intDigitalNumber, decimalDigitalNumber,
                dispType, mainText, subText, encodeTag(maxReversalCount));
        executeAsync(request, timeoutSec + 3, TimeUnit.SECONDS, listener, new AmountReadHandler());
        // Stored only after executeAsync returns; from then on, cancelLastInput targets this read.
        currentRequest = request;
    }

    /**
     * Turns an amount-read response into an event. No data or the cancel key gives an empty event,
     * and any other key gives the entered amount. Any exception from processResponse or the cast
     * is wrapped in the event rather than thrown into the async handler.
     */
    private class AmountReadHandler implements AsyncEventHandler.EventConverter {

        @SuppressWarnings("unchecked")
        public KeyBoardReadingEvent<BigDecimal> convert(Response res) {
            KeyBoardReadingEvent<BigDecimal> result;
            try {
                KeyboardInputResult data = (KeyboardInputResult) processResponse(res);
                if (data == null) {
                    result = new KeyBoardReadingEvent<BigDecimal>();
                } else if (data.getKeyCode() == CANCEL_KEY_CODE) {
                    //如果是取消键，则忽略之
                    result = new KeyBoardReadingEvent<BigDecimal>();
                } else {
                    result = new KeyBoardReadingEvent<BigDecimal>(data.getAmount());
                }
            } catch (Exception e) {
                result = new KeyBoardReadingEvent<BigDecimal>(e);
            }
            return result;
        }

        @Override
        public DeviceEvent toDeviceEvent(Response res) {
            // Delegates to convert so both converter entry points produce the same event.
            return convert(res);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readNumber(DispType dispType, String mainText, String subText,
                           int minLength, int maxLength, long timeout, TimeUnit unit, DeviceEventListener<KeyBoardReadingEvent<BigDecimal>> listener, int tag) {
        // Follows the same flow as readAmt, except that the request carries minLength and
        // maxLength and the caller's tag is encoded with encodeTag.
        int timeoutSec = (int) unit.toSeconds(timeout);
        KeyboardInputRequest request = new KeyboardInputRequest((int) TimeUnit.SECONDS.toMillis(timeoutSec),
                2, minLength, maxLength,
                dispType, mainText, subText, encodeTag(tag));
        executeAsync(request, timeoutSec + 3, TimeUnit.SECONDS, listener, new NumberReadHandler());
        currentRequest = request;
    }

    /**
     * Mirrors AmountReadHandler but builds the event from getValue instead of getAmount.
     */
    private class NumberReadHandler implements AsyncEventHandler.EventConverter {

        @SuppressWarnings("unchecked")
        public KeyBoardReadingEvent<BigDecimal> convert(Response res) {
            KeyBoardReadingEvent<BigDecimal> result;
            try {
                KeyboardInputResult data = (KeyboardInputResult) processResponse(res);
                if (data == null) {
                    result = new KeyBoardReadingEvent<BigDecimal>();
                } else if (data.getKeyCode() == CANCEL_KEY_CODE) {//如果是取消键，则忽略之
                    result = new KeyBoardReadingEvent<BigDecimal>();
                } else {
                    result = new KeyBoardReadingEvent<BigDecimal>(data.getNumericValue());
                }
            } catch (Exception e) {
                result = new KeyBoardReadingEvent<BigDecimal>(e);
            }
            return result;
        }

        @Override
        public DeviceEvent toDeviceEvent(Response res) {
            return convert(res);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public SwipResult readTrack(SwiperReadModel[] swiperReadModels, byte[] cardTypes, TrackSecurityPaddingType paddingType,
                                WorkingKey key, String channel, byte[] challenge, String module,
                                int firstTrackTag, int secondTrackTag, int thirdTrackTag, int trackEncodingTag) {
        SwipCardRequest request = new SwipCardRequest(
                swiperReadModels, cardTypes, paddingType, key, challenge, module, channel,
                encodeTag(firstTrackTag), encodeTag(secondTrackTag),
                encodeTag(thirdTrackTag), encodeTag(trackEncodingTag));
        // Blocks for at most TIMEOUT_SECONDS; a null response is turned into a
        // NullPointerException with a message rather than a SwipResult.
        SwipCardResponse response = (SwipCardResponse) executeWithTimeout(request, TIMEOUT_SECONDS, TimeUnit.SECONDS);
        if (response == null) {
            throw new NullPointerException("response is null!");
        }
        SwipResult swipResult;
        if (response.getSwipResultType() == SwipResultType.SUCCESS) {
            // For the channel value compared here, only account, module type and second-track data
            // are returned, with the track in the sixth constructor slot. Any other channel,
            // including null, gets the three track fields in slots three to five.
            if ("BY_FUIOU_MODEL".equals(channel)) {
                swipResult = new SwipResult(response.getAccount(), response.getModuleType(), null, null, null,
                        response.getSecondTrackData(), null, null, null, null);
            } else {
                swipResult = new SwipResult(response.getAccount(), response.getModuleType(), response.getFirstTrackData(),
                        response.getSecondTrackData(), response.getThirdTrackData(),
                        null, null, null, null, null);
            }

        } else {
            // A non-success outcome carries only the result type and no card data.
            swipResult = new SwipResult(response.getSwipResultType());
        }
        return swipResult;
    }
}
