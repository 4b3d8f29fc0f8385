/*
 * Draws a text on the screen.
 */
package com.newland.me.command.lcd;

import com.newland.me.command.type.StringType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command A1 03 carrying one string field, the text to draw, with no fixed length.
 */
@Packet(cmd = { (byte) 0xA1, 0x03 }, response = DrawText.Response.class)
public class DrawText extends AbstractCommand {
	// maxlen caps the field at 512; turning the characters into bytes is left to StringType.
	@Component(start = 0, maxlen = 512, type = StringType.class, desc = "显示内容")
	private String text;

	public DrawText(String text) {
		this.text = text;
	}

	@DataResponse
	public static class Response extends CommandResponse {
	}
}
