/*
 * Sets the device's customer serial number (CSN).
 */
package com.newland.me.command.security;

import com.newland.me.command.type.StringType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command 1B 01, sending one text field of up to 24 characters; the reply declares no fields.
 */
@Packet(cmd = { 0x1B, 0x01 }, response = SetCsnCommand.Response.class)
public class SetCsnCommand extends AbstractCommand {
	@Component(start = 0, maxlen = 24, type = StringType.class, desc = "CSN")
	private String csn;

	// The CSN is stored as given; no length check happens here.
	public SetCsnCommand(String csn) {
		this.csn = csn;
	}

	@DataResponse
	public static class Response extends CommandResponse {
	}
}
