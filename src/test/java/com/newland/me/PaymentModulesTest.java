/*
 * Runs the card-payment jobs on a freshly connected Device: card reading, encrypted tracks, an EMV
 * transaction approved online, QPBOC amounts, a cancelled EMV transaction, and the PIN pad's keys,
 * PIN entry, MACs and ciphers. The card tests share readCard. Setting newland.card to chip before
 * readCard changes which reader the test expects it to report. Asynchronous results return through
 * Events, or through queues filled by EmvControllerListener callbacks that the test thread polls
 * with a time limit.
 */
package com.newland.me;

import com.newland.mtype.Device;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.CardRule;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.PBOCEncryConfig;
import com.newland.mtype.module.common.emv.QPBOCModule;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtype.module.common.pin.LoadDukptResultCode;
import com.newland.mtype.module.common.pin.LoadPKType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.util.ISOUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The module jobs of a card payment, through the Device that DeviceManager connects. */
@RunWith(RobolectricTestRunner.class)
public class PaymentModulesTest {
    private Device device;

    @Before
    public void connect() throws Exception {
        device = StandInDevice.connect();
    }

    @After
    public void disconnect() {
        StandInDevice.disconnect();
    }

    private ModuleType[] readCard() throws InterruptedException {
        CardReader reader = (CardReader) device.getStandardModule(ModuleType.COMMON_CARDREADER);
        Events<OpenCardReaderEvent> read = new Events<OpenCardReaderEvent>();
        // Opens the swiper and the IC reader together and waits for one event, using the event's
        // exception as the failure message. Both card kinds must show the masked account
        // 476173******0119. The returned array is expected to be COMMON_SWIPER by default and
        // COMMON_ICCARD when newland.card is chip.
        reader.openCardReader(new OpenCardType[]{OpenCardType.SWIPER, OpenCardType.ICCARD}, 60, TimeUnit.SECONDS,
                "Swipe or insert", CardRule.UN_ALLOW_LOWER, read);
        OpenCardReaderEvent event = read.await();
        assertTrue(String.valueOf(event.getException()), event.isSuccess());
        assertEquals("476173******0119", event.getAccount().getAcctNo());
        return event.getOpenedCardReaders();
    }

    @Test
    public void readsASwipedCardAndItsEncryptedTracks() throws Exception {
        assertArrayEquals(new ModuleType[]{ModuleType.COMMON_SWIPER}, readCard());

        Swiper swiper = (Swiper) device.getStandardModule(ModuleType.COMMON_SWIPER);
        // All three tracks are read, encrypted under working key 1. The test checks valid date
        // 4912 and service code 201, and expects a 10-byte KSN.
        SwipResult tracks = swiper.readEncryptResult(new SwiperReadModel[]{SwiperReadModel.READ_FIRST_TRACK,
                SwiperReadModel.READ_SECOND_TRACK, SwiperReadModel.READ_THIRD_TRACK}, new WorkingKey(1), "BY_MCP_MODEL");
        assertEquals(SwipResultType.SUCCESS, tracks.getRsltType());
        assertEquals("4912", tracks.getValidDate());
        assertEquals("201", tracks.getServiceCode());
        assertEquals(10, tracks.getKsn().length);
        assertNotNull(tracks.getSecondTrackData());
    }

    @Test
    public void chipTransactionGoesOnlineAndEndsWithTheSecondIssuance() throws Exception {
        System.setProperty("newland.card", "chip");
        assertArrayEquals(new ModuleType[]{ModuleType.COMMON_ICCARD}, readCard());

        ((PinInput) device.getStandardModule(ModuleType.COMMON_PININPUT)).loadDukptKey((byte) 1, (byte) 2, (byte) 3, new byte[8]);
        EmvModule emv = (EmvModule) device.getStandardModule(ModuleType.COMMON_EMV);
        assertTrue(emv.addAID(aid()));
        OnlinePinConfig pin = new OnlinePinConfig();
        pin.setWorkingKey(new WorkingKey(3));
        pin.setPinManageType(PinManageType.DUKPT);
        pin.setPinPadding(new byte[10]);
        pin.setDisplayContent("Enter PIN");
        pin.setTimeout(30);
        pin.setInputMaxLen(6);
        pin.setEnterEnabled(true);
        emv.setOnlinePinConfig(pin);
        PBOCEncryConfig encryption = new PBOCEncryConfig();
        encryption.setCipherTag("5A57");
        encryption.setPlainTag("9F02");
        encryption.setEncryptAlgorithm("BY_MCP_MODEL");
        encryption.setKeyIndex(2);
        emv.setPBOCEncryConfig(encryption);

        // outcome gets whatever ends the transaction: the EmvTransInfo, "declined", "fallback" or
        // the exception. online is a one-element array so that the anonymous listener can set it.
        final BlockingQueue<Object> outcome = new ArrayBlockingQueue<Object>(4);
        final boolean[] online = {false};
        EmvTransController controller = emv.getEmvTransController(new EmvControllerListener() {
            public void onRequestSelectApplication(EmvTransController c, EmvTransInfo info) {
            }

            public void onRequestTransferConfirm(EmvTransController c, EmvTransInfo info) {
            }

            public void onRequestPinEntry(EmvTransController c, EmvTransInfo info) {
            }

            // Answers the online request from inside the callback with response code 00 and an
            // authorisation code, through the controller it is given.
            public void onRequestOnline(EmvTransController c, EmvTransInfo info) {
                online[0] = true;
                SecondIssuanceRequest answer = new SecondIssuanceRequest();
                answer.setAuthorisationResponseCode("00");
                answer.setAuthorisationCode("123456".getBytes());
                c.secondIssuance(answer);
            }

            public void onEmvFinished(boolean success, EmvTransInfo info) {
                outcome.add(success ? info : "declined");
            }

            public void onFallback(EmvTransInfo info) {
                outcome.add("fallback");
            }

            public void onError(EmvTransController c, Exception e) {
                outcome.add(e);
            }
        });
        controller.startEmv(0, 0, new BigDecimal("100.00"), false);

        // A decline, fallback, error or 20-second timeout (null) all fail the instanceof check,
        // with the result in the message.
        Object result = outcome.poll(20, TimeUnit.SECONDS);
        assertTrue("finished with " + result, result instanceof EmvTransInfo);
        EmvTransInfo info = (EmvTransInfo) result;
        assertTrue(online[0]);
        assertEquals(Integer.valueOf(1), info.getExecuteRslt());
        // The card number comes back unmasked here, unlike the masked account from readCard. The
        // 8-byte online PIN uses the DUKPT key loaded above.
        assertEquals("4761739001010119", info.getCardNo());
        assertNotNull(info.getExternalPackage().find(0x5F20));
        assertEquals(8, info.getOnLinePin().length);

        QPBOCModule qpboc = (QPBOCModule) device.getStandardModule(ModuleType.COMMON_QPBOC);
        EmvTransInfo quick = qpboc.startQPBOC(new BigDecimal("12.34"), 30, TimeUnit.SECONDS);
        assertEquals(Integer.valueOf(3), quick.getExecuteRslt());
        // 9F02 holds the amount in minor units as 12 digits: 12.34 gives 000000001234, and
        // 30000000.00 gives 003000000000. 10000000000.00 would need 13 digits, and the test
        // expects IllegalArgumentException for it.
        assertEquals("000000001234", ISOUtils.hexString(quick.getExternalPackage().getValue(0x9F02)));
        quick = qpboc.startQPBOC(new BigDecimal("30000000.00"), 30, TimeUnit.SECONDS);
        assertEquals("003000000000", ISOUtils.hexString(quick.getExternalPackage().getValue(0x9F02)));
        try {
            qpboc.startQPBOC(new BigDecimal("10000000000.00"), 30, TimeUnit.SECONDS);
            fail("out of range");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void cancelledChipTransactionStaysEndedWhenTheHostAnswersLate() throws Exception {
        System.setProperty("newland.card", "chip");
        readCard();
        final BlockingQueue<Object> outcome = new ArrayBlockingQueue<Object>(16);
        EmvModule emv = (EmvModule) device.getStandardModule(ModuleType.COMMON_EMV);
        // The controller is not kept; each callback reaches it only through its c argument.
        emv.getEmvTransController(new EmvControllerListener() {
            public void onRequestSelectApplication(EmvTransController c, EmvTransInfo info) {
            }

            public void onRequestTransferConfirm(EmvTransController c, EmvTransInfo info) {
            }

            public void onRequestPinEntry(EmvTransController c, EmvTransInfo info) {
            }

            // Records that the online step was reached, then cancels, and only afterwards sends an
            // approval, so the approval arrives after the cancel.
            public void onRequestOnline(EmvTransController c, EmvTransInfo info) {
                outcome.add("online");
                c.cancelEmv();
                SecondIssuanceRequest answer = new SecondIssuanceRequest();
                answer.setAuthorisationResponseCode("00");
                c.secondIssuance(answer);
            }

            public void onEmvFinished(boolean success, EmvTransInfo info) {
                outcome.add(success);
            }

            public void onFallback(EmvTransInfo info) {
                outcome.add("fallback");
            }

            public void onError(EmvTransController c, Exception e) {
                outcome.add(e);
            }
        }).startEmv(0, 0, new BigDecimal("100.00"), false);

        // The expected sequence is "online" and then a single onEmvFinished(false). The final
        // two-second poll must return null, showing that the late approval adds no further
        // callback.
        assertEquals("online", outcome.poll(20, TimeUnit.SECONDS));
        assertEquals(Boolean.FALSE, outcome.poll(20, TimeUnit.SECONDS));
        assertEquals(null, outcome.poll(2, TimeUnit.SECONDS));
    }

    /**
     * Builds the AID that the chip test adds. It differs from A0000000041010, which the error test
     * expects deleteAID to refuse.
     */
    private static com.newland.mtype.module.common.emv.AIDConfig aid() {
        com.newland.mtype.module.common.emv.AIDConfig aid = new com.newland.mtype.module.common.emv.AIDConfig();
        aid.setAid(ISOUtils.hex2byte("A0000000031010"));
        aid.setAppSelectIndicator(0);
        aid.setAppVersionNumberTerminal(ISOUtils.hex2byte("008C"));
        aid.setTerminalFloorLimit(ISOUtils.hex2byte("00000000"));
        return aid;
    }

    @Test
    public void pinPadLoadsKeysTakesAPinAndComputesMacsAndCiphers() throws Exception {
        PinInput pin = (PinInput) device.getStandardModule(ModuleType.COMMON_PININPUT);
        // The DUKPT flag in the device info must go from false to true across this load.
        assertFalse(device.getDeviceInfo().isDUKPTkeyLoaded());
        // The public key modulus is expected to be 256 bytes.
        assertEquals(256, pin.getPublicKey(LoadPKType.NOKEY_TYPE, 1).getPkModule().length);
        assertEquals(LoadDukptResultCode.SUCCESS, pin.loadDukptKey((byte) 1, (byte) 2, (byte) 3, ISOUtils.hex2byte("0102030405060708")));
        assertTrue(device.getDeviceInfo().isDUKPTkeyLoaded());

        Events<PinInputEvent> entry = new Events<PinInputEvent>();
        pin.startStandardPinInput(new WorkingKey(3), PinManageType.DUKPT, AccountInputType.USE_ACCT_HASH, "hash", 6,
                new byte[10], true, "Enter PIN", 30, TimeUnit.SECONDS, entry);
        PinInputEvent typed = entry.await();
        assertTrue(typed.isSuccess());
        assertEquals(8, typed.getEncrypPin().length);
        assertEquals(10, typed.getKsn().length);

        byte[] checkValue = pin.loadMainKey(KekUsingType.PLAIN, 1, ISOUtils.hex2byte("0123456789ABCDEFFEDCBA9876543210"));
        assertEquals(4, checkValue.length);
        // The MAC key's check value at index 2 is reused to verify a DATAENCRYPT load of the same
        // key bytes under the same main key. A check value that does not match must instead be
        // refused with DeviceRTException code -103.
        byte[] wkCheck = pin.loadWorkingKey(WorkingKeyType.MAC, 1, 2, ISOUtils.hex2byte("00112233445566778899AABBCCDDEEFF"));
        pin.loadWorkingKeyAndVerify(WorkingKeyType.DATAENCRYPT, 1, 2, ISOUtils.hex2byte("00112233445566778899AABBCCDDEEFF"), wkCheck);
        try {
            pin.loadWorkingKeyAndVerify(WorkingKeyType.MAC, 1, 2, ISOUtils.hex2byte("00112233445566778899AABBCCDDEEFF"), new byte[4]);
            fail("a wrong check value was accepted");
        } catch (DeviceRTException expected) {
            assertEquals(-103, expected.getCode());
        }

        byte[] data = "pay 100.00".getBytes();
        byte[] mac = pin.calcMac(MacAlgorithm.X99, new WorkingKey(2), data);
        assertEquals(8, mac.length);
        // The MAC must repeat exactly for the same key and data. 2500 bytes passed through
        // calcMacWithBigData under MKSK must still give an 8 byte MAC.
        assertArrayEquals(mac, pin.calcMac(MacAlgorithm.X99, new WorkingKey(2), data));
        byte[] big = new byte[2500];
        assertEquals(8, pin.calcMacWithBigData(MacAlgorithm.X99, PinManageType.MKSK, new WorkingKey(2), big).getMac().length);

        byte[] plain = ISOUtils.hex2byte("11223344556677881122334455667788");
        // ECB with a null IV must change the 16 bytes, and decrypt with the same working key must
        // restore them exactly.
        byte[] cipher = pin.encrypt(new WorkingKey(2), EncryptType.ECB, plain, null);
        assertFalse(java.util.Arrays.equals(plain, cipher));
        assertArrayEquals(plain, pin.decrypt(new WorkingKey(2), EncryptType.ECB, cipher, null));
    }
}
