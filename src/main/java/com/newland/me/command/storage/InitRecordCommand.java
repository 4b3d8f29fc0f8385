/*
 * Creates (or empties) a record file: record size and count, and which field is the search key.
 */
package com.newland.me.command.storage;

import com.newland.me.command.type.NumericType;
import com.newland.me.command.type.StringType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

@Packet(cmd = { 0x1E, 0x02 }, response = InitRecordCommand.Response.class)
public class InitRecordCommand extends AbstractCommand {
	@Component(start = 0, maxlen = 32, type = StringType.class, desc = "名称")
	private String recordName;
	@Component(start = 1, maxlen = 2, len = 2, type = NumericType.class, desc = "记录长度")
	private int recordSize;
	@Component(start = 2, maxlen = 2, len = 2, type = NumericType.class, desc = "记录条数")
	private int recordCount;
	@Component(start = 3, maxlen = 2, len = 2, type = NumericType.class, desc = "索引字段位置")
	private int fieldIndex;
	@Component(start = 4, maxlen = 2, len = 2, type = NumericType.class, desc = "索引字段长度")
	private int fieldSize;
	@Component(start = 5, maxlen = 1, len = 1, type = NumericType.class, desc = "初始化方式")
	private int initType;

	public InitRecordCommand(String recordName, int recordSize, int recordCount, int fieldIndex, int fieldSize,
			int initType) {
		this.recordName = recordName;
		this.recordSize = recordSize;
		this.recordCount = recordCount;
		this.fieldIndex = fieldIndex;
		this.fieldSize = fieldSize;
		this.initType = initType;
	}

	@DataResponse
	public static class Response extends CommandResponse {
	}
}
