/*
 * Asks how many records a record file holds.
 */
package com.newland.me.command.storage;

import com.newland.me.command.type.NumericType;
import com.newland.me.command.type.StringType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command 1E 04: the file name is sent and a two-byte count comes back.
 */
@Packet(cmd = { 0x1E, 0x04 }, response = FetchRecordCountCommand.FetchRecordCountResponse.class)
public class FetchRecordCountCommand extends AbstractCommand {
	@Component(start = 0, maxlen = 32, type = StringType.class, desc = "名称")
	private String recordName;

	// The name is sent as given, up to the 32 characters declared on the field.
	public FetchRecordCountCommand(String recordName) {
		this.recordName = recordName;
	}

	@DataResponse
	public static class FetchRecordCountResponse extends CommandResponse {
		/**
		 * Two bytes wide, the same width as the record index in FetchRecordCommand.
		 */
		@Component(start = 0, maxlen = 2, len = 2, type = NumericType.class, desc = "记录条数")
		private int count;

		public int getCount() {
			return count;
		}
	}
}
