package com.newland.me;

import com.newland.mtype.Device;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;

import org.robolectric.RuntimeEnvironment;

/** Connects the card reader (its stand-in in tests) the way the payment SDK does, and resets the stand-in's settings. */
final class StandInDevice {
    private StandInDevice() {
    }

    static Device connect() throws Exception {
        System.setProperty("newland.device", "standin");
        DeviceManager manager = ConnUtils.getDeviceManager();
        manager.init(RuntimeEnvironment.getApplication(), "com.newland.me.ME3xDriver",
                new BlueToothV100ConnParams("00:11:22:33:44:55"), new Events<com.newland.mtype.ConnectionCloseEvent>());
        manager.connect();
        return manager.getDevice();
    }

    static void disconnect() {
        ConnUtils.getDeviceManager().disconnect();
        System.clearProperty("newland.card");
        System.clearProperty("newland.user");
        System.clearProperty("newland.keys");
    }
}
