// Stand-in for the FTDI FT232/FT2232 USB-serial adapter driver: it names the adapter ids it serves and keeps its device;
// the serial port itself (bulk transfers, line settings) is not stood in for.
package com.gardazo.xnpos.otg;

import android.hardware.usb.UsbDevice;

import java.util.LinkedHashMap;
import java.util.Map;

public class FtdiSerialDriver extends UsbDriverStandIn {

    public FtdiSerialDriver(UsbDevice device) {
        super(device);
    }

    public static Map<Integer, int[]> getSupportedDevices() {
        Map<Integer, int[]> devices = new LinkedHashMap<Integer, int[]>();
        devices.put(0x0403, new int[] { 0x6001, 0x6010, 0x6011, 0x6014, 0x6015 });
        return devices;
    }
}
