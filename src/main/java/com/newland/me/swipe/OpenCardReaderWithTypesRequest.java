/*
 * Opens the given card readers for a number of seconds; the reply names the reader a card was
 * presented to.
 */
package com.newland.me.swipe;

import com.newland.me.command.type.ByteType;
import com.newland.me.command.type.NumericType;
import com.newland.mtype.ModuleType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;
import com.newland.mtypex.protocol.UserResponse;

/**
 * Command bytes 0x11 0x03; the device's reply is decoded into the nested result class through its
 * Component fields.
 */
@Packet(cmd = { 0x11, 0x03 }, response = OpenCardReaderWithTypesRequest.OpenCardReaderWithTypesResult.class)
public class OpenCardReaderWithTypesRequest extends AbstractCommand {
	// First byte of the request: the reader bit mask that ReaderMask builds from the module types.
	@Component(start = 0, maxlen = 1, len = 1, type = ByteType.class, desc = "读卡模式")
	private byte modelMask;
	@Component(start = 1, maxlen = 1, len = 1, type = NumericType.class, desc = "超时时间")
	private int timeout;

	// ReaderMask.of throws IllegalArgumentException for any type other than swiper, IC card or
	// contactless. For example, {COMMON_SWIPER, COMMON_ICCARD} gives mask 3.
	public OpenCardReaderWithTypesRequest(ModuleType[] moduleTypes, int timeout) {
		this.modelMask = ReaderMask.of(moduleTypes);
		this.timeout = timeout;
	}

	@DataResponse
	public static final class OpenCardReaderWithTypesResult extends UserResponse {
		@Component(start = 0, maxlen = 1, len = 1, type = ByteType.class, desc = "开启的读卡模式")
		private byte modelMask;

		/**
		 * Reply mask 5 decodes to COMMON_SWIPER and then COMMON_RFCARD.
		 */
		public ModuleType[] getModuleTypes() {
			return ReaderMask.toModuleTypes(modelMask);
		}
	}
}
