/*
 * Appends a record to a record file on the device.
 */
package com.newland.me.command.storage;

import com.newland.me.command.type.BinaryType;
import com.newland.me.command.Codes;
import com.newland.me.command.type.NumericType;
import com.newland.me.command.type.StringType;
import com.newland.mtype.module.common.storage.StorageResult;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command 1E 01. The request is the record file name followed by the record bytes.
 */
@Packet(cmd = { 0x1E, 0x01 }, response = AddRecordCommand.AddRecordResponse.class)
public class AddRecordCommand extends AbstractCommand {
	@Component(start = 0, maxlen = 32, type = StringType.class, desc = "名称")
	private String recordName;
	@Component(start = 1, maxlen = 1024, type = BinaryType.class, desc = "记录")
	private byte[] recordData;

	// Neither argument is checked here; the fields declare limits of 32 for the name and 1024 for
	// the data.
	public AddRecordCommand(String recordName, byte[] recordData) {
		this.recordName = recordName;
		this.recordData = recordData;
	}

	@DataResponse
	public static class AddRecordResponse extends CommandResponse {
		@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "结果")
		private int result;

		/**
		 * Maps the device's one-byte result number to a StorageResult through Codes.of.
		 * FetchRecordCommand's reply has no such result field.
		 */
		public StorageResult getResult() {
			return Codes.of(StorageResult.class, result);
		}
	}
}
