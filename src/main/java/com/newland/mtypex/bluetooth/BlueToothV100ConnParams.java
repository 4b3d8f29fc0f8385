package com.newland.mtypex.bluetooth;

import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.conn.DeviceConnType;

/**
 * Connection parameters of a device reached over Bluetooth (SPP): its MAC address.
 */
public class BlueToothV100ConnParams implements DeviceConnParams {
    private final String btAddr;

    public BlueToothV100ConnParams(String btAddr) {
        this.btAddr = btAddr;
    }

    public String getBtAddr() {
        return btAddr;
    }

    @Override
    public DeviceConnType getConnectType() {
        return DeviceConnType.BLUETOOTH_V100;
    }
}
