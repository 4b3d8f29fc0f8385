/*
 * Runs a blocking card-read command and a device-info query against the external device through
 * AbstractModule.execute. openCardReader resets supportedModules, waits for the device's answer
 * and, on success, records the reporting modules there, so getSupportedModules reflects only the
 * last successful read. A missing response and a device-reported failure both come back as a
 * result carrying just a SwipResultType, not an exception.
 */
package com.newland.me.me11.external;

import com.newland.me.command.device.DeviceInfoRequest;
import com.newland.me.command.device.DeviceInfoRequest.DeviceInfoPayload;
import com.newland.me.command.device.SwipeRequest;
import com.newland.me.command.device.SwipeRequest.SwipeResponse;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.module.external.me11.ME11External;
import com.newland.mtype.module.external.me11.ME11SwipResult;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.ModuleOwner;

import java.util.concurrent.TimeUnit;

public class ME11ExternalModule extends AbstractModule implements ME11External {

    /**
     * Null until a read succeeds and reset to null at the start of every openCardReader call, so
     * callers see null after a failed or timed-out read.
     */
    private ModuleType[] supportedModules = null;

    public ME11ExternalModule(ModuleOwner moduleContext) {
        super(moduleContext);
    }

    public ModuleType[] getSupportedModules() {
        return supportedModules;
    }


    @Override
    public DeviceInfo getDeviceInfo() {
        // Sends a DeviceInfoRequest built from a one-byte argument and reads the DeviceInfo out
        // of the returned payload.
        DeviceInfoPayload payload = (DeviceInfoPayload) execute(new DeviceInfoRequest(new byte[]{0x00}));
        return payload.getDeviceInfo();
    }

    @Override
    public String getExModuleType() {
        // This module, unlike the others in this package set, names its extended type.
        return "ME11_EXTERNAL";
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
    public ME11SwipResult openCardReader(ModuleType[] readerModuleTypes, long timeout, TimeUnit unit, SwiperReadModel[] trackReadModel, byte pbocTag, String tpkIndex, WorkingKey fetchMacKey, byte[] tdPCIKsn, byte[] macKsn, byte[] desTdk) {
        supportedModules = null;
        // Truncated to whole seconds. The host waits three seconds longer than the time the device
        // is given, so a 30-second request waits up to 33 seconds.
        int maxTimeout = (int) unit.toSeconds(timeout);
        long maxReadTime = maxTimeout + 0x3L;
        com.newland.mtypex.message.Response response = executeWithTimeout(new SwipeRequest(readerModuleTypes, maxTimeout, trackReadModel, pbocTag, tpkIndex, fetchMacKey, tdPCIKsn, macKsn, desTdk), (int) maxReadTime, TimeUnit.SECONDS);

        ME11SwipResult me11SwipResult;
        if (response != null) {
            SwipeResponse cardResp = (SwipeResponse) response;
            if (cardResp.getSwipResult() == SwipResultType.SUCCESS) {
                supportedModules = cardResp.getModuleTypes();
                me11SwipResult = new ME11SwipResult(cardResp.getAccount(), cardResp.getModuleTypes(), cardResp.getFirstTrackData(), cardResp.getSecondTrackData(), cardResp.getThirdTrackData(), null, cardResp.getValidDate(), cardResp.getServiceCode(), cardResp.getKsn(), cardResp.getExtInfo());
            } else {
                me11SwipResult = new ME11SwipResult(cardResp.getSwipResult());
            }
        } else {
            // A null response from execute is reported as SWIP_FAILED rather than thrown.
            me11SwipResult = new ME11SwipResult(SwipResultType.SWIP_FAILED);
        }
        return me11SwipResult;
    }
}
