/*
 * Sets how the screen lays out text.
 */
package com.newland.me.command.lcd;

import com.newland.me.command.type.DisplayType;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command A1 07 with one byte telling the device how to lay out text.
 */
@Packet(cmd = { (byte) 0xA1, 0x07 }, response = SetDisplayType.Response.class)
public class SetDisplayType extends AbstractCommand {
	// Holds the DispType itself; DisplayType, not NumericType, turns it into the single byte on
	// the wire.
	@Component(start = 0, maxlen = 1, len = 1, type = DisplayType.class, desc = "显示方式")
	private DispType type;

	public SetDisplayType(DispType type) {
		this.type = type;
	}

	@DataResponse
	public static class Response extends CommandResponse {
	}
}
