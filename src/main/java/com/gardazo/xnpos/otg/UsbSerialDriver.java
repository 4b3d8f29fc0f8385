package com.gardazo.xnpos.otg;

import android.hardware.usb.UsbDevice;

/**
 * A driver for one USB-serial adapter. Each implementation has a public constructor taking the
 * UsbDevice and a static getSupportedDevices() (vendor id to product ids) that ProbeTable reads.
 */
public interface UsbSerialDriver {
    UsbDevice getDevice();
}
