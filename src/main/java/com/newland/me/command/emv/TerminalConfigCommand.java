/*
 * Sets the EMV terminal parameters of the device, packed as EMV data.
 */
package com.newland.me.command.emv;

import com.newland.me.command.type.BinaryType;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Sends command 1C 03 with one binary field: the terminal configuration, turned into bytes by the
 * shared EMV packager when the command is built. The reply class adds no fields to
 * CommandResponse.
 */
@Packet(cmd = { 0x1C, 0x03 }, response = TerminalConfigCommand.Response.class)
public class TerminalConfigCommand extends AbstractCommand {
	// Binary field with no fixed length; maxlen caps it at 1024 bytes, so the packed config has to
	// fit that.
	@Component(start = 0, maxlen = 1024, type = BinaryType.class, desc = "终端参数")
	private byte[] config;

	public TerminalConfigCommand(TerminalConfig config) {
		this.config = EmvData.PACKAGER.pack(config);
	}

	@DataResponse
	public static class Response extends CommandResponse {
	}
}
