/*
 * Reads part of a file on the device; the reply gives a result code, the length read and the data.
 */
package com.newland.me.command.storage;

import com.newland.me.command.type.BinaryType;
import com.newland.me.command.Codes;
import com.newland.me.command.type.NumericType;
import com.newland.me.command.type.StringType;
import com.newland.mtype.module.common.storage.ReadFileResult;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

@Packet(cmd = { 0x1E, 0x06 }, response = ReadFileCommand.ReadFileResponse.class)
public class ReadFileCommand extends AbstractCommand {
	@Component(start = 0, maxlen = 32, type = StringType.class, desc = "名称")
	private String fileName;
	@Component(start = 1, maxlen = 4, len = 4, type = NumericType.class, desc = "偏移")
	private int offset;
	@Component(start = 2, maxlen = 2, len = 2, type = NumericType.class, desc = "长度")
	private int length;

	public ReadFileCommand(String fileName, int offset, int length) {
		this.fileName = fileName;
		this.offset = offset;
		this.length = length;
	}

	@DataResponse
	public static class ReadFileResponse extends CommandResponse {
		@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "结果")
		private int resultCode;
		@Component(start = 1, maxlen = 4096, type = BinaryType.class, desc = "数据")
		private byte[] data;

		public ReadFileResult.ReadFileResultCode getResultCode() {
			return Codes.of(ReadFileResult.ReadFileResultCode.class, resultCode);
		}

		public int getLength() {
			return data == null ? 0 : data.length;
		}

		public byte[] getData() {
			return data;
		}
	}
}
