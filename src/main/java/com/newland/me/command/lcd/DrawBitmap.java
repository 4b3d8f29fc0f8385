/*
 * Draws a one-bit bitmap with its top left corner at a point.
 */
package com.newland.me.command.lcd;

import com.newland.me.command.type.BinaryType;
import com.newland.mtype.module.common.lcd.PicBitmap;
import com.newland.mtype.module.common.lcd.Point;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command A1 11 with two binary fields in order: a fixed 8-byte area giving the bitmap's corner
 * and size, then its dot data of up to 4096 bytes, taken as is from the bitmap.
 */
@Packet(cmd = { (byte) 0xA1, 0x11 }, response = DrawBitmap.Response.class)
public class DrawBitmap extends AbstractCommand {
	@Component(start = 0, maxlen = 8, len = 8, type = BinaryType.class, desc = "位置与大小")
	private byte[] area;
	@Component(start = 1, maxlen = 4096, type = BinaryType.class, desc = "点阵数据")
	private byte[] data;

	public DrawBitmap(PicBitmap bitmap) {
		// Width and height ride in a Point so Points.pack writes corner x, y and then width,
		// height as four 2-byte big-endian numbers; e.g. corner (10,20) with size 64x32 gives 00
		// 0A 00 14 00 40 00 20.
		this.area = Points.pack(bitmap.getPoint(), new Point(bitmap.getWidth(), bitmap.getHeight()));
		this.data = bitmap.getData();
	}

	@DataResponse
	public static class Response extends CommandResponse {
	}
}
