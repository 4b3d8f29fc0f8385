/*
 * Carries one step of an application or firmware update to the device: a state code saying whether
 * the transfer is starting, in progress or finishing, plus a chunk of content. The reply gives a
 * status, a two-character response code and a 20-byte hash.
 */
package com.newland.me.update;

import com.newland.me.command.type.BinaryType;
import com.newland.me.command.type.NumericType;
import com.newland.me.command.type.StringType;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;
import com.newland.mtypex.protocol.UserResponse;

@Packet(cmd = { 0x1D, 0x09 }, response = UpdateRequest.UpdateResponse.class)
public class UpdateRequest extends AbstractCommand {
	@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "请求状态")
	private int requestState;

	@Component(start = 1, maxlen = 1024, type = BinaryType.class, desc = "应用/固件内容")
	private byte[] content;

	public UpdateRequest(RequestState requestState, byte[] content, int off,
			int len) {
		// Maps the enum onto the wire codes 1, 2 and 3, so START sends 1 and END sends 3.
		switch (requestState) {
		case START:
			this.requestState = 1;
			break;
		case UPDATING:
			this.requestState = 2;
			break;
		case END:
			this.requestState = 3;
			break;
		default:
			throw new DeviceInvokeException("illegal argument!" + this.requestState);
		}
		// Copies only when content is non-null, off is non-negative and len is positive, taking
		// len bytes from index off; otherwise the content field stays null.
		if (content != null && off >= 0 && len > 0) {
			this.content = new byte[len];
			System.arraycopy(content, off, this.content, 0, len);
		}
	}

	public static enum RequestState {
		START, UPDATING, END;
	}

	@DataResponse
	public static class UpdateResponse extends UserResponse {
		@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "响应状态")
		private int state;

		@Component(start = 1, maxlen = 2, len = 2, type = StringType.class, desc = "响应码")
		private String code;

		@Component(start = 2, maxlen = 20, len = 20, type = BinaryType.class, desc = "哈希值")
		private byte[] hash;

		public int getState() {
			return state;
		}

		public String getCode() {
			return code;
		}

		public byte[] getHash() {
			return hash;
		}

	}
}
