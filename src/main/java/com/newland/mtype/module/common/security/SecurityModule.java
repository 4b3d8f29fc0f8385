/*
 * Declares the device's security operations: set its CSN, read device info (directly or over
 * audio), get random bytes, authenticate, generate asymmetric data, identify by RSA or SM2
 * certificate, and update identity data and the track and PIN public keys.
 */
package com.newland.mtype.module.common.security;

import com.newland.mtype.DeviceInfo;
import com.newland.mtype.Module;

/** The device's security functions: identity, random numbers, authentication. */
public interface SecurityModule extends Module {
    void setCSN(String csn);

    byte[] getSecurityRandom();

    DeviceInfo getDeviceInfo();

    DeviceInfo getDeviceInfoByAudio();

    /**
     * Check getResultCode before using the returned data. authMode picks between stored data named
     * by authDataIndex and the authData passed in.
     */
    AuthenticationResult bidirectionalAuthentication(AuthenticationType type, AuthDataMode authMode, int authDataIndex,
                                                     int dataLen, byte[] authData, byte[] randomData,
                                                     byte[] sessionKey);

    AuthenticationResult generateAsymmetricData(int signType, int dataUsage, int keyLength);

    void serverIdentify(CertifiedModel model, byte[] dataBytes);

    /**
     * Unlike serverIdentify, this returns a String.
     */
    String deviceIdentify(CertifiedModel model, byte[] dataBytes);

    void updateDeviceInfo(byte[] dataBytes);

    void updateIdentifySecurity(CertifiedModel model, byte[] dataBytes);

    void updateTrackPublicKey(byte[] dataBytes);

    void updatePinPublicKey(byte[] dataBytes);
}
