/*
 * Shows what was drawn since the last flush.
 */
package com.newland.me.command.lcd;

import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command A1 02 carries no fields at all; the command code alone asks for the flush, and the reply
 * class adds no fields to CommandResponse.
 */
@Packet(cmd = { (byte) 0xA1, 0x02 }, response = FlushScreen.Response.class)
public class FlushScreen extends AbstractCommand {
	@DataResponse
	public static class Response extends CommandResponse {
	}
}
