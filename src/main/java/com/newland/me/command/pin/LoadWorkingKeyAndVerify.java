/*
 * Loads a working key into the PIN pad, which checks it against the given check value.
 */
package com.newland.me.command.pin;

import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

@Packet(cmd = { 0x1A, 0x0D }, response = LoadWorkingKeyAndVerify.Response.class)
public class LoadWorkingKeyAndVerify extends LoadWorkingKey {

	public LoadWorkingKeyAndVerify(WorkingKeyType type, int mainKeyIndex, int workingKeyIndex, byte[] keyData,
			byte[] checkValue) {
		super(type, mainKeyIndex, workingKeyIndex, keyData);
		this.checkValue = checkValue;
	}

	@DataResponse
	public static class Response extends LoadWorkingKey.Response {
	}
}
