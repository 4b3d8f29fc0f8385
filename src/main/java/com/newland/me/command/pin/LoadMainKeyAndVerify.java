/*
 * Loads a main key into the PIN pad, which checks it against the given check value.
 */
package com.newland.me.command.pin;

import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

@Packet(cmd = { 0x1A, 0x0B }, response = LoadMainKeyAndVerify.Response.class)
public class LoadMainKeyAndVerify extends LoadMainKey {

	public LoadMainKeyAndVerify(KekUsingType type, int index, byte[] keyData, byte[] checkValue, int kekIndex) {
		super(type, index, keyData, kekIndex);
		this.checkValue = checkValue;
	}

	@DataResponse
	public static class Response extends LoadMainKey.Response {
	}
}
