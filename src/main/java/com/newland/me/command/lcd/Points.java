/*
 * Packs two screen points as four 2-byte big-endian numbers.
 */
package com.newland.me.command.lcd;

import com.newland.mtype.module.common.lcd.Point;

final class Points {
	private Points() {
	}

	static byte[] pack(Point a, Point b) {
		int[] v = { a.getX(), a.getY(), b.getX(), b.getY() };
		byte[] out = new byte[8];
		for (int i = 0; i < v.length; i++) {
			out[2 * i] = (byte) (v[i] >> 8);
			out[2 * i + 1] = (byte) v[i];
		}
		return out;
	}
}
