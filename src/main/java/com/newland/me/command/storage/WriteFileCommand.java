/*
 * Writes data into a file on the device at an offset.
 */
package com.newland.me.command.storage;

import com.newland.me.command.type.BinaryType;
import com.newland.me.command.Codes;
import com.newland.me.command.type.NumericType;
import com.newland.me.command.type.StringType;
import com.newland.mtype.module.common.storage.WriteFileResult;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

@Packet(cmd = { 0x1E, 0x07 }, response = WriteFileCommand.WriteFileResponse.class)
public class WriteFileCommand extends AbstractCommand {
	@Component(start = 0, maxlen = 32, type = StringType.class, desc = "名称")
	private String fileName;
	@Component(start = 1, maxlen = 4, len = 4, type = NumericType.class, desc = "偏移")
	private int offset;
	@Component(start = 2, maxlen = 4096, type = BinaryType.class, desc = "数据")
	private byte[] data;

	public WriteFileCommand(String fileName, int offset, byte[] data) {
		this.fileName = fileName;
		this.offset = offset;
		this.data = data;
	}

	@DataResponse
	public static class WriteFileResponse extends CommandResponse {
		@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "结果")
		private int resultCode;

		public WriteFileResult.WriteFileResultCode getResultCode() {
			return Codes.of(WriteFileResult.WriteFileResultCode.class, resultCode);
		}
	}
}
