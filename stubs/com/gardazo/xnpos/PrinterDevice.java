// Stand-in for the POS terminal's built-in thermal printer.
// It takes VposPrinter's commands, prints 0x1D text lines (bitmap rows after a 1B1D2F header are not text)
// while it has paper, keeps the line spacing last set (1B1B33 <dots>) and answers each command's status
// (byte 1: 0x10 when out of paper).
package com.gardazo.xnpos;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PrinterDevice {
	private static final byte STATUS_OK = 0x00;
	private static final byte STATUS_NO_PAPER = 0x10;

	private static PrinterDevice instance;

	private boolean powered;
	private boolean opened;
	private boolean paperLoaded = true;
	private int bitmapRowsLeft;
	private int lineSpacing;
	private final List<String> printedLines = new ArrayList<String>();
	private final LinkedList<PrinterResponse> answers = new LinkedList<PrinterResponse>();

	public static synchronized PrinterDevice getInstance() {
		if (instance == null) {
			instance = new PrinterDevice();
		}
		return instance;
	}

	public synchronized void powerOn() {
		powered = true;
	}

	public synchronized void powerOff() {
		powered = false;
		opened = false;
	}

	public synchronized void open() {
		opened = powered;
		answers.clear();
	}

	public synchronized void close() {
		opened = false;
		answers.clear();
	}

	/** Runs a command; a printer that is off or not opened takes nothing and answers nothing. */
	public synchronized void send(PrinterCommand command) {
		if (!opened) {
			return;
		}
		byte[] data = command.getData();
		byte status = paperLoaded ? STATUS_OK : STATUS_NO_PAPER;
		if (data.length >= 6 && data[0] == 0x1b && data[1] == 0x1d && data[2] == 0x2f) {
			// bitmap header: 1B 1D 2F <bytes a row> <rows> 00, the rows follow as 0x1D commands
			bitmapRowsLeft = data[4] & 0xff;
		} else if (data.length == 4 && data[0] == 0x1b && data[1] == 0x1b && data[2] == 0x33) {
			// line spacing: 1B 1B 33 <dots>
			lineSpacing = data[3] & 0xff;
		} else if (bitmapRowsLeft > 0 && data.length > 0 && data[0] == 0x1d) {
			bitmapRowsLeft--;
		} else if (paperLoaded && data.length > 0 && data[0] == 0x1d) {
			try {
				printedLines.add(new String(data, 1, data.length - 1, "gbk"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		answers.add(new PrinterResponse(new byte[] { (byte) command.getCode(), status }));
	}

	/** The answer to the oldest command not yet answered, or null when there is none. */
	public synchronized PrinterResponse receive(int timeoutSeconds) {
		return answers.poll();
	}

	/** Loads or takes out the paper roll. */
	public synchronized void setPaperLoaded(boolean loaded) {
		paperLoaded = loaded;
	}

	/** The line spacing last set, in dots. */
	public synchronized int getLineSpacing() {
		return lineSpacing;
	}

	/** The text lines printed so far. */
	public synchronized List<String> getPrintedLines() {
		return new ArrayList<String>(printedLines);
	}
}
