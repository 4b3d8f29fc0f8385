/*
 * Declares the PIN pad's key and crypto operations. Keys are loaded in layers: main keys by index,
 * in plain or under a KEK, then working keys under a main key index, or DUKPT keys and KSNs. Later
 * calls name keys through WorkingKey. Results come back as byte arrays, result enums or holders
 * such as MacResult and PinInputResult. The standard PIN entry comes in a blocking form and a
 * listener form.
 */
package com.newland.mtype.module.common.pin;

import com.newland.mtype.Module;
import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

/** The PIN pad: key loading, encryption, MAC and PIN entry. */
public interface PinInput extends Module {
    byte[] calcMac(MacAlgorithm algorithm, PinManageType type, WorkingKey key, byte[] input);

    /**
     * Same as above but without a PinManageType argument.
     */
    byte[] calcMac(MacAlgorithm algorithm, WorkingKey key, byte[] input);

    /**
     * These two return a MacResult, which also carries the KSN. Under DUKPT the host needs the KSN
     * to derive the key each MAC used.
     */
    MacResult calcMacWithBigData(MacAlgorithm algorithm, PinManageType type, WorkingKey key, byte[] input);

    MacResult calcMacWithKsn(MacAlgorithm algorithm, PinManageType type, WorkingKey key, byte[] input);

    void cancelPinInput();

    /**
     * initVector matters for EncryptType.CBC; ECB needs no IV.
     */
    byte[] decrypt(WorkingKey key, EncryptType type, byte[] input, byte[] initVector);

    byte[] encrypt(WorkingKey key, EncryptType type, byte[] input, byte[] initVector);

    PublicKey getPublicKey(LoadPKType type, int index);

    KSNLoadResult ksnLoad(KSNKeyType type, int keyIndex, byte[] ksn, byte[] keyData, int option, byte[] checkData);

    LoadDukptResultCode loadDukptKey(byte mode, byte index, byte keyType, byte[] keyData);

    byte[] loadMainKey(KekUsingType type, int index, byte[] keyData);

    byte[] loadMainKey(KekUsingType type, int index, byte[] keyData, int kekIndex);

    /**
     * Unlike loadMainKey, this takes a checkValue to compare against the loaded key.
     */
    byte[] loadMainKeyAndVerify(KekUsingType type, int index, byte[] keyData, byte[] checkValue, int kekIndex);

    LoadPriKResultCode loadPrivateKey(LoadPriKType type, int index, String label, byte[] modulus, byte[] publicExponent,
                                      byte[] privateExponent, byte[] primeP, byte[] primeQ, byte[] exponentP,
                                      byte[] exponentQ, byte[] coefficient);

    LoadPKResultCode loadPublicKey(LoadPKType type, int index, String label, byte[] modulus, byte[] exponent,
                                   byte[] hashValue, byte[] extraData);

    /**
     * mainKeyIndex selects the main key under which keyData is encrypted. A WorkingKey with bytes
     * uses its index the same way at use time.
     */
    byte[] loadWorkingKey(WorkingKeyType type, int mainKeyIndex, int workingKeyIndex, byte[] keyData);

    /**
     * The same load as loadWorkingKey, plus a checkValue to verify the key.
     */
    byte[] loadWorkingKeyAndVerify(WorkingKeyType type, int mainKeyIndex, int workingKeyIndex, byte[] keyData,
                                   byte[] checkValue);

    PinInputResult startPinInputWithoutKeyboard(WorkingKey key, PinManageType type, AccountInputType accountType,
                                                String account, byte[] inputData);

    PinInputResult startPinInputWithoutKeyboard(WorkingKey key, PinManageType type, AccountInputType accountType,
                                                String account, byte[] inputData, int option, byte[] optionData,
                                                byte[] extraData);

    /**
     * A PinInputEvent can also be a step (ENTER or BACKSPACE) that is neither success nor failure.
     * Check getNotifyStep before reading getEncrypPin.
     */
    PinInputEvent startStandardPinInput(WorkingKey key, PinManageType type, AccountInputType accountType, String account,
                                        int length, byte[] options, boolean confirm, String message, long time,
                                        TimeUnit unit);

    /**
     * The listener form can receive step events before the final one, so a listener must not treat
     * every event as the end.
     */
    void startStandardPinInput(WorkingKey key, PinManageType type, AccountInputType accountType, String account,
                               int length, byte[] options, boolean confirm, String message, long time, TimeUnit unit,
                               DeviceEventListener<PinInputEvent> listener);
}
