/*
 * Opens the given card readers for a number of seconds, showing a text on the device's screen;
 * the reply names the reader a card was presented to.
 */
package com.newland.me.swipe;

import com.newland.me.command.type.ByteType;
import com.newland.me.command.type.NumericType;
import com.newland.me.command.type.StringType;
import com.newland.mtype.ModuleType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;
import com.newland.mtypex.protocol.UserResponse;

@Packet(cmd = { 0x11, 0x04 }, response = OpenCardReaderWithNameRequest.OpenCardReaderWithNameResult.class)
public class OpenCardReaderWithNameRequest extends AbstractCommand {
	// Byte 0 holds the reader mask folded from the module types and byte 1 the timeout; the
	// display text of up to 64 characters follows from offset 2.
	@Component(start = 0, maxlen = 1, len = 1, type = ByteType.class, desc = "读卡模式")
	private byte modelMask;
	@Component(start = 1, maxlen = 1, len = 1, type = NumericType.class, desc = "超时时间")
	private int timeout;
	@Component(start = 2, maxlen = 64, type = StringType.class, desc = "显示内容")
	private String name;

	public OpenCardReaderWithNameRequest(ModuleType[] moduleTypes, int timeout, String name) {
		// The mask is computed once here from the module types, so changing the types later has no
		// effect on this request.
		this.modelMask = ReaderMask.of(moduleTypes);
		this.timeout = timeout;
		this.name = name;
	}

	@DataResponse
	public static final class OpenCardReaderWithNameResult extends UserResponse {
		/**
		 * The reply's one byte is a reader mask of the same kind. It is decoded back into module
		 * types on each call to getModuleTypes, not stored decoded.
		 */
		@Component(start = 0, maxlen = 1, len = 1, type = ByteType.class, desc = "开启的读卡模式")
		private byte modelMask;

		public ModuleType[] getModuleTypes() {
			return ReaderMask.toModuleTypes(modelMask);
		}
	}
}
