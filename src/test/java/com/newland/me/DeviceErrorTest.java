/*
 * Checks how the modules report failure: a device error code as an exception or a false result, a
 * device-side timeout, a cancel by the holder or by the host, and a connect that finds no reader.
 * Before each test StandInDevice.connect supplies a fresh Device, and after each test it is
 * disconnected. Several tests set system properties such as newland.user before the module call
 * that the test expects them to affect.
 */
package com.newland.me;

import com.newland.mtype.Device;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.keyboard.KeyBoard;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.util.ISOUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** What the modules make of a device error code, a device timeout and a holder's cancel. */
@RunWith(RobolectricTestRunner.class)
public class DeviceErrorTest {
    private Device device;

    @Before
    public void connect() throws Exception {
        device = StandInDevice.connect();
    }

    @After
    public void disconnect() {
        StandInDevice.disconnect();
    }

    @Test
    public void deviceErrorCodeIsThrownOrReportedAsFailure() {
        // The test expects this load, with index arguments 9 and 1, to throw DeviceInvokeException
        // carrying the device's code "E1". If the load returns normally, fail() is reached.
        PinInput pin = (PinInput) device.getStandardModule(ModuleType.COMMON_PININPUT);
        try {
            pin.loadWorkingKey(WorkingKeyType.PININPUT, 9, 1, ISOUtils.hex2byte("00112233445566778899AABBCCDDEEFF"));
            fail("a working key under a missing main key was loaded");
        } catch (DeviceInvokeException expected) {
            assertEquals("E1", expected.getCode());
        }
        EmvModule emv = (EmvModule) device.getStandardModule(ModuleType.COMMON_EMV);
        // For this AID the EMV module is expected to report failure by returning false rather than
        // by throwing.
        assertFalse(emv.deleteAID(ISOUtils.hex2byte("A0000000041010")));
    }

    @Test
    public void deviceTimeoutIsThrown() {
        // With newland.user set to idle, a read with a one-second limit must end in
        // ProcessTimeoutException. A returned key reaches fail().
        System.setProperty("newland.user", "idle");
        KeyBoard keyboard = (KeyBoard) device.getStandardModule(ModuleType.COMMON_KEYBOARD);
        try {
            keyboard.read(1, TimeUnit.SECONDS);
            fail("no timeout");
        } catch (ProcessTimeoutException expected) {
            // the device gave up waiting for a key
        }
    }

    @Test
    public void holderCancelsThePinEntry() throws Exception {
        PinInput pin = (PinInput) device.getStandardModule(ModuleType.COMMON_PININPUT);
        // The key load and entry arguments are the same as in the successful PIN entry in
        // PaymentModulesTest. Only newland.user differs, and it is set to cancel between the load
        // and the entry.
        pin.loadDukptKey((byte) 1, (byte) 2, (byte) 3, ISOUtils.hex2byte("0102030405060708"));
        System.setProperty("newland.user", "cancel");
        Events<PinInputEvent> entry = new Events<PinInputEvent>();
        pin.startStandardPinInput(new WorkingKey(3), PinManageType.DUKPT, AccountInputType.USE_ACCT_HASH, "hash", 6,
                new byte[10], true, "Enter PIN", 30, TimeUnit.SECONDS, entry);
        // The cancel must arrive as an event that is both user-canceled and not successful, not as
        // an exception.
        PinInputEvent cancelled = entry.await();
        assertTrue(cancelled.isUserCanceled());
        assertFalse(cancelled.isSuccess());
    }

    @Test
    public void hostCancelEndsAPendingPinEntry() throws Exception {
        PinInput pin = (PinInput) device.getStandardModule(ModuleType.COMMON_PININPUT);
        pin.loadDukptKey((byte) 1, (byte) 2, (byte) 3, ISOUtils.hex2byte("0102030405060708"));
        System.setProperty("newland.user", "idle");
        Events<PinInputEvent> entry = new Events<PinInputEvent>();
        pin.startStandardPinInput(new WorkingKey(3), PinManageType.DUKPT, AccountInputType.USE_ACCT_HASH, "hash", 6,
                new byte[10], true, "Enter PIN", 30, TimeUnit.SECONDS, entry);
        // The pause lets the entry start before the host sends cancelPinInput. The event must
        // still read as user-canceled.
        Thread.sleep(200);
        pin.cancelPinInput();
        assertTrue(entry.await().isUserCanceled());
    }

    @Test
    public void hostCancelEndsAPendingCardRead() throws Exception {
        System.setProperty("newland.user", "idle");
        final CardReader reader = (CardReader) device.getStandardModule(ModuleType.COMMON_CARDREADER);
        final BlockingQueue<SwipResult> read = new ArrayBlockingQueue<SwipResult>(1);
        // openCardReaderWithAudio returns its result directly, so it runs on its own thread while
        // the main thread cancels it. The queue of one carries the result back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                read.add(reader.openCardReaderWithAudio(new ModuleType[]{ModuleType.COMMON_SWIPER}, 10, "Swipe card",
                        (byte) 0xFF, "BY_FUIOU_MODEL", new WorkingKey(1), new byte[6], null, null, null));
            }
        }).start();
        Thread.sleep(500);
        reader.cancelCardRead();
        // Once the read has been pending for half a second, cancelCardRead must make the blocked
        // call return SWIP_FAILED within three seconds. A null poll is compared as null, so a
        // missing result fails the assertion instead of throwing NullPointerException.
        SwipResult cancelled = read.poll(3, TimeUnit.SECONDS);
        assertEquals(SwipResultType.SWIP_FAILED, cancelled == null ? null : cancelled.getRsltType());
    }

    @Test
    public void unreachableReaderFailsToConnect() {
        // newland.device is cleared so that connect has no device to reach. fail() throws an
        // AssertionError, which the Exception catch does not take.
        StandInDevice.disconnect();
        System.clearProperty("newland.device");
        try {
            ConnUtils.getDeviceManager().connect();
            fail("connected to no reader");
        } catch (Exception expected) {
            // Any exception is caught so that a wrong type fails here with its text as the
            // message. The manager must then hold no device.
            assertTrue(String.valueOf(expected), expected instanceof DeviceOutofLineException);
            assertEquals(null, ConnUtils.getDeviceManager().getDevice());
        } finally {
            // Restored in finally, so the cleared property never stays behind for later tests.
            System.setProperty("newland.device", "standin");
        }
    }
}
