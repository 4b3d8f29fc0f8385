/*
 * As PinInputWithoutKeyboard, with an option and its data and extra data.
 */
package com.newland.me.command.pin;

import com.newland.me.command.type.BinaryType;
import com.newland.me.command.type.NumericType;
import com.newland.me.command.type.StringType;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;
import com.newland.mtypex.request.Request;

@Packet(cmd = { 0x1A, 0x11 }, response = PinInputWithoutKeyboardEx.Response.class)
public class PinInputWithoutKeyboardEx extends Request {
	@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "密钥索引")
	private int keyIndex;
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
	@Component(start = 6, maxlen = 1, len = 1, type = NumericType.class, desc = "选项")
	private int option;
	@Component(start = 7, maxlen = 64, type = BinaryType.class, desc = "选项数据")
	private byte[] optionData;
	@Component(start = 8, maxlen = 256, type = BinaryType.class, desc = "附加数据")
	private byte[] extraData;

	public PinInputWithoutKeyboardEx(WorkingKey key, PinManageType type, AccountInputType accountType, String account,
			byte[] inputData, int option,
			byte[] optionData, byte[] extraData) {
		this.keyIndex = key.getIndex();
		this.workingKey = key.isUsingOutWK() ? key.getWk() : new byte[0];
		this.manageType = type.ordinal();
		this.accountType = accountType.ordinal();
		this.account = account;
		this.inputData = inputData;
		this.option = option;
		this.optionData = optionData == null ? new byte[0] : optionData;
		this.extraData = extraData == null ? new byte[0] : extraData;
	}

	@DataResponse
	public static class Response extends CommandResponse {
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
