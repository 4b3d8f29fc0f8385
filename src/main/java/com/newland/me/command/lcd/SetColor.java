/*
 * Sets one of the screen's colours; the target byte says which (0 words, 1 reversal words, 2 reversal background).
 */
package com.newland.me.command.lcd;

import com.newland.me.command.type.ByteType;
import com.newland.me.command.type.NumericType;
import com.newland.mtype.module.common.lcd.Color;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command A1 09 with two one-byte fields: which colour to set, then the colour itself.
 */
@Packet(cmd = { (byte) 0xA1, 0x09 }, response = SetColor.Response.class)
public class SetColor extends AbstractCommand {
	// Sent raw through ByteType; the caller picks the value and nothing here checks it.
	@Component(start = 0, maxlen = 1, len = 1, type = ByteType.class, desc = "设置对象")
	private byte target;
	@Component(start = 1, maxlen = 1, len = 1, type = NumericType.class, desc = "颜色")
	private int color;

	public SetColor(Color color, byte target) {
		// The colour goes out as its enum position, so reordering Color's constants changes what
		// the device gets; e.g. the third constant is sent as 2.
		this.color = color.ordinal();
		this.target = target;
	}

	@DataResponse
	public static class Response extends CommandResponse {
	}
}
