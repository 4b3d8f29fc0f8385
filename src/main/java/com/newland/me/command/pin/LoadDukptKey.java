/*
 * Loads a DUKPT initial key (as a digital envelope) into the PIN pad.
 */
package com.newland.me.command.pin;

import com.newland.me.command.type.BinaryType;
import com.newland.me.command.type.ByteType;
import com.newland.me.command.type.NumericType;
import com.newland.mtype.module.common.pin.LoadDukptResultCode;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command 1A 08 with three single raw bytes (load mode, key index, key type) and then up to 1024
 * bytes of key data; the reply holds one numeric result that getResultCode turns into success or
 * failure.
 */
@Packet(cmd = { 0x1A, 0x08 }, response = LoadDukptKey.Response.class)
public class LoadDukptKey extends AbstractCommand {
	@Component(start = 0, maxlen = 1, len = 1, type = ByteType.class, desc = "加载方式")
	private byte mode;
	@Component(start = 1, maxlen = 1, len = 1, type = ByteType.class, desc = "密钥索引")
	private byte index;
	@Component(start = 2, maxlen = 1, len = 1, type = ByteType.class, desc = "密钥类型")
	private byte keyType;
	@Component(start = 3, maxlen = 1024, type = BinaryType.class, desc = "密钥数据")
	private byte[] keyData;

	// All values go out as given; nothing here checks the mode, the key type or the length of the
	// key data.
	public LoadDukptKey(byte mode, byte index, byte keyType, byte[] keyData) {
		this.mode = mode;
		this.index = index;
		this.keyType = keyType;
		this.keyData = keyData;
	}

	@DataResponse
	public static class Response extends CommandResponse {
		@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "结果")
		private int result;

		public LoadDukptResultCode getResultCode() {
			// Only a result of 0 counts as SUCCESS; any other number, e.g. 1 or 255, maps to
			// FAILED, so the device's exact code is not kept here.
			return result == 0 ? LoadDukptResultCode.SUCCESS : LoadDukptResultCode.FAILED;
		}
	}
}
