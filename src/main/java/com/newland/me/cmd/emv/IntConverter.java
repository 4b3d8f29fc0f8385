/*
 * Encodes the numbers of the online-PIN configuration payload, each as one byte.
 */
package com.newland.me.cmd.emv;

public class IntConverter {
	public byte[] encodeInt(int value) {
		if (value < 0 || value > 0xFF) {
			throw new IllegalArgumentException("value out of range:" + value);
		}
		return new byte[] { (byte) value };
	}
}
