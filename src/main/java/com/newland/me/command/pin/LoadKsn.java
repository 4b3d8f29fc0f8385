/*
 * Loads a key serial number (and its key) into the PIN pad.
 */
package com.newland.me.command.pin;

import com.newland.me.command.type.BinaryType;
import com.newland.me.command.type.NumericType;
import com.newland.mtype.module.common.pin.KSNKeyType;
import com.newland.mtype.module.common.pin.KSNLoadResult;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command 1A 09 sends six fields in order: KSN type, key index, KSN, key, an option byte and check
 * data; the reply's single result number is read by getResult as success or failure.
 */
@Packet(cmd = { 0x1A, 0x09 }, response = LoadKsn.Response.class)
public class LoadKsn extends AbstractCommand {
	@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "KSN类型")
	private int type;
	@Component(start = 1, maxlen = 1, len = 1, type = NumericType.class, desc = "密钥索引")
	private int keyIndex;
	// KSN of up to 10 bytes, with no fixed length.
	@Component(start = 2, maxlen = 10, type = BinaryType.class, desc = "KSN")
	private byte[] ksn;
	// Key bytes, up to 24.
	@Component(start = 3, maxlen = 24, type = BinaryType.class, desc = "密钥")
	private byte[] keyData;
	@Component(start = 4, maxlen = 1, len = 1, type = NumericType.class, desc = "选项")
	private int option;
	@Component(start = 5, maxlen = 16, type = BinaryType.class, desc = "校验数据")
	private byte[] checkData;

	public LoadKsn(KSNKeyType type, int keyIndex, byte[] ksn, byte[] keyData, int option, byte[] checkData) {
		// The type goes as KSNKeyType's enum position.
		this.type = type.ordinal();
		this.keyIndex = keyIndex;
		this.ksn = ksn;
		this.keyData = keyData;
		this.option = option;
		// Check data may be null and is then sent as an empty field; the KSN and key are passed
		// through as given, without that null handling.
		this.checkData = checkData == null ? new byte[0] : checkData;
	}

	@DataResponse
	public static class Response extends CommandResponse {
		@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "结果")
		private int result;

		public KSNLoadResult getResult() {
			// 0 gives SUCCESS, every other value FAILED.
			return result == 0 ? KSNLoadResult.SUCCESS : KSNLoadResult.FAILED;
		}
	}
}
