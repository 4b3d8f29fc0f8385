/*
 * Sets the space between printed lines.
 */
package com.newland.me.command.printer;

import com.newland.me.command.type.NumericType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command 1F 03, carrying one numeric byte of line spacing; the reply declares no fields.
 */
@Packet(cmd = { 0x1F, 0x03 }, response = LineSpaceCommand.Response.class)
public class LineSpaceCommand extends AbstractCommand {
	@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "行间距")
	private int lineSpace;

	// The spacing is passed through as given, with no range check here.
	public LineSpaceCommand(int lineSpace) {
		this.lineSpace = lineSpace;
	}

	@DataResponse
	public static class Response extends CommandResponse {
	}
}
