package com.newland.audio.util;

public final class Checksum {
	private Checksum() {
	}

	/** XOR of buf[from] .. buf[toExclusive - 1]: the frame check byte of the audio link. */
	public static byte compute(byte[] buf, int from, int toExclusive) {
		byte sum = 0;
		for (int i = from; i < toExclusive; i++) {
			sum ^= buf[i];
		}
		return sum;
	}
}
