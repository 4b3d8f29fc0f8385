package com.gardazo.xnpos;

/** The printer's answer to a command: byte 0 echoes the command code, byte 1 is its status (0x10: no paper). */
public class PrinterResponse {
	private final byte[] bytes;

	public PrinterResponse(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte getByte(int index) {
		return bytes[index];
	}
}
