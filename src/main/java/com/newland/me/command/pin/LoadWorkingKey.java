/*
 * Loads a working key, enciphered under a main key, into the PIN pad.
 */
package com.newland.me.command.pin;

import com.newland.me.command.type.BinaryType;
import com.newland.me.command.type.NumericType;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command 1A 0C; its Response reuses LoadMainKey.Response, so this reply is read the same way as a
 * main key load's reply.
 */
@Packet(cmd = { 0x1A, 0x0C }, response = LoadWorkingKey.Response.class)
public class LoadWorkingKey extends AbstractCommand {
	@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "工作密钥类型")
	private int type;
	@Component(start = 1, maxlen = 1, len = 1, type = NumericType.class, desc = "主密钥索引")
	private int mainKeyIndex;
	@Component(start = 2, maxlen = 1, len = 1, type = NumericType.class, desc = "工作密钥索引")
	private int workingKeyIndex;
	@Component(start = 3, maxlen = 24, type = BinaryType.class, desc = "密钥数据")
	private byte[] keyData;
	// Protected and empty by default, so this command sends no check value;
	// LoadWorkingKeyAndVerify fills it in its own constructor.
	@Component(start = 4, maxlen = 8, type = BinaryType.class, desc = "校验值")
	protected byte[] checkValue = new byte[0];

	// The key type goes out as its WorkingKeyType ordinal. Both indexes and keyData are stored as
	// given, with no range or null check here.
	public LoadWorkingKey(WorkingKeyType type, int mainKeyIndex, int workingKeyIndex, byte[] keyData) {
		this.type = type.ordinal();
		this.mainKeyIndex = mainKeyIndex;
		this.workingKeyIndex = workingKeyIndex;
		this.keyData = keyData;
	}

	/** The same answer code and check value as a main key load. */
	@DataResponse
	public static class Response extends LoadMainKey.Response {
	}
}
