/*
 * As StartEmvCommand, with the PBOC encryption settings.
 */
package com.newland.me.command.emv;

import com.newland.me.module.emv.EmvStartRequest;
import com.newland.mtype.module.common.emv.PBOCEncryConfig;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Builds command 1C 09 by packing the start request into EMV data with the shared packager, then
 * handing those bytes and the PBOC encryption config to ConfiguredEmvRequest, which holds them for
 * the packet; the reply is read as a TransResponse.
 */
@Packet(cmd = { 0x1C, 0x09 }, response = StartEmvWithConfigCommand.Response.class)
public class StartEmvWithConfigCommand extends ConfiguredEmvRequest {

	public StartEmvWithConfigCommand(EmvStartRequest request, PBOCEncryConfig config) {
		super(EmvData.PACKAGER.pack(request), config);
	}

	@DataResponse
	public static class Response extends TransResponse {}
}
