package com.newland.mtypex;

import com.newland.mtype.Device;

/**
 * What a module is built on: the device it belongs to and the connection it sends over.
 */
public interface ModuleOwner {
    Device getDevice();

    DeviceConnection getConnection();
}
