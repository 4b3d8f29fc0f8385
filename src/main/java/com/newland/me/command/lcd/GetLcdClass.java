/*
 * Asks the size of the screen.
 */
package com.newland.me.command.lcd;

import com.newland.me.command.type.NumericType;
import com.newland.mtype.module.common.lcd.LCDClass;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command A1 0D sends no fields; the reply holds the screen width and then height as 2-byte
 * numbers, which getLcdClass wraps in an LCDClass.
 */
@Packet(cmd = { (byte) 0xA1, 0x0D }, response = GetLcdClass.Response.class)
public class GetLcdClass extends AbstractCommand {
	@DataResponse
	public static class Response extends CommandResponse {
		/**
		 * Two bytes per dimension, unlike the one-byte font sizes in GetFontSize.
		 */
		@Component(start = 0, maxlen = 2, len = 2, type = NumericType.class, desc = "屏幕宽")
		private int width;
		@Component(start = 1, maxlen = 2, len = 2, type = NumericType.class, desc = "屏幕高")
		private int height;

		/**
		 * Returns a new LCDClass from width and height each time.
		 */
		public LCDClass getLcdClass() {
			return new LCDClass(width, height);
		}
	}
}
