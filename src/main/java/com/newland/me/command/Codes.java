/*
 * Maps a result byte from the device to the result enum of a module: the byte is the constant's
 * position; a byte past the last constant maps to the last.
 */
package com.newland.me.command;

public final class Codes {
	private Codes() {
	}

	public static <E extends Enum<E>> E of(Class<E> type, int code) {
		E[] values = type.getEnumConstants();
		return values[Math.max(0, Math.min(code, values.length - 1))];
	}
}
