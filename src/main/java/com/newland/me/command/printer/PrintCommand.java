/*
 * Prints data: text (mode 90), a print script (74) or bitmap rows (77). The reply is the print result.
 */
package com.newland.me.command.printer;

import com.newland.me.command.type.BinaryType;
import com.newland.me.command.type.ByteType;
import com.newland.me.command.type.NumericType;
import com.newland.me.command.Codes;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command 1F 07; the printer's reply is read as PrintResponse.
 */
@Packet(cmd = { 0x1F, 0x07 }, response = PrintCommand.PrintResponse.class)
public class PrintCommand extends AbstractCommand {
	@Component(start = 0, maxlen = 1, len = 1, type = ByteType.class, desc = "打印模式")
	private byte mode;
	@Component(start = 1, maxlen = 4096, type = BinaryType.class, desc = "打印数据")
	private byte[] data;

	// The mode is a raw byte rather than an enum, so the caller must pass a value the printer
	// knows, such as 90 for text. Data is stored as given, up to the 4096 bytes declared on its
	// field.
	public PrintCommand(byte mode, PrintContext context, byte[] data) {
		this.mode = mode;
		this.data = data;
	}

	@DataResponse
	public static class PrintResponse extends CommandResponse {
		@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "打印结果")
		private int result;

		/**
		 * Converts the raw result number to a PrinterResult through Codes.of.
		 */
		public PrinterResult getResult() {
			return Codes.of(PrinterResult.class, result);
		}
	}
}
