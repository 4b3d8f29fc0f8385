/*
 * The PIN pad encrypts data with a working key, by the given algorithm and initial vector.
 */
package com.newland.me.command.pin;

import com.newland.me.command.type.BinaryType;
import com.newland.me.command.type.NumericType;
import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command 1A 05 carrying five fields in order: key index, an optional outside working key,
 * algorithm number, data and initial vector; the reply holds the result bytes. Decrypt reuses this
 * layout and reply under its own command code.
 */
@Packet(cmd = { 0x1A, 0x05 }, response = Encrypt.Response.class)
public class Encrypt extends AbstractCommand {
	@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "密钥索引")
	private int keyIndex;
	@Component(start = 1, maxlen = 24, type = BinaryType.class, desc = "外部工作密钥")
	private byte[] workingKey;
	@Component(start = 2, maxlen = 1, len = 1, type = NumericType.class, desc = "算法")
	private int encryptType;
	@Component(start = 3, maxlen = 2048, type = BinaryType.class, desc = "数据")
	private byte[] input;
	@Component(start = 4, maxlen = 16, type = BinaryType.class, desc = "初始向量")
	private byte[] initVector;

	public Encrypt(WorkingKey key, EncryptType type, byte[] input, byte[] initVector) {
		this.keyIndex = key.getIndex();
		// The key bytes are sent only when the WorkingKey says an outside key is used; otherwise
		// an empty array goes in their place.
		this.workingKey = key.isUsingOutWK() ? key.getWk() : new byte[0];
		// The algorithm goes as EncryptType's enum position, so that order must match the device's
		// codes.
		this.encryptType = type.ordinal();
		this.input = input;
		// A null vector becomes an empty field rather than staying null.
		this.initVector = initVector == null ? new byte[0] : initVector;
	}

	@DataResponse
	public static class Response extends CommandResponse {
		/**
		 * Result data of up to 2048 bytes, the same cap as the input.
		 */
		@Component(start = 0, maxlen = 2048, type = BinaryType.class, desc = "结果数据")
		private byte[] data;

		public byte[] getData() {
			return data;
		}
	}
}
