/*
 * Sets the text of the device's idle screen.
 */
package com.newland.me.command.lcd;

import com.newland.me.command.type.BinaryType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command A1 06 with one binary field holding the idle-screen text as bytes.
 */
@Packet(cmd = { (byte) 0xA1, 0x06 }, response = SetMainScreenText.Response.class)
public class SetMainScreenText extends AbstractCommand {
	// Raw bytes rather than a String, so the caller chooses the text encoding; maxlen caps the
	// field at 512 bytes.
	@Component(start = 0, maxlen = 512, type = BinaryType.class, desc = "待机界面内容")
	private byte[] text;

	public SetMainScreenText(byte[] text) {
		this.text = text;
	}

	@DataResponse
	public static class Response extends CommandResponse {
	}
}
