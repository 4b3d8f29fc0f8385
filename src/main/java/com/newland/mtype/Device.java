package com.newland.mtype;

import java.util.Date;

/**
 * A connected card device and the modules it offers.
 */
public interface Device {
    Module getStandardModule(ModuleType type);

    Module getExModule(String type);

    boolean isAlive();

    DeviceInfo getDeviceInfo();

    BatteryInfo getBatteryInfo();

    void setBundle(Object bundle);

    Object getBundle();

    void setDeviceDate(Date date);
}
