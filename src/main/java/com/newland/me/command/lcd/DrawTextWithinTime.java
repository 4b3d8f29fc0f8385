/*
 * Draws a text that the device shows for a number of seconds.
 */
package com.newland.me.command.lcd;

import com.newland.me.command.type.NumericType;
import com.newland.me.command.type.StringType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command A1 04 with two fields: a one-byte seconds count, then the text, laid out as in DrawText
 * but under its own command code.
 */
@Packet(cmd = { (byte) 0xA1, 0x04 }, response = DrawTextWithinTime.Response.class)
public class DrawTextWithinTime extends AbstractCommand {
	// Field order on the wire follows start, not the constructor's parameters, so the seconds go
	// out before the text.
	@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "显示时间")
	private int seconds;
	@Component(start = 1, maxlen = 512, type = StringType.class, desc = "显示内容")
	private String text;

	public DrawTextWithinTime(String text, int seconds) {
		this.text = text;
		this.seconds = seconds;
	}

	@DataResponse
	public static class Response extends CommandResponse {
	}
}
