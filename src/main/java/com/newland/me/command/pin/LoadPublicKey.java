/*
 * Loads an RSA public key (modulus, exponent, hash and extra data) into the PIN pad.
 */
package com.newland.me.command.pin;

import com.newland.me.command.type.BinaryType;
import com.newland.me.command.type.NumericType;
import com.newland.me.command.type.StringType;
import com.newland.mtype.module.common.pin.LoadPKResultCode;
import com.newland.mtype.module.common.pin.LoadPKType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command 1A 0E; the device's reply is read into the nested Response class.
 */
@Packet(cmd = { 0x1A, 0x0E }, response = LoadPublicKey.Response.class)
public class LoadPublicKey extends AbstractCommand {
	// Sent as the ordinal of the LoadPKType passed in, so reordering that enum's constants changes
	// the number the device receives.
	@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "公钥类型")
	private int type;
	@Component(start = 1, maxlen = 1, len = 1, type = NumericType.class, desc = "公钥索引")
	private int index;
	@Component(start = 2, maxlen = 32, type = StringType.class, desc = "标签")
	private String label;
	@Component(start = 3, maxlen = 512, type = BinaryType.class, desc = "模")
	private byte[] modulus;
	@Component(start = 4, maxlen = 8, type = BinaryType.class, desc = "指数")
	private byte[] exponent;
	@Component(start = 5, maxlen = 32, type = BinaryType.class, desc = "哈希")
	private byte[] hashValue;
	@Component(start = 6, maxlen = 512, type = BinaryType.class, desc = "附加数据")
	private byte[] extraData;

	// The modulus and exponent are stored exactly as given. A null hash or null extra data becomes
	// an empty array, so callers can leave those two out.
	public LoadPublicKey(LoadPKType type, int index, String label, byte[] modulus, byte[] exponent, byte[] hashValue,
			byte[] extraData) {
		this.type = type.ordinal();
		this.index = index;
		this.label = label;
		this.modulus = modulus;
		this.exponent = exponent;
		this.hashValue = hashValue == null ? new byte[0] : hashValue;
		this.extraData = extraData == null ? new byte[0] : extraData;
	}

	@DataResponse
	public static class Response extends CommandResponse {
		@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "结果")
		private int result;

		/**
		 * Only a result of 0 counts as success; any other value, such as 1 or 255, maps to FAILED.
		 */
		public LoadPKResultCode getResultCode() {
			return result == 0 ? LoadPKResultCode.SUCCESS : LoadPKResultCode.FAILED;
		}
	}
}
