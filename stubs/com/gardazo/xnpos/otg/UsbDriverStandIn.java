// Stand-in base of the USB-serial adapter drivers below (CdcAcmSerialDriver, Cp21xxSerialDriver,
// FtdiSerialDriver, ProlificSerialDriver, Ch34xSerialDriver): it keeps the adapter's device; the serial
// port itself (bulk transfers, line settings) is not stood in for.
package com.gardazo.xnpos.otg;

import android.hardware.usb.UsbDevice;

abstract class UsbDriverStandIn implements UsbSerialDriver {
    private final UsbDevice device;

    UsbDriverStandIn(UsbDevice device) {
        this.device = device;
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }
}
