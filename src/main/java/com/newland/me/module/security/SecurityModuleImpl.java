/*
 * Exposes a device's security functions by building one command object per call, passing it to the
 * inherited execute method and unpacking the typed response that comes back. Authentication and
 * key-generation calls turn a null response into a FAILED result, and device identification
 * renders its raw bytes as a hex string. The module reports itself as the standard common-security
 * type with no extended type name.
 */
package com.newland.me.module.security;

import com.newland.me.command.security.AuthenticationCommand;
import com.newland.me.command.security.DeviceIdentifyCommand;
import com.newland.me.command.security.AsymmetricDataCommand;
import com.newland.me.command.security.DeviceInfoCommand;
import com.newland.me.command.security.AudioDeviceInfoCommand;
import com.newland.me.command.security.RandomCommand;
import com.newland.me.command.security.SetCsnCommand;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.security.AuthDataMode;
import com.newland.mtype.module.common.security.AuthenticationResult;
import com.newland.mtype.module.common.security.AuthenticationType;
import com.newland.mtype.module.common.security.CertifiedModel;
import com.newland.mtype.module.common.security.SecurityModule;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.DeviceConnection;
import com.newland.mtypex.AbstractDeviceModule;

public class SecurityModuleImpl extends AbstractDeviceModule implements SecurityModule {

	/**
	 * Keeps no state of its own; the connection goes straight to the base class constructor.
	 */
	public SecurityModuleImpl(DeviceConnection connection) {
		super(connection);
	}

	@Override
	public void setCSN(String csn) {
		execute(new SetCsnCommand(csn));
	}

	@Override
	public byte[] getSecurityRandom() {
		RandomCommand.RandomResponse resp = execute(new RandomCommand());
		return resp.getRandom();
	}

	@Override
	public DeviceInfo getDeviceInfo() {
		DeviceInfoCommand.DeviceInfoResponse resp = execute(new DeviceInfoCommand());
		return resp.getDeviceInfo();
	}

	@Override
	public DeviceInfo getDeviceInfoByAudio() {
		// Sends a fixed one-byte argument of zero, and the response yields the same DeviceInfo
		// type as getDeviceInfo.
		AudioDeviceInfoCommand.AudioDeviceInfoResponse resp = execute(new AudioDeviceInfoCommand(new byte[] { 0x00 }));
		return resp.getDeviceInfo();
	}

	@Override
	public AuthenticationResult bidirectionalAuthentication(AuthenticationType type, AuthDataMode authMode,
			int authDataIndex, int dataLen, byte[] authData, byte[] randomData, byte[] sessionKey) {
		// All seven parameters pass through unchanged, with no null or length checks here, so
		// dataLen is not compared with the length of authData.
		AuthenticationCommand.AuthenticationResponse resp = execute(new AuthenticationCommand(type, authMode, authDataIndex,
				dataLen, authData, randomData, sessionKey));
		// A null response becomes a FAILED result with null data rather than a null return, so
		// callers can always read a result code.
		if (resp != null) {
			return new AuthenticationResult(resp.getResultCode(), resp.getData());
		} else {
			return new AuthenticationResult(AuthenticationResult.ResultCode.FAILED, null);
		}
	}

	@Override
	public AuthenticationResult generateAsymmetricData(int signType, int dataUsage, int keyLength) {
		// The first argument is a fixed byte, 0x02, followed by the three caller values in their
		// given order.
		AsymmetricDataCommand.AsymmetricDataResponse resp = execute(new AsymmetricDataCommand((byte) 0x02, signType,
				dataUsage, keyLength));
		if (resp != null) {
			// Unlike the failure branch, this uses the three-argument constructor so the
			// response's additional data is carried to the caller.
			return new AuthenticationResult(resp.getResultCode(), resp.getData(), resp.getAdditionalData());
		} else {
			return new AuthenticationResult(AuthenticationResult.ResultCode.FAILED, null);
		}
	}

	@Override
	public void serverIdentify(CertifiedModel model, byte[] dataBytes) {
		throw new UnsupportedOperationException("not support this method yet!");
	}

	@Override
	public String deviceIdentify(CertifiedModel model, byte[] dataBytes) {
		DeviceIdentifyCommand.DeviceIdentifyResponse dir = execute(new DeviceIdentifyCommand(model,
				dataBytes));
		// Returns null both when no response arrives and when the response holds no identify data;
		// otherwise two bytes such as {0x1A, 0x2B} become a four-character hex string.
		if (dir != null && dir.getIdentifyData() != null) {
			return ISOUtils.hexString(dir.getIdentifyData());
		} else {
			return null;
		}

	}

	@Override
	public void updateDeviceInfo(byte[] dataBytes) {
		throw new UnsupportedOperationException("not support this method yet!");
	}

	@Override
	public void updateIdentifySecurity(CertifiedModel model, byte[] dataBytes) {
		throw new UnsupportedOperationException("not support this method yet!");
	}

	@Override
	public void updateTrackPublicKey(byte[] dataBytes) {
		throw new UnsupportedOperationException("not support this method yet!");
	}

	@Override
	public void updatePinPublicKey(byte[] dataBytes) {
		throw new UnsupportedOperationException("not support this method yet!");
	}

	@Override
	public ModuleType getStandardModuleType() {
		// Goes with isStandardModule returning true and getExModuleType returning null, since a
		// standard module has no extended type name.
		return ModuleType.COMMON_SECURITY;
	}

	@Override
	public boolean isStandardModule() {
		return true;
	}

	@Override
	public String getExModuleType() {
		return null;
	}

}
