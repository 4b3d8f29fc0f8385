package com.gardazo.xnpos;

/**
 * One command for the built-in printer: a command code with two parameters, and the printer's
 * own bytes (ESC/GS sequences, or 0x1D followed by a GBK text line).
 */
public class PrinterCommand {
	private final int code;
	private final int param1;
	private final int param2;
	private final byte[] data;

	public PrinterCommand(int code, int param1, int param2, byte[] data) {
		this.code = code;
		this.param1 = param1;
		this.param2 = param2;
		this.data = data;
	}

	public int getCode() {
		return code;
	}

	public byte[] getData() {
		return data;
	}
}
