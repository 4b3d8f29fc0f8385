/*
 * Drives the PIN pad's key loading, encryption, MAC and PIN entry by building one command per
 * operation and sending it through the inherited execute, executeWithTimeout or executeAsync.
 * Key-loading calls treat an answer code of "00" as success and turn any other code into a
 * DeviceRTException with code -103; on success they return the check value. MAC over large input
 * is split into 1024-byte blocks, which are sent in FIRST, NEXT and LAST order. The only shared
 * state is pendingInput, which holds the latest standard PIN entry request so that cancelPinInput
 * can cancel it.
 */
package com.newland.me.module.pin;

import com.newland.me.command.pin.StandardPinInput;
import com.newland.me.command.pin.CalcMac;
import com.newland.me.command.pin.Decrypt;
import com.newland.me.command.pin.Encrypt;
import com.newland.me.command.pin.GetPublicKey;
import com.newland.me.command.pin.LoadDukptKey;
import com.newland.me.command.pin.LoadKsn;
import com.newland.me.command.pin.LoadMainKey;
import com.newland.me.command.pin.LoadMainKeyAndVerify;
import com.newland.me.command.pin.LoadPrivateKey;
import com.newland.me.command.pin.LoadPublicKey;
import com.newland.me.command.pin.LoadWorkingKey;
import com.newland.me.command.pin.LoadWorkingKeyAndVerify;
import com.newland.me.command.pin.PinInputWithoutKeyboard;
import com.newland.me.command.pin.PinInputWithoutKeyboardEx;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.KSNKeyType;
import com.newland.mtype.module.common.pin.KSNLoadResult;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtype.module.common.pin.LoadDukptResultCode;
import com.newland.mtype.module.common.pin.LoadPKResultCode;
import com.newland.mtype.module.common.pin.LoadPKType;
import com.newland.mtype.module.common.pin.LoadPriKResultCode;
import com.newland.mtype.module.common.pin.LoadPriKType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.MacResult;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinInputResult;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.PublicKey;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.util.Dump;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.CommandCallback;
import com.newland.mtypex.ModuleOwner;
import com.newland.mtypex.command.CommandResponse;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * PIN pad module that reports itself as not a standard module, although its standard type is
 * COMMON_PININPUT.
 */
public class PinInputDevice extends AbstractModule implements PinInput {
    /**
     * 用户取消输入时的返回码
     */
    private static final int CANCEL_CODE = 0x06;

    /**
     * 一次输入的数据不能超过这个
     */
    private static final int BLOCK_SIZE = 1024;

    /**
     * Used only for debug output of check values and PIN entry outcomes.
     */
    private DeviceLogger logger = DeviceLoggerFactory.getLogger(PinInputDevice.class);

    /**
     * Most recent standard PIN entry request. Both startStandardPinInput overloads set it and only
     * cancelPinInput clears it; null means there is nothing to cancel.
     */
    private StandardPinInput pendingInput;

    public PinInputDevice(ModuleOwner context) {
        super(context);
    }

    @Override
    public byte[] calcMac(MacAlgorithm algorithm, PinManageType type, WorkingKey key,
            byte[] input) {
        // Passes the manage type along with the key. The overload below builds CalcMac without
        // one. Only the MAC is returned; use calcMacWithKsn when the KSN is also needed.
        return ((CalcMac.Response) execute(new CalcMac(algorithm, type, key, input))).getMac();
    }

    @Override
    public byte[] calcMac(MacAlgorithm algorithm, WorkingKey key, byte[] input) {
        return ((CalcMac.Response) execute(new CalcMac(algorithm, key, input))).getMac();
    }

    @Override
    public MacResult calcMacWithBigData(MacAlgorithm algorithm, PinManageType type,
            WorkingKey key, byte[] input) {
        // Null input, or input of at most 1024 bytes, goes out as a single ONLY_BLOCK command, and
        // a null array is passed to CalcMac as it is.
        if (input == null || input.length <= BLOCK_SIZE) {
            CalcMac.Response rsp = (CalcMac.Response) execute(new CalcMac(CalcMac.Action.ONLY_BLOCK,
                    algorithm, type, key, input));
            return new MacResult(rsp.getMac(), rsp.getKsn());
        }

        // data holds what is still to be sent, and left holds what remains after the current
        // block; each pass trims data to at most BLOCK_SIZE bytes.
        byte[] data = input;
        byte[] left;

        // With 2500 bytes, the first pass sends 1024 as FIRST_BLOCK and leaves 1476. The second
        // sends 1024 as NEXT_BLOCK and leaves 452. The third sends the 452 as LAST_BLOCK and
        // returns. With exactly 2048 bytes, the second 1024 already fits, so it goes as LAST_BLOCK
        // and no NEXT_BLOCK is sent.
        boolean firstPkg = true;
        CalcMac mc;
        do {

            // The early return above guarantees more than 1024 bytes here, so the first pass
            // always splits and left is never empty after it.
            if (firstPkg) {
                byte[] temp = new byte[BLOCK_SIZE];
                System.arraycopy(data, 0, temp, 0, temp.length);
                left = new byte[data.length - temp.length];
                System.arraycopy(data, temp.length, left, 0, left.length);
                data = temp;

                firstPkg = false;
                mc = new CalcMac(CalcMac.Action.FIRST_BLOCK, algorithm, type, key, data);
            } else if (data.length <= BLOCK_SIZE) {
                left = new byte[0];
                mc = new CalcMac(CalcMac.Action.LAST_BLOCK, algorithm, type, key, data);
            } else {
                byte[] temp = new byte[BLOCK_SIZE];
                System.arraycopy(data, 0, temp, 0, temp.length);
                left = new byte[data.length - temp.length];
                System.arraycopy(data, temp.length, left, 0, left.length);
                data = temp;

                mc = new CalcMac(CalcMac.Action.NEXT_BLOCK, algorithm, type, key, data);
            }

            // Blocks are sent one at a time, each waiting for its response, and the responses to
            // all but the last are discarded.
            CalcMac.Response rsp = (CalcMac.Response) execute(mc);

            if (left.length <= 0) {

                // Only the response to the last block supplies the MAC and KSN that are returned.
                return new MacResult(rsp.getMac(), rsp.getKsn());
            }
            data = left;

        } while (true);

    }

    @Override
    public MacResult calcMacWithKsn(MacAlgorithm algorithm, PinManageType type,
            WorkingKey key, byte[] input) {
        // Sends the same single command as calcMac with a manage type, but also keeps the KSN from
        // the response.
        CalcMac.Response rsp = (CalcMac.Response) execute(new CalcMac(algorithm, type, key, input));
        return new MacResult(rsp.getMac(), rsp.getKsn());
    }

    @Override
    public void cancelPinInput() {
        // The field is cleared before cancel is called, so a repeat call, or a call with no entry
        // started, does nothing.
        if (pendingInput != null) {
            StandardPinInput req = pendingInput;
            pendingInput = null;
            req.cancel();
        }
    }

    @Override
    public byte[] decrypt(WorkingKey key, EncryptType type, byte[] input, byte[] initVector) {
        return ((Decrypt.Response) execute(new Decrypt(key, type, input, initVector))).getData();
    }

    @Override
    public byte[] encrypt(WorkingKey key, EncryptType type, byte[] input, byte[] initVector) {
        return ((Encrypt.Response) execute(new Encrypt(key, type, input, initVector))).getData();
    }

    @Override
    public String getExModuleType() {
        // Always null; no extended module type is reported.
        return null;
    }

    @Override
    public PublicKey getPublicKey(LoadPKType type, int index) {
        GetPublicKey.Response resp = (GetPublicKey.Response) execute(new GetPublicKey(type, index));
        return resp.getPublicKey();
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_PININPUT;
    }

    @Override
    public boolean isStandardModule() {
        return false;
    }

    @Override
    public KSNLoadResult ksnLoad(KSNKeyType type, int keyIndex, byte[] ksn, byte[] keyData, int option,
            byte[] checkData) {
        return ((LoadKsn.Response) execute(new LoadKsn(type, keyIndex, ksn, keyData, option, checkData))).getResult();
    }

    @Override
    public LoadDukptResultCode loadDukptKey(byte mode, byte index, byte keyType, byte[] keyData) {
        // DUKPT loading waits up to 20 seconds, longer than the 5 seconds used for main keys. The
        // result code goes back to the caller unchecked.
        return ((LoadDukptKey.Response) executeWithTimeout(new LoadDukptKey(mode, index, keyType, keyData), 20L,
                TimeUnit.SECONDS)).getResultCode();
    }

    @Override
    public byte[] loadMainKey(KekUsingType type, int index, byte[] keyData) {
        LoadMainKey.Response sps = (LoadMainKey.Response) executeWithTimeout(new LoadMainKey(type, index, keyData), 5L,
                TimeUnit.SECONDS);
        // Any answer other than "00", including a null one, becomes DeviceRTException -103, so
        // callers only ever get a check value from a successful load.
        String anserCode = sps.getAnswerCode();
        if (!"00".equals(anserCode)) {
            throw new DeviceRTException(
                    -103,
                    "load main key failed: AnswerCode = " + anserCode);
        }

        // The check value the device returns for the loaded key is logged in hex and handed back
        // to the caller for comparison.
        byte[] lmkHx = sps.getCheckValue();

        logger.debug("load mk check:" + Dump.getHexDump(lmkHx));

        return lmkHx;
    }

    @Override
    public byte[] loadMainKey(KekUsingType type, int index, byte[] keyData, int kekIndex) {
        // Same as the overload above, but it also names the index of the key-encryption key to
        // use.
        LoadMainKey.Response sps = (LoadMainKey.Response) executeWithTimeout(
                new LoadMainKey(type, index, keyData, kekIndex), 5L, TimeUnit.SECONDS);
        String anserCode = sps.getAnswerCode();
        if (!"00".equals(anserCode)) {
            throw new DeviceRTException(
                    -103,
                    "load main key failed: AnswerCode = " + anserCode);
        }

        byte[] lmkHx = sps.getCheckValue();

        logger.debug("load mk check:" + Dump.getHexDump(lmkHx));

        return lmkHx;
    }

    @Override
    public byte[] loadMainKeyAndVerify(KekUsingType type, int index, byte[] keyData,
            byte[] checkValue, int kekIndex) {
        // Also sends the expected check value to the device; the answer code is checked in the
        // same way.
        LoadMainKeyAndVerify.Response sps = (LoadMainKeyAndVerify.Response) executeWithTimeout(
                new LoadMainKeyAndVerify(type, index, keyData, checkValue, kekIndex), 5L, TimeUnit.SECONDS);
        String anserCode = sps.getAnswerCode();
        if (!"00".equals(anserCode)) {
            throw new DeviceRTException(
                    -103,
                    "load main key failed: AnswerCode = " + anserCode);
        }

        byte[] lmkHx = sps.getCheckValue();

        logger.debug("load mk check:" + Dump.getHexDump(lmkHx));

        return lmkHx;
    }

    @Override
    public LoadPriKResultCode loadPrivateKey(LoadPriKType type, int index, String label,
            byte[] modulus, byte[] publicExponent, byte[] privateExponent, byte[] primeP, byte[] primeQ,
            byte[] exponentP, byte[] exponentQ, byte[] coefficient) {
        // The result code is returned unchecked, so the caller must inspect it.
        return ((LoadPrivateKey.Response) execute(new LoadPrivateKey(type, index, label, modulus, publicExponent,
                privateExponent, primeP, primeQ, exponentP, exponentQ, coefficient))).getResultCode();
    }

    @Override
    public LoadPKResultCode loadPublicKey(LoadPKType type, int index, String label,
            byte[] modulus, byte[] exponent, byte[] hashValue, byte[] extraData) {
        return ((LoadPublicKey.Response) execute(new LoadPublicKey(type, index, label, modulus, exponent, hashValue,
                extraData))).getResultCode();
    }

    @Override
    public byte[] loadWorkingKey(WorkingKeyType type, int mainKeyIndex, int workingKeyIndex, byte[] keyData) {
        // Uses the default execute timeout rather than the 5 seconds given to main key loading.
        LoadWorkingKey.Response wks = (LoadWorkingKey.Response) execute(
                new LoadWorkingKey(type, mainKeyIndex, workingKeyIndex, keyData));
        String anserCode = wks.getAnswerCode();
        // Only "00" counts as success; any other answer becomes DeviceRTException -103.
        if (!"00".equals(anserCode)) {
            throw new DeviceRTException(
                    -103,
                    "load working key failed: AnswerCode = " + anserCode);
        }

        byte[] lwkRBytes = wks.getCheckValue();
        logger.debug("load wk check:" + Dump.getHexDump(lwkRBytes));

        return lwkRBytes;
    }

    @Override
    public byte[] loadWorkingKeyAndVerify(WorkingKeyType type, int mainKeyIndex, int workingKeyIndex,
            byte[] keyData, byte[] checkValue) {
        LoadWorkingKeyAndVerify.Response wks = (LoadWorkingKeyAndVerify.Response) execute(
                new LoadWorkingKeyAndVerify(type, mainKeyIndex, workingKeyIndex, keyData, checkValue));
        String anserCode = wks.getAnswerCode();
        if (!"00".equals(anserCode)) {
            throw new DeviceRTException(
                    -103,
                    "load working key failed: AnswerCode = " + anserCode);
        }

        byte[] lwkRBytes = wks.getCheckValue();
        logger.debug("load wk check:" + Dump.getHexDump(lwkRBytes));

        return lwkRBytes;
    }

    @Override
    public PinInputResult startPinInputWithoutKeyboard(WorkingKey key,
            PinManageType type, AccountInputType accountType, String account, byte[] inputData) {
        PinInputWithoutKeyboard req = new PinInputWithoutKeyboard(key, type, accountType, account, inputData);
        PinInputWithoutKeyboard.Response spis = (PinInputWithoutKeyboard.Response) execute(req);

        PinInputResult pinInputResult = null;
        // Success means the result code is exactly the one byte 0x00. A longer or different array
        // gives null, so null covers every failure and the caller gets no reason.
        if (Arrays.equals(new byte[] { 0x00 }, spis.getResultCode())) {
            byte[] cipher = spis.getPinBlock();
            byte[] ksn = spis.getKsn();
            pinInputResult = new PinInputResult(cipher, ksn);
        }
        return pinInputResult;

    }

    @Override
    public PinInputResult startPinInputWithoutKeyboard(WorkingKey key,
            PinManageType type, AccountInputType accountType, String account, byte[] inputData, int option,
            byte[] optionData, byte[] extraData) {

        PinInputWithoutKeyboardEx req = new PinInputWithoutKeyboardEx(key, type, accountType, account, inputData,
                option, optionData, extraData);
        PinInputWithoutKeyboardEx.Response spis = (PinInputWithoutKeyboardEx.Response) execute(req);
        PinInputResult pinInputResult = null;
        // Same success rule as the shorter overload: exactly one 0x00 byte, otherwise null.
        if (Arrays.equals(new byte[] { 0x00 }, spis.getResultCode())) {
            byte[] cipher = spis.getPinBlock();
            byte[] ksn = spis.getKsn();
            pinInputResult = new PinInputResult(cipher, ksn);
        }
        return pinInputResult;

    }

    @Override
    public PinInputEvent startStandardPinInput(WorkingKey key, PinManageType type,
                                               AccountInputType accountType, String account, int length,
                                               byte[] options, boolean confirm,
                                               String message, long time, TimeUnit unit) {
        // toSeconds truncates, so 1500 ms becomes 1 second and anything under a second becomes 0.
        int timeout = (int) unit.toSeconds(time);
        // pendingInput is set before the blocking call so that cancelPinInput can reach this
        // request while the call is still waiting.
        StandardPinInput req = pendingInput = new StandardPinInput(key, type, accountType, account, length, options, confirm,
                message, timeout);
        // The call waits three seconds past the device timeout; for example, 60 seconds of entry
        // time allows 63 seconds before it gives up.
        CommandResponse rsp = executeWithTimeout(req, timeout + 3, TimeUnit.SECONDS);
        // Null is returned for no response, for a key notification, which this blocking form
        // cannot pass on, and for a user cancel. Only a Result with another return code produces
        // an event.
        if (rsp == null) {
            return null;
        } else if (rsp instanceof StandardPinInput.Notification) {
            logger.debug("not support notification using blocking method!");
            return null;
        } else {
            StandardPinInput.Result rsp2 = (StandardPinInput.Result) rsp;
            if (CANCEL_CODE == rsp2.getReturnCode()) {
                logger.debug("user cancel input:return code:" + rsp2.getReturnCode());
                return null;
            }
            return new PinInputEvent(rsp2.getInputLength(), rsp2.getPinBlock(), rsp2.getKsn());
        }
    }

    @Override
    public void startStandardPinInput(WorkingKey key, PinManageType type,
                                      AccountInputType accountType, String account, int length,
                                      byte[] options, boolean confirm,
                                      String message, long time, TimeUnit unit,
                                      DeviceEventListener<PinInputEvent> listener) {
        int timeout = (int) unit.toSeconds(time);
        StandardPinInput req = new StandardPinInput(key, type, accountType, account, length, options, confirm, message, timeout);

        // The converter runs once per device response. Notifications become step events and the
        // final Result becomes the completed event. Any exception, including one from
        // checkResponse, becomes an error event instead of being thrown.
        executeAsync(req, timeout + 3, TimeUnit.SECONDS, listener, new CommandCallback.EventConverter() {

            public PinInputEvent toPinInputEvent(CommandResponse resp) {
                try {
                    CommandResponse rsp = PinInputDevice.this.checkResponse(resp);

                    if (rsp == null) {
                        // An empty response becomes an empty event, the same form used for a user
                        // cancel below.
                        return new PinInputEvent();
                    } else if (rsp instanceof StandardPinInput.Notification) {
                        StandardPinInput.Notification br = (StandardPinInput.Notification) rsp;
                        // Key code 0x0D maps to ENTER and 0x0A to BACKSPACE; any other code yields
                        // an error event that shows the code in hex.
                        if (br.getKeyCode() == 0x0D) {
                            return new PinInputEvent(PinInputEvent.NotifyStep.ENTER);
                        } else if (br.getKeyCode() == 0x0A) {
                            return new PinInputEvent(PinInputEvent.NotifyStep.BACKSPACE);
                        }
                        return new PinInputEvent(new DeviceInvokeException(
                                "unknown notification type!"
                                        + Dump.getHexDump(new byte[]{(byte) br
                                        .getKeyCode()})));
                    } else {
                        StandardPinInput.Result rsp2 = (StandardPinInput.Result) rsp;
                        // A return code of CANCEL_CODE (0x06) is reported as an empty event rather
                        // than an error.
                        if (CANCEL_CODE == rsp2.getReturnCode()) {
                            logger.debug("user cancel input:return code:" + rsp2.getReturnCode());
                            return new PinInputEvent();
                        }
                        return new PinInputEvent(rsp2.getInputLength(), rsp2.getPinBlock(), rsp2.getKsn());

                    }
                } catch (Exception e) {
                    return new PinInputEvent(e);
                }
            }

            @Override
            public DeviceEvent
                    convert(CommandResponse resp) {
                // Generic hook required by EventConverter; it delegates so the listener always
                // receives a PinInputEvent.
                return toPinInputEvent(resp);
            }

        });

        // Recorded after executeAsync has been called, whereas the blocking form records its
        // request before invoking.
        pendingInput = req;

    }

}
