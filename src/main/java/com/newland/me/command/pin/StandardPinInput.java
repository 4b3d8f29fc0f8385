/*
 * The PIN pad's standard PIN entry: the holder keys the PIN on the pad, which enciphers it with the
 * account under a working key. While keying, the pad may send key notifications (enter,
 * backspace); the final reply gives a return code (6: cancelled), the PIN length, the PIN block
 * and, for DUKPT keys, the KSN.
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
 * Command 1A 01, whose final reply is read as Result; Notification describes the key messages the
 * pad sends while the holder is typing.
 */
@Packet(cmd = { 0x1A, 0x01 }, response = StandardPinInput.Result.class)
public class StandardPinInput extends AbstractCommand {
	@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "密钥索引")
	private int keyIndex;
	// Empty unless the WorkingKey uses an outside key, in which case those key bytes are sent.
	@Component(start = 1, maxlen = 24, type = BinaryType.class, desc = "外部工作密钥")
	private byte[] workingKey;
	@Component(start = 2, maxlen = 1, len = 1, type = NumericType.class, desc = "密钥管理方式")
	private int manageType;
	@Component(start = 3, maxlen = 1, len = 1, type = NumericType.class, desc = "账号输入方式")
	private int accountType;
	@Component(start = 4, maxlen = 64, type = StringType.class, desc = "账号")
	private String account;
	// The caller's maximum PIN length, sent as given with no range check here.
	@Component(start = 5, maxlen = 1, len = 1, type = NumericType.class, desc = "最大长度")
	private int length;
	// A null options array from the constructor is sent as an empty one.
	@Component(start = 6, maxlen = 10, type = BinaryType.class, desc = "PIN填充")
	private byte[] options;
	// Sent as 1 when the constructor's confirm flag is true, and 0 otherwise.
	@Component(start = 7, maxlen = 1, len = 1, type = NumericType.class, desc = "确认键")
	private int confirm;
	// Timeout sits at position 8, before the message, so it is sent ahead of the prompt even
	// though the constructor takes message first and timeout last.
	@Component(start = 8, maxlen = 1, len = 1, type = NumericType.class, desc = "超时时间")
	private int timeout;
	@Component(start = 9, maxlen = 128, type = StringType.class, desc = "提示信息")
	private String message;

	// Builds the request from a WorkingKey and the entry settings. The enums are sent by ordinal,
	// so reordering the constants of PinManageType or AccountInputType changes the bytes the pad
	// receives.
	public StandardPinInput(WorkingKey key, PinManageType type, AccountInputType accountType, String account, int length,
			byte[] options, boolean confirm, String message, int timeout) {
		this.keyIndex = key.getIndex();
		this.workingKey = key.isUsingOutWK() ? key.getWk() : new byte[0];
		this.manageType = type.ordinal();
		this.accountType = accountType.ordinal();
		this.account = account;
		this.length = length;
		this.options = options == null ? new byte[0] : options;
		this.confirm = confirm ? 1 : 0;
		this.message = message;
		this.timeout = timeout;
	}

	@DataResponse
	public static class Notification extends CommandResponse {
		@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "按键")
		private int keyCode;

		/**
		 * Returns the key reported while the holder types, such as enter or backspace.
		 */
		public int getKeyCode() {
			return keyCode;
		}
	}

	@DataResponse
	public static class Result extends CommandResponse {
		/**
		 * Compare this with 6 to detect a cancelled entry before using inputLength or pinBlock.
		 */
		@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "返回码")
		private int returnCode;
		/**
		 * The number of PIN digits the holder keyed, as reported by the pad.
		 */
		@Component(start = 1, maxlen = 1, len = 1, type = NumericType.class, desc = "输入长度")
		private int inputLength;
		@Component(start = 2, maxlen = 16, type = BinaryType.class, desc = "PIN密文")
		private byte[] pinBlock;
		@Component(start = 3, maxlen = 10, type = BinaryType.class, desc = "KSN")
		private byte[] ksn;

		public int getReturnCode() {
			return returnCode;
		}

		public int getInputLength() {
			return inputLength;
		}

		public byte[] getPinBlock() {
			return pinBlock;
		}

		public byte[] getKsn() {
			return ksn;
		}
	}
}
