/*
 * Asks the size of the screen's font.
 */
package com.newland.me.command.lcd;

import com.newland.me.command.type.NumericType;
import com.newland.mtype.module.common.lcd.FontSize;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command A1 0C sends no fields; the reply gives the font's width and then its height, one byte
 * each, and getFontSize combines them into a FontSize.
 */
@Packet(cmd = { (byte) 0xA1, 0x0C }, response = GetFontSize.Response.class)
public class GetFontSize extends AbstractCommand {
	@DataResponse
	public static class Response extends CommandResponse {
		/**
		 * One-byte width comes first, so the width must precede the height in the reply.
		 */
		@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "字宽")
		private int width;
		@Component(start = 1, maxlen = 1, len = 1, type = NumericType.class, desc = "字高")
		private int height;

		/**
		 * New FontSize on each call, from the two decoded numbers.
		 */
		public FontSize getFontSize() {
			return new FontSize(width, height);
		}
	}
}
