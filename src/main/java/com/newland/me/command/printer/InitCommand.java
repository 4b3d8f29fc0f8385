/*
 * Resets the printer's settings.
 */
package com.newland.me.command.printer;

import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;
import com.newland.mtypex.request.Request;

@Packet(cmd = { 0x1F, 0x01 }, response = InitCommand.Response.class)
public class InitCommand extends Request {
	@DataResponse
	public static class Response extends CommandResponse {
	}
}
