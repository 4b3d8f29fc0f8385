/*
 * Asks the device for its information over the audio channel (the device-information command
 * 11 01 with a reserved byte, replying in the security module's reply type).
 */
package com.newland.me.command.security;

import com.newland.me.command.device.DeviceInfoRequest;
import com.newland.me.command.device.DeviceInfoRequest.DeviceInfoPayload;
import com.newland.mtypex.message.CommandDefine;
import com.newland.mtypex.message.ResponseEntity;

@CommandDefine(code = { 0x11, 0x01 }, response = AudioDeviceInfoCommand.AudioDeviceInfoResponse.class)
public class AudioDeviceInfoCommand extends DeviceInfoRequest {
	public AudioDeviceInfoCommand(byte[] reserved) {
		super(reserved);
	}

	@ResponseEntity
	public static class AudioDeviceInfoResponse extends DeviceInfoPayload {
		private static final long serialVersionUID = 1L;
	}
}
