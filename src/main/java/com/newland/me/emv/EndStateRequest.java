/*
 * Tells the device how an EMV flow ended, as a single byte; the reply carries no fields.
 */
package com.newland.me.emv;

import com.newland.me.command.type.ByteType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;
import com.newland.mtypex.protocol.UserResponse;

@Packet(cmd = { 0x1C, 0x07 }, response = EndStateRequest.EndStateResponse.class)
public class EndStateRequest extends AbstractCommand {
	@Component(start = 0, maxlen = 1, len = 1, desc = "结束状态", type = ByteType.class)
	private byte endState;

	// A failure sends 0 and a success sends 1.
	public EndStateRequest(boolean failed) {
		this.endState = (byte) (failed ? 0 : 1);
	}

	// Passes any raw end-state byte through unchanged, for codes the boolean form cannot express.
	public EndStateRequest(byte endState) {
		this.endState = endState;
	}

	@DataResponse
	public static final class EndStateResponse extends UserResponse {
	}
}
