/*
 * Tells the device's EMV kernel that the flow has ended, and whether it ended well (the same
 * command as EndStateRequest, whose flag is the other way round).
 */
package com.newland.me.command.emv;

import com.newland.me.command.type.ByteType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

@Packet(cmd = { 0x1C, 0x07 }, response = EnableCommand.Response.class)
public class EnableCommand extends AbstractCommand {
	@Component(start = 0, maxlen = 1, len = 1, type = ByteType.class, desc = "结束状态")
	private byte endState;

	public EnableCommand(boolean enabled) {
		this.endState = (byte) (enabled ? 1 : 0);
	}

	@DataResponse
	public static class Response extends CommandResponse {
	}
}
