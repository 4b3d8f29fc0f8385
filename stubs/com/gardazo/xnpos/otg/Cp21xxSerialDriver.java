// Stand-in for the Silicon Labs CP210x USB-serial adapter driver: it names the adapter ids it serves and keeps its device;
// the serial port itself (bulk transfers, line settings) is not stood in for.
package com.gardazo.xnpos.otg;

import android.hardware.usb.UsbDevice;

import java.util.LinkedHashMap;
import java.util.Map;

public class Cp21xxSerialDriver extends UsbDriverStandIn {

    public Cp21xxSerialDriver(UsbDevice device) {
        super(device);
    }

    public static Map<Integer, int[]> getSupportedDevices() {
        Map<Integer, int[]> devices = new LinkedHashMap<Integer, int[]>();
        devices.put(0x10c4, new int[] { 0xea60, 0xea70, 0xea71 });
        return devices;
    }
}
