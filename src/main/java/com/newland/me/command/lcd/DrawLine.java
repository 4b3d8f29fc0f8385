/*
 * Draws a line between two points.
 */
package com.newland.me.command.lcd;

import com.newland.me.command.type.BinaryType;
import com.newland.mtype.module.common.lcd.PicLine;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command A1 0E with one fixed 8-byte field holding the start and end points of the line.
 */
@Packet(cmd = { (byte) 0xA1, 0x0E }, response = DrawLine.Response.class)
public class DrawLine extends AbstractCommand {
	@Component(start = 0, maxlen = 8, len = 8, type = BinaryType.class, desc = "起止坐标")
	private byte[] points;

	public DrawLine(PicLine line) {
		// Start x, y then end x, y, two big-endian bytes each; a value outside 0 to 65535 keeps
		// only its low 16 bits in the byte casts.
		this.points = Points.pack(line.getStart(), line.getEnd());
	}

	@DataResponse
	public static class Response extends CommandResponse {
	}
}
