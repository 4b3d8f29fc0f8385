/*
 * Asks the device for its information (the device-information command 11 01, replying in the
 * security module's reply type).
 */
package com.newland.me.command.security;

import com.newland.me.command.device.DeviceInfoRequest;
import com.newland.me.command.device.DeviceInfoRequest.DeviceInfoPayload;
import com.newland.mtypex.message.CommandDefine;
import com.newland.mtypex.message.ResponseEntity;

@CommandDefine(code = { 0x11, 0x01 }, response = DeviceInfoCommand.DeviceInfoResponse.class)
public class DeviceInfoCommand extends DeviceInfoRequest {
	public DeviceInfoCommand() {
		super(new byte[] { 0x00 });
	}

	@ResponseEntity
	public static class DeviceInfoResponse extends DeviceInfoPayload {
		private static final long serialVersionUID = 1L;
	}
}
