/*
 * The PIN pad decrypts data with a working key, by the given algorithm and initial vector.
 */
package com.newland.me.command.pin;

import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/** Encrypt's fields and reply, under the decrypt command code. */
@Packet(cmd = { 0x1A, 0x06 }, response = Decrypt.Response.class)
public class Decrypt extends Encrypt {

	public Decrypt(WorkingKey key, EncryptType type, byte[] input, byte[] initVector) {
		super(key, type, input, initVector);
	}

	@DataResponse
	public static class Response extends Encrypt.Response {
	}
}
