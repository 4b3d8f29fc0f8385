// Stand-in for the WCH CH340/CH341 USB-serial adapter driver: it names the adapter ids it serves and keeps its device;
// the serial port itself (bulk transfers, line settings) is not stood in for.
package com.gardazo.xnpos.otg;

import android.hardware.usb.UsbDevice;

import java.util.LinkedHashMap;
import java.util.Map;

public class Ch34xSerialDriver extends UsbDriverStandIn {

    public Ch34xSerialDriver(UsbDevice device) {
        super(device);
    }

    public static Map<Integer, int[]> getSupportedDevices() {
        Map<Integer, int[]> devices = new LinkedHashMap<Integer, int[]>();
        devices.put(0x1a86, new int[] { 0x7523, 0x5523 });
        return devices;
    }
}
