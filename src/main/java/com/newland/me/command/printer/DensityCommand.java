/*
 * Sets the print density.
 */
package com.newland.me.command.printer;

import com.newland.me.command.type.NumericType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command 1F 02 with a single one-byte numeric field; the reply declares no fields.
 */
@Packet(cmd = { 0x1F, 0x02 }, response = DensityCommand.Response.class)
public class DensityCommand extends AbstractCommand {
	@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "浓度")
	private int density;

	// The density is sent as given; this code puts no range on it.
	public DensityCommand(int density) {
		this.density = density;
	}

	@DataResponse
	public static class Response extends CommandResponse {
	}
}
