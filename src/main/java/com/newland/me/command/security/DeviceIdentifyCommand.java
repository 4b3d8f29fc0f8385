/*
 * Has the device prove its identity over the host's data, by a certification model.
 */
package com.newland.me.command.security;

import com.newland.me.command.type.BinaryType;
import com.newland.me.command.type.NumericType;
import com.newland.mtype.module.common.security.CertifiedModel;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command 1B 05: a certification model byte followed by up to 512 bytes of host data; the reply
 * holds up to 1024 bytes.
 */
@Packet(cmd = { 0x1B, 0x05 }, response = DeviceIdentifyCommand.DeviceIdentifyResponse.class)
public class DeviceIdentifyCommand extends AbstractCommand {
	@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "认证模式")
	private int model;
	@Component(start = 1, maxlen = 512, type = BinaryType.class, desc = "数据")
	private byte[] data;

	// The model is sent by its CertifiedModel ordinal. Unlike in AuthenticationCommand, data is
	// kept as given and a null is not replaced with an empty array.
	public DeviceIdentifyCommand(CertifiedModel model, byte[] data) {
		this.model = model.ordinal();
		this.data = data;
	}

	@DataResponse
	public static class DeviceIdentifyResponse extends CommandResponse {
		@Component(start = 0, maxlen = 1024, type = BinaryType.class, desc = "认证数据")
		private byte[] identifyData;

		public byte[] getIdentifyData() {
			return identifyData;
		}
	}
}
