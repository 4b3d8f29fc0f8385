/*
 * Exercises the non-payment modules: screen, keyboard, printer, storage, security, and the ME11
 * and ME31 external modules. It also covers raw device requests. Each test takes modules from a
 * freshly connected Device by ModuleType or external-module key and casts them to their
 * interfaces. Keyboard tests set newland.keys, and the IC test sets newland.card, before the call
 * whose result is checked against those values. Raw requests go through the ModuleOwner connection
 * and are unwrapped by the two private helpers at the end.
 */
package com.newland.me;

import com.newland.me.iccard.IccSlotStatus;
import com.newland.me.update.ParamsPacket;
import com.newland.me.update.UpdateRequest;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardSlotState;
import com.newland.mtype.module.common.keyboard.KeyBoard;
import com.newland.mtype.module.common.keyboard.KeyBoardReadingEvent;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtype.module.common.lcd.Point;
import com.newland.mtype.module.common.lcd.menu.Menu;
import com.newland.mtype.module.common.lcd.menu.MenuRoot;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtype.module.common.security.CertifiedModel;
import com.newland.mtype.module.common.security.SecurityModule;
import com.newland.mtype.module.common.storage.ReadFileResult;
import com.newland.mtype.module.common.storage.Storage;
import com.newland.mtype.module.common.storage.StorageResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.module.common.swiper.TrackSecurityPaddingType;
import com.newland.mtype.module.external.fuiou.FuiouME31External;
import com.newland.mtype.module.external.me11.ME11External;
import com.newland.mtype.module.external.me11.ME11SwipResult;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.ModuleOwner;
import com.newland.mtypex.core.EntityResponse;
import com.newland.mtypex.core.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The other module jobs and the device's own commands, through the Device that DeviceManager connects. */
@RunWith(RobolectricTestRunner.class)
public class DeviceModulesTest {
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
    public void screenKeyboardMenuAndInput() throws Exception {
        LCD lcd = (LCD) device.getStandardModule(ModuleType.COMMON_LCD);
        lcd.clearScreen();
        lcd.drawWithinTime("Processing", 5);
        // The position (3, 7) must read back with the same x and y.
        lcd.setCursorPosition(new Point(3, 7));
        Point at = lcd.getCursorPosition();
        assertEquals(3, at.getX());
        assertEquals(7, at.getY());
        Menu sale = new Menu("Sale", "00001", null);
        MenuRoot root = new MenuRoot(Arrays.asList(new Menu("Payments", "00010", Arrays.asList(sale)),
                new Menu("Settings", "00020", null)));
        // The test expects showMenu to return the Sale leaf nested under Payments, not a top-level
        // item.
        assertEquals(sale, lcd.showMenu(root, 30, TimeUnit.SECONDS));

        System.setProperty("newland.keys", "12345");
        KeyBoard keyboard = (KeyBoard) device.getStandardModule(ModuleType.COMMON_KEYBOARD);
        Events<KeyBoardReadingEvent<BigDecimal>> amount = new Events<KeyBoardReadingEvent<BigDecimal>>();
        keyboard.readAmt(DispType.NORMAL, "Amount", "", 8, 2, 30, TimeUnit.SECONDS, amount);
        // The digits 12345 come back as the amount 123.45, with the last two digits as cents.
        assertEquals(new BigDecimal("123.45"), amount.await().getInputResult());
        Events<KeyBoardReadingEvent<String>> text = new Events<KeyBoardReadingEvent<String>>();
        keyboard.readString(DispType.NORMAL, "Name", "", 1, 20, 30, TimeUnit.SECONDS, text);
        // The same digits serve a second read as the string "12345", and a single-key read returns
        // the first digit '1'. So each read starts from the whole sequence again.
        assertEquals("12345", text.await().getInputResult());
        assertEquals('1', keyboard.read(5, TimeUnit.SECONDS));
    }

    @Test
    public void printerPrintsAndReportsItsState() {
        Printer printer = (Printer) device.getStandardModule(ModuleType.COMMON_PRINTER);
        printer.init();
        printer.setLineSpace(4);
        // The printer is checked only through its result code and the status that follows.
        assertEquals(PrinterResult.SUCCESS, printer.print("Sale 100.00\n", 10, TimeUnit.SECONDS));
        assertEquals(PrinterStatus.NORMAL, printer.getStatus());
    }

    @Test
    public void storageKeepsFilesAndRecords() {
        Storage storage = (Storage) device.getStandardModule(ModuleType.COMMON_STORAGE);
        storage.writeFile("batch", 0, "0001".getBytes());
        // The second write at offset 4 follows the first, giving "00010002". Reading 4 bytes from
        // offset 2 must return "0100", which spans both writes.
        storage.writeFile("batch", 4, "0002".getBytes());
        ReadFileResult read = storage.readFile("batch", 2, 4);
        assertEquals(ReadFileResult.ReadFileResultCode.SUCCESS, read.getResultCode());
        assertArrayEquals("0100".getBytes(), read.getData());
        // A file that was never written must fail with CMD_READFILE_FAILED rather than return
        // empty data.
        assertEquals(ReadFileResult.ReadFileResultCode.CMD_READFILE_FAILED, storage.readFile("none", 0, 1).getResultCode());

        assertTrue(storage.initializeRecord("txn", 16, 10, 0, 4, 0));
        assertEquals(StorageResult.SUCCESS, storage.addRecord("txn", "A001".getBytes()));
        assertEquals(StorageResult.SUCCESS, storage.addRecord("txn", "A002".getBytes()));
        assertEquals(2, storage.fetchRecordCount("txn"));
        // Record 2 holds "A002". The expected "A902" shows the update replacing only its second
        // byte with "9".
        assertEquals(StorageResult.SUCCESS, storage.updateRecord("txn", 2, "0", "1", "9".getBytes()));
        assertArrayEquals("A902".getBytes(), storage.fetchRecord("txn", 2, "0", "4"));
    }

    @Test
    public void securityModuleSetsTheCsnAndAuthenticates() {
        SecurityModule security = (SecurityModule) device.getStandardModule(ModuleType.COMMON_SECURITY);
        security.setCSN("NL31009999");
        // The CSN set through the security module must be the one getDeviceInfo reports.
        // setDeviceDate below is checked only by not throwing.
        assertEquals("NL31009999", device.getDeviceInfo().getCSN());
        assertEquals(8, security.getSecurityRandom().length);
        assertNotNull(security.deviceIdentify(CertifiedModel.RSA, "challenge".getBytes()));
        assertEquals("80", device.getBatteryInfo().getElectricBattery());
        device.setDeviceDate(new java.util.Date());
    }

    @Test
    public void externalModulesReadCardsComputeMacsAndTakeInput() throws Exception {
        // External modules come from getExModule with ME3xDevice keys, not from getStandardModule.
        ME11External me11 = (ME11External) device.getExModule(ME3xDevice.ME11_EXTERNAL);
        assertNotNull(me11.getDeviceInfo().getCSN());
        ME11SwipResult swiped = me11.openCardReader(new ModuleType[]{ModuleType.COMMON_SWIPER}, 30, TimeUnit.SECONDS,
                new SwiperReadModel[]{SwiperReadModel.READ_SECOND_TRACK}, (byte) 0xFF, "BY_MCP_MODEL", new WorkingKey(1),
                new byte[6], new byte[0], new byte[0]);
        assertEquals(SwipResultType.SUCCESS, swiped.getRsltType());
        assertEquals("4912", swiped.getValidDate());

        PinInput pin = (PinInput) device.getStandardModule(ModuleType.COMMON_PININPUT);
        pin.loadMainKey(KekUsingType.PLAIN, 1, ISOUtils.hex2byte("0123456789ABCDEFFEDCBA9876543210"));
        // calcMac below names WorkingKey(4), which is the fourth argument of this load. That MAC
        // key is loaded under main key 1.
        pin.loadWorkingKey(WorkingKeyType.MAC, 1, 4, ISOUtils.hex2byte("00112233445566778899AABBCCDDEEFF"));
        FuiouME31External me31 = (FuiouME31External) device.getExModule(ME3xDevice.FUIOU_ME31_EXTERNAL);
        Map<Integer, Integer[]> fields = new HashMap<Integer, Integer[]>();
        fields.put(0x9F02, new Integer[]{0, 6});
        assertEquals(8, me31.calcMac(MacAlgorithm.X99, new WorkingKey(4), null, fields).length);
        assertEquals(SwipResultType.SUCCESS, me31.readTrack(new SwiperReadModel[]{SwiperReadModel.READ_SECOND_TRACK},
                null, TrackSecurityPaddingType.NONE, new WorkingKey(1), "BY_FUIOU_MODEL", null, "ME31", 1, 2, 3, 4).getRsltType());
        System.setProperty("newland.keys", "2500");
        Events<KeyBoardReadingEvent<BigDecimal>> amount = new Events<KeyBoardReadingEvent<BigDecimal>>();
        // Keys 2500 must come back as 25.00.
        me31.readAmt(DispType.NORMAL, "Amount", "", 6, 2, 30, TimeUnit.SECONDS, amount, 3);
        assertEquals(new BigDecimal("25.00"), amount.await().getInputResult());
    }

    @Test
    public void icSlotParameterAndUpdateCommands() throws Exception {
        System.setProperty("newland.card", "chip");
        // Casting to ModuleOwner exposes the connection, which takes request objects directly with
        // 5000 as the timeout argument.
        ModuleOwner owner = (ModuleOwner) device;
        IccSlotStatus.IccSlotStatusResponse slots = (IccSlotStatus.IccSlotStatusResponse)
                entity(owner.getConnection().sendRequest(new IccSlotStatus(), 5000));
        assertEquals(ICCardSlotState.CARD_INSERTED, slots.getSlotStates().get(ICCardSlot.IC1));

        ParamsPacket.ParamsResponse params = (ParamsPacket.ParamsResponse)
                entity(owner.getConnection().sendRequest(new ParamsPacket(new int[]{0x9F1E}), 5000));
        // Only tag 0x9F1E is requested, and its value must read as the text NL31000001.
        assertEquals("NL31000001", new String(params.getTlvPackage().getValue(0x9F1E)));

        // The 26-byte image is sent between START and END as two UPDATING chunks: 10 bytes from
        // offset 0, then 16 bytes from offset 10. END must answer "00" and the SHA-1 of the whole
        // image, so a missing chunk changes the hash.
        byte[] firmware = "firmware image, two chunks".getBytes();
        send(owner, new UpdateRequest(UpdateRequest.RequestState.START, null, 0, 0));
        send(owner, new UpdateRequest(UpdateRequest.RequestState.UPDATING, firmware, 0, 10));
        send(owner, new UpdateRequest(UpdateRequest.RequestState.UPDATING, firmware, 10, firmware.length - 10));
        UpdateRequest.UpdateResponse end = send(owner, new UpdateRequest(UpdateRequest.RequestState.END, null, 0, 0));
        assertEquals("00", end.getCode());
        assertArrayEquals(java.security.MessageDigest.getInstance("SHA-1").digest(firmware), end.getHash());
    }

    /**
     * Throws ClassCastException if a reply is not an EntityResponse, which fails the test at that
     * request.
     */
    private static Object entity(Response reply) {
        return ((EntityResponse) reply).getEntity();
    }

    /**
     * Each of the four update steps goes through here and gets its typed UpdateResponse.
     */
    private static UpdateRequest.UpdateResponse send(ModuleOwner owner, UpdateRequest request) throws Exception {
        return (UpdateRequest.UpdateResponse) entity(owner.getConnection().sendRequest(request, 5000));
    }
}
