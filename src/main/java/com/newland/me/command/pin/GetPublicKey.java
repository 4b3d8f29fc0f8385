/*
 * Asks the PIN pad for one of its RSA public keys (modulus and exponent).
 */
package com.newland.me.command.pin;

import com.newland.me.command.type.BinaryType;
import com.newland.me.command.type.NumericType;
import com.newland.mtype.module.common.pin.LoadPKType;
import com.newland.mtype.module.common.pin.PublicKey;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command 1A 07 sends a key type and an index, one byte each; the reply returns modulus and
 * exponent as binary fields, which getPublicKey joins into a PublicKey.
 */
@Packet(cmd = { 0x1A, 0x07 }, response = GetPublicKey.Response.class)
public class GetPublicKey extends AbstractCommand {
	@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "公钥类型")
	private int type;
	@Component(start = 1, maxlen = 1, len = 1, type = NumericType.class, desc = "公钥索引")
	private int index;

	public GetPublicKey(LoadPKType type, int index) {
		// Type is sent as LoadPKType's enum position, e.g. the second constant as 1.
		this.type = type.ordinal();
		this.index = index;
	}

	@DataResponse
	public static class Response extends CommandResponse {
		/**
		 * Modulus of up to 512 bytes, followed by an exponent of up to 8.
		 */
		@Component(start = 0, maxlen = 512, type = BinaryType.class, desc = "模")
		private byte[] modulus;
		@Component(start = 1, maxlen = 8, type = BinaryType.class, desc = "指数")
		private byte[] exponent;

		/**
		 * Makes a new PublicKey from the two decoded arrays on each call.
		 */
		public PublicKey getPublicKey() {
			return new PublicKey(modulus, exponent);
		}
	}
}
