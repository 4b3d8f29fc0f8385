// Stand-in for the CDC-ACM USB-serial adapter driver: it names the adapter ids it serves and keeps its device;
// the serial port itself (bulk transfers, line settings) is not stood in for.
package com.gardazo.xnpos.otg;

import android.hardware.usb.UsbDevice;

import java.util.LinkedHashMap;
import java.util.Map;

public class CdcAcmSerialDriver extends UsbDriverStandIn {

    public CdcAcmSerialDriver(UsbDevice device) {
        super(device);
    }

    public static Map<Integer, int[]> getSupportedDevices() {
        Map<Integer, int[]> devices = new LinkedHashMap<Integer, int[]>();
        devices.put(0x2341, new int[] { 0x0001, 0x0010, 0x0043 }); // Arduino
        devices.put(0x1eaf, new int[] { 0x0004 }); // Leaflabs
        return devices;
    }
}
