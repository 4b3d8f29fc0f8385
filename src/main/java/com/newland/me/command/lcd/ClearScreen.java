/*
 * Clears the device's screen.
 */
package com.newland.me.command.lcd;

import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command A1 01 carries no fields; the command code alone asks for the clear, and the reply class
 * adds no fields to CommandResponse.
 */
@Packet(cmd = { (byte) 0xA1, 0x01 }, response = ClearScreen.Response.class)
public class ClearScreen extends AbstractCommand {
	@DataResponse
	public static class Response extends CommandResponse {
	}
}
