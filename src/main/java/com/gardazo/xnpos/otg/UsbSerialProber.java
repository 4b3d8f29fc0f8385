/*
 * Maps attached USB devices to serial driver instances. buildProbeTable registers five driver
 * classes in a ProbeTable. probeDriver looks up a device's vendor and product IDs in that table
 * and builds the matched class through its UsbDevice constructor by reflection. findAllDrivers
 * repeats this for every device the UsbManager reports.
 */
package com.gardazo.xnpos.otg;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class UsbSerialProber {
    private final ProbeTable probeTable;

    public UsbSerialProber(ProbeTable probeTable) {
        this.probeTable = probeTable;
    }

    public static UsbSerialProber create() {
        return new UsbSerialProber(buildProbeTable());
    }

    public static ProbeTable buildProbeTable() {
        ProbeTable probeTable = new ProbeTable();
        probeTable.addDriver(CdcAcmSerialDriver.class);
        probeTable.addDriver(Cp21xxSerialDriver.class);
        probeTable.addDriver(FtdiSerialDriver.class);
        probeTable.addDriver(ProlificSerialDriver.class);
        probeTable.addDriver(Ch34xSerialDriver.class);
        return probeTable;
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> result = new ArrayList<UsbSerialDriver>();

        // A device with no table entry makes probeDriver return null and is left out, so an empty
        // list means no attached device matched.
        for (final UsbDevice usbDevice : usbManager.getDeviceList().values()) {
            final UsbSerialDriver driver = probeDriver(usbDevice);
            if (driver != null) {
                result.add(driver);
            }
        }
        return result;
    }

    public UsbSerialDriver probeDriver(final UsbDevice usbDevice) {
        UsbSerialDriver driver = null;
        final int vendorId = usbDevice.getVendorId();
        final int productId = usbDevice.getProductId();
        final Class<? extends UsbSerialDriver> driverClass = probeTable.findDriver(vendorId, productId);
        if (driverClass != null) {
            try {
                // Each registered class needs a public constructor taking exactly one UsbDevice,
                // since getConstructor finds only public ones. Any reflective failure, including
                // an exception thrown inside that constructor, is rethrown unchecked rather than
                // skipped.
                Constructor<? extends UsbSerialDriver> ctor = driverClass.getConstructor(UsbDevice.class);
                driver = ctor.newInstance(usbDevice);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }
        // Stays null when the vendor and product pair is not in the table.
        return driver;
    }
}
