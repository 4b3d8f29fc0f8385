/*
 * Asks where the screen's cursor is.
 */
package com.newland.me.command.lcd;

import com.newland.me.command.type.NumericType;
import com.newland.mtype.module.common.lcd.Point;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command A1 0B sends no fields; its reply carries the cursor as two 2-byte numbers, x then y,
 * which getPosition wraps in a Point.
 */
@Packet(cmd = { (byte) 0xA1, 0x0B }, response = GetCursorPosition.Response.class)
public class GetCursorPosition extends AbstractCommand {
	@DataResponse
	public static class Response extends CommandResponse {
		/**
		 * First reply field, two bytes, read as the horizontal coordinate.
		 */
		@Component(start = 0, maxlen = 2, len = 2, type = NumericType.class, desc = "横坐标")
		private int x;
		@Component(start = 1, maxlen = 2, len = 2, type = NumericType.class, desc = "纵坐标")
		private int y;

		/**
		 * Builds a fresh Point from the decoded fields on each call.
		 */
		public Point getPosition() {
			return new Point(x, y);
		}
	}
}
