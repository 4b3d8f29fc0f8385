/*
 * Has the PIN pad encipher a PIN handed to it (not keyed on the pad), with the account, under a working key.
 */
package com.newland.me.command.pin;

import com.newland.me.command.type.BinaryType;
import com.newland.me.command.type.NumericType;
import com.newland.me.command.type.StringType;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command 1A 10. The order of the fields here fixes the request layout that
 * PinInputWithoutKeyboardEx continues from position 6 on.
 */
@Packet(cmd = { 0x1A, 0x10 }, response = PinInputWithoutKeyboard.Response.class)
public class PinInputWithoutKeyboard extends AbstractCommand {
	@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "密钥索引")
	private int keyIndex;
	// Empty unless the WorkingKey is set to use an outside key; in that case the key bytes are
	// sent together with the index.
	@Component(start = 1, maxlen = 24, type = BinaryType.class, desc = "外部工作密钥")
	private byte[] workingKey;
	@Component(start = 2, maxlen = 1, len = 1, type = NumericType.class, desc = "密钥管理方式")
	private int manageType;
	@Component(start = 3, maxlen = 1, len = 1, type = NumericType.class, desc = "账号输入方式")
	private int accountType;
	@Component(start = 4, maxlen = 64, type = StringType.class, desc = "账号")
	private String account;
	@Component(start = 5, maxlen = 64, type = BinaryType.class, desc = "输入数据")
	private byte[] inputData;

	// Both enums are sent by ordinal. Unlike the optional fields of the extended command, account
	// and inputData are passed through unchanged, so a null in either is not replaced here.
	public PinInputWithoutKeyboard(WorkingKey key, PinManageType type, AccountInputType accountType, String account,
			byte[] inputData) {
		// The index always comes from the key, even when the outside key bytes are sent as well.
		this.keyIndex = key.getIndex();
		this.workingKey = key.isUsingOutWK() ? key.getWk() : new byte[0];
		this.manageType = type.ordinal();
		this.accountType = accountType.ordinal();
		this.account = account;
		this.inputData = inputData;
	}

	@DataResponse
	public static class Response extends CommandResponse {
		/**
		 * Kept as a raw one-byte array rather than a number, so callers compare the byte
		 * themselves.
		 */
		@Component(start = 0, maxlen = 1, len = 1, type = BinaryType.class, desc = "结果码")
		private byte[] resultCode;
		@Component(start = 1, maxlen = 16, type = BinaryType.class, desc = "PIN密文")
		private byte[] pinBlock;
		@Component(start = 2, maxlen = 10, type = BinaryType.class, desc = "KSN")
		private byte[] ksn;

		public byte[] getResultCode() {
			return resultCode;
		}

		public byte[] getPinBlock() {
			return pinBlock;
		}

		public byte[] getKsn() {
			return ksn;
		}
	}
}
