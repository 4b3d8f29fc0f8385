/*
 * Encodes a PIN key management type as one byte, for the online-PIN configuration payload.
 */
package com.newland.me.cmd.pin.convert;

import com.newland.mtype.module.common.pin.PinManageType;

public class PinManageTypeConverter {
	public byte[] encode(PinManageType type) {
		return new byte[] { (byte) type.ordinal() };
	}
}
