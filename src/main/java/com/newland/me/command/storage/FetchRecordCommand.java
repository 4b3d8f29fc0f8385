/*
 * Reads a record of a record file, by its position or by a key at an offset of the given length.
 */
package com.newland.me.command.storage;

import com.newland.me.command.type.BinaryType;
import com.newland.me.command.type.NumericType;
import com.newland.me.command.type.StringType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command 1E 03; the reply holds only the record bytes.
 */
@Packet(cmd = { 0x1E, 0x03 }, response = FetchRecordCommand.FetchRecordResponse.class)
public class FetchRecordCommand extends AbstractCommand {
	@Component(start = 0, maxlen = 32, type = StringType.class, desc = "名称")
	private String recordName;
	@Component(start = 1, maxlen = 2, len = 2, type = NumericType.class, desc = "记录序号")
	private int recordIndex;
	// Offset and length are strings of up to 8 characters rather than numbers, so the caller
	// formats them before passing them in.
	@Component(start = 2, maxlen = 8, type = StringType.class, desc = "偏移")
	private String offset;
	@Component(start = 3, maxlen = 8, type = StringType.class, desc = "长度")
	private String length;

	// All four values are stored unchanged. The record index takes two bytes, while offset and
	// length are sent as text.
	public FetchRecordCommand(String recordName, int recordIndex, String offset, String length) {
		this.recordName = recordName;
		this.recordIndex = recordIndex;
		this.offset = offset;
		this.length = length;
	}

	@DataResponse
	public static class FetchRecordResponse extends CommandResponse {
		@Component(start = 0, maxlen = 1024, type = BinaryType.class, desc = "记录")
		private byte[] record;

		public byte[] getRecord() {
			return record;
		}
	}
}
