package com.newland.mtypex;

import com.newland.mtype.Device;

/**
 * Module base for the modules that need their owning device.
 */
public abstract class AbstractDeviceModule extends AbstractModule {

    protected AbstractDeviceModule(ModuleOwner owner) {
        super(owner);
    }

    protected AbstractDeviceModule(DeviceConnection connection) {
        super(connection);
    }

    /** The owning device; null for a module built on a bare connection. */
    public Device getOwner() {
        return getModuleOwner() == null ? null : getModuleOwner().getDevice();
    }
}
