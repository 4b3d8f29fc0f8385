/*
 * Asks the device's security unit for random bytes.
 */
package com.newland.me.command.security;

import com.newland.me.command.type.BinaryType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command 1B 02 with no request fields. The device decides how many bytes come back, up to the 64
 * declared on the reply field.
 */
@Packet(cmd = { 0x1B, 0x02 }, response = RandomCommand.RandomResponse.class)
public class RandomCommand extends AbstractCommand {
	@DataResponse
	public static class RandomResponse extends CommandResponse {
		@Component(start = 0, maxlen = 64, type = BinaryType.class, desc = "随机数")
		private byte[] random;

		/**
		 * Returns the bytes exactly as they were read from the reply.
		 */
		public byte[] getRandom() {
			return random;
		}
	}
}
