/*
 * Card-reader module with both blocking and listener-based ways to open readers. The overloads
 * that take OpenCardType and CardRule carry the swipe outcome and account, returned in a
 * CardReaderResult or delivered in an OpenCardReaderEvent. The ModuleType overloads yield only the
 * readers a card was presented to, returned as an array or delivered through the event.
 */
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.Module;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResult;

import java.util.concurrent.TimeUnit;

/** Waits for a card at the device's readers (swipe, chip, contactless). */
public interface CardReader extends Module {
    void cancelCardRead();

    void closeCardReader();

    ModuleType[] getSupportCardReaderModule();

    CardReaderResult openCardReader(OpenCardType[] openCardTypes, long timeout, TimeUnit unit, String name, CardRule rule);

    void openCardReader(OpenCardType[] openCardTypes, long timeout, TimeUnit unit, String name, CardRule rule,
                        DeviceEventListener<OpenCardReaderEvent> listener);

    void openCardReader(String name, ModuleType[] supportModule, long timeout, TimeUnit unit,
                        DeviceEventListener<OpenCardReaderEvent> listener);

    void openCardReader(ModuleType[] supportModule, long timeout, TimeUnit unit,
                        DeviceEventListener<OpenCardReaderEvent> listener);

    ModuleType[] openCardReader(String name, ModuleType[] supportModule, long timeout, TimeUnit unit);

    /**
     * Here the timeout is a long with a TimeUnit, whereas openCardReaderWithAudio takes whole
     * seconds as an int.
     */
    ModuleType[] openCardReader(ModuleType[] supportModule, long timeout, TimeUnit unit);

    SwipResult openCardReaderWithAudio(ModuleType[] readerModuleTypes, int timeoutSeconds, String tpkIndex, byte flag,
                                       String tdKsnData, WorkingKey pinKey, byte[] pinDes, byte[] macKey,
                                       byte[] macDes, byte[] track1t2Aesk);
}
