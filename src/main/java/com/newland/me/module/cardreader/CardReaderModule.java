/*
 * Implements the card reader by sending open, close and read commands to the device, in blocking
 * and listener-based forms. Every open path records its request in currentRequest so
 * cancelCardRead can cancel the read in progress. Asynchronous and audio reads first clear
 * readerModules and then fill it from a successful response, which getReaderModules exposes.
 * Blocking calls wait three seconds longer than the timeout given to the device. Asynchronous
 * calls hand executeAsync an anonymous EventConverter that maps each response to an
 * OpenCardReaderEvent and wraps exceptions into the event.
 */
package com.newland.me.module.cardreader;

import com.newland.me.swipe.CardReadRequest;
import com.newland.me.swipe.CardReadRequest.CardReadResponse;
import com.newland.me.swipe.CloseCardReaderRequest;
import com.newland.me.swipe.OpenCardReaderWithNameRequest;
import com.newland.me.swipe.OpenCardReaderWithNameRequest.OpenCardReaderWithNameResult;
import com.newland.me.swipe.OpenCardReaderWithRuleRequest;
import com.newland.me.swipe.OpenCardReaderWithRuleRequest.OpenCardReaderWithRuleResponse;
import com.newland.me.swipe.OpenCardReaderWithTypesRequest;
import com.newland.me.swipe.OpenCardReaderWithTypesRequest.OpenCardReaderWithTypesResult;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.CardReaderResult;
import com.newland.mtype.module.common.cardreader.CardRule;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.AsyncEventHandler;
import com.newland.mtypex.ModuleOwner;
import com.newland.mtypex.frame.FrameRequest;
import com.newland.mtypex.message.Response;

import java.util.concurrent.TimeUnit;

public class CardReaderModule extends AbstractModule implements CardReader {
    private DeviceLogger logger = DeviceLoggerFactory.getLogger(CardReaderModule.class);
    /**
     * Most recent open request from any openCardReader overload; cancelCardRead consumes it.
     */
    private FrameRequest currentRequest = null;
    /**
     * Modules reported by the last successful asynchronous or audio read; the blocking overloads
     * that return module arrays leave it unchanged.
     */
    private ModuleType[] readerModules = null;

    public CardReaderModule(ModuleOwner moduleContext) {
        super(moduleContext);
    }

    public ModuleType[] getReaderModules() {
        return readerModules;
    }

    @Override
    public void cancelCardRead() {
        // The field is cleared before cancel, so repeated calls after one cancellation do nothing.
        if (currentRequest != null) {
            FrameRequest request = currentRequest;
            currentRequest = null;
            request.cancel();
        }
    }

    @Override
    public void closeCardReader() {
        // Uses the execute overload that takes no caller timeout.
        execute(new CloseCardReaderRequest());
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_CARDREADER;
    }

    @Override
    public ModuleType[] getSupportCardReaderModule() {
        // Builds a new array on each call, listing the swiper and IC card modules.
        return new ModuleType[]{ModuleType.COMMON_SWIPER, ModuleType.COMMON_ICCARD};
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public CardReaderResult openCardReader(OpenCardType[] openCardTypes, long timeout, TimeUnit unit, String name, CardRule rule) {
        // Truncated to whole seconds, so 2500 ms becomes 2; the host then waits timeoutSec + 3
        // seconds.
        int timeoutSec = (int) unit.toSeconds(timeout);
        // currentRequest is assigned inside the argument, before execute blocks, so cancelCardRead
        // can reach this request while the call is waiting.
        OpenCardReaderWithRuleResponse response = (OpenCardReaderWithRuleResponse) this.executeWithTimeout(currentRequest = new OpenCardReaderWithRuleRequest(openCardTypes, timeoutSec, name, rule), timeoutSec + 3, TimeUnit.SECONDS);
        return new CardReaderResult(response.getModuleTypes(), response.getSwipResultType(), response.getAccount());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void openCardReader(String name, ModuleType[] supportModule, long timeout, TimeUnit unit, DeviceEventListener<OpenCardReaderEvent> listener) {
        int timeoutSec = (int) unit.toSeconds(timeout);
        logger.debug("start card reader,timeout:" + timeoutSec);
        OpenCardReaderWithNameRequest request = new OpenCardReaderWithNameRequest(supportModule, timeoutSec, name);
        // Cleared before the request starts so getReaderModules does not report modules from an
        // earlier read while this one is pending.
        readerModules = null;
        this.executeAsync(request, (timeoutSec + 3), TimeUnit.SECONDS, listener, new AsyncEventHandler.EventConverter() {
            public OpenCardReaderEvent convert(Response res) {
                OpenCardReaderEvent result;
                try {
                    // Runs when the device answers. Null data gives an empty event; otherwise the
                    // module types are stored in readerModules and passed to the listener, and any
                    // exception becomes an error event.
                    OpenCardReaderWithNameResult data = (OpenCardReaderWithNameResult) CardReaderModule.this.processResponse(res);
                    if (data == null) {
                        result = new OpenCardReaderEvent();
                    } else {
                        readerModules = data.getModuleTypes();
                        result = new OpenCardReaderEvent(readerModules);
                    }
                } catch (Exception e) {
                    result = new OpenCardReaderEvent(e);
                }
                return result;
            }

            @Override
            public DeviceEvent toDeviceEvent(Response res) {
                return convert(res);
            }
        });
        // Stored after executeAsync returns; until then cancelCardRead sees the previous request.
        this.currentRequest = request;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void openCardReader(ModuleType[] supportModule, long timeout, TimeUnit unit, final DeviceEventListener<OpenCardReaderEvent> listener) {
        int timeoutSec = (int) unit.toSeconds(timeout);
        logger.debug("start card reader,timeout:" + timeoutSec);
        // Same flow as the name-based listener overload, without a reader name.
        OpenCardReaderWithTypesRequest request = new OpenCardReaderWithTypesRequest(supportModule, timeoutSec);
        readerModules = null;
        this.executeAsync(request, (timeoutSec + 3), TimeUnit.SECONDS, listener, new AsyncEventHandler.EventConverter() {
            public OpenCardReaderEvent convert(Response res) {
                OpenCardReaderEvent result;
                try {
                    OpenCardReaderWithTypesResult data = (OpenCardReaderWithTypesResult) CardReaderModule.this.processResponse(res);
                    if (data == null) {
                        result = new OpenCardReaderEvent();
                    } else {
                        readerModules = data.getModuleTypes();
                        result = new OpenCardReaderEvent(readerModules);
                    }
                } catch (Exception e) {
                    result = new OpenCardReaderEvent(e);
                }
                return result;
            }

            @Override
            public DeviceEvent toDeviceEvent(Response res) {
                return convert(res);
            }
        });
        currentRequest = request;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void openCardReader(OpenCardType[] openCardTypes, long timeout, TimeUnit unit, String name, CardRule rule, DeviceEventListener<OpenCardReaderEvent> deviceEventListener) {
        int timeoutSec = (int) unit.toSeconds(timeout);
        OpenCardReaderWithRuleRequest request = new OpenCardReaderWithRuleRequest(openCardTypes, timeoutSec, name, rule);
        readerModules = null;
        // Besides the module types, this converter copies the swipe result type and account into
        // the event, matching what the blocking rule-based overload returns.
        this.executeAsync(request, (timeoutSec + 3), TimeUnit.SECONDS, deviceEventListener, new AsyncEventHandler.EventConverter() {
            public OpenCardReaderEvent convert(Response res) {
                OpenCardReaderEvent result;
                try {
                    OpenCardReaderWithRuleResponse data = (OpenCardReaderWithRuleResponse) CardReaderModule.this.processResponse(res);
                    if (data == null) {
                        result = new OpenCardReaderEvent();
                    } else {
                        readerModules = data.getModuleTypes();
                        result = new OpenCardReaderEvent(readerModules, data.getSwipResultType(), data.getAccount());
                    }
                } catch (Exception e) {
                    result = new OpenCardReaderEvent(e);
                }
                return result;
            }

            @Override
            public DeviceEvent toDeviceEvent(Response res) {
                return convert(res);
            }
        });
        currentRequest = request;
    }

    @SuppressWarnings("unchecked")
    @Override
    public ModuleType[] openCardReader(String name, ModuleType[] supportModule, long timeout, TimeUnit unit) {
        int timeoutSec = (int) unit.toSeconds(timeout);
        logger.debug("start card reader,timeout:" + timeoutSec);
        OpenCardReaderWithNameResult result = (OpenCardReaderWithNameResult) this.executeWithTimeout(currentRequest = new OpenCardReaderWithNameRequest(supportModule, timeoutSec, name), timeoutSec + 3, TimeUnit.SECONDS);
        // A null result becomes an empty array rather than null.
        return result == null ? new ModuleType[0] : result.getModuleTypes();
    }

    @SuppressWarnings("unchecked")
    @Override
    public ModuleType[] openCardReader(ModuleType[] supportModule, long timeout, TimeUnit unit) {
        int timeoutSec = (int) unit.toSeconds(timeout);
        logger.debug("start card reader,timeout:" + timeoutSec);
        OpenCardReaderWithTypesResult result = (OpenCardReaderWithTypesResult) this.executeWithTimeout(currentRequest = new OpenCardReaderWithTypesRequest(supportModule, timeoutSec), timeoutSec + 3, TimeUnit.SECONDS);
        // Same null handling as the name-based blocking overload.
        return result == null ? new ModuleType[0] : result.getModuleTypes();
    }

    @SuppressWarnings("unchecked")
    @Override
    public SwipResult openCardReaderWithAudio(ModuleType[] readerModuleTypes, int timeoutSeconds, String tpkIndex, byte flag, String tdKsnData, WorkingKey pinKey, byte[] pinDes, byte[] macKey, byte[] macDes, byte[] track1t2Aesk) {
        SwipResult swipResult;

        // Cleared first so a failed read leaves no modules from a previous one.
        readerModules = null;
        // timeoutSeconds is already in seconds and goes to the device unchanged; the host waits
        // three seconds more.
        CardReadResponse cardReadResponse = (CardReadResponse) executeWithTimeout(currentRequest = new CardReadRequest(readerModuleTypes, timeoutSeconds, tpkIndex, flag, tdKsnData, pinKey, pinDes, macKey, macDes, track1t2Aesk), timeoutSeconds + 3, TimeUnit.SECONDS);
        if (cardReadResponse != null) {
            if (cardReadResponse.getSwipResultType() == SwipResultType.SUCCESS) {
                readerModules = cardReadResponse.getModuleTypes();
                // A single reported module is used as the result's module type; with two or more,
                // such as swiper and IC card together, the type is null.
                ModuleType moduleType = (readerModules.length == 1) ? readerModules[0] : null;
                // The sixth slot is left null, and the remaining slots carry expiry date, service
                // code, KSN and extra info from the response.
                swipResult = new SwipResult(cardReadResponse.getAccount(), moduleType, cardReadResponse.getFirstTrackData(), cardReadResponse.getSecondTrackData(), cardReadResponse.getThirdTrackData(), null, cardReadResponse.getExpiryDate(), cardReadResponse.getServiceCode(), cardReadResponse.getKsn(), cardReadResponse.getExtInfo());
            } else {
                swipResult = new SwipResult(cardReadResponse.getSwipResultType());
            }
        } else {
            // A null response is reported as SWIP_FAILED rather than thrown.
            swipResult = new SwipResult(SwipResultType.SWIP_FAILED);
        }

        return swipResult;
    }
}
