/*
 * Changes part of a record of a record file: the operation type, offset and new value.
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

@Packet(cmd = { 0x1E, 0x05 }, response = UpdateRecordCommand.UpdateRecordResponse.class)
public class UpdateRecordCommand extends AbstractCommand {
	@Component(start = 0, maxlen = 32, type = StringType.class, desc = "名称")
	private String recordName;
	@Component(start = 1, maxlen = 2, len = 2, type = NumericType.class, desc = "记录序号")
	private int recordIndex;
	@Component(start = 2, maxlen = 8, type = StringType.class, desc = "操作类型")
	private String operateType;
	@Component(start = 3, maxlen = 8, type = StringType.class, desc = "偏移")
	private String offset;
	@Component(start = 4, maxlen = 1024, type = BinaryType.class, desc = "数据")
	private byte[] value;

	public UpdateRecordCommand(String recordName, int recordIndex, String operateType, String offset, byte[] value) {
		this.recordName = recordName;
		this.recordIndex = recordIndex;
		this.operateType = operateType;
		this.offset = offset;
		this.value = value;
	}

	@DataResponse
	public static class UpdateRecordResponse extends CommandResponse {
		@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "结果")
		private int result;

		public StorageResult getResult() {
			return Codes.of(StorageResult.class, result);
		}
	}
}
