/*
 * Waits for one key press on the device's keyboard, up to a timeout in milliseconds; the reply is
 * the key's code.
 */
package com.newland.me.cmd.keyboard;

import com.newland.me.command.type.ByteType;
import com.newland.me.command.type.NumericType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

@Packet(cmd = { (byte) 0xB1, 0x01 }, response = CmdReadKey.KeyResponse.class)
public class CmdReadKey extends AbstractCommand {
	@Component(start = 0, maxlen = 4, len = 4, type = NumericType.class, desc = "超时时间")
	private int timeout;

	public CmdReadKey(int timeout) {
		this.timeout = timeout;
	}

	@DataResponse
	public static class KeyResponse extends CommandResponse {
		@Component(start = 0, maxlen = 1, len = 1, type = ByteType.class, desc = "按键")
		private byte key;

		public byte getKey() {
			return key;
		}
	}
}
