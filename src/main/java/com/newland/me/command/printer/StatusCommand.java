/*
 * Asks the printer's state (normal, out of paper, too hot, ...).
 */
package com.newland.me.command.printer;

import com.newland.me.command.type.NumericType;
import com.newland.me.command.Codes;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command 1F 08 with no request fields; only the reply carries data.
 */
@Packet(cmd = { 0x1F, 0x08 }, response = StatusCommand.StatusResponse.class)
public class StatusCommand extends AbstractCommand {
	@DataResponse
	public static class StatusResponse extends CommandResponse {
		@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "打印机状态")
		private int status;

		/**
		 * Maps the stored one-byte status number to a PrinterStatus through Codes.of each time it
		 * is called.
		 */
		public PrinterStatus getStatus() {
			return Codes.of(PrinterStatus.class, status);
		}
	}
}
