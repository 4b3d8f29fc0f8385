/*
 * As PinInputWithoutKeyboard, with an option and its data and extra data.
 */
package com.newland.me.command.pin;

import com.newland.me.command.type.BinaryType;
import com.newland.me.command.type.NumericType;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command 1A 11. It sends all of the parent's fields first and then the three below at positions 6
 * to 8; its reply has the same layout as the parent's reply.
 */
@Packet(cmd = { 0x1A, 0x11 }, response = PinInputWithoutKeyboardEx.Response.class)
public class PinInputWithoutKeyboardEx extends PinInputWithoutKeyboard {
	@Component(start = 6, maxlen = 1, len = 1, type = NumericType.class, desc = "选项")
	private int option;
	@Component(start = 7, maxlen = 64, type = BinaryType.class, desc = "选项数据")
	private byte[] optionData;
	@Component(start = 8, maxlen = 256, type = BinaryType.class, desc = "附加数据")
	private byte[] extraData;

	// The first five arguments go to the parent constructor unchanged. A null option data or null
	// extra data becomes an empty array, while option is sent as given.
	public PinInputWithoutKeyboardEx(WorkingKey key, PinManageType type, AccountInputType accountType, String account,
			byte[] inputData, int option,
			byte[] optionData, byte[] extraData) {
		super(key, type, accountType, account, inputData);
		this.option = option;
		this.optionData = optionData == null ? new byte[0] : optionData;
		this.extraData = extraData == null ? new byte[0] : extraData;
	}

	@DataResponse
	public static class Response extends PinInputWithoutKeyboard.Response {
	}
}
