/*
 * Resets the printer's settings.
 */
package com.newland.me.command.printer;

import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command 1F 01. The request has no fields, and the Response declares none of its own.
 */
@Packet(cmd = { 0x1F, 0x01 }, response = InitCommand.Response.class)
public class InitCommand extends AbstractCommand {
	@DataResponse
	public static class Response extends CommandResponse {
	}
}
