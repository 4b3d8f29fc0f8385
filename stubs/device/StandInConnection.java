// Stands in for the ME3x card reader (reached over Bluetooth) at the DeviceConnection seam: it answers
// each command object from the request and a little state, as the device would. Selected by -Dnewland.device=standin.
package device;

import com.newland.me.command.emv.AidCommand;
import com.newland.me.command.emv.CaPublicKeyCommand;
import com.newland.me.command.pin.CalcMac;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.common.Const;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.DeviceConnection;
import com.newland.mtypex.codec.FieldSerializer;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.core.EntityResponse;
import com.newland.mtypex.core.Request;
import com.newland.mtypex.core.Response;
import com.newland.mtypex.frame.FrameRequest;
import com.newland.mtypex.frame.listener.ResponseListener;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.tlv.SimpleTLVPackage;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Settings: newland.card = swipe (default) | chip, the card presented at the next read;
 * newland.user = enter (default) | cancel | idle, what the holder does at a PIN, key or menu prompt
 * (idle also presents no card at a swipe or card read);
 * newland.keys (default 1234), what the holder keys when entering.
 */
public class StandInConnection implements DeviceConnection {
    private static final String PAN = "4761739001010119";
    private static final String TRACK2 = PAN + "=49122011758928889";
    private static final int DUKPT_BIT = 0x04;

    private volatile boolean closed;
    private int personalization;
    private String amount = "000000000000";
    private byte[] onlinePin;
    private int cursorX;
    private int cursorY;
    private String csn = "NL31000001";
    private byte[] dukptKey;
    private int ksnCounter;
    private final Map<Integer, byte[]> mainKeys = new HashMap<Integer, byte[]>();
    private final Map<Integer, byte[]> workingKeys = new HashMap<Integer, byte[]>();
    private final Map<String, byte[]> aids = new LinkedHashMap<String, byte[]>();
    private final Map<String, byte[]> caKeys = new HashMap<String, byte[]>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, List<byte[]>> records = new HashMap<String, List<byte[]>>();
    private final ByteArrayOutputStream macData = new ByteArrayOutputStream();
    private MessageDigest update;
    private java.security.KeyPair pinPadKey;
    private final SecureRandom random = new SecureRandom();

    @Override
    public Response sendRequest(Request request, long timeoutMs) throws InterruptedException {
        return sendRequest(request, null, timeoutMs);
    }

    @Override
    public synchronized Response sendRequest(Request req, ResponseListener listener, long timeoutMs)
            throws InterruptedException {
        if (closed) {
            return null;
        }
        try {
            return answer(req, timeoutMs);
        } catch (DeviceInvokeException | ProcessTimeoutException e) {
            return new CommandResponse(e);
        } catch (InterruptedException e) {
            throw e;
        } catch (Exception e) {
            return new CommandResponse(new DeviceInvokeException("FF", "device failure: " + e));
        }
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    private Response answer(Request req, long timeoutMs) throws Exception {
        String cmd = req.getClass().getSimpleName();
        switch (cmd) {
            // device, card reader, swiper
            case "DeviceInfoRequest": case "DeviceInfoCommand": case "AudioDeviceInfoCommand":
                return reply(req, "personalizationState", (byte) personalization, "appVersion", (byte) 1,
                        "deviceState", 0xFF, "csn", csn, "ksn", ISOUtils.hexString(ksn()), "pid", Const.PidLists.ME31,
                        "extInfo", new byte[0]);
            case "GetBatteryInfo":
                // Every battery query answers 80 here, where a real reader reports the actual
                // level of its battery.
                return reply(req, "level", 80);
            case "SetDeviceDate": case "CloseCardReaderRequest":
                return reply(req);
            case "OpenCardReaderWithRuleRequest": case "OpenCardReaderWithTypesRequest": case "OpenCardReaderWithNameRequest":
                return reply(req, "modelMask", (byte) (chip() ? 2 : 1), "result", 0, "account", maskedPan(),
                        "acctHashId", ISOUtils.hexString(sha256(PAN.getBytes(StandardCharsets.US_ASCII))));
            case "SwipeRequest": case "CardReadRequest":
                // A real reader waits for the holder to present a card. Here the fixed test card
                // is read at once, unless newland.user is idle.
                if (!holderActs(req, (Integer) field(req, "timeout") * 1000L, timeoutMs)) {
                    return null;
                }
                return reply(req, "modelMask", (byte) (chip() ? 2 : 1), "account", maskedPan(),
                        "firstTrackData", ("B" + PAN + "^TEST/CARD^4912201").getBytes(StandardCharsets.US_ASCII),
                        "secondTrackData", TRACK2.getBytes(StandardCharsets.US_ASCII), "thirdTrackData", new byte[0],
                        "validService", "4912201", "ksn", ksn(), "extInfo", new byte[0]);
            case "SwipCardRequest":
                return reply(req, "result", 0, "module", 1, "account", maskedPan(),
                        "secondTrackData", TRACK2.getBytes(StandardCharsets.US_ASCII));
            case "IccSlotStatus":
                return reply(req, "responseArr", new byte[]{(byte) (chip() ? 1 : 0), 0, 0, 0, 0, 0, 0, 0});
            // PIN pad
            case "GetPublicKey":
                if (pinPadKey == null) {
                    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                    g.initialize(2048);
                    pinPadKey = g.generateKeyPair();
                }
                RSAPublicKey pk = (RSAPublicKey) pinPadKey.getPublic();
                return reply(req, "modulus", unsigned(pk.getModulus()), "exponent", unsigned(pk.getPublicExponent()));
            case "LoadDukptKey":
                byte[] envelope = field(req, "keyData");
                // The envelope is not deciphered: its SHA-256 digest, cut to 24 bytes, becomes one
                // fixed triple-DES key for every PIN and MAC. Under ANSI X9.24 DUKPT, a fresh key
                // is instead derived from the KSN for each transaction; here nextKsn only raises
                // the counter that is reported.
                dukptKey = Arrays.copyOf(sha256(envelope), 24);
                personalization |= DUKPT_BIT;
                return reply(req, "result", 0);
            case "LoadMainKey": case "LoadMainKeyAndVerify":
                byte[] mk = key24(field(req, "keyData"));
                byte[] mkCheck = kcv(mk);
                if (!matches(field(req, "checkValue"), mkCheck)) {
                    return reply(req, "answerCode", "01", "checkValue", mkCheck);
                }
                mainKeys.put((Integer) field(req, "index"), mk);
                return reply(req, "answerCode", "00", "checkValue", mkCheck);
            case "LoadWorkingKey": case "LoadWorkingKeyAndVerify":
                byte[] main = mainKeys.get((Integer) field(req, "mainKeyIndex"));
                if (main == null) {
                    throw new DeviceInvokeException("E1", "main key not loaded");
                }
                byte[] wk = key24(des(Cipher.DECRYPT_MODE, main, field(req, "keyData")));
                byte[] wkCheck = kcv(wk);
                if (!matches(field(req, "checkValue"), wkCheck)) {
                    return reply(req, "answerCode", "01", "checkValue", wkCheck);
                }
                workingKeys.put((Integer) field(req, "workingKeyIndex"), wk);
                return reply(req, "answerCode", "00", "checkValue", wkCheck);
            // These three answer success but keep nothing. In particular, ksn() goes on building
            // from its fixed base and counter whatever KSN is loaded.
            case "LoadKsn": case "LoadPublicKey": case "LoadPrivateKey":
                return reply(req, "result", 0);
            case "Encrypt": case "Decrypt":
                byte[] k = key(req, PinManageType.MKSK.ordinal());
                return reply(req, "data", des("Encrypt".equals(cmd) ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, k,
                        pad((byte[]) field(req, "input"))));
            case "CalcMac":
                byte[] part = field(req, "input");
                macData.write(part, 0, part.length);
                int action = field(req, "action");
                if (action == CalcMac.Action.FIRST_BLOCK.ordinal() || action == CalcMac.Action.NEXT_BLOCK.ordinal()) {
                    return reply(req);
                }
                byte[] mac = mac(key(req, (Integer) field(req, "manageType")), macData.toByteArray());
                macData.reset();
                return reply(req, "mac", mac, "ksn", ksn());
            case "MacCalcRequest":
                return reply(req, "mac", mac(key(req, PinManageType.MKSK.ordinal()), (byte[]) field(req, "tlv")));
            case "StandardPinInput":
                if (!holderActs(req, (Integer) field(req, "timeout") * 1000L, timeoutMs)) {
                    return null;
                }
                if (cancels()) {
                    return reply(req, "returnCode", 6);
                }
                byte[] pinKey = key(req, (Integer) field(req, "manageType"));
                return reply(req, "returnCode", 0, "inputLength", keys().length(),
                        "pinBlock", des(Cipher.ENCRYPT_MODE, pinKey, pinBlock(keys())), "ksn", nextKsn());
            case "PinInputWithoutKeyboard": case "PinInputWithoutKeyboardEx":
                String pin = new String((byte[]) field(req, "inputData"), StandardCharsets.US_ASCII);
                return reply(req, "resultCode", new byte[]{0}, "pinBlock",
                        des(Cipher.ENCRYPT_MODE, key(req, (Integer) field(req, "manageType")), pinBlock(pin)), "ksn", nextKsn());
            // keyboard, input, menu
            case "CmdReadKey":
                if (!holderActs(req, (Integer) field(req, "timeout"), timeoutMs)) {
                    return null;
                }
                return reply(req, "key", (byte) (cancels() ? 0x1B : keys().charAt(0)));
            case "CmdInputData": case "InputRequest": case "KeyboardInputRequest":
                if (!holderActs(req, (Integer) field(req, timeoutField(req)), timeoutMs)) {
                    return null;
                }
                byte[] typed = cancels() ? null : keys().getBytes(StandardCharsets.US_ASCII);
                return reply(req, "resultCode", cancels() ? 6 : 0, "keyCode", (byte) (cancels() ? 6 : 0x0D), "data", typed);
            case "MenuRequest":
                if (!holderActs(req, (Integer) field(req, "timeout") * 1000L, timeoutMs)) {
                    return null;
                }
                return cancels() ? reply(req, "keycode", 27) : reply(req, "keycode", 0x0D, "eCode", firstLeaf((byte[]) field(req, "menuPayload")));
            // EMV
            case "AidCommand":
                return table(req, aids, AidCommand.TAG_AID, -1);
            case "CaPublicKeyCommand":
                return table(req, caKeys, CaPublicKeyCommand.TAG_RID, CaPublicKeyCommand.TAG_INDEX);
            case "StartEmvCommand": case "StartEmvWithConfigCommand":
                SimpleTLVPackage start = new SimpleTLVPackage();
                start.unpack((byte[]) field(req, "transData"));
                int step = ISOUtils.bytesToInt(start.getValue(0xDF7F), 0, start.getValue(0xDF7F).length, true);
                if (start.getValue(0x9F02) != null) {
                    String digits = ISOUtils.hexString(start.getValue(0x9F02)).replace("F", "");
                    amount = ("000000000000" + digits).substring(digits.length());
                }
                byte[] pinConfig = start.getValue(0xDF75);
                if (step == 0) {
                    onlinePin = null;
                } else if (step == 4 && pinConfig != null && pinConfig.length > 1) {
                    if (cancels()) {
                        // the holder cancels at the PIN pad: the kernel ends the transaction as cancelled
                        return reply(req, "params", emv(252));
                    }
                    // the kernel asks the holder for the online PIN, enciphered with the configured key
                    byte[] pinKeyOfKernel = pinConfig[1] == PinManageType.DUKPT.ordinal() ? dukptKey : workingKeys.get(pinConfig[0] & 0xFF);
                    onlinePin = pinKeyOfKernel == null ? null : des(Cipher.ENCRYPT_MODE, pinKeyOfKernel, pinBlock(keys()));
                }
                return reply(req, "params", emv(step == 6 ? 3 : 0));
            case "SecondIssuanceCommand": case "SecondIssuanceWithConfigCommand":
                SimpleTLVPackage answer = new SimpleTLVPackage();
                answer.unpack((byte[]) field(req, "transData"));
                byte[] arc = answer.getValue(0x8A);
                return reply(req, "params", emv(arc != null && "00".equals(new String(arc, StandardCharsets.US_ASCII)) ? 1 : 2));
            case "QpbocCommand": case "QpbocWithConfigCommand":
                // card type, sub type, then the amount in cents behind its 2-byte BCD length
                byte[] qpboc = field(req, "transData");
                String cents = new String(qpboc, 4, ISOUtils.bcdToInt(qpboc, 2, 4, true), StandardCharsets.US_ASCII);
                amount = ("000000000000" + cents).substring(cents.length());
                return reply(req, "params", emv(3));
            case "QueryTransInfoCommand":
                return reply(req, "params", emv(0));
            case "EnableCommand": case "EndStateRequest": case "TerminalConfigCommand":
                return reply(req);
            // storage
            case "WriteFileCommand":
                String wname = field(req, "fileName");
                int woff = field(req, "offset");
                byte[] wdata = field(req, "data");
                byte[] file = files.containsKey(wname) ? files.get(wname) : new byte[0];
                file = Arrays.copyOf(file, Math.max(file.length, woff + wdata.length));
                System.arraycopy(wdata, 0, file, woff, wdata.length);
                files.put(wname, file);
                return reply(req, "resultCode", 0);
            case "ReadFileCommand":
                byte[] rfile = files.get((String) field(req, "fileName"));
                if (rfile == null) {
                    return reply(req, "resultCode", 1);
                }
                int roff = Math.min((Integer) field(req, "offset"), rfile.length);
                return reply(req, "resultCode", 0, "data",
                        Arrays.copyOfRange(rfile, roff, Math.min(rfile.length, roff + (Integer) field(req, "length"))));
            case "InitRecordCommand":
                records.put((String) field(req, "recordName"), new ArrayList<byte[]>());
                return reply(req);
            case "AddRecordCommand":
                recordsOf(req).add((byte[]) field(req, "recordData"));
                return reply(req, "result", 0);
            case "FetchRecordCountCommand":
                return reply(req, "count", recordsOf(req).size());
            case "FetchRecordCommand":
                return reply(req, "record", record(req));
            case "UpdateRecordCommand":
                byte[] rec = record(req);
                byte[] value = field(req, "value");
                int uoff = Integer.parseInt((String) field(req, "offset"));
                rec = Arrays.copyOf(rec, Math.max(rec.length, uoff + value.length));
                System.arraycopy(value, 0, rec, uoff, value.length);
                recordsOf(req).set((Integer) field(req, "recordIndex") - 1, rec);
                return reply(req, "result", 0);
            // security
            case "SetCsnCommand":
                csn = field(req, "csn");
                return reply(req);
            case "RandomCommand":
                return reply(req, "random", randomBytes(8));
            case "AuthenticationCommand":
                return reply(req, "resultCode", 0, "data", mac(key24(sha256(csn.getBytes(StandardCharsets.US_ASCII))),
                        (byte[]) field(req, "randomData")));
            case "AsymmetricDataCommand":
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize((Integer) field(req, "keyLength"));
                RSAPublicKey pub = (RSAPublicKey) g.generateKeyPair().getPublic();
                return reply(req, "resultCode", 0, "data", unsigned(pub.getModulus()), "additionalData",
                        unsigned(pub.getPublicExponent()));
            case "DeviceIdentifyCommand":
                return reply(req, "identifyData", sha256(concat(csn.getBytes(StandardCharsets.US_ASCII), (byte[]) field(req, "data"))));
            // parameters and update
            case "ParamsPacket":
                SimpleTLVPackage params = new SimpleTLVPackage();
                byte[] tags = field(req, "params");
                for (int i = 0; i + 3 <= tags.length; i += 3) {
                    int tag = ISOUtils.bytesToInt(tags, i, 3, true);
                    params.append(tag, tag == 0x9F1E ? csn.getBytes(StandardCharsets.US_ASCII) : new byte[]{0x01});
                }
                return reply(req, "paramsContent", params.pack());
            case "UpdateRequest":
                int state = field(req, "requestState");
                byte[] content = field(req, "content");
                if (state == 1) {
                    update = MessageDigest.getInstance("SHA-1");
                } else if (update == null) {
                    throw new DeviceInvokeException("E2", "update not started");
                }
                if (content != null) {
                    update.update(content);
                }
                return reply(req, "state", state, "code", "00", "hash", state == 3 ? update.digest() : new byte[0]);
            // screen
            case "SetCursorPosition":
                cursorX = field(req, "x");
                cursorY = field(req, "y");
                return reply(req);
            case "GetCursorPosition":
                return reply(req, "x", cursorX, "y", cursorY);
            case "GetFontSize":
                return reply(req, "width", 8, "height", 16);
            case "GetLcdClass":
                return reply(req, "width", 128, "height", 64);
            default:
                // the other screen commands and the printer's change nothing the host can read back
                return reply(req);
        }
    }

    // ---- the holder at the prompt

    private static String user() {
        return System.getProperty("newland.user", "enter");
    }

    private static boolean cancels() {
        return "cancel".equals(user());
    }

    private static String keys() {
        return System.getProperty("newland.keys", "1234");
    }

    /** An idle holder lets the prompt time out: the device answers a timeout; false if the host cancels first. */
    private static boolean holderActs(Request req, long deviceTimeoutMs, long hostTimeoutMs) throws InterruptedException {
        if (!"idle".equals(user())) {
            return true;
        }
        long end = System.currentTimeMillis() + Math.min(deviceTimeoutMs, hostTimeoutMs > 0 ? hostTimeoutMs : deviceTimeoutMs);
        while (System.currentTimeMillis() < end) {
            if (req instanceof FrameRequest && ((FrameRequest) req).isCancelled()) {
                return false;
            }
            Thread.sleep(20);
        }
        throw new ProcessTimeoutException("no input before the timeout");
    }

    private static String timeoutField(Request req) {
        return "CmdInputData".equals(req.getClass().getSimpleName()) ? "timeout" : "timeOut";
    }

    private static String firstLeaf(byte[] menu) {
        int off = 0;
        while (off < menu.length) {
            boolean hasChild = menu[off + 2] != 0;
            int len = ISOUtils.bcdToInt(menu, off + 3, 4, true);
            String code = new String(menu, off + 5 + len, 5, StandardCharsets.US_ASCII);
            if (!hasChild) {
                return code;
            }
            off += 10 + len;
        }
        return null;
    }

    // ---- cards and keys

    private static boolean chip() {
        return "chip".equals(System.getProperty("newland.card", "swipe"));
    }

    private static String maskedPan() {
        return PAN.substring(0, 6) + "******" + PAN.substring(12);
    }

    private byte[] emv(int executeRslt) throws Exception {
        EmvTransInfo info = new EmvTransInfo();
        set(info, "executeRslt", executeRslt);
        set(info, "errorcode", new byte[4]);
        set(info, "cardNo", PAN);
        set(info, "track_2_eqv_data", ISOUtils.hex2byte(TRACK2.replace('=', 'D') + "F"));
        set(info, "cardSequenceNumber", "01");
        set(info, "cardExpirationDate", "491231");
        set(info, "interface_device_serial_number", csn);
        set(info, "ksn", concat(ksn(), ksn()));
        set(info, "onLinePin", onlinePin);
        set(info, "pboc_55_DATA", ISOUtils.hex2byte("9F2608" + ISOUtils.hexString(randomBytes(8)) + "9F2701809F360200" + (chip() ? "01" : "02")));
        SimpleTLVPackage tlv = new SimpleTLVPackage();
        tlv.unpack(new EmvPackager().pack(info));
        String[][] card = {{"5F20", "TEST/CARD"}, {"4F", "A0000000031010"}, {"5F24", "491231"}, {"9F16", "000000000000001"},
                {"9F21", new java.text.SimpleDateFormat("HHmmss").format(new java.util.Date())},
                {"9A", new java.text.SimpleDateFormat("yyMMdd").format(new java.util.Date())}, {"9F02", amount}, {"9F03", "000000000000"}, {"9F34", "1E0300"},
                {"9F12", "VISA CREDIT"}, {"9F06", "A0000000031010"}, {"5F30", "0201"}, {"9F4E", "STAND IN"}};
        for (String[] t : card) {
            boolean text = "5F20".equals(t[0]) || "9F12".equals(t[0]) || "9F4E".equals(t[0]) || "9F16".equals(t[0]);
            tlv.append(Integer.parseInt(t[0], 16), text ? t[1].getBytes(StandardCharsets.US_ASCII) : ISOUtils.hex2byte(t[1]));
        }
        return tlv.pack();
    }

    private Response table(Request req, Map<String, byte[]> table, int keyTag, int indexTag) throws Exception {
        int op = field(req, "operation");
        byte[] data = field(req, "data");
        SimpleTLVPackage tlv = new SimpleTLVPackage();
        tlv.unpack(data);
        String key = ISOUtils.hexString(tlv.getValue(keyTag));
        byte[] index = indexTag < 0 ? null : tlv.getValue(indexTag);
        String fullKey = index == null ? key : key + ISOUtils.hexString(index);
        switch (op) {
            case AidCommand.ADD:
                table.put(fullKey, data);
                return reply(req);
            case AidCommand.DELETE:
                if (table.remove(fullKey) == null) {
                    throw new DeviceInvokeException("E3", "no such entry: " + fullKey);
                }
                return reply(req);
            case AidCommand.CLEAR_ALL:
                table.keySet().removeIf(k -> k.startsWith(key));
                return reply(req);
            case AidCommand.FETCH_ALL:
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (byte[] entry : table.values()) {
                    all.write(ISOUtils.intToBCD(entry.length, 4, true));
                    all.write(entry);
                }
                return reply(req, "data", all.toByteArray());
            default:
                byte[] found = table.get(fullKey);
                if (found == null) {
                    throw new DeviceInvokeException("E3", "no such entry: " + fullKey);
                }
                return reply(req, "data", found);
        }
    }

    private List<byte[]> recordsOf(Request req) throws Exception {
        List<byte[]> list = records.get((String) field(req, "recordName"));
        if (list == null) {
            throw new DeviceInvokeException("E4", "no such record file");
        }
        return list;
    }

    private byte[] record(Request req) throws Exception {
        List<byte[]> list = recordsOf(req);
        int i = (Integer) field(req, "recordIndex");
        if (i < 1 || i > list.size()) {
            throw new DeviceInvokeException("E4", "no such record: " + i);
        }
        return list.get(i - 1);
    }

    /** The key a PIN-pad command names: the DUKPT key, or the working key at its index. */
    private byte[] key(Request req, int manageType) throws Exception {
        byte[] k = manageType == PinManageType.DUKPT.ordinal() ? dukptKey : workingKeys.get((Integer) field(req, "keyIndex"));
        if (k == null) {
            throw new DeviceInvokeException("E1", "key not loaded");
        }
        return k;
    }

    private byte[] ksn() {
        byte[] ksn = ISOUtils.hex2byte("FFFF9876543210E00000");
        ksn[9] = (byte) ksnCounter;
        ksn[8] |= (byte) (ksnCounter >> 8);
        return ksn;
    }

    private byte[] nextKsn() {
        ksnCounter++;
        return ksn();
    }

    /** ISO 9564 format 0 without the account: control 0, length, digits, F filler. */
    private static byte[] pinBlock(String pin) {
        StringBuilder sb = new StringBuilder("0").append(Integer.toHexString(pin.length())).append(pin);
        while (sb.length() < 16) {
            sb.append('F');
        }
        return ISOUtils.hex2byte(sb.toString());
    }

    private static byte[] des(int mode, byte[] key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        c.init(mode, new SecretKeySpec(key24(key), "DESede"));
        return c.doFinal(pad(data));
    }

    /** CBC-MAC over the zero-padded data: the last cipher block. */
    private static byte[] mac(byte[] key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("DESede/CBC/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key24(key), "DESede"), new javax.crypto.spec.IvParameterSpec(new byte[8]));
        byte[] out = c.doFinal(pad(data));
        return Arrays.copyOfRange(out, out.length - 8, out.length);
    }

    private static byte[] kcv(byte[] key) throws Exception {
        return Arrays.copyOf(des(Cipher.ENCRYPT_MODE, key, new byte[8]), 4);
    }

    private static boolean matches(byte[] expected, byte[] actual) {
        return expected == null || expected.length == 0
                || Arrays.equals(expected, Arrays.copyOf(actual, expected.length));
    }

    private static byte[] key24(byte[] k) {
        return k.length == 16 ? concat(k, Arrays.copyOf(k, 8)) : Arrays.copyOf(k, 24);
    }

    private static byte[] pad(byte[] data) {
        return data.length % 8 == 0 && data.length > 0 ? data : Arrays.copyOf(data, (data.length / 8 + 1) * 8);
    }

    private static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static byte[] unsigned(BigInteger n) {
        byte[] b = n.toByteArray();
        return b[0] == 0 ? Arrays.copyOfRange(b, 1, b.length) : b;
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    // ---- reply objects: the request's reply class, fields set by name (fields the class lacks are skipped,
    // so one answer serves the commands that share a reply layout)

    private static Response reply(Request req, Object... fieldsAndValues) throws Exception {
        java.lang.reflect.Constructor<?> ctor = FieldSerializer.responseClassOf(req).getDeclaredConstructor();
        ctor.setAccessible(true);
        Object reply = ctor.newInstance();
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            try {
                set(reply, (String) fieldsAndValues[i], fieldsAndValues[i + 1]);
            } catch (NoSuchFieldException absent) {
                // not part of this reply
            }
        }
        return EntityResponse.of(reply);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        fieldOf(target.getClass(), name).set(target, value);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object target, String name) throws Exception {
        return (T) fieldOf(target.getClass(), name).get(target);
    }

    private static java.lang.reflect.Field fieldOf(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
                // look further up
            }
        }
        throw new NoSuchFieldException(cls.getName() + "." + name);
    }
}
