package com.newland.mtype.conn;

/** How a device is connected. */
public enum DeviceConnType {
    BLUETOOTH_V100,
    IM81CONNECTOR_V100
}
