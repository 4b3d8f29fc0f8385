/*
 * Sets when the screen shows what is drawn.
 */
package com.newland.me.command.lcd;

import com.newland.me.command.type.NumericType;
import com.newland.mtype.module.common.lcd.FlushType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command A1 08 with one numeric byte choosing when drawn content appears.
 */
@Packet(cmd = { (byte) 0xA1, 0x08 }, response = SetFlushType.Response.class)
public class SetFlushType extends AbstractCommand {
	@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "刷新方式")
	private int type;

	public SetFlushType(FlushType type) {
		// Sent as FlushType's enum position, so the constants' order must match the device's
		// codes; the first constant goes out as 0.
		this.type = type.ordinal();
	}

	@DataResponse
	public static class Response extends CommandResponse {
	}
}
