/*
 * Chooses the printer's character set.
 */
package com.newland.me.command.printer;

import com.newland.me.command.type.NumericType;
import com.newland.mtype.module.common.printer.WordStockType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command 1F 05, carrying one numeric byte.
 */
@Packet(cmd = { 0x1F, 0x05 }, response = WordStockCommand.Response.class)
public class WordStockCommand extends AbstractCommand {
	@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "字库")
	private int wordStock;

	// The character set goes out as the WordStockType ordinal, so the order of that enum's
	// constants must match the printer's numbering.
	public WordStockCommand(WordStockType wordStockType) {
		this.wordStock = wordStockType.ordinal();
	}

	@DataResponse
	public static class Response extends CommandResponse {
	}
}
