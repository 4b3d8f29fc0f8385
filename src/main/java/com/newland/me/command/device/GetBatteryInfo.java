/*
 * Asks the device's battery charge, in percent.
 */
package com.newland.me.command.device;

import com.newland.me.command.type.NumericType;
import com.newland.mtype.BatteryInfo;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command code 0x11 0x08; the annotation names the nested Response class as the type of the reply.
 */
@Packet(cmd = { 0x11, 0x08 }, response = GetBatteryInfo.Response.class)
public class GetBatteryInfo extends AbstractCommand {
	@DataResponse
	public static class Response extends CommandResponse {
		/**
		 * One numeric byte at offset 0 of the reply holds the charge level.
		 */
		@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "电量")
		private int level;

		/**
		 * Wraps the level as its decimal string, so a level of 75 becomes "75"; the value is not
		 * range-checked.
		 */
		public BatteryInfo getBatteryInfo() {
			return new BatteryInfo(Integer.toString(level));
		}
	}
}
