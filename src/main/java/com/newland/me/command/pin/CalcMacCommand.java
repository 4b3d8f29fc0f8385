/*
 * The reply of a MAC calculation: the MAC the device worked out.
 */
package com.newland.me.command.pin;

import com.newland.me.command.type.BinaryType;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;

public final class CalcMacCommand {
	private CalcMacCommand() {
	}

	@DataResponse
	public static class MacCalcResult extends CommandResponse {
		@Component(start = 0, maxlen = 32, type = BinaryType.class, desc = "MAC")
		private byte[] mac;

		public byte[] getMac() {
			return mac;
		}
	}
}
