/*
 * Draws a rectangle given by two corners.
 */
package com.newland.me.command.lcd;

import com.newland.me.command.type.BinaryType;
import com.newland.mtype.module.common.lcd.PicRectangle;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command A1 10 with one fixed 8-byte field holding two opposite corners of the rectangle, start
 * first.
 */
@Packet(cmd = { (byte) 0xA1, 0x10 }, response = DrawRectangle.Response.class)
public class DrawRectangle extends AbstractCommand {
	@Component(start = 0, maxlen = 8, len = 8, type = BinaryType.class, desc = "对角坐标")
	private byte[] points;

	public DrawRectangle(PicRectangle rectangle) {
		// Each corner goes as x then y in two big-endian bytes, e.g. start (0,0) and end (127,63)
		// gives 00 00 00 00 00 7F 00 3F.
		this.points = Points.pack(rectangle.getStart(), rectangle.getEnd());
	}

	@DataResponse
	public static class Response extends CommandResponse {
	}
}
