package com.newland.mtype.conn;

/** The parameters for connecting a device. */
public interface DeviceConnParams {
    DeviceConnType getConnectType();
}
