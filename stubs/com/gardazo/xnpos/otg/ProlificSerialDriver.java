// Stand-in for the Prolific PL2303 USB-serial adapter driver: it names the adapter ids it serves and keeps its device;
// the serial port itself (bulk transfers, line settings) is not stood in for.
package com.gardazo.xnpos.otg;

import android.hardware.usb.UsbDevice;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProlificSerialDriver extends UsbDriverStandIn {

    public ProlificSerialDriver(UsbDevice device) {
        super(device);
    }

    public static Map<Integer, int[]> getSupportedDevices() {
        Map<Integer, int[]> devices = new LinkedHashMap<Integer, int[]>();
        devices.put(0x067b, new int[] { 0x2303 });
        return devices;
    }
}
