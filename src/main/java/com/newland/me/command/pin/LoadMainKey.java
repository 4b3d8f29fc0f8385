/*
 * Loads a main key into the PIN pad; the reply gives an answer code and the key's check value.
 */
package com.newland.me.command.pin;

import com.newland.me.command.type.BinaryType;
import com.newland.me.command.type.NumericType;
import com.newland.me.command.type.StringType;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command 1A 0A sends the KEK usage, main key index, key data, a check value and the KEK index, in
 * that order; the reply gives a two-character answer code and the key's check value.
 * LoadMainKeyAndVerify reuses these fields under its own code and fills in the check value.
 */
@Packet(cmd = { 0x1A, 0x0A }, response = LoadMainKey.Response.class)
public class LoadMainKey extends AbstractCommand {
	@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "KEK用法")
	private int kekUsing;
	@Component(start = 1, maxlen = 1, len = 1, type = NumericType.class, desc = "主密钥索引")
	private int index;
	@Component(start = 2, maxlen = 24, type = BinaryType.class, desc = "密钥数据")
	private byte[] keyData;
	// Protected and empty by default; no constructor here sets it, so this command sends an empty
	// check value and only the subclass supplies one.
	@Component(start = 3, maxlen = 8, type = BinaryType.class, desc = "校验值")
	protected byte[] checkValue = new byte[0];
	@Component(start = 4, maxlen = 1, len = 1, type = NumericType.class, desc = "KEK索引")
	private int kekIndex;

	public LoadMainKey(KekUsingType type, int index, byte[] keyData) {
		// Without a KEK index the field is sent as 0.
		this(type, index, keyData, 0);
	}

	public LoadMainKey(KekUsingType type, int index, byte[] keyData, int kekIndex) {
		// KEK usage goes as KekUsingType's enum position.
		this.kekUsing = type.ordinal();
		this.index = index;
		this.keyData = keyData;
		this.kekIndex = kekIndex;
	}

	@DataResponse
	public static class Response extends CommandResponse {
		/**
		 * Answer code is read as a 2-character string, not a number.
		 */
		@Component(start = 0, maxlen = 2, len = 2, type = StringType.class, desc = "应答码")
		private String answerCode;
		@Component(start = 1, maxlen = 8, type = BinaryType.class, desc = "校验值")
		private byte[] checkValue;

		public String getAnswerCode() {
			return answerCode;
		}

		public byte[] getCheckValue() {
			return checkValue;
		}
	}
}
