package com.newland.mtype.module.external.me11;

import com.newland.mtype.DeviceInfo;
import com.newland.mtype.Module;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwiperReadModel;

import java.util.concurrent.TimeUnit;

/** The ME11's extension module: device info and a card read that returns the tracks at once. */
public interface ME11External extends Module {
    DeviceInfo getDeviceInfo();

    ME11SwipResult openCardReader(ModuleType[] readerModuleTypes, long timeout, TimeUnit unit,
                                  SwiperReadModel[] trackReadModel, byte pbocTag, String tpkIndex,
                                  WorkingKey fetchMacKey, byte[] tdPCIKsn, byte[] macKsn, byte[] desTdk);
}
