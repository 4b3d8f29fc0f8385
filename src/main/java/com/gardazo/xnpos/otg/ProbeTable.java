package com.gardazo.xnpos.otg;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/** Maps USB vendor and product ids to the driver class that serves them. */
public class ProbeTable {
    private final Map<Long, Class<? extends UsbSerialDriver>> probeTable =
            new LinkedHashMap<Long, Class<? extends UsbSerialDriver>>();

    private static long key(int vendorId, int productId) {
        return ((long) vendorId << 16) | (productId & 0xffff);
    }

    private void addProduct(int vendorId, int productId, Class<? extends UsbSerialDriver> driverClass) {
        probeTable.put(key(vendorId, productId), driverClass);
    }

    /** Adds every id that driverClass's static getSupportedDevices() lists. */
    @SuppressWarnings("unchecked")
    public ProbeTable addDriver(Class<? extends UsbSerialDriver> driverClass) {
        Map<Integer, int[]> devices;
        try {
            Method method = driverClass.getMethod("getSupportedDevices");
            devices = (Map<Integer, int[]>) method.invoke(null);
        } catch (Exception e) {
            throw new IllegalArgumentException(driverClass.getName() + " lists no supported devices", e);
        }
        for (Map.Entry<Integer, int[]> entry : devices.entrySet()) {
            for (int productId : entry.getValue()) {
                addProduct(entry.getKey(), productId, driverClass);
            }
        }
        return this;
    }

    /** The driver class for this device, or null when none serves it. */
    public Class<? extends UsbSerialDriver> findDriver(int vendorId, int productId) {
        return probeTable.get(key(vendorId, productId));
    }
}
