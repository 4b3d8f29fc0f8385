/*
 * Checks that UsbSerialProber returns drivers only for devices it recognises. Under Robolectric,
 * two USB devices are registered with the shadow UsbManager, one with vendor 0x10c4 and product
 * 0xea60 and one with 0x046d and 0xc52b. The prober must return exactly one driver, a
 * Cp21xxSerialDriver holding the first device object.
 */
package com.gardazo.xnpos.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UsbSerialProberTest {

    /**
     * Builds a device with no configurations and a serial reader stub that returns a fixed serial;
     * only the name and the vendor and product ids vary between calls.
     */
    private static UsbDevice device(String name, int vendorId, int productId) {
        return new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, "maker", "adapter", "1.0",
                new UsbConfiguration[0], "serial", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    public String getSerial(String packageName) {
                        return "serial";
                    }
                });
    }

    @Test
    public void findsTheDriverForAListedAdapterAndNoneForAnUnknownDevice() {
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        UsbDevice cp2102 = device("/dev/bus/usb/001/002", 0x10c4, 0xea60);
        // The true flag grants permission for the device, so the prober is not stopped by a
        // missing permission.
        shadowOf(usb).addOrUpdateUsbDevice(cp2102, true);
        shadowOf(usb).addOrUpdateUsbDevice(device("/dev/bus/usb/001/003", 0x046d, 0xc52b), true);

        List<UsbSerialDriver> drivers = UsbSerialProber.create().findAllDrivers(usb);

        assertEquals(1, drivers.size());
        assertTrue(drivers.get(0) instanceof Cp21xxSerialDriver);
        // assertSame, not assertEquals: the driver must hold the registered instance itself.
        assertSame(cp2102, drivers.get(0).getDevice());
    }
}
