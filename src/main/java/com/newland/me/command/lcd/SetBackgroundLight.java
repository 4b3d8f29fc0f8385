/*
 * Turns the screen's back light on or off.
 */
package com.newland.me.command.lcd;

import com.newland.me.command.type.NumericType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command A1 05 with one numeric byte that switches the back light.
 */
@Packet(cmd = { (byte) 0xA1, 0x05 }, response = SetBackgroundLight.Response.class)
public class SetBackgroundLight extends AbstractCommand {
	@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "背光开关")
	private int on;

	public SetBackgroundLight(boolean on) {
		// The boolean is sent as a number: 1 for on, 0 for off.
		this.on = on ? 1 : 0;
	}

	@DataResponse
	public static class Response extends CommandResponse {
	}
}
